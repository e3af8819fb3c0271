package com.calrovik.doorman.shared.codec

import kotlin.ranges.coerceIn

/**
 * One sub-band of the G.722 ADPCM: adaptive quantiser scale plus the pole-zero predictor.
 * Pole arrays are indexed 0..2, zero arrays 0..6.
 */
internal class G722Band(
    private val detShift: Int,
    private val scaleLimit: Int,
) {
    /** Quantiser scale factor for this band. */
    var det: Int = 0
        private set

    /** Adaptive-scale log level, indexed through [G722.ILB] on every rescale. */
    private var logScale: Int = 0
    private var zeroPart: Int = 0
    private var polePart: Int = 0

    /** Reconstructed signal history (0 newest … 2 oldest). */
    private val recon = IntArray(3)
    /** Partially reconstructed signal history (0 newest … 2 oldest). */
    private val partial = IntArray(3)

    /** Pole adaptive coefficients a1 (index 1) and a2 (index 2). */
    private val pole = IntArray(3)
    private val poleNext = IntArray(3)

    /** Quantised difference history (0 newest … 6 oldest). */
    private val diff = IntArray(7)
    /** Zero adaptive coefficients b1..b6 (indices 1..6). */
    private val zero = IntArray(7)
    private val zeroNext = IntArray(7)

    /** Current predictor output, valid immediately after [update]. */
    var predicted: Int = 0
        private set

    init {
        // The codec reads det before the first update, so det must be derived at construction.
        reset()
    }

    /**
     * Returns the band to its silent startup state: clears the log scale, partial sums,
     * histories and coefficients, then rescales so [det] is valid.
     */
    fun reset() {
        logScale = 0
        zeroPart = 0
        polePart = 0
        predicted = 0
        recon.fill(0)
        partial.fill(0)
        pole.fill(0)
        poleNext.fill(0)
        diff.fill(0)
        zero.fill(0)
        zeroNext.fill(0)
        rescale()
    }

    /**
     * Updates the adaptive scale with a leaky integrator, clamped to the band limit,
     * and re-derives [det].
     */
    fun adaptScale(step: Int) {
        // Multiplying by 127/128 makes the level decay without input: 1280 with step 0 becomes
        // 1270. The clamp bounds the shift in rescale.
        logScale = ((logScale * 127) shr 7) + step
        logScale = logScale.coerceIn(0, scaleLimit)
        rescale()
    }

    /** Derives the linear quantiser scale [det] from the log-domain scale via the ILB table. */
    private fun rescale() {
        // Bits 6..10 pick the table entry, and bits 11 and up set the shift. For logScale 18432
        // and detShift 8: idx 0 and s = -1, so the entry is shifted left once.
        val idx = (logScale shr 6) and 31
        val candidate = G722.ILB[idx]
        val s = detShift - (logScale shr 11)
        det = (if (s < 0) candidate shl -s else candidate shr s) shl 2
    }

    /**
     * Advances the predictor with this sample's quantised difference: adapts the pole and zero
     * coefficients from the sign history, shifts the histories and latches [predicted].
     */
    fun update(quantizedDiff: Int) {
        // recon and partial must use predicted and zeroPart from the previous sample; both are
        // recomputed only at the end of this method.
        diff[0] = quantizedDiff
        recon[0] = G722.saturate(predicted + quantizedDiff)
        partial[0] = G722.saturate(zeroPart + quantizedDiff)

        val sign0 = G722.sign(partial[0])
        val sign1 = G722.sign(partial[1])
        val sign2 = G722.sign(partial[2])

        var pk1 = if (sign0 == sign2) 128 else -128
        var lim = G722.saturate(pole[1] shl 2)
        if (sign0 == sign1) lim = -lim
        lim = if (lim > 0x7FFF) 0x7FFF else lim
        poleNext[2] = pk1 + (lim shr 7) + ((pole[2] * 32512) shr 15)
        poleNext[2] = poleNext[2].coerceIn(-12288, 12288)

        pk1 = if (sign0 == sign1) 192 else -192
        val decay = (pole[1] * 32640) shr 15
        // The a1 bound depends on the new a2, so poleNext[2] must be computed first.
        lim = 15360 - poleNext[2]
        lim = G722.saturate(lim)
        poleNext[1] = G722.saturate(pk1 + decay)
        poleNext[1] = poleNext[1].coerceIn(-lim, lim)

        pk1 = if (quantizedDiff != 0) 128 else 0
        val sign = G722.sign(quantizedDiff)
        // Runs before the shift, so diff[1..6] still hold earlier samples. A zero difference sets
        // pk1 to 0, which leaves only the decay.
        for (i in 1..6) {
            val sg = if (G722.sign(diff[i]) == sign) pk1 else -pk1
            zeroNext[i] = G722.saturate(sg + ((zero[i] * 32640) shr 15))
        }

        for (i in 6 downTo 1) {
            diff[i] = diff[i - 1]
            zero[i] = zeroNext[i]
        }
        for (i in 2 downTo 1) {
            recon[i] = recon[i - 1]
            partial[i] = partial[i - 1]
            pole[i] = poleNext[i]
        }

        // Runs after the shift, so the new coefficients combine with histories whose index 1 is
        // this sample.
        var acc = (pole[1] * G722.saturate(recon[1] + recon[1])) shr 15
        acc += (pole[2] * G722.saturate(recon[2] + recon[2])) shr 15
        polePart = G722.saturate(acc)

        var zp = 0
        for (i in 6 downTo 1) {
            zp += (zero[i] * G722.saturate(diff[i] + diff[i])) shr 15
        }
        zeroPart = G722.saturate(zp)
        predicted = G722.saturate(polePart + zeroPart)
    }
}
