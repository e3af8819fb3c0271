/*
 * Holds a SIP response's status, reason, headers and body; the flags classify the code, so 180 is
 * provisional, 200 is success and final, and 486 is final only.
 */
package com.calrovik.doorman.shared.sip

/** A SIP response (RFC 3261 section 7.2). */
data class SipResponse(
    val statusCode: Int,
    val reasonPhrase: String,
    override val headers: SipHeaders,
    override val body: ByteArray = ByteArray(0),
) : SipMessage {
    /** True for provisional responses (100-199). */
    val isProvisional: Boolean get() = statusCode in 100..199

    /** True for successful final responses (200-299). */
    val isSuccess: Boolean get() = statusCode in 200..299

    /** True for final responses (>= 200). */
    val isFinal: Boolean get() = statusCode >= 200

    /**
     * Compares headers by their entry list and the body by content, since arrays compare by
     * reference.
     */
    override fun equals(other: Any?): Boolean =
        other is SipResponse &&
            statusCode == other.statusCode &&
            reasonPhrase == other.reasonPhrase &&
            headers.all == other.headers.all &&
            body.contentEquals(other.body)

    /**
     * Mirrors equals field by field, so equal responses share a hash code.
     */
    override fun hashCode(): Int {
        var r = statusCode
        r = 31 * r + reasonPhrase.hashCode()
        r = 31 * r + headers.all.hashCode()
        r = 31 * r + body.contentHashCode()
        return r
    }
}
