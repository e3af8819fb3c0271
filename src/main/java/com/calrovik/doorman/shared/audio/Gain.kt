package com.calrovik.doorman.shared.audio

/**
 * Playback loudness: a linear `0..2` level with a soft clipper for the region beyond unity.
 *
 * Within `0..1` a plain multiply is used. Above unity the span near full scale is bent asymptotically onto
 * `FULL_SCALE`: a soft limiter, linear up to [KNEE] of full scale, then ever harder to push further.
 */
internal object Gain {
    /** Largest 16-bit PCM sample value. */
    private const val FULL_SCALE = 32_767f

    /** Linear up to this fraction of full scale; everything above it is compressed, never hard-clipped. */
    const val KNEE = 0.891f // 0.891 ≈ -1 dB below full scale

    /** Where the limiter starts. Below the knee the curve is the identity. */
    private const val KNEE_LEVEL = FULL_SCALE * KNEE

    /** Room left between the knee and full scale, which `tanh` approaches only asymptotically. */
    private const val HEADROOM = FULL_SCALE - KNEE_LEVEL

    /** Maximum boost multiplier. 2.0 is +6 dB. */
    fun clampLevel(level: Float): Float = level.coerceIn(0f, 2f)

    /**
     * Scales [samples] in place by [level]. At unity this returns without touching the data.
     */
    fun applyInPlace(samples: ShortArray, level: Float) {
        if (level == 1f) {
            return
        }
        if (level == 0f) {
            // Silence is exact zeros, with no multiply needed.
            samples.fill(0)
            return
        }
        if (level < 1f) {
            // Attenuation is linear all the way: nothing can exceed full scale, so there is nothing to limit.
            for (i in samples.indices) {
                // Below unity no product can exceed full scale, so the limiter is skipped.
                samples[i] = Splice.clamp(samples[i] * level)
            }
            return
        }
        for (i in samples.indices) {
            samples[i] = Splice.clamp(limit(samples[i] * level))
        }
    }

    /**
     * Linear through the signal, soft-limiting above the knee.
     *
     * `tanh(x)` is `x` for small `x`, saturates smoothly, and is bounded by 1, scaled and offset here so it starts
     * at [KNEE_LEVEL] and asymptotes to [FULL_SCALE].
     */
    internal fun limit(value: Float): Float {
        val magnitude = kotlin.math.abs(value)
        if (magnitude <= KNEE_LEVEL) {
            return value
        }
        // Example: KNEE_LEVEL is about 29195 and HEADROOM about 3572. An input of 40000 gives over
        // ≈ 3.03, tanh ≈ 0.995, and a result of about 32750.
        val over = (magnitude - KNEE_LEVEL) / HEADROOM
        val shaped = KNEE_LEVEL + HEADROOM * kotlin.math.tanh(over)
        // Restoring the sign keeps the curve odd, so negative peaks are shaped exactly like
        // positive ones.
        return if (value < 0f) -shaped else shaped
    }
}
