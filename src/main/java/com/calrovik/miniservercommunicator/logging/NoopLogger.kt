/*
 * Meets MiniserverLogger where no output is wanted; every call returns at once.
 */
package com.calrovik.miniservercommunicator.logging

/** A [MiniserverLogger] that drops every message. */
object NoopLogger : MiniserverLogger {
    override fun log(
        level: LogLevel,
        message: String,
        throwable: Throwable?,
    ) = Unit
}
