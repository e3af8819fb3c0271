package com.calrovik.doorman.shared.sip.transaction

import com.calrovik.doorman.shared.sip.CSeq
import com.calrovik.doorman.shared.sip.SipHeaders
import com.calrovik.doorman.shared.sip.SipMethod
import com.calrovik.doorman.shared.sip.SipRequest
import com.calrovik.doorman.shared.sip.SipResponse
import com.calrovik.doorman.shared.util.SipLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Client-side INVITE transaction state machine (RFC 3261 ss17.1.1). Drives
 * retransmission of the INVITE, delivers provisional responses to [listener], and
 * on a final response either completes the [result] (2xx) or, for a non-2xx final,
 * auto-ACKs it and re-ACKs any retransmitted copies of it.
 */
internal class InviteClientTransaction(
    private val request: SipRequest,
    private val transport: TransactionTransport,
    private val scope: CoroutineScope,
    private val timers: SipTimers = SipTimers.Default,
    private val listener: TransactionListener? = null,
) {
    private enum class State { CALLING, PROCEEDING, COMPLETED, TERMINATED }

    private val result: CompletableDeferred<TransactionOutcome> = CompletableDeferred()

    /** The branch parameter of the top Via of the INVITE (transaction key). */
    val branch: String? = request.topViaBranch

    val isTerminated: Boolean
        get() = state == State.TERMINATED

    private var state = State.CALLING
    private var retransmitJob: Job? = null
    private var timeoutJob: Job? = null
    private var completedJob: Job? = null

    private var pendingAck: SipRequest? = null

    /** Sends the INVITE and starts the Timer A retransmission + Timer B timeout. */
    suspend fun start(): CompletableDeferred<TransactionOutcome> {
        try {
            transport.send(request)
        } catch (e: Throwable) {
            // If the first send fails, the transaction terminates before any timer is started.
            finish(TransactionOutcome.TransportFailed(e))
            return result
        }
        retransmitJob = scope.launch {
            var interval = timers.t1
            delay(interval)
            while (state == State.CALLING) {
                try {
                    transport.send(request)
                } catch (e: CancellationException) {
                    // A retransmission cut short by the job's own cancellation is no transport failure.
                    throw e
                } catch (e: Throwable) {
                    finish(TransactionOutcome.TransportFailed(e))
                    return@launch
                }
                // The interval doubles with no cap. With t1 = 500 ms, sends happen at 0, 500, 1500
                // and 3500 ms until the state leaves CALLING.
                interval *= 2  // double the interval after each retransmission
                delay(interval)
            }
        }
        timeoutJob = scope.launch {
            delay(timers.transactionTimeout)
            if (state == State.CALLING || state == State.PROCEEDING) {
                finish(TransactionOutcome.TimedOut)
            }
        }
        return result
    }

    suspend fun onResponse(response: SipResponse) {
        when (state) {
            State.TERMINATED -> Unit
            State.CALLING, State.PROCEEDING -> {
                if (response.isProvisional) {
                    state = State.PROCEEDING
                    // Only retransmission stops here. The timeout job keeps running in PROCEEDING,
                    // so a call that never gets a final response still ends as TimedOut.
                    retransmitJob?.cancel()
                    listener?.onProvisional(response)
                } else if (response.isSuccess) {
                    // No ACK is sent here for a 2xx.
                    finish(TransactionOutcome.Completed(response))
                } else {
                    state = State.COMPLETED
                    retransmitJob?.cancel()
                    timeoutJob?.cancel()
                    sendAckFor(response)
                    completedJob = scope.launch {
                        delay(timers.inviteCompletedDuration)
                        // After this delay, further copies of the final response are ignored.
                        state = State.TERMINATED
                    }
                    // The result is completed directly rather than through finish(), so the state
                    // stays COMPLETED and retransmitted finals keep being re-ACKed.
                    result.complete(TransactionOutcome.Completed(response))
                }
            }
            State.COMPLETED -> {
                // Another copy of the non-2xx final response: re-ACK.
                if (!response.isProvisional && !response.isSuccess) {
                    sendAckFor(response)
                }
            }
        }
    }

    /** Cancels outstanding timers without completing the result. */
    fun cancelTimers() {
        retransmitJob?.cancel()
        timeoutJob?.cancel()
        completedJob?.cancel()
        // Later responses are ignored, and any later finish() or abandon() returns early, so the
        // result may never complete.
        state = State.TERMINATED
    }

    /** Completes the result as [TransactionOutcome.TimedOut] if not already done. */
    fun abandon() {
        if (!result.isCompleted) finish(TransactionOutcome.TimedOut)
    }

    // ------------------------------------------------------------------

    private suspend fun sendAckFor(response: SipResponse) {
        // The ACK is built once and cached, so every retransmitted copy of the final response is
        // answered with the same ACK.
        val ack = pendingAck ?: buildAck(response).also { pendingAck = it }
        try {
            transport.send(ack)
        } catch (e: Throwable) {
            SipLog.warn(e) { "Failed to send ACK for ${response.statusCode}" }
        }
    }

    /** Builds the non-2xx-final ACK: same Via/From/Call-ID as the INVITE, Request-URI
     *  of the INVITE, To from the response, CSeq same number but method ACK. */
    private fun buildAck(response: SipResponse): SipRequest {
        val headers = SipHeaders()
        request.headers["Via"]?.let { headers.add("Via", it) }
        for (route in request.headers.getAll("Route")) headers.add("Route", route)
        headers.add("From", request.headers["From"] ?: "")
        // The To header is taken from the response so the ACK carries the tag it added. It falls
        // back to the INVITE's To header.
        headers.add("To", response.headers["To"] ?: request.headers["To"] ?: "")
        headers.add("Call-ID", request.headers["Call-ID"] ?: "")
        // The ACK reuses the INVITE's CSeq number, or 1 if the INVITE has none.
        headers.add("CSeq", CSeq(request.cseq?.number ?: 1L, SipMethod.ACK).toString())
        headers.add("Max-Forwards", "70")
        request.headers["User-Agent"]?.let { headers.add("User-Agent", it) }
        return SipRequest(method = SipMethod.ACK, requestUri = request.requestUri, headers = headers)
    }

    private fun finish(outcome: TransactionOutcome) {
        // The first outcome wins. Later calls, including from the timer jobs, are no-ops.
        if (state == State.TERMINATED) return
        state = State.TERMINATED
        retransmitJob?.cancel()
        timeoutJob?.cancel()
        result.complete(outcome)
    }
}
