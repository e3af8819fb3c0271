package com.calrovik.doorman.shared.util

/** Characters used by [randomAlphanumeric]; all random bytes come from [secureRandomBytes]. */
private const val ALPHANUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

/**
 * A length of 0 returns an empty string without drawing any bytes.
 */
internal fun randomAlphanumeric(length: Int): String {
    val out = StringBuilder(length)
    while (out.length < length) {
        // Each round draws length bytes; rejected bytes leave the string short, so the outer loop
        // draws again.
        for (byte in secureRandomBytes(length)) {
            if (out.length == length) break
            // Reads the byte as unsigned, 0 to 255.
            val value = byte.toInt() and 0xFF
            // Rejection sampling removes modulo bias; 248 = 4 * 62 is the
            // largest unbiased-accepted boundary.
            if (value < 62 * 4) out.append(ALPHANUM[value % 62])
        }
    }
    return out.toString()
}

/**
 * Two hex characters per byte, so randomHex(8) gives 16 characters.
 */
internal fun randomHex(bytes: Int): String = secureRandomBytes(bytes).toHexLower()

/** RFC 3261 magic cookie + 16 random hex chars. */
fun newBranch(): String = "z9hG4bK" + randomHex(8)

/** 12 random hex chars (48 bits of entropy). */
fun newTag(): String = randomHex(6)

/** 24 random hex chars @ [host]. */
fun newCallId(host: String): String = randomHex(12) + "@" + host

/** 16 random hex chars. */
fun newCnonce(): String = randomHex(8)

/** Doorman's RTCP CNAME: "doorman-" + 8 random hex chars @ [host]. */
fun newCname(host: String): String = "doorman-" + randomHex(4) + "@" + host
