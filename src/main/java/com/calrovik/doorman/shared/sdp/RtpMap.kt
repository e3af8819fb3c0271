/*
 * Holds one rtpmap attribute value. toString writes the same text form that parse reads.
 */
package com.calrovik.doorman.shared.sdp

/** An `a=rtpmap:<pt> <encoding>/<clock>[/<channels>]` value (RFC 4566 section 6). */
data class RtpMap(
    val payloadType: Int,
    val encodingName: String,
    val clockRate: Int,
    val channels: Int? = null,
) {
    override fun toString(): String =
        "$payloadType $encodingName/$clockRate" + (channels?.let { "/$it" } ?: "")

    companion object {
        /** Parses the attribute value after `rtpmap:`; null when it is malformed. */
        fun parse(value: String): RtpMap? {
            val text = value.trim()
            val space = text.indexOfFirst { it == ' ' || it == '\t' }
            // Also null when there is no space or tab, so a bare payload type is rejected.
            if (space <= 0) return null
            val payloadType = text.substring(0, space).toIntOrNull() ?: return null
            val parts = text.substring(space + 1).trim().split('/')
            if (parts.size < 2 || parts[0].isEmpty()) return null
            val clockRate = parts[1].toIntOrNull() ?: return null
            // A third part must be numeric, and parts beyond it are ignored. Example: "9
            // G722/8000/1" gives clock rate 8000 and channels 1.
            val channels = if (parts.size > 2) parts[2].toIntOrNull() ?: return null else null
            return RtpMap(payloadType, parts[0], clockRate, channels)
        }
    }
}
