package com.calrovik.miniservercommunicator.channel.socket

import com.calrovik.miniservercommunicator.SocketClosedException
import kotlin.time.Duration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Correlates socket commands with their responses.
 *
 * At most one response slot is registered at a time: [enqueue] runs operations in order, while
 * [exchange] registers the response slot before writing the command, so a response cannot arrive
 * before its slot exists.
 */
internal class SocketRequestQueue(
    private val responseTimeout: Duration,
    private val closeReason: Deferred<SocketCloseReason>,
    private val payloadStallRemaining: () -> Duration?,
    private val onResponseTimeout: suspend () -> Unit
) {
    /** A delivered response plus a signal for when it has been consumed. */
    class Delivery(val message: SocketMessage) {
        /** Completed once [message] has been consumed. */
        val consumed: CompletableDeferred<Unit> = CompletableDeferred()
    }

    private val queue = Mutex()
    /**
     * Held only briefly around inFlight, separate from queue, so deliver can complete a slot while
     * an enqueued operation still holds queue.
     */
    private val slot = Mutex()
    private var inFlight: CompletableDeferred<Delivery>? = null

    /** Runs [block] in order with other queued operations, failing if the socket is already closed. */
    suspend fun <T> enqueue(block: suspend () -> T): T = queue.withLock {
        // Checked after taking the lock, so operations queued before a close fail when their turn
        // comes.
        failIfClosed()
        block()
    }

    /**
     * Registers a response slot, runs [write] and waits up to [timeout] for the response.
     *
     * While no response arrives, the wait is extended by the remaining payload stall time; once that
     * has run out, [onResponseTimeout] is invoked and the socket's close reason is thrown.
     */
    suspend fun exchange(
        timeout: Duration = responseTimeout,
        write: suspend () -> Unit
    ): Delivery {
        // withTimeoutOrNull returns null at once for a zero or negative duration, so such a
        // timeout would skip the wait and go straight to the stall check.
        require(timeout.isPositive()) { "A response timeout must be positive" }

        val response = CompletableDeferred<Delivery>()
        slot.withLock { inFlight = response }
        try {
            write()
            var remaining = timeout
            // Yields null when the wait times out or the socket closes first.
            var delivery: Delivery? = withTimeoutOrNull(remaining) {
                select<Delivery?> {
                    response.onAwait { it }
                    // Closing yields null just like a timeout; the loop tells them apart through
                    // closeReason.isCompleted.
                    closeReason.onAwait { null }
                }
            }
            while (delivery == null) {
                // Fail fast once the socket has a close reason.
                if (closeReason.isCompleted) throw SocketClosedException(closeReason.await())
                val stallRemaining = payloadStallRemaining()
                // Null or a non-positive stall time means there is no payload progress left to
                // wait for.
                if (stallRemaining == null || !stallRemaining.isPositive()) {
                    onResponseTimeout()
                    throw SocketClosedException(closeReason.await())
                }
                // For example, after a 5 s timeout with 2 s of stall left, the next wait lasts 2
                // s, and the stall time is queried again each round.
                remaining = stallRemaining
                delivery = withTimeoutOrNull(remaining) {
                    select<Delivery?> {
                        response.onAwait { it }
                        closeReason.onAwait { null }
                    }
                }
            }
            return delivery
        } finally {
            // Only clear the slot if it still belongs to this request.
            slot.withLock { if (inFlight === response) inFlight = null }
        }
    }

    /** Completes the currently registered response slot, or returns null for an unsolicited response. */
    suspend fun deliver(message: SocketMessage): Delivery? {
        val pending = slot.withLock {
            // Clearing the slot here makes any further message unsolicited until the next exchange
            // registers one.
            inFlight.also { inFlight = null }
        } ?: return null
        val delivery = Delivery(message)
        // If the slot can no longer be completed, the response is reported as unsolicited.
        return delivery.takeIf { pending.complete(it) }
    }

    private suspend fun failIfClosed() {
        if (closeReason.isCompleted) throw SocketClosedException(closeReason.await())
    }
}
