/*
 * Holds the fixed tables of the G.722 coder and the two quantisers that turn a difference into a
 * code. Each quantiser takes a one's-complement magnitude and compares it with decision levels
 * scaled by det (level times det, shifted right by 12). It then picks the code from a table chosen
 * by the sign of the difference. saturate and sign are 16-bit helpers.
 */
package com.calrovik.doorman.shared.codec

/**
 * Tables and helpers of the ITU-T G.722 sub-band ADPCM coder shared by [G722Encoder],
 * [G722Decoder] and [G722Band].
 */
internal object G722 {
    /** The 24 QMF coefficients, in the order of the delay line (newest first). */
    val QMF = intArrayOf(
        3, -11, -11, 53, 12, -156, 32, 362, -210, -805, 951, 3876,
        3876, 951, -805, -210, 362, 32, -156, 12, 53, -11, -11, 3,
    )

    /** Low-band 6-bit inverse quantiser output (decoder, 64 kbit/s). */
    val QM6 = intArrayOf(
        -136, -136, -136, -136, -24808, -21904, -19008, -16704,
        -14984, -13512, -12280, -11192, -10232, -9360, -8576, -7856,
        -7192, -6576, -6000, -5456, -4944, -4464, -4008, -3576,
        -3168, -2776, -2400, -2032, -1688, -1360, -1040, -728,
        24808, 21904, 19008, 16704, 14984, 13512, 12280, 11192,
        10232, 9360, 8576, 7856, 7192, 6576, 6000, 5456,
        4944, 4464, 4008, 3576, 3168, 2776, 2400, 2032,
        1688, 1360, 1040, 728, 432, 136, -432, -136,
    )

    /** Low-band 4-bit inverse quantiser output, used for adaptation. */
    val QM4 = intArrayOf(
        0, -20456, -12896, -8968, -6288, -4240, -2584, -1200,
        20456, 12896, 8968, 6288, 4240, 2584, 1200, 0,
    )

    /** High-band 2-bit inverse quantiser output. */
    val QM2 = intArrayOf(-7408, -1616, 7408, 1616)

    /** Low-band log scale factor multipliers, indexed through [RL42]. */
    val WL = intArrayOf(-60, -30, 58, 172, 334, 538, 1198, 3042)

    /** Maps a 4-bit low-band code to its [WL] index. */
    val RL42 = intArrayOf(0, 7, 6, 5, 4, 3, 2, 1, 7, 6, 5, 4, 3, 2, 1, 0)

    /** High-band log scale factor multipliers, indexed through [RH2]. */
    val WH = intArrayOf(0, -214, 798)

    /** Maps a 2-bit high-band code to its [WH] index. */
    val RH2 = intArrayOf(2, 1, 2, 1)

    /** Inverse log base-2 table used to turn the log scale into the linear scale. */
    val ILB = intArrayOf(
        2048, 2093, 2139, 2186, 2233, 2282, 2332, 2383,
        2435, 2489, 2543, 2599, 2656, 2714, 2774, 2834,
        2896, 2960, 3025, 3091, 3158, 3228, 3298, 3371,
        3444, 3520, 3597, 3676, 3756, 3838, 3922, 4008,
    )

    /** Low-band quantiser decision levels. */
    private val Q6 = intArrayOf(
        0, 35, 72, 110, 150, 190, 233, 276, 323, 370, 422, 473, 530, 587, 650, 714,
        786, 858, 940, 1023, 1121, 1219, 1339, 1458, 1612, 1765, 1980, 2195, 2557, 2919, 0, 0,
    )

    /** Low-band codes for a negative difference. */
    private val ILN = intArrayOf(
        0, 63, 62, 31, 30, 29, 28, 27, 26, 25, 24, 23, 22, 21, 20, 19,
        18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 0,
    )

    /** Low-band codes for a positive difference. */
    private val ILP = intArrayOf(
        0, 61, 60, 59, 58, 57, 56, 55, 54, 53, 52, 51, 50, 49, 48, 47,
        46, 45, 44, 43, 42, 41, 40, 39, 38, 37, 36, 35, 34, 33, 32, 0,
    )

    /** High-band codes for a negative and a positive difference. */
    private val IHN = intArrayOf(0, 1, 0)
    /**
     * Index 0 of IHN and IHP is never chosen, because quantizeHigh yields index 1 or 2 only.
     */
    private val IHP = intArrayOf(0, 3, 2)

    /** Clamps to the 16-bit signed range. */
    fun saturate(value: Int): Int = value.coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())

    /** The sign of a 16-bit value as its top bit: 0 for non-negative, -1 for negative. */
    fun sign(value: Int): Int = value shr 15

    /** Quantises the low-band difference [el] with scale [det] into a 6-bit code. */
    fun quantizeLow(el: Int, det: Int): Int {
        // Negative differences use -(el + 1), so -1 and 0 both give magnitude 0 and -32768 gives
        // 32767.
        val wd = if (el >= 0) el else -(el + 1)
        var i = 1
        // Scans levels 1..29 for the first scaled level above wd. When no level is above it, i
        // stays at 30.
        while (i < 30) {
            // Kotlin's infix shr binds tighter than <, so the level is scaled before the compare.
            // Example with det 4096, where the scaling leaves levels unchanged: el 100 stops at i
            // 3 (100 < 110) and gives ILP[3] = 59, while el -100 has wd 99, reaches the same i and
            // gives ILN[3] = 31.
            if (wd < (Q6[i] * det) shr 12) break
            i++
        }
        return if (el < 0) ILN[i] else ILP[i]
    }

    /** Quantises the high-band difference [eh] with scale [det] into a 2-bit code. */
    fun quantizeHigh(eh: Int, det: Int): Int {
        val wd = if (eh >= 0) eh else -(eh + 1)
        // The single level 564 is scaled by det, as in the low band. Example with det 4096: eh 600
        // gives index 2 and code IHP[2] = 2, while eh -10 gives wd 9, index 1 and code IHN[1] = 1.
        val mih = if (wd >= (564 * det) shr 12) 2 else 1
        return if (eh < 0) IHN[mih] else IHP[mih]
    }
}
