package com.calrovik.doorman.shared.codec

import kotlin.ranges.coerceIn

/** G.722 split-band decoder: one codeword in, two 16 kHz PCM samples out. */
internal class G722Decoder {
    /** 24-tap QMF delay line, pushed two values per decoded byte. */
    private val delayLine = IntArray(24)

    private val low = G722Band(8, 18432)
    private val high = G722Band(10, 22528)

    /** Returns both sub-bands and the QMF delay line to the silent startup state. */
    fun reset() {
        delayLine.fill(0)
        low.reset()
        high.reset()
    }

    /**
     * Decodes one codeword into two PCM samples written at [offset] and [offset] + 1:
     * reconstructs the low (6-bit) and high (2-bit) sub-band signals, adapts both band
     * predictors, then runs the receive QMF over the delay line.
     */
    fun decodeByte(code: Int, out: ShortArray, offset: Int) {
        // The low code is bits 0..5 and the high code bits 6..7, which reverses the encoder's
        // packing.
        val codeLow = code and 0x3F
        val codeHigh = (code shr 6) and 0x03

        // All six low bits shape the output sample, and the result is clamped to -16384..16383.
        val outLow = (((low.det * G722.QM6[codeLow]) shr 15) + low.predicted)
            .coerceIn(-16384, 16383)
        // Adaptation uses only the top four bits, as the encoder does with ilow shr 2, so both
        // sides keep identical predictors.
        val idxLow = codeLow shr 2
        val delta = (low.det * G722.QM4[idxLow]) shr 15
        low.adaptScale(G722.WL[G722.RL42[idxLow]])
        low.update(delta)

        val deltaHigh = (high.det * G722.QM2[codeHigh]) shr 15
        val outHigh = G722.saturate(high.predicted + deltaHigh)
        high.adaptScale(G722.WH[G722.RH2[codeHigh]])
        high.update(deltaHigh)

        // Copies from the top down, so no slot is overwritten before it moves two places.
        for (i in 23 downTo 2) delayLine[i] = delayLine[i - 2]
        delayLine[1] = outLow + outHigh
        delayLine[0] = outLow - outHigh

        var odd = 0
        var even = 0
        var i = 0
        while (i < delayLine.size) {
            odd += G722.QMF[i] * delayLine[i]
            even += G722.QMF[i + 1] * delayLine[i + 1]
            i += 2
        }
        // Each byte yields two samples, so out needs room at offset and offset + 1.
        out[offset] = G722.saturate(odd shr 11).toShort()
        out[offset + 1] = G722.saturate(even shr 11).toShort()
    }
}
