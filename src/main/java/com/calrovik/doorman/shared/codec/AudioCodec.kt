package com.calrovik.doorman.shared.codec

import com.calrovik.doorman.shared.api.AudioCodecType

/**
 * A streaming audio codec used by the call path to turn PCM frames into RTP payloads and back.
 */
interface AudioCodec {
    /** The codec type this instance implements. */
    val type: AudioCodecType

    /** RTP payload type carried in the RTP header for this codec. */
    val payloadType: Int

    /** RTP/SDP encoding name for this codec. */
    val encodingName: String

    /**
     * PCM sample rate consumed by [encode] and produced by [decode]. This is not necessarily
     * the RTP clock rate (see [rtpClockRate]).
     */
    val sampleRate: Int

    /**
     * RTP timestamp clock rate. It may differ from [sampleRate]; G.722 uses an 8 kHz RTP clock
     * for a 16 kHz PCM audio path.
     */
    val rtpClockRate: Int

    /** Number of PCM samples per frame at [sampleRate]. */
    val frameSamples: Int

    /**
     * RTP timestamp increment corresponding to one frame. This is derived from
     * [rtpClockRate] and the 20 ms frame duration.
     */
    val rtpTimestampIncrement: Int get() = rtpClockRate / 50  // 20 ms of RTP clock

    /** Encodes a frame of signed 16-bit mono PCM samples into codec-specific bytes. */
    fun encode(pcm: ShortArray): ByteArray

    /** Decodes a codec-specific payload into signed 16-bit PCM samples at [sampleRate] Hz. */
    fun decode(payload: ByteArray): ShortArray

    /** Resets any per-call codec state (predictor variables, etc.). */
    fun reset()

    /**
     * All codecs use this frame length: 160 samples at 8 kHz, 320 at 16 kHz. rtpTimestampIncrement
     * divides by 50 rather than reading this value, so the two must change together. At an 8 kHz
     * clock both give 160 ticks per frame.
     */
    companion object {
        /** Frame duration in milliseconds. */
        const val FRAME_DURATION_MILLIS: Int = 20
    }
}
