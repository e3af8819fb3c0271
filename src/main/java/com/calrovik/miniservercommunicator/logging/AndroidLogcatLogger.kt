package com.calrovik.miniservercommunicator.logging

import android.util.Log

/**
 * Default [MiniserverLogger] implementation for Android that forwards every message to logcat
 * via [android.util.Log], mapping [LogLevel]s to the matching Android log priorities.
 */
internal object AndroidLogcatLogger : MiniserverLogger {
    private const val TAG = "MiniserverComm"

    /** Writes the message through [Log.println] with the priority matching [level]. */
    override fun log(level: LogLevel, message: String, throwable: Throwable?) {
        // This when is exhaustive without else, so a new LogLevel fails to compile until it is
        // mapped here.
        val priority = when (level) {
            LogLevel.DEBUG -> Log.DEBUG
            LogLevel.INFO -> Log.INFO
            LogLevel.WARN -> Log.WARN
            LogLevel.ERROR -> Log.ERROR
        }
        // Log.println takes no Throwable, so the stack trace is appended to the text.
        val finalMessage = if (throwable != null) {
            "$message\n${Log.getStackTraceString(throwable)}"
        } else {
            message
        }
        Log.println(priority, TAG, finalMessage)
    }
}
