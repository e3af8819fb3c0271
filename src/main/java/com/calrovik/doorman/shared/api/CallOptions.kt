package com.calrovik.doorman.shared.api

/**
 * Every field has a default, so CallOptions() is a complete configuration; change single values
 * with copy.
 */
data class CallOptions @JvmOverloads constructor(
    val codecs: List<AudioCodecType> = listOf(AudioCodecType.G722, AudioCodecType.PCMU, AudioCodecType.PCMA),
    val fromUri: String = DEFAULT_FROM_URI,
    val credentials: SipCredentials = SipCredentials(),
    val micLevel: Float = 1.0f,
    val speakerLevel: Float = 1.0f,
    val audioOutput: AudioOutput = AudioOutput.Auto,
    val inputDeviceId: String? = null,
    val outputDeviceId: String? = null,
    /** Local port to bind. */
    val localPort: Int = 0,
    /** First port (inclusive) of the RTP allocation range. */
    val rtpPortBase: Int = DEFAULT_RTP_PORT_BASE,
    /** Number of sequential RTP ports to reserve starting at [rtpPortBase]. */
    val rtpPortRange: Int = DEFAULT_RTP_PORT_RANGE,
    /** SIP `User-Agent` value. */
    val userAgent: String = DEFAULT_USER_AGENT,
) {
    companion object {
        /**
         * Bounds for micLevel and speakerLevel; the 1.0f defaults lie inside them.
         */
        const val MIN_LEVEL = 0.0f
        const val MAX_LEVEL = 2.0f
        const val DEFAULT_FROM_URI = "sip:smarthome@sip.example"
        const val DEFAULT_USER_AGENT = "Doorman/1.0"
        /**
         * The base is inclusive and the range is a count, so the defaults cover ports 4000 through
         * 4099 (4000 + 100 - 1).
         */
        const val DEFAULT_RTP_PORT_BASE = 4000
        const val DEFAULT_RTP_PORT_RANGE = 100
    }
}
