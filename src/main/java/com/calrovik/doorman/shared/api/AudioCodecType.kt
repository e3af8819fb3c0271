package com.calrovik.doorman.shared.api

/**
 * Audio codecs supported by the Doorman public API.
 */
enum class AudioCodecType(val encodingName: String, val payloadType: Int) {
    /**
     * Encoding names must stay uppercase, because parse uppercases its input before comparing. The
     * numbers are static RTP payload types.
     */
    G722("G722", 9),
    PCMU("PCMU", 0),
    PCMA("PCMA", 8);

    companion object {
        /**
         * Parse a codec name from a string.
         * Comparison is case-insensitive and ignores any '/clock-rate' suffix.
         * Returns null for unknown names.
         */
        fun parse(raw: String): AudioCodecType? {
            // For example, " g722/16000 " becomes "G722". Blank input matches no entry and yields
            // null.
            val name = raw.trim().substringBefore('/').uppercase()
            return entries.firstOrNull { it.encodingName == name }
        }
    }
}
