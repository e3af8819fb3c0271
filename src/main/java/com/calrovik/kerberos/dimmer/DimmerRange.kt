package com.calrovik.kerberos.dimmer

import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt
import org.json.JSONObject

/**
 * Control range of a dimmer: raw bounds and step, plus the control UUID and position state name.
 */
data class DimmerRange(
    val min: Double,
    val max: Double,
    /** Quantization step of the control in raw units. */
    val step: Double,
    /** Control UUID from the dimmer JSON; null if absent. */
    val uuid: String? = null,
    /** Name of the position state in the dimmer JSON; null if absent. */
    val positionState: String? = null
) {
    /** Control step expressed in percent of the range, at least 1. */
    val percentStep: Int
        get() = (step / (max - min) * 100.0).roundToInt().coerceIn(1, 100)

    /**
     * Maps a percent to a raw value. Ranges starting at or below 0 are linear; for ranges with a
     * positive [min], 0 % is raw 0 (off) and 1–100 % spread over [min]..[max].
     */
    fun percentToRaw(percent: Int): Double {
        val p = percent.coerceIn(0, 100)
        return if (min <= 0.0) {
            // With min 0, max 10 and step 1, 55% gives 5.5, which snaps to 6.0.
            snap(min + (max - min) * p / 100.0).coerceIn(min, max)
        } else if (p == 0) {
            0.0
        } else {
            // With min 10 and max 100, 1% gives 10 and 100% gives 100; 0% was already mapped to
            // off.
            snap(min + (max - min) * (p - 1) / 99.0).coerceIn(min, max)
        }
    }

    fun rawToPercent(raw: Double): Int = when {
        min <= 0.0 -> ((raw - min) / (max - min) * 100.0).roundToInt().coerceIn(0, 100)
        raw <= 0.0 -> 0
        // A raw value between 0 and min reads as 1%, so a lit dimmer never shows as off.
        raw <= min -> 1
        else -> (1.0 + (raw - min) / (max - min) * 99.0).roundToInt().coerceIn(1, 100)
    }

    /** Round a raw value onto the step grid; a non-positive step leaves it unchanged. */
    private fun snap(raw: Double): Double =
        if (step > 0.0) Math.round(raw / step) * step else raw

    companion object {
        const val JSON_KEY = "wearDimmer"

        /**
         * Build a range from raw bounds. Unparsable bounds or an empty band mean the tile is not
         * dimmable; a non-positive step falls back to 1.
         */
        fun of(
            min: Double,
            max: Double,
            step: Double,
            uuid: String? = null
        ): DimmerRange? {
            // NaN fails every comparison, so max <= min alone would not reject missing bounds.
            if (min.isNaN() || max.isNaN() || max <= min) return null
            return DimmerRange(min, max, if (step > 0.0) step else 1.0, uuid)
        }

        @JvmStatic
        fun fromJson(json: JSONObject?): DimmerRange? {
            if (json == null) return null
            return of(
                min = json.optDouble("min", Double.NaN),
                max = json.optDouble("max", Double.NaN),
                step = json.optDouble("step", 1.0),
                uuid = json.optString("uuid").ifEmpty { null }
            )?.copy(
                positionState = json.optString("positionState").ifEmpty { null }
            )
        }
    }
}
