/*
 * Four level functions all pass into one private log call, which hands the message and any cause
 * to the current sink.
 */
package com.calrovik.doorman.shared.util

/**
 * The stack's log front: messages are built lazily and go to [sink]; with no sink nothing is
 * built.
 */
object SipLog {
    /** Where messages go; null drops them. */
    @JvmField
    @Volatile
    var sink: SipLogger? = null

    fun debug(cause: Throwable? = null, message: () -> String) = log(SipLogLevel.DEBUG, cause, message)

    fun info(cause: Throwable? = null, message: () -> String) = log(SipLogLevel.INFO, cause, message)

    fun warn(cause: Throwable? = null, message: () -> String) = log(SipLogLevel.WARN, cause, message)

    fun error(cause: Throwable? = null, message: () -> String) = log(SipLogLevel.ERROR, cause, message)

    private inline fun log(level: SipLogLevel, cause: Throwable?, message: () -> String) {
        // The volatile sink is read once into a local. The target that passed the null check is
        // therefore the one called, even if another thread replaces the sink in between.
        val target = sink ?: return
        target.log(level, message(), cause)
    }
}
