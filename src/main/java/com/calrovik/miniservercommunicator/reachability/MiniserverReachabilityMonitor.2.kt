package com.calrovik.miniservercommunicator.reachability

import com.calrovik.miniservercommunicator.MiniserverLockKind
import com.calrovik.miniservercommunicator.MiniserverLocks
import com.calrovik.miniservercommunicator.pipeline.LLEnvelopeParser
import com.calrovik.miniservercommunicator.resolution.TlsRequirement
import com.calrovik.miniservercommunicator.resolution.ipLiteralOf
import com.calrovik.miniservercommunicator.transport.TransportResponse

/** A lock indicated by the HTTP status or, failing that, by the LL-envelope code of a response. */
private fun lockKindOf(response: TransportResponse): MiniserverLockKind? {
    MiniserverLocks.kindOf(response.statusCode, response.retryAfter, httpLevel = true)
        ?.let { return it }
    val code =
        runCatching { LLEnvelopeParser.parse(response.body) }.getOrNull()?.code
            ?: return null
    return MiniserverLocks.kindOf(code, response.retryAfter, httpLevel = true)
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
