package com.calrovik.doorman.shared.sip.dialog

import com.calrovik.doorman.shared.sip.SipRequest
import com.calrovik.doorman.shared.sip.SipResponse
import com.calrovik.doorman.shared.util.SipLog

/**
 * RFC 3261 §13.2.2.4: a UAC re-transmits the 2xx ACK whenever it sees the 2xx
 * retransmitted.
 *
 * Pattern: after `onResponse(resp)`, if it's a successful final response with
 * the expected CSeq, the saved ACK is re-sent. [clear] forgets the saved ACK.
 */
class AckRetransmitter(
    private val send: suspend (SipRequest, String, Int) -> Unit,
) {
    private var ack: SipRequest? = null
    private var destinationHost: String? = null
    private var destinationPort: Int = 0
    private var cseqNumber: Long? = null

    fun remember(ack: SipRequest, cseq: Long, host: String, port: Int) {
        this.ack = ack
        this.cseqNumber = cseq
        this.destinationHost = host
        this.destinationPort = port
    }

    /** Returns true when this response triggered a re-ACK. */
    suspend fun onResponse(response: SipResponse): Boolean {
        if (!response.isSuccess) return false
        val current = ack ?: return false
        val host = destinationHost ?: return false
        // Only a 2xx whose CSeq number equals the remembered one triggers a resend. After
        // remember, a response without a CSeq never matches.
        if (response.cseq?.number != cseqNumber) return false
        SipLog.debug { "Re-ACKing retransmitted ${response.statusCode}" }
        // Send failures are logged and swallowed, and true is still returned.
        runCatching { send(current, host, destinationPort) }
            .onFailure { SipLog.warn(it) { "Failed to re-send ACK" } }
        return true
    }

    /**
     * destinationPort is left as is because it is only read while a host is set, and that needs a
     * new remember call.
     */
    fun clear() {
        ack = null
        destinationHost = null
        cseqNumber = null
    }
}
