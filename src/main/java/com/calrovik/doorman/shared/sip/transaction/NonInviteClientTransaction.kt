/*
 * A non-INVITE client transaction sends one request, resends it on a growing schedule, and
 * resolves a deferred outcome that start hands back to the caller. After the first send succeeds,
 * start launches a retransmit coroutine and a timeout coroutine in the given scope. onResponse
 * moves the shared state forward and, on a final response, cancels both coroutines and completes
 * the outcome. finish handles transport failure and timeout.
 */
package com.calrovik.doorman.shared.sip.transaction

import com.calrovik.doorman.shared.sip.SipRequest
import com.calrovik.doorman.shared.sip.SipResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Non-INVITE client state machine (TRYING -> PROCEEDING -> COMPLETED -> TERMINATED).
 * Retransmits at doubling T1 intervals (capped to T2).
 */
internal class NonInviteClientTransaction(
    private val request: SipRequest,
    private val transport: TransactionTransport,
    private val scope: CoroutineScope,
    private val timers: SipTimers = SipTimers.Default,
    private val listener: TransactionListener? = null
) {
    private var state = State.TRYING
    /**
     * The first completion wins, so later complete calls from finish or onResponse have no effect.
     */
    private val result = CompletableDeferred<TransactionOutcome>()
    private var retransmitJob: Job? = null
    private var timeoutJob: Job? = null
    private var completedJob: Job? = null
    /**
     * A second start call returns the same deferred and does not send again.
     */
    private var started = false

    /** The request's top `Via` branch. */
    val branch: String? = request.topViaBranch

    suspend fun start(): CompletableDeferred<TransactionOutcome> {
        if (started) return result
        started = true
        try {
            transport.send(request)
        } catch (e: Throwable) {
            // If the first send fails, no timer coroutine has been launched yet.
            finish(TransactionOutcome.TransportFailed(e))
            return result
        }
        retransmitJob = scope.launch {
            // With the default timers, resends happen at about 0.5 s, 1.5 s, 3.5 s and 7.5 s, then
            // every 4 s.
            var interval = timers.t1
            while (true) {
                delay(interval)
                // Once a final response, failure or cancelTimers moves the state on, the loop
                // stops at its next wake-up.
                if (state != State.TRYING && state != State.PROCEEDING) return@launch
                try {
                    transport.send(request)
                } catch (e: CancellationException) {
                    // A retransmission cut short by the job's own cancellation is no transport failure.
                    throw e
                } catch (e: Throwable) {
                    finish(TransactionOutcome.TransportFailed(e))
                    return@launch
                }
                interval = minOf(interval * 2, timers.t2)
            }
        }
        timeoutJob = scope.launch {
            // This is 64 × T1, which is 32 s with the default timers.
            delay(timers.transactionTimeout)
            if (state == State.TRYING || state == State.PROCEEDING) {
                finish(TransactionOutcome.TimedOut)
            }
        }
        return result
    }

    suspend fun onResponse(response: SipResponse) {
        when (state) {
            State.TRYING, State.PROCEEDING -> {
                // A provisional response does not stop resending, because PROCEEDING still passes
                // the loop's state check.
                if (response.isProvisional) {
                    state = State.PROCEEDING
                    listener?.onProvisional(response)
                } else {
                    state = State.COMPLETED
                    retransmitJob?.cancel()
                    timeoutJob?.cancel()
                    // The transaction stays COMPLETED for T4 so that repeated final responses are
                    // ignored before it reaches TERMINATED.
                    completedJob = scope.launch {
                        delay(timers.t4)
                        state = State.TERMINATED
                    }
                    // The caller gets the final response at once rather than after T4.
                    result.complete(TransactionOutcome.Completed(response))
                }
            }
            State.COMPLETED, State.TERMINATED -> Unit // response after completion: ignore
        }
    }

    /** Cancels all timers and terminates the transaction. */
    fun cancelTimers() {
        retransmitJob?.cancel()
        timeoutJob?.cancel()
        completedJob?.cancel()
        state = State.TERMINATED
    }

    private fun finish(outcome: TransactionOutcome) {
        // This makes repeated calls harmless, for example a timeout racing a failed resend.
        if (state == State.TERMINATED) return
        state = State.TERMINATED
        retransmitJob?.cancel()
        timeoutJob?.cancel()
        result.complete(outcome)
    }

    private enum class State { TRYING, PROCEEDING, COMPLETED, TERMINATED }
}
