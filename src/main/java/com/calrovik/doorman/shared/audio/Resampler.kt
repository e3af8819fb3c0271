package com.calrovik.doorman.shared.audio

import kotlin.math.sin

/**
 * Bandlimited sample-rate conversion using a windowed-sinc polyphase filter.
 *
 * Every output phase gets its own fractional filter row, so non-integer ratios are handled directly. The same
 * low-pass serves both directions: anti-aliasing when down-sampling, anti-imaging when up-sampling.
 */
class Resampler(
    val inputRate: Int,
    val outputRate: Int,
    private val halfWidth: Int = DEFAULT_HALF_WIDTH,
) {
    init {
        require(inputRate > 0) { "inputRate must be positive, was $inputRate" }
        require(outputRate > 0) { "outputRate must be positive, was $outputRate" }
        require(halfWidth in 1..64) { "halfWidth must be 1..64, was $halfWidth" }
    }

    /** No conversion is needed; [process] still functions as a bounds-checked copy. */
    val isPassThrough: Boolean = inputRate == outputRate

    private val taps = 2 * halfWidth

    // The phase schedule is derived arithmetically from the exact rational ratio rather than a float accumulator,
    // so it never drifts over a long stream.
    private val rateGcd = gcd(inputRate, outputRate)

    // gcd-reduced phase count, e.g. 160 phases at 44.1→16 kHz. Capped at MAX_PHASES; above the cap the phase is
    // approximated to the nearest lower table row.
    private val exactPhases = outputRate / rateGcd
    /**
     * Capping bounds the table at 256 × taps floats, whatever the two rates are.
     */
    private val phaseCount = if (exactPhases <= MAX_PHASES) exactPhases else MAX_PHASES
    private val phasesAreExact = phaseCount == exactPhases

    private val kernel =
        FloatArray(
            if (isPassThrough) {
                0
            } else {
                phaseCount * taps
            },
        )

    // Trailing input carried between calls, so a stream fed in consecutive blocks converts with no seam.
    private val history = ShortArray(if (isPassThrough) 0 else taps)

    // Conversion state carried between calls. The output position is split into whole input samples plus a
    // numerator over [outputRate], so the fractional phase is always an exact int.
    private var whole = 0
    private var num = 0

    // Staging buffer of taps + inputLength, grown on demand and reused.
    private var work = ShortArray(0)

    init {
        if (!isPassThrough) {
            buildKernel()
        }
    }

    /**
     * An upper bound on the samples [process] can produce for [inputLength] samples.
     */
    fun maxOutputFor(inputLength: Int): Int {
        if (isPassThrough) {
            return inputLength
        }
        // Long arithmetic keeps the product from overflowing Int. Example: 160 samples at 44.1→16
        // kHz with taps 64 gives 224 × 16000 / 44100 = 81, plus 2, so 83.
        return ((inputLength.toLong() + taps) * outputRate / inputRate).toInt() + 2
    }

    /**
     * Converts `input[0, inputLength)` into [out] starting at [outOffset], returning the samples written. Continues
     * across calls: a caller may process a stream in any number of pieces.
     *
     * [out] needs at least [maxOutputFor] free samples after [outOffset].
     */
    fun process(
        input: ShortArray,
        inputLength: Int,
        out: ShortArray,
        outOffset: Int = 0,
    ): Int {
        require(inputLength in 0..input.size) { "inputLength $inputLength is outside 0..${input.size}" }
        // Checked before the pass-through copy, so both paths demand the same room in out.
        require(out.size - outOffset >= maxOutputFor(inputLength)) {
            "out has ${out.size - outOffset} free samples, needs ${maxOutputFor(inputLength)}"
        }

        if (isPassThrough) {
            input.copyInto(out, outOffset, startIndex = 0, endIndex = inputLength)
            return inputLength
        }
        // Returning before staging leaves history and phase untouched by an empty block.
        if (inputLength == 0) {
            return 0
        }

        // Stage history + input once, so every evaluation indexes one contiguous array instead of branching on
        // whether a tap reaches back into the carried samples.
        val staged = stage(input, inputLength)

        // Output i needs inputs [centre - halfWidth + 1, centre + halfWidth], and centre only ever moves forward, so
        // bound the loop by the last input sample still fully enclosed.
        val lastWhole = inputLength - 1 - halfWidth
        var produced = 0
        // Example at 48→16 kHz: the gcd is 16000, so there is one phase, num stays 0, and whole
        // advances by 3 inputs per output.
        while (whole <= lastWhole) {
            val t = num
            val weightsBase = phaseRow(t)
            // Input sample j sits at staged index taps + j, after the carried history. This is the
            // first input of the window around whole.
            val inputBase = whole + taps - halfWidth + 1

            var sum = 0f
            for (tap in 0 until taps) {
                sum += staged[inputBase + tap] * kernel[weightsBase + tap]
            }
            out[outOffset + produced++] = toPcm16(sum)

            num += inputRate
            whole += num / outputRate
            num %= outputRate
        }

        // Carry the last [taps] samples this call read, and charge the whole samples consumed against the phase.
        staged.copyInto(history, 0, startIndex = inputLength, endIndex = inputLength + taps)
        // The loop exits with whole at least inputLength - halfWidth. After this subtraction whole
        // is at least -halfWidth, so the next call's window still begins at staged index 1 or
        // later.
        whole -= inputLength

        return produced
    }

    /** Convenience for the common complete-buffer case. */
    fun process(input: ShortArray): ShortArray {
        val out = ShortArray(maxOutputFor(input.size))
        val produced = process(input, input.size, out, outOffset = 0)
        return out.copyOf(produced)
    }

    /** Discards the carried phase and history. */
    fun reset() {
        // History is zeroed so the next stream starts from silence, not from the previous stream's
        // tail.
        history.fill(0)
        whole = 0
        num = 0
    }

    private fun stage(
        input: ShortArray,
        inputLength: Int,
    ): ShortArray {
        val needed = taps + inputLength
        if (work.size < needed) {
            work = ShortArray(needed)
        }
        history.copyInto(work, destinationOffset = 0)
        input.copyInto(work, startIndex = 0, endIndex = inputLength, destinationOffset = taps)
        return work
    }

    private fun phaseRow(fraction: Int): Int {
        val phase =
            if (phasesAreExact) {
                // num starts at 0 and only ever moves by multiples of the gcd, so this division is
                // exact and below exactPhases.
                fraction / rateGcd
            } else {
                (fraction.toLong() * phaseCount / outputRate).toInt()
            }
        return phase * taps
    }

    /**
     * Builds the polyphase table once. Each row is a Blackman-windowed low-pass whose cutoff is the lower of the two
     * Nyquist frequencies times [CUTOFF_FRACTION], scaled back to unity DC gain.
     */
    private fun buildKernel() {
        val ratio = outputRate.toDouble() / inputRate
        // Down-sampling lowers the cutoff to the output Nyquist. For example, 44.1→16 kHz gives
        // 0.363 × 0.92 ≈ 0.334 of the input Nyquist.
        val cutoff = (if (ratio < 1.0) ratio else 1.0) * CUTOFF_FRACTION
        val taps = taps
        val halfWidth = halfWidth
        for (phase in 0 until phaseCount) {
            val offset = phase.toDouble() / phaseCount
            val rowBase = phase * taps
            var norm = 0.0
            for (tap in 0 until taps) {
                // Positions are measured in input samples from the centre, shifted back by this
                // row's fractional phase.
                val position = (tap - halfWidth + 1) - offset
                val value = cutoff * sinc(cutoff * position) * blackman(position)
                kernel[rowBase + tap] = value.toFloat()
                norm += value
            }
            // Normalise the row to unit DC gain, guarded against a near-zero sum.
            if (kotlin.math.abs(norm) > 1e-9) {
                val scale = (1.0 / norm).toFloat()
                for (tap in 0 until taps) {
                    kernel[rowBase + tap] *= scale
                }
            }
        }
    }

    private fun blackman(distance: Double): Double {
        val a = kotlin.math.abs(distance)
        // The window reaches zero at ±halfWidth. With offset 0 this makes the last tap of row 0
        // zero.
        if (a >= halfWidth) {
            return 0.0
        }
        val x = Math.PI * distance / halfWidth
        return 0.42 + 0.5 * kotlin.math.cos(x) + 0.08 * kotlin.math.cos(2 * x)
    }

    private fun sinc(x: Double): Double {
        if (x == 0.0) {
            return 1.0
        }
        val pix = Math.PI * x
        return sin(pix) / pix
    }

    private fun toPcm16(value: Float): Short =
        // Round rather than truncate: rounding is symmetric about zero, so a quiet signal does not pick up a DC
        // offset the way a plain toInt() cast does on the negative side of the axis.
        (if (value >= 0f) value + 0.5f else value - 0.5f)
            .toInt()
            .coerceIn(PCM16_MIN, PCM16_MAX)
            .toShort()

    /**
     * Both rates are positive, so the result is at least 1 and safe to divide by.
     */
    private fun gcd(a: Int, b: Int): Int {
        var x = a
        var y = b
        while (y != 0) {
            val rest = x % y
            x = y
            y = rest
        }
        return x
    }

    companion object {
        /** Filter taps on each side of the centre. */
        const val DEFAULT_HALF_WIDTH = 32

        /** Upper bound on the number of filter rows. */
        private const val MAX_PHASES = 256

        /** Cutoff as a fraction of the lower Nyquist frequency, leaving the rest as the transition band. */
        const val CUTOFF_FRACTION = 0.92

        private const val PCM16_MIN = Short.MIN_VALUE.toInt()
        private const val PCM16_MAX = Short.MAX_VALUE.toInt()

        /**
         * Equal rates give null, so callers can skip conversion entirely. The constructor would
         * still accept them as a pass-through copy.
         */
        fun createOrNull(
            inputRate: Int,
            outputRate: Int,
        ): Resampler? = if (inputRate == outputRate) null else Resampler(inputRate, outputRate)
    }
}
