package com.calrovik.kmpnfcplugin.shared

object NdefCodec {

    const val TNF_EMPTY = 0x00
    const val TNF_WELL_KNOWN = 0x01
    const val TNF_MIME_MEDIA = 0x02
    const val TNF_ABSOLUTE_URI = 0x03
    const val TNF_EXTERNAL = 0x04
    const val TNF_UNKNOWN = 0x05

    val TYPE_TEXT = byteArrayOf(0x54) // 'T'
    val TYPE_URI = byteArrayOf(0x55)  // 'U'

    /**
     * Encode an NDEF Well-Known Text (T) payload from a string and language tag.
     * Payload format: [status byte | lang bytes | text bytes]
     * Status byte: bit7 = UTF-8 flag (0x00), bits 0-5 = language code length.
     */
    fun encodeTextPayload(text: String, lang: String = "en"): ByteArray {
        val langBytes = lang.encodeToByteArray()
        require(langBytes.size <= 0x3F) { "Language code too long: ${langBytes.size}" }
        val textBytes = text.encodeToByteArray()
        // Bits 0-5 of the status byte hold the length, so 63 bytes is the ceiling. More would
        // spill into bits 6 and 7.
        return byteArrayOf(langBytes.size.toByte()) + langBytes + textBytes
    }

    /**
     * Encode an NDEF Well-Known URI (U) payload from a URI string.
     * The longest matching known prefix is replaced by its code.
     * Payload format: [1-byte prefix code | remaining URI bytes]
     */
    fun encodeUriPayload(uri: String): ByteArray {
        var bestCode = 0
        var bestPrefix = ""
        for ((code, prefix) in NDEF_URI_PREFIXES) {
            if (prefix.isNotEmpty() && uri.startsWith(prefix) && prefix.length > bestPrefix.length) {
                bestCode = code
                bestPrefix = prefix
            }
        }
        val remainder = uri.removePrefix(NDEF_URI_PREFIXES[bestCode] ?: "")
        return byteArrayOf(bestCode.toByte()) + remainder.encodeToByteArray()
    }

    /**
     * Find the longest-matching NDEF URI prefix for the given URI.
     * Returns (prefixCode, prefixString).
     */
    fun uriPrefixMatch(uri: String): Pair<Int, String> {
        val candidates = NDEF_URI_PREFIXES.entries
            .filter { (_, value) -> value.isNotEmpty() && uri.startsWith(value) }
        val longest = candidates.maxByOrNull { it.value.length }
        return if (longest != null) longest.key to longest.value else 0x00 to ""
    }

    data class DecodedRecord(val text: String?, val uri: String?)

    /**
     * Decode a raw NDEF record into text or URI.
     * Returns null fields for empty payloads and unsupported TNF/type combinations.
     */
    fun decodeRecord(tnf: Int, type: ByteArray, payload: ByteArray): DecodedRecord {
        if (payload.isEmpty() || tnf != TNF_WELL_KNOWN) return DecodedRecord(null, null)
        return when {
            type.contentEquals(TYPE_TEXT) -> DecodedRecord(decodeTextPayload(payload), null)
            type.contentEquals(TYPE_URI) -> DecodedRecord(null, decodeUriPayload(payload))
            else -> DecodedRecord(null, null)
        }
    }

    /**
     * Decode NDEF Text (T) payload and return the text content.
     */
    fun decodeTextPayload(payload: ByteArray): String? {
        if (payload.isEmpty()) return null
        // The mask drops bits 6 and 7, so the UTF-16 flag is ignored and text is always decoded as
        // UTF-8.
        val langLength = payload[0].toInt() and 0x3F
        // At least one text byte is required, so [0x02, 'e', 'n'] returns null, not an empty
        // string.
        if (payload.size <= langLength + 1) return null
        val textStart = 1 + langLength
        return payload.decodeToString(textStart, payload.size)
    }

    /**
     * Decode NDEF URI (U) payload and return the full URI.
     */
    fun decodeUriPayload(payload: ByteArray): String {
        if (payload.isEmpty()) return ""
        // The mask keeps codes 0-255 non-negative. Codes outside the table add no prefix, and a
        // one-byte payload yields the prefix alone.
        val prefixCode = payload[0].toInt() and 0xFF
        val prefix = NDEF_URI_PREFIXES[prefixCode] ?: ""
        return prefix + payload.decodeToString(1, payload.size)
    }
}
