package com.calrovik.miniservercommunicator

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/** Timeouts and intervals of the socket transport. */
public data class SocketOptions(
    val openTimeout: Duration = 15.toDuration(DurationUnit.SECONDS),
    val responseTimeout: Duration = 10.toDuration(DurationUnit.SECONDS),
    val keepaliveInterval: Duration = 2.toDuration(DurationUnit.SECONDS),
    val keepaliveTimeout: Duration = 4.toDuration(DurationUnit.SECONDS),
    val saltRotation: Duration = 5.toDuration(DurationUnit.MINUTES),
)
