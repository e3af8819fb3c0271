@file:JvmName("PlatformLogger_androidKt")

package com.calrovik.miniservercommunicator.logging

/** Returns the default Android logger that forwards to logcat. */
fun platformLogger(): MiniserverLogger = AndroidLogcatLogger
