package com.calrovik.doorman.shared.auth

/**
 * Hashing algorithm families understood by the digest implementation. The
 * `-sess` suffix layers the RFC 7616 session-key extension on top of either
 * base hash.
 */
enum class DigestAlgorithm(val headerValue: String) {
    MD5("MD5"),
    SHA256("SHA-256");

    companion object {
        /**
         * Parse an `algorithm="..."` token from a WWW-Authenticate challenge.
         * Accepts any capitalisation and an optional `-sess` suffix; an
         * absent token defaults to MD5 (legacy RFC 2617 behaviour where
         * the algorithm was implicit). Returns null for unknown algorithms.
         */
        fun parse(raw: String?): Pair<DigestAlgorithm, Boolean>? {
            // Null, empty or blank input all fall through to MD5 without session.
            val cleaned = raw?.trim()?.lowercase() ?: ""
            if (cleaned.isEmpty()) return Pair(MD5, false)
            val sess = cleaned.endsWith("-sess")
            // Hyphens are stripped after the suffix, so "SHA-256-sess" and "sha256-SESS" both give
            // (SHA256, true).
            val base = cleaned.removeSuffix("-sess").replace("-", "")
            return when (base) {
                "md5" -> Pair(MD5, sess)
                "sha256" -> Pair(SHA256, sess)
                else -> null
            }
        }
    }
}
