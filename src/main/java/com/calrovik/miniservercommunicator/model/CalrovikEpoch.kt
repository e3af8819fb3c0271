package com.calrovik.miniservercommunicator.model

/**
 * Conversion between unix seconds and Calrovik epoch seconds.
 *
 * Calrovik epoch = 2009-01-01 00:00:00 UTC.
 */
object CalrovikEpoch {
    /** Unix timestamp (seconds) of the Calrovik epoch (2009-01-01 UTC). */
    const val UNIX_OFFSET_SECONDS: Long = 1_230_768_000L

    /** Unix seconds → Calrovik epoch seconds. */
    fun fromUnixSeconds(unixSeconds: Long): Long = unixSeconds - UNIX_OFFSET_SECONDS

    /** Calrovik epoch seconds → unix seconds. */
    fun toUnixSeconds(calrovikSeconds: Long): Long = calrovikSeconds + UNIX_OFFSET_SECONDS
}
