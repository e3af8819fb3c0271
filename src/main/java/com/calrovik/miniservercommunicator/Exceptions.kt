package com.calrovik.miniservercommunicator

import kotlin.time.Duration

/** Round up to whole seconds, with a floor of zero. */
internal fun Duration.inWholeSecondsRoundedUp(): Long {
    val milliseconds = inWholeMilliseconds.coerceAtLeast(0L)
    // Negative durations count as zero, and any leftover millisecond adds a second: 1001 ms gives
    // 2, 1000 ms gives 1.
    return (milliseconds / 1_000L) + if (milliseconds % 1_000L == 0L) 0L else 1L
}
