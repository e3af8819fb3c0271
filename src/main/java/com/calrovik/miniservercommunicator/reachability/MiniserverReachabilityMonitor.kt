package com.calrovik.miniservercommunicator.reachability

import com.calrovik.miniservercommunicator.MiniserverLockKind
import com.calrovik.miniservercommunicator.MiniserverLocks
import com.calrovik.miniservercommunicator.inWholeSecondsRoundedUp
import com.calrovik.miniservercommunicator.logging.MiniserverLogger
import com.calrovik.miniservercommunicator.logging.NoopLogger
import com.calrovik.miniservercommunicator.logging.error
import com.calrovik.miniservercommunicator.logging.uncaughtExceptionHandler
import com.calrovik.miniservercommunicator.resolution.TlsRequirement
import com.calrovik.miniservercommunicator.transport.HttpMiniserverTransport
import com.calrovik.miniservercommunicator.transport.MiniserverTransport
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import com.calrovik.miniservercommunicator.pipeline.LLEnvelopeParser
import com.calrovik.miniservercommunicator.resolution.ipLiteralOf
import com.calrovik.miniservercommunicator.transport.TransportResponse

/**
 * Sequential reachability monitor for a set of candidate targets.
 *
 * Construct against an existing [MiniserverTransport] to share it with the rest of the library;
 * the no-arg [create] builds an owned transport.
 *
 * - [start] launches one watcher coroutine in [scope] that probes the targets in order and
 *   publishes each result to [lastResult], repeating every [interval] until a probe succeeds.
 * - [observe] registers an [onResult] callback driven off [lastResult].
 *
 * Owns its [scope] by default; [dispose] cancels the watcher, closes the transport when
 * [closeTransportOnDispose] is set and cancels the scope.
 */
class MiniserverReachabilityMonitor(
    private val transport: MiniserverTransport = HttpMiniserverTransport(
        requestTimeout = DEFAULT_REQUEST_TIMEOUT,
    ),
    private val closeTransportOnDispose: Boolean = true,
    private val interval: Duration = DEFAULT_INTERVAL,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    internal val logger: MiniserverLogger = NoopLogger,
) {
    /**
     * A handler already in the scope takes precedence over the logging one.
     */
    private val uncaughtHandler = scope.coroutineContext[CoroutineExceptionHandler]
        ?: logger.uncaughtExceptionHandler("MiniserverReachabilityMonitor")

    data class ReachabilityResult(
        val reachable: Boolean,
        val targetUrl: String? = null,
        val responseCode: Int? = null,
        val responseBody: String? = null,
        val error: String? = null,
        /**
         * Which lock the target reports, `null` when unlocked. A locked Miniserver still
         * *answers*, so it is reachable.
         */
        val lockKind: MiniserverLockKind? = null,
        /**
         * How long the Miniserver asked the client to wait, taken from the response's
         * `Retry-After` header or else from its body. `null` when unknown.
         */
        val retryAfter: Duration? = null,
    ) {
        /** Convenience — whether the target answered but reports a lock. */
        val locked: Boolean get() = lockKind != null

        /** Convenience — [retryAfter] rounded up to whole seconds, `null` when unknown. */
        val retryAfterSeconds: Long? get() = retryAfter?.inWholeSecondsRoundedUp()
    }

    /**
     * Null until the first probe finishes. StateFlow drops a value equal to the current one, so an
     * identical failed result in a row does not notify observers again.
     */
    private val mutableLastResult = MutableStateFlow<ReachabilityResult?>(null)
    val lastResult: StateFlow<ReachabilityResult?> = mutableLastResult.asStateFlow()

    private var reachabilityJob: Job? = null

    fun start(target: String) = start(listOf(target))

    fun start(targets: Collection<String>) = start(targets, tls = null)

    fun start(targets: Collection<String>, tls: TlsRequirement?) {
        val targetUrls = reachabilityUrls(targets, tls)
        require(targetUrls.isNotEmpty()) { "targets must contain at least one non-blank target" }
        // Runs after the require check, so a call with no usable targets throws
        // IllegalArgumentException and leaves any running watcher untouched. Otherwise the old
        // watcher is cancelled first, so only one ever probes.
        stop()
        reachabilityJob = scope.launch(uncaughtHandler) {
            if (!isActive) return@launch
            var result = checkReachability(targetUrls)
            while (true) {
                // Published before the reachable check, so the successful result reaches
                // lastResult before the loop ends and probing stops for good.
                mutableLastResult.value = result
                if (result.reachable) return@launch
                delay(interval)
                // Skips the next probe when cancellation lands just after the delay.
                if (!isActive) return@launch
                result = checkReachability(targetUrls)
            }
        }
    }

    /**
     * Subscribe to reachability results. The callback runs on the watcher scope's dispatcher (not
     * a UI dispatcher — marshal as needed). Each non-null [lastResult] value triggers a call; the
     * initial null emission is filtered.
     */
    fun observe(onResult: (ReachabilityResult) -> Unit) {
        // The collector never completes. It lasts until the scope is cancelled, and each call adds
        // another one.
        scope.launch(uncaughtHandler) {
            lastResult.collect { result ->
                if (result != null) {
                    // A throwing callback is logged and collection continues.
                    runCatching { onResult(result) }
                        .onFailure { e ->
                            if (e is CancellationException) throw e
                            logger.error("Reachability observe callback threw; the watch " +
                                "goes on", e)
                        }
                }
            }
        }
    }

    fun stop() {
        reachabilityJob?.cancel()
        reachabilityJob = null
    }

    fun dispose() {
        stop()
        if (closeTransportOnDispose) {
            transport.close()
        }
        // This also cancels a scope passed in by the caller, along with every observe collector.
        scope.cancel()
    }

    private suspend fun checkReachability(targetUrls: List<String>): ReachabilityResult {
        val messages = mutableListOf<String>()
        for (targetUrl in targetUrls) {
            // Any answer counts as reachable, a locked one included.
            try {
                // Targets are tried in order, and the first one that answers wins; later targets
                // are not probed that round.
                val response = transport.get(targetUrl)
                return ReachabilityResult(
                    reachable = true,
                    targetUrl = targetUrl,
                    responseCode = response.statusCode,
                    responseBody = response.body,
                    lockKind = lockKindOf(response),
                    // The Retry-After header first, else the remaining lock time from the body.
                    retryAfter = response.retryAfter ?: MiniserverLocks.remainingIn(response.body),
                )
            } catch (e: CancellationException) {
                // Rethrown so that stop() or dispose() ends the probe instead of it being recorded
                // as a failed target.
                throw e
            } catch (e: Throwable) {
                // A null exception message still yields "url: ".
                messages.add("$targetUrl: ${e.message.orEmpty()}")
            }
        }
        // The fallback applies only when there are no messages.
        val joined = messages.joinToString("\n").ifBlank { "No reachable target" }
        return ReachabilityResult(reachable = false, error = joined)
    }

    companion object {
        private val DEFAULT_INTERVAL = 2.seconds
        /**
         * Per request. With three unanswering targets, a round can take up to 4.5 s, plus the 2 s
         * interval before the next one.
         */
        private val DEFAULT_REQUEST_TIMEOUT = 1.5.seconds

        /** Creates a monitor with the default settings. */
        fun create(): MiniserverReachabilityMonitor = MiniserverReachabilityMonitor()
    }
}

