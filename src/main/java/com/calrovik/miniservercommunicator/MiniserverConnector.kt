package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.logging.debug
import com.calrovik.miniservercommunicator.resolution.CapabilityProbe
import com.calrovik.miniservercommunicator.resolution.ConnectionCandidate
import com.calrovik.miniservercommunicator.resolution.MiniserverCapabilities
import com.calrovik.miniservercommunicator.resolution.ResolvedMiniserver
import com.calrovik.miniservercommunicator.resolution.TlsRequirement
import com.calrovik.miniservercommunicator.transport.MiniserverTransport

import java.util.concurrent.CancellationException

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel

/**
 * Builds [MiniserverConnection]s on top of a [CommunicatorConfig].
 *
 * The connector probes candidates with **one capability exchange per candidate** (see
 * [probeFirstReachable]) to settle "is this a Miniserver, which serial, local or remote" and leaves
 * the transport open in the returned connection.
 *
 * Candidate order is the priority order: probes race with a head start for the earlier
 * candidates, so a slow higher-priority candidate is not waited on in series.
 */
class MiniserverConnector(private val config: CommunicatorConfig) {
    /**
     * Tries [candidates] in priority order and returns a connection over the first one the
     * Miniserver answers, racing the probes with a head start per priority.
     *
     * @throws NoCandidateReachableException if no candidate is reachable.
     */
    @Throws(MiniserverCommunicatorException::class, IllegalArgumentException::class, IllegalStateException::class)
    suspend fun connectFirstReachable(candidates: List<ConnectionCandidate>): MiniserverConnection =
        connectFirstReachable(candidates, null)

    /**
     * [connectFirstReachable] with a stored TLS requirement: [tls] filters the candidate set
     * before any plain-HTTP probe is sent and must still accept the candidate that finally
     * answers, otherwise its transport is closed unused.
     */
    @Throws(MiniserverCommunicatorException::class, IllegalArgumentException::class, IllegalStateException::class)
    suspend fun connectFirstReachable(candidates: List<ConnectionCandidate>, tls: TlsRequirement?): MiniserverConnection {
        val endpoint = probeFirstReachable(candidates, tls = tls)
        // The re-probe keeps the same TLS requirement, so a later reconnect cannot fall back to a
        // plain-HTTP candidate the requirement rejects.
        return MiniserverConnection(
            endpoint,
            candidates,
            { all, expectedSerial -> probeFirstReachable(all, expectedSerial, tls) },
            config,
        )
    }

    /**
     * [connectFirstReachable] for a [ResolvedMiniserver], over its candidates.
     *
     * @throws NoCandidateReachableException if no candidate is reachable.
     */
    @Throws(MiniserverCommunicatorException::class, IllegalArgumentException::class, IllegalStateException::class)
    suspend fun connectFirstReachable(resolved: ResolvedMiniserver): MiniserverConnection =
        connectFirstReachable(resolved.candidates, null)

    /** [connectFirstReachable] for a [ResolvedMiniserver] with a stored TLS requirement. */
    @Throws(MiniserverCommunicatorException::class, IllegalArgumentException::class, IllegalStateException::class)
    suspend fun connectFirstReachable(resolved: ResolvedMiniserver, tls: TlsRequirement?): MiniserverConnection =
        connectFirstReachable(resolved.candidates, tls)

    /**
     * Races one capability probe per candidate, priority is the tie-break order: the first
     * candidate starts immediately and each next one starts after [HEAD_START], or at once when
     * every probe started so far has failed. The remaining probes are cancelled as soon as a
     * winner settles. When no candidate answers, a [MiniserverLockedException] met on the way is
     * thrown, otherwise a [NoCandidateReachableException].
     *
     * When the winning plain-HTTP candidate advertises a local HTTPS alias, the connector
     * **upgrades in place**: it probes `https://<alias>` over a fresh transport within
     * [UPGRADE_PROBE_TIMEOUT] and, if that answers as the same Miniserver, switches to the TLS
     * endpoint and closes the plain transport. Every failed upgrade keeps the plain transport.
     *
     * When [tls] is given, candidates it does not allow over plain HTTP are dropped before any
     * probe, and a plain-HTTP answer it does not accept is closed and refused.
     */
    internal suspend fun probeFirstReachable(
        candidates: List<ConnectionCandidate>,
        expectedSerial: String? = null,
        tls: TlsRequirement? = null,
    ): ProbedEndpoint {
        val allowed = if (tls == null) candidates else {
            // Checked before filtering so an empty list fails with IllegalArgumentException, not
            // with TlsRequiredException.
            require(candidates.isNotEmpty()) { "At least one connection candidate is required" }
            candidates.filter { tls.allowsPlainFor(it) }.ifEmpty {
                throw TlsRequiredException(
                    "TLS is proven for this Miniserver remotely; refusing plain http to " +
                        candidates.joinToString { it.baseUrl },
                )
            }
        }
        val winner = raceCapabilityProbes(allowed, expectedSerial)
        // upgradeToTls rethrows cancellation and any failure of the transport factory; the winner
        // is not returned then, so its transport must not stay open.
        val result = try {
            upgradeToTls(winner.candidate, winner.capabilities, winner.transport, expectedSerial) ?: winner
        } catch (exchange: Throwable) {
            winner.transport.close()
            throw exchange
        }
        // Backstop for the returned endpoint: a plain-http answer is refused unless the requirement
        // allows plain http, or allows it for this candidate and the Miniserver did not report
        // itself as remote.
        if (tls != null && !result.candidate.isTls && !tls.allowsPlain(false) &&
            (!tls.allowsPlainFor(result.candidate) || result.capabilities.isLocal == false)
        ) {
            // The caller never receives this endpoint, so its transport is closed before refusing.
            result.transport.close()
            throw TlsRequiredException(
                "TLS is proven for this Miniserver remotely; ${result.candidate.baseUrl} " +
                    "answered over plain http as a remote connection",
            )
        }
        return result
    }

