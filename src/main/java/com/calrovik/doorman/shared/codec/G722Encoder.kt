package com.calrovik.doorman.shared.codec

/**
 * G.722 split-band encoder. The per-band predictor and adaptive quantiser live in [G722Band];
 * this class owns the shared QMF delay line and splits each sample pair into the two sub-band
 * signals.
 */
internal class G722Encoder {
    /** Shared 24-tap QMF delay line, pushed two samples per pair. */
    private val delayLine = IntArray(24)

    /** Lower sub-band. */
    private val low = G722Band(8, 18432)

    /** Upper sub-band. */
    private val high = G722Band(10, 22528)

    /** Returns both sub-bands and the QMF delay line to the silent startup state. */
    fun reset() {
        delayLine.fill(0)
        low.reset()
        high.reset()
    }

    /**
     * Encodes one pair of 16 kHz PCM samples into a single codeword: pushes the pair into the
     * delay line, splits it into low and high bands with the transmit QMF, quantises each band
     * and updates its predictor, then packs `(ihigh shl 6) or ilow`.
     */
    fun encodePair(first: Int, second: Int): Int {
        for (i in 23 downTo 2) delayLine[i] = delayLine[i - 2]
        delayLine[1] = first
        delayLine[0] = second

        var sumOdd = 0
        var sumEven = 0
        var i = 0
        while (i < delayLine.size) {
            sumOdd += G722.QMF[i] * delayLine[i]
            sumEven += G722.QMF[i + 1] * delayLine[i + 1]
            i += 2
        }
        // The sum and the difference of the two QMF halves give the low-band and high-band
        // signals.
        val xlow = (sumOdd + sumEven) shr 14
        val xhigh = (sumOdd - sumEven) shr 14

        val workLow = G722.saturate(xlow - low.predicted)
        // The value quantised is the error from the band's prediction, not the band signal itself.
        val ilow = G722.quantizeLow(workLow, low.det)
        val ilowRow = ilow shr 2
        val dlowOut = (low.det * G722.QM4[ilowRow]) shr 15
        low.adaptScale(G722.WL[G722.RL42[ilowRow]])
        // Updates with the dequantised step rather than workLow. The decoder sees only the code,
        // so both sides must apply the same value to stay in step.
        low.update(dlowOut)

        val workHigh = G722.saturate(xhigh - high.predicted)
        val ihigh = G722.quantizeHigh(workHigh, high.det)
        val dhighOut = (high.det * G722.QM2[ihigh]) shr 15
        high.adaptScale(G722.WH[G722.RH2[ihigh]])
        high.update(dhighOut)

        // The decoder reads bits 0..5 as ilow and bits 6..7 as ihigh.
        return (ihigh shl 6) or ilow
    }
}
