package com.calrovik.doorman.shared.sip

import com.calrovik.doorman.shared.util.newBranch

/**
 * Builds outgoing SIP requests per RFC 3261.
 *
 * @param localAddress local IP address used for the `Via` sent-by and `Contact`.
 * @param localPort local SIP listen port.
 * @param userAgent value of the `User-Agent` header on every request.
 * @param fromUri the AOR used in `From` (typically the SIP username URI).
 * @param fromDisplayName optional display name for `From`.
 */
class SipRequestFactory(
    private val localAddress: String,
    private val localPort: Int,
    val userAgent: String,
    private val fromUri: SipUri,
    private val fromDisplayName: String? = null,
) {
    /** Contact URI (locally reachable address). */
    val contactUri: SipUri = SipUri("sip", fromUri.user, localAddress, localPort)

    /** Build a `Via` header value with the given branch and "rport". */
    fun newVia(branch: String): String =
        ViaHeader(
            transport = "UDP",
            host = localAddress,
            port = localPort,
            parameters = linkedMapOf("branch" to branch, "rport" to null),
        ).toString()

    /** Create an INVITE request (RFC 3261 section 8.1.1). */
    fun createInvite(
        target: SipUri,
        callId: String,
        fromTag: String,
        cseq: Long,
        body: ByteArray = ByteArray(0),
        extraHeaders: List<Pair<String, String>> = emptyList(),
    ): SipRequest {
        val headers = SipHeaders()
        headers.add("Via", newVia(newBranch()))
        headers.add("Max-Forwards", "70")
        headers.add(
            "From",
            NameAddr(
                displayName = fromDisplayName,
                uri = fromUri,
                parameters = linkedMapOf("tag" to fromTag),
            ).toString(),
        )
        headers.add("To", NameAddr(uri = target).toString())
        headers.add("Call-ID", callId)
        headers.add("CSeq", CSeq(cseq, SipMethod.INVITE).toString())
        headers.add("Contact", NameAddr(uri = contactUri).toString())
        headers.add("User-Agent", userAgent)
        headers.add("Allow", "INVITE, ACK, CANCEL, BYE, OPTIONS")
        for ((name, value) in extraHeaders) headers.add(name, value)
        if (body.isNotEmpty()) headers.add("Content-Type", "application/sdp")
        return SipRequest(SipMethod.INVITE, target, headers, body)
    }

    /**
     * Create a CANCEL request for a pending INVITE
     * (RFC 3261 section 9.1): same Request-URI, Call-ID, From, To, and CSeq
     * number as the INVITE, but with method CANCEL and no body.
     */
    fun createCancel(invite: SipRequest): SipRequest {
        val headers = SipHeaders()
        invite.headers["Via"]?.let { headers.add("Via", it) }
        headers.add("Max-Forwards", "70")
        // Must copy From/To from the INVITE without modification.
        headers.add("From", invite.headers["From"].orEmpty())
        headers.add("To", invite.headers["To"].orEmpty())
        headers.add("Call-ID", invite.headers["Call-ID"].orEmpty())
        val cseqNumber = invite.cseq?.number ?: 1L
        headers.add("CSeq", CSeq(cseqNumber, SipMethod.CANCEL).toString())
        headers.add("User-Agent", userAgent)
        for (route in invite.headers.getAll("Route")) headers.add("Route", route)
        return SipRequest(SipMethod.CANCEL, invite.requestUri, headers)
    }

    /** Build a response that mirrors headers from the request. */
    fun createResponse(request: SipRequest, statusCode: Int, reason: String): SipResponse {
        val headers = SipHeaders()
        for (via in request.headers.getAll("Via")) headers.add("Via", via)
        headers.add("From", request.headers["From"].orEmpty())
        headers.add("To", request.headers["To"].orEmpty())
        headers.add("Call-ID", request.headers["Call-ID"].orEmpty())
        headers.add("CSeq", request.headers["CSeq"].orEmpty())
        headers.add("User-Agent", userAgent)
        return SipResponse(statusCode, reason, headers)
    }
}
