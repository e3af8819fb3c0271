/*
 * Formats byte arrays as hex text in lowercase or uppercase.
 */
package com.calrovik.doorman.shared.util

private const val LOWER = "0123456789abcdef"
private const val UPPER = "0123456789ABCDEF"

private fun ByteArray.toHex(digits: String): String {
    val out = StringBuilder(size * 2)
    for (b in this) {
        // Masking undoes sign extension: byte -1 gives 255, written as ff or FF, and byte 0x0A
        // gives 0a.
        val v = b.toInt() and 0xFF
        out.append(digits[v ushr 4]).append(digits[v and 0x0F])
    }
    return out.toString()
}

/** Two lowercase hex characters per byte. */
fun ByteArray.toHexLower(): String = toHex(LOWER)

/** Two uppercase hex characters per byte. */
fun ByteArray.toHexUpper(): String = toHex(UPPER)
