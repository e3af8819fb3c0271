package com.calrovik.kmpnfcplugin.shared

import kotlin.text.Regex

/** Shared string / byte utilities for NFC payload handling. */
object NFCSharedFunctions {

    private val HEX_CHARS = "0123456789ABCDEF".toCharArray()

    /** Converts a byte array to uppercase hexadecimal string. */
    fun byteArrayToHexString(bytes: ByteArray): String {
        val chars = CharArray(bytes.size * 2)
        bytes.forEachIndexed { index, byte ->
            val value = byte.toInt() and 0xFF
            // High nibble first, so a byte of -1 becomes "FF" and 0x0A becomes "0A".
            chars[index * 2] = HEX_CHARS[value ushr 4]
            chars[index * 2 + 1] = HEX_CHARS[value and 0x0F]
        }
        return chars.concatToString()
    }

    /** Converts a hexadecimal string to bytes. Returns empty array on invalid input. */
    fun hexStringToByteArray(hex: String): ByteArray {
        // Colon and space separators are dropped, so "0a:1B" gives [0x0A, 0x1B].
        val clean = hex.replace(":", "").replace(" ", "")
        if (clean.isEmpty() || clean.length % 2 != 0) return ByteArray(0)
        // A single non-hex character makes the whole function return an empty array.
        return ByteArray(clean.length / 2) { i ->
            val hi = hexNibble(clean[i * 2])
                ?: return ByteArray(0)
            val lo = hexNibble(clean[i * 2 + 1])
                ?: return ByteArray(0)
            ((hi shl 4) or lo).toByte()
        }
    }

    /** Checks whether text looks like a URI (scheme prefix). */
    fun looksLikeUri(text: String): Boolean {
        // The regex is anchored, so only a scheme at the very start counts.
        return URI_SCHEME_REGEX.containsMatchIn(text)
    }

    /**
     * "tel:123" matches. "1abc:" does not, because a scheme must start with a letter.
     */
    private val URI_SCHEME_REGEX = Regex("^[A-Za-z][A-Za-z0-9+\\-.]*:")

    private fun hexNibble(c: Char): Int? = when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> null
    }
}
