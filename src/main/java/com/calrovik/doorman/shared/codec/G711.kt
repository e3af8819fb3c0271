/*
 * Converts 16-bit linear PCM samples to 8-bit G.711 codes and back. Each encoder finds the segment
 * of the shifted magnitude in its end-point table, packs the segment and four mantissa bits, then
 * applies the inversion mask. Decoding runs once per code when the object initialises, filling the
 * two lookup tables.
 */
package com.calrovik.doorman.shared.codec

/**
 * ITU-T G.711 A-law and mu-law companding: encoders from 16-bit linear PCM and the 256-entry
 * decode tables.
 */
internal object G711 {
    /** Segment end points of A-law, on the 13-bit magnitude. */
    private val A_LAW_SEGMENT_END = intArrayOf(0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF)

    /** Segment end points of mu-law, on the biased 14-bit magnitude. */
    private val MU_LAW_SEGMENT_END = intArrayOf(0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF)

    private const val MU_LAW_BIAS = 0x84
    private const val MU_LAW_CLIP = 8159

    /** A-law code (0..255) to linear PCM. */
    val aLawToPcm: ShortArray = ShortArray(256) { decodeALaw(it).toShort() }

    /** mu-law code (0..255) to linear PCM. */
    val muLawToPcm: ShortArray = ShortArray(256) { decodeMuLaw(it).toShort() }

    /**
     * Returns the index of the first end point not below value, or ends.size (8) when value is
     * above all of them, which the encoders treat as clipping.
     */
    private fun segment(value: Int, ends: IntArray): Int {
        for (i in ends.indices) if (value <= ends[i]) return i
        return ends.size
    }

    /** Linear PCM (-32768..32767) to an A-law code, with the even bits inverted. */
    fun encodeALaw(pcm: Int): Int {
        var value = pcm shr 3
        val mask: Int
        if (value >= 0) {
            mask = 0xD5
        } else {
            mask = 0x55
            // Negative samples take a one's-complement magnitude, so pcm -1 gives 0 and -32768
            // gives 4095.
            value = -value - 1
        }
        val seg = segment(value, A_LAW_SEGMENT_END)
        if (seg >= 8) return 0x7F xor mask
        var code = seg shl 4
        // Segments 0 and 1 share one step size. Example: pcm 0 gives value 0, segment 0 and code
        // 0, returned as 0xD5, which decodes back to 8.
        code = code or if (seg < 2) (value shr 1) and 0x0F else (value shr seg) and 0x0F
        return code xor mask
    }

    /** Linear PCM (-32768..32767) to a mu-law code, inverted as sent on the line. */
    fun encodeMuLaw(pcm: Int): Int {
        var value = pcm shr 2
        val mask: Int
        if (value < 0) {
            value = -value
            mask = 0x7F
        } else {
            mask = 0xFF
        }
        if (value > MU_LAW_CLIP) value = MU_LAW_CLIP
        // The clip (8159) plus the bias (33) is 8192, one past the last end point, so a full-scale
        // sample returns 0x7F xor mask.
        value += MU_LAW_BIAS shr 2
        val seg = segment(value, MU_LAW_SEGMENT_END)
        if (seg >= 8) return 0x7F xor mask
        return ((seg shl 4) or ((value shr (seg + 1)) and 0x0F)) xor mask
    }

    private fun decodeALaw(code: Int): Int {
        val a = code xor 0x55
        var t = (a and 0x0F) shl 4
        val seg = (a and 0x70) shr 4
        when (seg) {
            0 -> t += 8
            1 -> t += 0x108
            else -> t = (t + 0x108) shl (seg - 1)
        }
        return if (a and 0x80 != 0) t else -t
    }

    private fun decodeMuLaw(code: Int): Int {
        val u = code.inv() and 0xFF
        var t = ((u and 0x0F) shl 3) + MU_LAW_BIAS
        t = t shl ((u and 0x70) shr 4)
        // Example: code 0xFF inverts to 0, giving 0x84 - 0x84 = 0. A sign bit that is set after
        // inversion yields a negative sample.
        return if (u and 0x80 != 0) MU_LAW_BIAS - t else t - MU_LAW_BIAS
    }
}
