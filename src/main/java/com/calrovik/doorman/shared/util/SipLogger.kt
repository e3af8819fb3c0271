package com.calrovik.doorman.shared.util

/**
 * The logging seam for the SIP stack. Sink-agnostic: it doesn't know where
 * the messages end up.
 *
 * Implementations do not scrub, so callers must not pass secrets as
 * [message] or in a [cause]'s text.
 */
interface SipLogger {
    /**
     * cause defaults to null, so plain messages need no throwable.
     */
    fun log(level: SipLogLevel, message: String, cause: Throwable? = null)
}
