package com.calrovik.miniservercommunicator.channel.socket

import kotlin.time.Duration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Drives keepalive rounds and detects missing acknowledgements.
 *
 * Rounds during an incomplete binary payload are skipped without waiting; a stalled payload
 * or a missing acknowledgement ends the run through [onTimeout].
 */
internal class Keepalive(
    private val interval: Duration,
    private val timeout: Duration,
    private val isPayloadPending: () -> Boolean,
    private val isPayloadStalled: () -> Boolean,
    private val sendKeepalive: suspend () -> Unit,
    private val onTimeout: suspend () -> Unit,
) {
    /** Completed by [acknowledge] for the current round. */
    @Volatile
    private var awaitingAck: CompletableDeferred<Unit>? = null

    /** Number of rounds skipped while a fixed-length payload is pending. */
    @Volatile
    var skippedRounds: Int = 0
        private set

    /** Completes the current round's wait for an acknowledgement. */
    fun acknowledge() {
        // Without a round in progress, or after the round completed, this has no effect.
        awaitingAck?.complete(Unit)
    }

    suspend fun run() {
        while (true) {
            delay(interval)
            if (isPayloadPending()) {
                // The round is skipped without waiting while a payload is pending.
                skippedRounds++
                if (isPayloadStalled()) {
                    onTimeout()
                    return
                }
                continue
            }
            // The counter goes back to zero only when a round actually sends a keepalive.
            skippedRounds = 0
            // The deferred is stored before sending, so an acknowledgement that arrives early
            // still completes this round's wait.
            val pending = CompletableDeferred<Unit>().also { awaitingAck = it }
            sendKeepalive()
            // A missed acknowledgement is tolerated if a payload started meanwhile; the stall
            // check on later rounds then takes over.
            if (withTimeoutOrNull(timeout) { pending.await() } == null) {
                if (!isPayloadPending()) {
                    onTimeout()
                    return
                }
            }
        }
    }

    companion object {
        /** The command text of a keepalive request. */
        const val COMMAND = "keepalive"
    }
}
