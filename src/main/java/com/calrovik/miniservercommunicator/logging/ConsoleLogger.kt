package com.calrovik.miniservercommunicator.logging

/**
 * [MiniserverLogger] implementation that forwards all messages to the console via [println].
 */
object ConsoleLogger : MiniserverLogger {
    /** Writes the formatted message (and optional throwable's stack trace) to stdout. */
    override fun log(
        level: LogLevel,
        message: String,
        throwable: Throwable?,
    ) {
        val line = "MiniserverCommunicator [$level] $message"
        // The level prints by enum name, e.g. "MiniserverCommunicator [WARN] ...", and the stack
        // trace follows on new lines.
        println(if (throwable != null) "$line\n${throwable.stackTraceToString()}" else line)
    }
}
