/*
 * Common shape of SIP requests and responses, whose derived accessors re-parse the headers on
 * every call.
 */
package com.calrovik.doorman.shared.sip

/** A parsed SIP request or response. */
public sealed interface SipMessage {
    public val headers: SipHeaders
    public val body: ByteArray

    public val callId: String? get() = headers["Call-ID"]
    public val cseq: CSeq? get() = headers["CSeq"]?.let(CSeq::parse)
    /**
     * Only the first Via value is parsed, so the branch comes from the topmost entry.
     */
    public val topViaBranch: String? get() = headers["Via"]?.let { ViaHeader.parse(it).branch }
    /**
     * Looking up "tag" in lowercase works because NameAddr.parse lowercases parameter names.
     */
    public val fromTag: String? get() = headers["From"]?.let { NameAddr.parse(it).parameters["tag"] }
    public val toTag: String? get() = headers["To"]?.let { NameAddr.parse(it).parameters["tag"] }
}