    private suspend fun raceCapabilityProbes(
        candidates: List<ConnectionCandidate>,
        expectedSerial: String?,
    ): ProbedEndpoint {
        require(candidates.isNotEmpty()) { "At least one connection candidate is required" }
        // Failures are stored by candidate index so the final message keeps priority order
        // whatever order probes settle in; slots for unstarted or cancelled probes stay null and
        // are dropped.
        val failures = arrayOfNulls<String>(candidates.size)
        var lastFailure: Throwable? = null
        var locked: MiniserverLockedException? = null
        var winner: ProbedEndpoint? = null
        // Unlimited, so trySend never drops an event. A settled probe whose event is never
        // received gets its transport closed once the channel is cancelled.
        val events = Channel<ProbeEvent>(capacity = Channel.UNLIMITED) { undelivered ->
            (undelivered as? ProbeEvent.Settled)?.outcome?.getOrNull()?.transport?.close()
        }
        try {
            coroutineScope {
                var started = 0

                fun startNext() {
                    val index = started++
                    launch {
                        val outcome = try {
                            Result.success(probe(candidates[index], expectedSerial))
                        } catch (cancellation: CancellationException) {
                            // A cancellation of this probe itself propagates; any other one
                            // counts as a failed probe.
                            ensureActive()
                            // This is a cancellation raised inside the probe while this probe's
                            // own job is still active, so it is recorded against the candidate
                            // like any other error.
                            Result.failure(cancellation)
                        } catch (failure: Throwable) {
                            Result.failure(failure)
                        }
                        events.trySend(ProbeEvent.Settled(index, outcome))
                    }
                    if (started < candidates.size) {
                        val next = started
                        launch {
                            delay(HEAD_START)
                            events.trySend(ProbeEvent.HeadStartOver(next))
                        }
                    }
                }

                startNext()
                if (winner != null) {
                    coroutineContext.job.cancelChildren()
                    return@coroutineScope
                }
                var settled = 0
                while (true) {
                    // A timer counts only while its index is the next one to start. Example with
                    // three candidates: probe 0 starts at 0 s and fails at 0.3 s, so probe 1
                    // starts then and schedules candidate 2 for 1.3 s; the timer that fires at 1 s
                    // still carries index 1, which no longer equals started (2), and is ignored.
                    when (val event = events.receive()) {
                        is ProbeEvent.HeadStartOver -> if (event.index == started) startNext()
                        is ProbeEvent.Settled -> {
                            settled++
                            event.outcome.onSuccess { winner = it }
                            event.outcome.onFailure { error ->
                                failures[event.index] = "${candidates[event.index].baseUrl}: ${error.message ?: error::class.simpleName}"
                                lastFailure = error
                                if (error is MiniserverLockedException) locked = error
                            }
                            // Every probe started so far has failed: start the next candidate at
                            // once, or stop when all have been tried.
                            if (winner == null && settled == started) {
                                // Every candidate has been launched and every one has failed, so
                                // the loop ends with no winner.
                                if (started >= candidates.size) {
                                    coroutineContext.job.cancelChildren()
                                    return@coroutineScope
                                }
                                startNext()
                            }
                        }
                    }
                    // Only the first success is ever consumed; a later success still queued is
                    // closed by the channel's undelivered handler when the channel is cancelled.
                    if (winner != null) {
                        // coroutineScope waits for its children, so cancel the losing probes and timers.
                        coroutineContext.job.cancelChildren()
                        return@coroutineScope
                    }
                }
            }
        } catch (failure: Throwable) {
            // A winner exists once the scope has started cancelling the losers; if the scope is
            // cancelled or fails while waiting for them, the winning transport is never returned
            // and must be closed here.
            winner?.transport?.close()
            throw failure
        } finally {
            // Cancelling the channel closes the transports of any successful probes whose events
            // were never received.
            events.cancel()
        }
        winner?.let { return it }
        // Locked takes precedence over the generic error: a locked Miniserver was reached, so the
        // caller sees why it refused.
        locked?.let { throw it }
        throw NoCandidateReachableException(failures.filterNotNull(), lastFailure)
    }

