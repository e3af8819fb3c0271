package com.calrovik.doorman.shared.rtp

/** Wrap-aware arithmetic on 16-bit RTP sequence numbers (RFC 3550 appendix A.1). */
object RtpSeq {
    /** Signed distance from [b] forward to [a], in -32768..32767; positive when [a] is newer. */
    fun distance(a: Int, b: Int): Int = ((a - b) and 0xFFFF).toShort().toInt()

    /** True when [a] comes after [b], across the 65535 to 0 wrap. */
    fun isNewer(a: Int, b: Int): Boolean = distance(a, b) > 0
}
