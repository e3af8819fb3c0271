package com.calrovik.miniservercommunicator.model

import kotlin.comparisons.compareValuesBy

/**
 * A parsed Miniserver firmware version, ordered numerically.
 *
 * Parses a `major[.minor[.patch[.build]]]` string (missing parts default to `0`, so `"12.0"` is
 * `12.0.0.0`). Unlike a lexicographic string compare, `10.2.x` correctly sorts after `9.x`.
 */
data class FirmwareVersion(
    val major: Int,
    val minor: Int,
    val patch: Int = 0,
    val build: Int = 0,
) : Comparable<FirmwareVersion> {

    override fun compareTo(other: FirmwareVersion): Int = compareValuesBy(
        this, other,
        FirmwareVersion::major,
        FirmwareVersion::minor,
        FirmwareVersion::patch,
        FirmwareVersion::build,
    )

    /** True when this version meets the minimum firmware required by [feature] (`>=`). */
    fun supports(feature: MiniserverFeature): Boolean = this >= feature.availableSince

    /** The canonical `major.minor.patch.build` string. */
    override fun toString(): String = "$major.$minor.$patch.$build"

    companion object {
        /**
         * Parse a `major[.minor[.patch[.build]]]` string, trimming surrounding whitespace. Returns
         * `null` when [text] is blank, has more than four parts, or a part is not a non-negative
         * integer. Missing trailing parts default to `0`.
         */
        fun parse(text: String): FirmwareVersion? {
            val parts = text.trim().split('.')
            // split always returns at least one element, so the isEmpty test never fires; blank
            // text becomes [""] and is rejected by the isBlank check instead.
            if (parts.isEmpty() || parts.size > 4) return null
            // Rejects empty segments such as "1..2" or a trailing dot in "12.".
            if (parts.any(String::isBlank)) return null
            val numbers = parts.map { part ->
                val value = part.toIntOrNull()
                // The return null leaves parse itself, not just the lambda, because map is inline;
                // a part above Int.MAX_VALUE also fails toIntOrNull and yields null.
                if (value == null || value < 0) return null
                value
            }
            // numbers[0] is always present because parts has at least one element.
            return FirmwareVersion(
                major = numbers[0],
                minor = numbers.getOrElse(1) { 0 },
                patch = numbers.getOrElse(2) { 0 },
                build = numbers.getOrElse(3) { 0 },
            )
        }
    }
}
