package com.calrovik.miniservercommunicator.transport

import java.util.Locale

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Parses an HTTP `Retry-After` header value, capping the result.
 */
internal object RetryAfter {
    /** The longest wait honored; longer advice is clamped rather than rejected. */
    val MAX: Duration = 24.toDuration(DurationUnit.HOURS)

    /**
     * Parses [value] into a wait relative to [nowUnixMillis] (UTC epoch milliseconds), or null if absent,
     * blank, or unparseable.
     */
    fun parse(value: String?, nowUnixMillis: Long): Duration? {
        val text = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        if (text.matches(DELTA_SECONDS)) {
            // A negative delta means the moment has passed, so it yields no wait rather than null.
            if (text.startsWith('-')) return Duration.ZERO
            // Leading zeros are stripped; a digits-only value too large for a Long is capped at MAX.
            val seconds = text.trimStart('0').ifEmpty { "0" }.toLongOrNull() ?: return MAX
            // Example: "00090" gives 90 seconds, and "999999" is capped at 86400 seconds.
            return seconds.coerceAtMost(MAX.inWholeSeconds).toDuration(DurationUnit.SECONDS)
        }
        val dateMillis = httpDateMillis(text, nowUnixMillis) ?: return null
        // Past dates clamp to zero and far-future dates clamp to MAX.
        return (dateMillis - nowUnixMillis).coerceAtLeast(0L).toDuration(DurationUnit.MILLISECONDS).coerceAtMost(MAX)
    }

    /** Parses an HTTP-date in any of its three legal forms into UTC epoch milliseconds, or null if invalid. */
    private fun httpDateMillis(text: String, nowUnixMillis: Long): Long? {
        IMF_FIXDATE.matchEntire(text)?.let { match ->
            val (day, month, year, hour, minute, second) = match.destructured
            return utcMillis(year.toInt(), month, day.toInt(), hour.toInt(), minute.toInt(), second.toInt())
        }
        RFC_850.matchEntire(text)?.let { match ->
            val (day, month, truncatedYear, hour, minute, second) = match.destructured
            // Two-digit years are placed within 50 years of [nowUnixMillis].
            val currentYear = (1970L + nowUnixMillis / MILLIS_PER_YEAR).toInt()
            // Example: current year 2024 and "94" give 2094, which is over 2074, so 1994.
            var year = currentYear / 100 * 100 + truncatedYear.toInt()
            if (year > currentYear + 50) year -= 100
            if (year < currentYear - 50) year += 100
            return utcMillis(
                year,
                month,
                day.toInt(),
                hour.toInt(),
                minute.toInt(),
                second.toInt(),
            )
        }
        ASCTIME.matchEntire(text)?.let { match ->
            val (month, day, hour, minute, second, year) = match.destructured
            // The asctime day may be space-padded, e.g. " 6".
            return utcMillis(year.toInt(), month, day.trim().toInt(), hour.toInt(), minute.toInt(), second.toInt())
        }
        return null
    }

    /** Converts UTC civil date-time fields to epoch milliseconds, rejecting invalid calendar values. */
    private fun utcMillis(year: Int, monthName: String, day: Int, hour: Int, minute: Int, second: Int): Long? {
        // The MONTH group always matches one of MONTHS; lowercasing covers the case-insensitive
        // regexes.
        val month = MONTHS.indexOf(monthName.lowercase(Locale.ROOT)) + 1
        // A second of 60 is accepted for leap seconds.
        if (day !in 1..daysIn(year, month) || hour > 23 || minute > 59 || second > 60) return null
        // The Long literals keep the arithmetic in Long.
        return (daysFromCivil(year, month, day) * 86_400 + hour * 3_600L + minute * 60L + second) * 1_000L
    }

    private fun daysIn(year: Int, month: Int): Int = when (month) {
        2 -> if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) 29 else 28
        4, 6, 9, 11 -> 30
        else -> 31
    }

    /** UTC days since 1970-01-01 for a proleptic Gregorian civil date. */
    private fun daysFromCivil(year: Int, month: Int, day: Int): Long {
        val y = if (month <= 2) year - 1L else year.toLong()
        val era = (if (y >= 0) y else y - 399) / 400
        val yearOfEra = y - era * 400
        // Months count from March (Mar=0 … Feb=11), so the leap day is the last day of the shifted
        // year.
        val dayOfYear = (153 * (month + if (month > 2) -3 else 9) + 2) / 5 + day - 1
        val dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear
        // 719_468 is the day count from 0000-03-01 to 1970-01-01.
        return era * 146_097 + dayOfEra - 719_468
    }

    private val DELTA_SECONDS = Regex("-?\\d+")
    private const val MONTH = "(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)"
    private const val TIME = "(\\d{2}):(\\d{2}):(\\d{2})"
    private val IMF_FIXDATE = Regex("^[A-Za-z]{3}, (\\d{2}) $MONTH (\\d{4}) $TIME GMT$", RegexOption.IGNORE_CASE)
    private val RFC_850 = Regex("^[A-Za-z]{6,9}, (\\d{2})-$MONTH-(\\d{2}) $TIME GMT$", RegexOption.IGNORE_CASE)
    private val ASCTIME = Regex("^[A-Za-z]{3} $MONTH ([ \\d]\\d) $TIME (\\d{4})$", RegexOption.IGNORE_CASE)
    private val MONTHS = listOf("jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec")
    private const val MILLIS_PER_YEAR = 31_556_952_000L
}
