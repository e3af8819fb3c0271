/*
 * Runs a UDP receive loop that parses each datagram and routes it: requests go to onRequest, and
 * responses go to the client transaction registered under their top Via branch plus CSeq method,
 * or else to onUnmatchedResponse. The branch-and-method key table is the only shared mutable state
 * and is guarded by a Mutex. A transaction must be registered before its request is sent, or early
 * responses count as unmatched. Nothing is delivered until start() is called, and stop() cancels
 * the loop.
 */
package com.calrovik.doorman.shared.sip.transaction

import com.calrovik.doorman.shared.sip.SipMessage
import com.calrovik.doorman.shared.sip.SipMethod
import com.calrovik.doorman.shared.sip.SipParser
import com.calrovik.doorman.shared.sip.SipRequest
import com.calrovik.doorman.shared.sip.SipResponse
import com.calrovik.doorman.shared.sip.SipSerializer
import com.calrovik.doorman.shared.transport.UdpSocket
import com.calrovik.doorman.shared.util.SipLog

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The client transaction layer: owns the UDP socket, matches incoming responses to their client
 * transactions by branch + method, runs the receive loop, and hands incoming requests to whoever
 * registered as the handler.
 */
internal class TransactionLayer(
    private val socket: UdpSocket,
    private val scope: CoroutineScope,
    private val timers: SipTimers = SipTimers.Default,
) {
    /** Invoked for each incoming request. */
    var onRequest: (suspend (SipRequest, sourceHost: String, sourcePort: Int) -> Unit)? = null

    /** Invoked for each response that matches no registered client transaction. */
    var onUnmatchedResponse: (suspend (SipResponse) -> Unit)? = null

    /**
     * Read through from the socket on every access.
     */
    val localAddress: String get() = socket.localAddress
    val localPort: Int get() = socket.localPort

    /**
     * Values are InviteClientTransaction or NonInviteClientTransaction instances, keyed by key();
     * dispatchResponse tells them apart by type check.
     */
    private val transactions = mutableMapOf<String, Any>()
    private val lock = Mutex()
    private var receiveJob: Job? = null

    /** Starts the background receive/dispatch loop. Idempotent. */
    fun start() {
        // A repeated call is a no-op while a job is set; after stop() a fresh loop is launched.
        if (receiveJob != null) return
        receiveJob = scope.launch {
            try {
                while (true) {
                    val datagram = socket.receive()
                    // A parse failure drops only that datagram; the loop keeps reading.
                    val message = try {
                        SipParser.parse(datagram.data)
                    } catch (e: Throwable) {
                        SipLog.warn(e) { "Dropping unparseable SIP datagram from ${datagram.sourceHost}" }
                        continue
                    }
                    SipLog.debug { "<< ${describe(message)} from ${datagram.sourceHost}:${datagram.sourcePort}" }
                    try {
                        when (message) {
                            is SipResponse -> dispatchResponse(message)
                            is SipRequest -> onRequest?.invoke(message, datagram.sourceHost, datagram.sourcePort)
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        SipLog.warn(e) { "Handling ${describe(message)} failed; the receive loop continues" }
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                SipLog.debug { "SIP receive loop ended: ${e.message}" }
            }
        }
    }

    fun stop() {
        receiveJob?.cancel()
        receiveJob = null
    }

    /** Binds a transaction's transport to send to one fixed destination. */
    fun transportTo(host: String, port: Int): TransactionTransport = object : TransactionTransport {
        override suspend fun send(request: SipRequest) = sendMessage(request, host, port)
    }

    /** Sends a request or response to an explicit destination. */
    suspend fun sendMessage(message: SipMessage, host: String, port: Int) {
        SipLog.debug { ">> ${describe(message)} to $host:$port" }
        socket.send(SipSerializer.serialize(message), host, port)
    }

    /** Registers a client transaction so responses with its branch are routed to it. */
    suspend fun registerInvite(transaction: InviteClientTransaction) {
        // A transaction without a branch is never stored, so its responses reach
        // onUnmatchedResponse.
        val branch = transaction.branch ?: return
        lock.withLock { transactions[key(branch, SipMethod.INVITE)] = transaction }
    }

    /** Registers a non-INVITE client transaction. */
    suspend fun registerNonInvite(transaction: NonInviteClientTransaction, method: SipMethod) {
        // The method is part of the key, so the same branch may hold different transactions per
        // method.
        val branch = transaction.branch ?: return
        lock.withLock { transactions[key(branch, method)] = transaction }
    }

    suspend fun unregister(branch: String?, method: SipMethod) {
        // A null branch was never registered, so there is nothing to remove.
        if (branch == null) return
        lock.withLock { transactions.remove(key(branch, method)) }
    }

    private suspend fun dispatchResponse(response: SipResponse) {
        val branch = response.topViaBranch
        val method = response.cseq?.method
        // The lock covers only the lookup; onResponse runs outside it, so a transaction can call
        // unregister there without deadlocking on the non-reentrant Mutex.
        val target = if (branch != null && method != null) lock.withLock { transactions[key(branch, method)] } else null
        when (target) {
            is InviteClientTransaction -> target.onResponse(response)
            is NonInviteClientTransaction -> target.onResponse(response)
            else -> onUnmatchedResponse?.invoke(response)
        }
    }

    /**
     * For example, branch "abc" with INVITE gives "abc:INVITE".
     */
    private fun key(branch: String, method: SipMethod) = "$branch:${method.name}"

    /**
     * Used only in log lines, as method and URI for requests or status and reason for responses.
     */
    private fun describe(message: SipMessage): String = when (message) {
        is SipRequest -> "${message.method.name} ${message.requestUri}"
        is SipResponse -> "${message.statusCode} ${message.reasonPhrase}"
    }
}
