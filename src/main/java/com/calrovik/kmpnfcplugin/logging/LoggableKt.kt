@file:JvmName("LoggableKt")

package com.calrovik.kmpnfcplugin.logging

import com.calrovik.kmpnfcplugin.shared.NfcOperationException

/** Where every log goes (searchable via `adb logcat -s KmpNfc`). */
const val NFC_LOG_TAG = "KmpNfc"

/** Log a message: goes to the platform log (Logcat) + an optional LogCollector. */
fun Loggable.log(message: String) {
    // The platform log is written whether or not a collector is set.
    platformLog(message)
    logger?.add(message)
}

/**
 * A short label for a Throwable, suitable for a Logcat line — the simple
 * class name without the message.
 *
 * For an [NfcOperationException] its [NfcOperationException.code] is appended.
 */
fun Throwable.logLabel(): String {
    // simpleName is null for anonymous classes, so the fallback keeps the label non-empty.
    val name = this::class.simpleName ?: "Throwable"
    return if (this is NfcOperationException) "$name(code=$code)" else name
}
