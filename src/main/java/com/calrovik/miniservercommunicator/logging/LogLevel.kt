package com.calrovik.miniservercommunicator.logging

/** Severity of a log message published by the library's [MiniserverLogger]. */
enum class LogLevel {
    /**
     * Ordered from least to most severe. Each constant needs a branch in AndroidLogcatLogger.
     */
    DEBUG,
    INFO,
    WARN,
    ERROR,
}
