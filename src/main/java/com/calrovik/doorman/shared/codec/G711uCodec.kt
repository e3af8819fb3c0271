/*
 * Converts 8 kHz PCM to and from mu-law bytes, one byte per sample; no state survives between
 * frames, so reset does nothing.
 */
package com.calrovik.doorman.shared.codec

import com.calrovik.doorman.shared.api.AudioCodecType

class G711uCodec : AudioCodec {
    override val type: AudioCodecType = AudioCodecType.PCMU
    override val payloadType: Int = type.payloadType
    override val encodingName: String = type.encodingName
    override val sampleRate: Int = 8_000
    override val rtpClockRate: Int = 8_000
    /**
     * (8000 / 1000) * 20 gives 160 samples per 20 ms frame.
     */
    override val frameSamples: Int = (sampleRate / 1_000) * AudioCodec.FRAME_DURATION_MILLIS

    override fun encode(pcm: ShortArray): ByteArray {
        val out = ByteArray(pcm.size)
        for (i in pcm.indices) {
            out[i] = G711.encodeMuLaw(pcm[i].toInt()).toByte()
        }
        return out
    }

    override fun decode(payload: ByteArray): ShortArray {
        val out = ShortArray(payload.size)
        for (i in payload.indices) {
            // Masking with 0xFF turns the signed byte into a 0..255 table index.
            out[i] = G711.muLawToPcm[payload[i].toInt() and 0xFF]
        }
        return out
    }

    override fun reset() {
        // G.711 is stateless.
    }
}
