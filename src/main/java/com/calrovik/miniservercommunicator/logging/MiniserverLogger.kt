package com.calrovik.miniservercommunicator.logging

/**
 * Abstraction for logging messages from the Miniserver Communicator library.
 *
 * Implement this interface to route library log output to a platform logging system
 * (e.g. Firebase Crashlytics, os_log, or a custom file logger).
 */
interface MiniserverLogger {
    /**
     * Logs a message at the given [level].
     *
     * @param level The severity of the message.
     * @param message The human-readable log message.
     * @param throwable An optional [Throwable] associated with the message.
     */
    fun log(
        level: LogLevel,
        message: String,
        throwable: Throwable? = null,
    )
}
