package com.calrovik.doorman.shared.sdp

/**
 * One `m=` section, together with its own optional `c=` and all attributes up
 * to the next `m=` section.
 */
data class SdpMedia(
    /** Media type, e.g. "audio", "video". */
    val media: String,
    /** Port; 0 means the stream is disabled. */
    val port: Int,
    /** Transport protocol, e.g. "RTP/AVP", "RTP/SAVP". */
    val protocol: String,
    /** Format tokens as payload-type numbers. */
    val formats: List<Int>,
    /** Media-level `c=` overriding the session-level one, when present. */
    val connection: SdpConnection? = null,
    /** Media-level `a=` attributes, in order. */
    val attributes: List<SdpAttribute> = emptyList(),
) {
    /** True for an audio description. */
    val isAudio: Boolean get() = media.equals("audio", ignoreCase = true)

    /** A disabled stream has port 0. */
    val isActive: Boolean get() = port != 0

    /** First value of a named attribute, case-insensitively, or null. */
    fun attribute(name: String): String? =
        attributes.firstOrNull { it.name.equals(name, ignoreCase = true) }?.value

    /**
     * True when any attribute has this name, ignoring case. This also matches flag attributes that
     * carry no value.
     */
    fun hasAttribute(name: String): Boolean =
        attributes.any { it.name.equals(name, ignoreCase = true) }

    /** The `a=rtpmap` declarations, keyed by payload type. */
    fun rtpmaps(): Map<Int, RtpMap> = buildMap {
        attributes.forEach { attr ->
            if (!attr.name.equals("rtpmap", ignoreCase = true)) return@forEach
            // An rtpmap with no value, or one that does not parse, is skipped instead of failing
            // the whole map.
            val entry = RtpMap.parse(attr.value ?: return@forEach) ?: return@forEach
            // A repeated payload type keeps the last declaration, because put overwrites the
            // earlier entry.
            put(entry.payloadType, entry)
        }
    }

    /** Media-level direction; defaults to `sendrecv`. */
    fun direction(): SdpDirection = attributes.firstDirection() ?: SdpDirection.SENDRECV

    /**
     * Explicit RTCP port from `a=rtcp:…` (RFC 3605), or null.
     */
    fun rtcpPort(): Int? =
        attribute("rtcp")?.trim()?.substringBefore(' ')?.substringBefore('\t')?.toIntOrNull()
            ?.takeIf { it in 1..65535 }

    /** Packetisation time from `a=ptime`, in milliseconds, or null. */
    fun ptimeMs(): Int? = attribute("ptime")?.trim()?.toIntOrNull()?.takeIf { it > 0 }
}