    private suspend fun probe(candidate: ConnectionCandidate, expectedSerial: String?): ProbedEndpoint {
        val transport = config.transportFactory()
        try {
            val capabilities = CapabilityProbe(transport, config.logger).probe(candidate.baseUrl)
            val serial = capabilities.serialNumber
            // A serial mismatch counts as a failed probe: the IllegalStateException message is
            // recorded for this candidate and the transport is closed below.
            if (expectedSerial != null && serial != expectedSerial) {
                error("answered as ${serial ?: "an unknown serial"}, not $expectedSerial")
            }
            return ProbedEndpoint(candidate, capabilities, transport)
        } catch (exchange: Throwable) {
            transport.close()
            throw exchange
        }
    }

    /**
     * Upgrades a plain-HTTP winner to its local HTTPS alias when the device advertises one.
     * Returns `null` — keeping [plainTransport] — when the candidate is already TLS, the
     * Miniserver reports itself as remote, no alias is advertised, the alias does not answer
     * within [UPGRADE_PROBE_TIMEOUT], the alias answers with another serial than [expectedSerial]
     * (or, when that is not known, the plain answer's serial), or the alias probe fails.
     * On success the plain transport is closed.
     */
    private suspend fun upgradeToTls(
        candidate: ConnectionCandidate,
        capabilities: MiniserverCapabilities,
        plainTransport: MiniserverTransport,
        expectedSerial: String?,
    ): ProbedEndpoint? {
        if (candidate.isTls) return null
        // Only an explicit remote report skips the upgrade; an unknown locality (null) still tries
        // the alias.
        if (capabilities.isLocal == false) return null
        val alias = capabilities.tlsAliasHost ?: return null
        val tlsCandidate = ConnectionCandidate("https://$alias", ConnectionCandidate.Provenance.LOCAL_TLS_ALIAS)
        val tlsTransport = config.transportFactory()
        try {
            val tlsCapabilities = withTimeoutOrNull(UPGRADE_PROBE_TIMEOUT) {
                CapabilityProbe(tlsTransport, config.logger).probe(tlsCandidate.baseUrl)
            }
            // Without an expected serial the plain answer's serial is the reference; when both are
            // null, any serial from the alias is accepted.
            val expected = expectedSerial ?: capabilities.serialNumber
            if (tlsCapabilities == null) {
                tlsTransport.close()
                debug(config.logger, "No TLS upgrade for ${candidate.baseUrl}: ${tlsCandidate.baseUrl} did not answer within $UPGRADE_PROBE_TIMEOUT")
                return null
            }
            if (expected != null && tlsCapabilities.serialNumber != expected) {
                tlsTransport.close()
                debug(config.logger, "No TLS upgrade for ${candidate.baseUrl}: ${tlsCandidate.baseUrl} answered as another Miniserver")
                return null
            }
            debug(config.logger, "Upgraded ${candidate.baseUrl} to ${tlsCandidate.baseUrl}")
            // The plain transport is closed only after the alias has answered as the same
            // Miniserver, so every failed upgrade leaves it usable.
            plainTransport.close()
            return ProbedEndpoint(tlsCandidate, tlsCapabilities, tlsTransport)
        } catch (cancellation: kotlinx.coroutines.CancellationException) {
            tlsTransport.close()
            throw cancellation
        } catch (failure: Throwable) {
            tlsTransport.close()
            debug(config.logger, "No TLS upgrade for ${candidate.baseUrl} via ${tlsCandidate.baseUrl}: ${failure.message ?: failure::class.simpleName}")
            return null
        }
    }

    private sealed interface ProbeEvent {
        class Settled(val index: Int, val outcome: Result<ProbedEndpoint>) : ProbeEvent
        class HeadStartOver(val index: Int) : ProbeEvent
    }

    private companion object {
        /** Delay before the next candidate's probe starts while earlier probes are still running. */
        val HEAD_START = 1.toDuration(DurationUnit.SECONDS)

        /** Deadline of the TLS probe against the advertised local HTTPS alias. */
        val UPGRADE_PROBE_TIMEOUT = 1.5.toDuration(DurationUnit.SECONDS)
    }
}
