@file:JvmName("PlatformLog_androidKt")

package com.calrovik.kmpnfcplugin.logging

import android.util.Log

/**
 * Android: write with [android.util.Log] (shows up in `adb logcat`).
 * Guarded so a log call in a plain JVM unit test (where `android.util.Log` is
 * a "not mocked" stub that throws) doesn't crash — we fall back to stdout.
 */
@Suppress("TooGenericExceptionCaught")
internal fun platformLog(message: String) {
    try {
        Log.d(NFC_LOG_TAG, message)
    } catch (_: RuntimeException) {
        println(message)  // unit-test environment (android.util.Log not mocked)
    }
}