/** A lock indicated by the HTTP status or, failing that, by the LL-envelope code of a response. */
private fun lockKindOf(response: TransportResponse): MiniserverLockKind? {
    MiniserverLocks.kindOf(response.statusCode, response.retryAfter, tokenFree = true)
        ?.let { return it }
    val code =
        runCatching { LLEnvelopeParser.parse(response.body) }.getOrNull()?.code
            ?: return null
    return MiniserverLocks.kindOf(code, response.retryAfter, tokenFree = true)
}

/**
 * Ordered reachability URLs for a set of targets, HTTPS-first.
 *
 * Both schemes are tried so that a reachability check does not fail because a
 * device speaks HTTP instead of HTTPS; targets already carrying a plain-HTTP
 * scheme gain an HTTPS counterpart.
 */
fun reachabilityUrls(
    targets: Collection<String>,
    tls: TlsRequirement? = null,
): List<String> {
    val out = targets.flatMap { reachabilityUrlsFor(it, tls) }
    // Prefer the https-counterpart of every target before the plain one.
    return out
        .distinct()
        .sortedByDescending { it.startsWith("https://", ignoreCase = true) }
}

private fun reachabilityUrlsFor(
    target: String,
    tls: TlsRequirement?,
): List<String> {
    val t = target.trim().trimEnd()
    if (t.isBlank()) return emptyList()
    val base =
        if (t.contains("://")) {
            val https = preferHttps(t)
            if (https == t) listOf(t) else listOf(https, t)
        } else {
            listOf("https://$t", "http://$t")
        }
    val r =
        if (tls == null) {
            base
        } else {
            val local = tls.isLocal(t)
            // Never suggest a plain-HTTP URL the TLS policy refuses to dial.
            val allowed = if (tls.allowsPlain(local)) base else base.filter { it.startsWith("https://", true) }
            // A local IP literal is replaced by its HTTPS LAN alias, which goes
            // first; the plain entries stay behind it as fallbacks.
            val ip = ipLiteralOf(t)?.takeIf { local }
            val alias = ip?.let { tls.localAliasUrl(it) }
            if (alias == null) {
                allowed
            } else {
                val path = t.substringAfter("://", t).substringAfter("/", "")
                listOf(if (path.isEmpty()) alias else "$alias/$path") +
                    allowed.filterNot { it.startsWith("https://", ignoreCase = true) }
            }
        }
    return r.distinct().flatMap(::withProbePathCandidates)
}

private fun preferHttps(url: String): String =
    if (url.startsWith("http://", ignoreCase = true)) {
        "https://" + url.substringAfter("://")
    } else {
        url
    }

/**
 * Concrete probe-path variants for a URL. A bare host gets `/jdev/cfg/api`
 * appended as the first candidate, followed by the host itself. URLs that
 * already carry a path are probed as-is.
 */
private fun withProbePathCandidates(url: String): List<String> {
    val trimmed = url.trimEnd(*charArrayOf())
    val hasPath = trimmed.substringAfter("://", trimmed).contains("/")
    return if (hasPath) listOf(trimmed) else listOf("$trimmed/jdev/cfg/api", trimmed)
}
