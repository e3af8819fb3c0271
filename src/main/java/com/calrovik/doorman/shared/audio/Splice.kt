package com.calrovik.doorman.shared.audio

import kotlin.ranges.coerceIn

/**
 * Stream-splicing helpers working on 16-bit PCM frames held as `ShortArray`.
 */
object Splice {

    /** A frame counts as a pause when its peak is this many times below the reference peak. */
    const val PAUSE_BELOW_PEAK_DIV: Int = 8

    /** Peaks at or below this absolute level always count as quiet. */
    const val QUIET_PEAK: Int = 328

    private const val RAMP_DIVISOR: Int = 10

    /** Length of a fade ramp: a tenth of the frame, at least one sample. */
    fun rampSamples(frameSamples: Int): Int = maxOf(1, frameSamples / RAMP_DIVISOR)

    /** Largest absolute sample value among the first [count] samples of [frame]. */
    fun peak(frame: ShortArray, count: Int = frame.size): Int {
        var max = 0
        for (i in 0 until count) {
            var v = frame[i].toInt()
            // Negating in Int keeps -32768 representable, giving 32768 instead of overflowing
            // Short.
            if (v < 0) v = -v
            if (v > max) max = v
        }
        return max
    }

    /**
     * A frame is quiet when its peak is at or below [QUIET_PEAK], or, given a
     * positive [referencePeak], at least [PAUSE_BELOW_PEAK_DIV] times below it.
     */
    fun isQuiet(frame: ShortArray, count: Int = frame.size, referencePeak: Int = 0): Boolean {
        val p = peak(frame, count)
        // The ratio test only applies with a positive reference; e.g. reference 8000 makes any
        // peak of 1000 or less quiet.
        return p <= QUIET_PEAK || (referencePeak > 0 && p * PAUSE_BELOW_PEAK_DIV <= referencePeak)
    }

    /** Crossfades linearly from [a] into [b] over the first [count] samples, writing into [b]. */
    fun mergeInto(a: ShortArray, b: ShortArray, count: Int) {
        val n = count.toFloat()
        for (i in 0 until count) {
            // Weights are taken at sample centres, so no sample is purely a or purely b; count 4
            // gives t = 0.125, 0.375, 0.625, 0.875.
            val t = (i + 0.5f) / n
            b[i] = clamp(a[i] * (1.0f - t) + b[i] * t)
        }
    }

    /** Fades in the first [samples] samples of [frame] linearly. */
    fun rampIn(frame: ShortArray, samples: Int) {
        // Dividing by samples + 1 keeps the gain strictly between 0 and 1; samples 3 gives 0.25,
        // 0.5, 0.75.
        val denom = samples + 1
        val n = minOf(samples, frame.size)
        for (i in 0 until n) {
            frame[i] = clamp(frame[i] * ((i + 1).toFloat() / denom))
        }
    }

    /** Rounds half away from zero and clamps to the 16-bit sample range. */
    fun clamp(value: Float): Short =
        (if (value >= 0.0f) value + 0.5f else value - 0.5f).toInt().coerceIn(-32768, 32767).toShort()
}
