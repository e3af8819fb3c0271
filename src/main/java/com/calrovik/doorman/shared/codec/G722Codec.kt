/*
 * Encodes each 16 kHz sample pair into one byte with G722Encoder and expands each byte into two
 * samples with G722Decoder. Both keep predictor and filter state across frames, so frames must
 * pass in call order, and reset clears both.
 */
package com.calrovik.doorman.shared.codec

import com.calrovik.doorman.shared.api.AudioCodecType

/** G.722 audio codec: 16 kHz mono PCM, one byte per sample pair, RTP clock 8 kHz. */
class G722Codec : AudioCodec {
    override val type: AudioCodecType = AudioCodecType.G722
    override val payloadType: Int = type.payloadType
    override val encodingName: String = type.encodingName
    override val sampleRate: Int = 16_000
    override val rtpClockRate: Int = 8_000
    /**
     * This gives 320 samples per frame, while the RTP step is 8000 / 50 = 160.
     */
    override val frameSamples: Int = (sampleRate / 1_000) * AudioCodec.FRAME_DURATION_MILLIS

    private val encoder = G722Encoder()
    private val decoder = G722Decoder()

    override fun encode(pcm: ShortArray): ByteArray {
        // An odd trailing sample is dropped; 320 samples give 160 bytes.
        val pairs = pcm.size / 2
        val out = ByteArray(pairs)
        for (i in 0 until pairs) {
            out[i] = encoder.encodePair(pcm[i * 2].toInt(), pcm[i * 2 + 1].toInt()).toByte()
        }
        return out
    }

    override fun decode(payload: ByteArray): ShortArray {
        val out = ShortArray(payload.size * 2)
        for (i in payload.indices) {
            decoder.decodeByte(payload[i].toInt() and 0xFF, out, i * 2)
        }
        return out
    }

    override fun reset() {
        encoder.reset()
        decoder.reset()
    }
}
