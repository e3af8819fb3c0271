package com.calrovik.miniservercommunicator.channel

import kotlin.io.encoding.Base64
import kotlin.text.isBlank
import kotlin.text.trim

fun String.looksLikeBase64CipherText(): Boolean {
    val s = trim()
    if (s.isBlank()) return false
    // Cipher text is base64 of whole AES blocks; a JSON/XML body is rejected up front.
    if (s.startsWith("{") || s.startsWith("[") || s.startsWith("<")) return false
    // Base64 without line breaks always has a length that is a multiple of 4, e.g. 16 bytes encode
    // to 24 characters.
    if (s.length % 4 != 0) return false
    // Only characters of the base64 alphabet are accepted.
    if (s.any { !it.isLetterOrDigit() && it != '+' && it != '/' && it != '=' }) return false
    // The decoded size must be whole 16-byte AES blocks; a decode error counts as not cipher text.
    return runCatching { Base64.Default.decode(s).size % 16 == 0 }.getOrDefault(false)
}

// A Miniserver payload is a JSON/XML body, a "Code:" line or an "LL" envelope.
fun String.looksLikeMiniserverPayload(): Boolean {
    val s = trim()
    return s.startsWith("{") || s.startsWith("[") || s.startsWith("<") ||
        s.startsWith("Code:", ignoreCase = true) || s.startsWith("LL", ignoreCase = true)
}
