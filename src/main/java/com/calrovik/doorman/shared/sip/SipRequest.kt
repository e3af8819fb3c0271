/*
 * Holds a SIP request's method, Request-URI, headers and body bytes, compared by header entries
 * and body content rather than by reference.
 */
package com.calrovik.doorman.shared.sip

/** A SIP request (RFC 3261 section 7.1). */
data class SipRequest(
    val method: SipMethod,
    val requestUri: SipUri,
    override val headers: SipHeaders,
    override val body: ByteArray = ByteArray(0),
) : SipMessage {
    // data class with array field: provide structural equality
    override fun equals(other: Any?): Boolean =
        other is SipRequest &&
            method == other.method &&
            requestUri == other.requestUri &&
            headers.all == other.headers.all &&
            body.contentEquals(other.body)

    /**
     * Combines the same fields that equals checks, so equal requests hash alike.
     */
    override fun hashCode(): Int {
        var r = method.hashCode()
        r = 31 * r + requestUri.hashCode()
        r = 31 * r + headers.all.hashCode()
        r = 31 * r + body.contentHashCode()
        return r
    }
}
