@file:JvmName("MiniserverLoggerKt")

package com.calrovik.miniservercommunicator.logging

/** Logs a debug-level message (no exception). */
fun MiniserverLogger.debug(message: String) = log(LogLevel.DEBUG, message)

/** Logs an info-level message (no exception). */
fun MiniserverLogger.info(message: String) = log(LogLevel.INFO, message)

/** Logs a warn-level message, optionally attaching a [throwable]. */
fun MiniserverLogger.warn(
    message: String,
    throwable: Throwable? = null,
) = log(LogLevel.WARN, message, throwable)

/** Logs an error-level message, optionally attaching a [throwable]. */
fun MiniserverLogger.error(
    message: String,
    throwable: Throwable? = null,
) = log(LogLevel.ERROR, message, throwable)

/** Logs a debug-level message to [logger]. */
@JvmName("debugTo")
fun debug(logger: MiniserverLogger, message: String) = logger.debug(message)

/** Logs a warn-level message to [logger], optionally attaching a [throwable]. */
@JvmName("warnTo")
fun warn(
    logger: MiniserverLogger,
    message: String,
    throwable: Throwable? = null,
) = logger.warn(message, throwable)
