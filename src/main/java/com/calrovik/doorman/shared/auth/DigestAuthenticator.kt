package com.calrovik.doorman.shared.auth

import com.calrovik.doorman.shared.util.DefaultDigests
import com.calrovik.doorman.shared.util.Digests
import com.calrovik.doorman.shared.util.md5Hex
import com.calrovik.doorman.shared.util.sha256Hex
import com.calrovik.doorman.shared.util.toHexLower
import com.calrovik.doorman.shared.util.newCnonce

/**
 * Chooses the strongest digest challenge from a list of server offers and
 * builds the matching authorization header.
 *
 * Strength ordering (descending): `SHA-256` > `MD5`.
 */
class DigestAuthenticator(private val digests: Digests = DefaultDigests) {

    /** Score an offered challenge. Higher wins; SHA-256 outranks MD5. */
    private fun strength(c: DigestChallenge): Int = when {
        // Session and qop do not affect the score; among equal scores maxByOrNull keeps the first
        // offer.
        c.algorithm == DigestAlgorithm.SHA256 -> 2
        else -> 1
    }

    /**
     * Returns null for an empty list.
     */
    fun selectChallenge(challenges: List<DigestChallenge>): DigestChallenge? =
        challenges.maxByOrNull { strength(it) }

    /**
     * Return the best **WWW-Authenticate** offer and the best
     * **Proxy-Authenticate** offer (if any), so the caller can send both
     * authorization headers.
     */
    fun selectChallenges(challenges: List<DigestChallenge>): List<DigestChallenge> = listOfNotNull(
        selectChallenge(challenges.filter { !it.isProxy }),
        selectChallenge(challenges.filter { it.isProxy }),
    )

    /**
     * Compute an `Authorization: Digest ...` header (or `Proxy-Authorization`
     * for a proxy challenge) from a parsed challenge, credentials, and the
     * request. Covers all four `(MD5|SHA-256) x (sess|non-sess)` combos, for both `qop=auth`
     * and `qop=auth-int`.
     */
    fun authorize(
        challenge: DigestChallenge,
        username: String,
        password: String,
        method: String,
        digestUri: String,
        nonceCount: Int = 1,
        cnonce: String = newCnonce(),
        body: ByteArray = ByteArray(0),
    ): AuthorizationHeader {
        val h = challenge.algorithm
        // When both are offered, auth wins over auth-int; with neither, the legacy response
        // without nc and cnonce is used.
        val qop = when {
            challenge.supportsQopAuth -> DigestChallenge.QOP_AUTH
            challenge.supportsQopAuthInt -> DigestChallenge.QOP_AUTH_INT
            else -> null
        }
        // Counts below 1 are sent as 1; 255 renders as "000000ff".
        val nc8 = Companion.formatNonceCount(nonceCount)
        val ha1 = hash(h, "$username:${challenge.realm}:$password")
        // With -sess, HA1 is rehashed with nonce and cnonce, so the session key differs for every
        // cnonce.
        val ka = if (challenge.session) hash(h, "$ha1:${challenge.nonce}:$cnonce") else ha1
        val ha2 = if (qop == DigestChallenge.QOP_AUTH_INT) {
            // auth-int folds the body hash into HA2; the default empty body still gets hashed.
            hash(h, "$method:$digestUri:${hashBytes(h, body)}")
        } else hash(h, "$method:$digestUri")
        // nc and cnonce enter the hash only with qop, matching the fields appended below.
        val response = if (qop != null) {
            hash(h, "$ka:${challenge.nonce}:$nc8:$cnonce:$qop:$ha2")
        } else hash(h, "$ka:${challenge.nonce}:$ha2")

        val parts = buildString {
            append("Digest username=").append(quote(username))
            append(", realm=").append(quote(challenge.realm))
            append(", uri=").append(quote(digestUri))
            // algorithm, nc and qop are written as bare tokens, not quoted strings.
            append(", algorithm=").append(algorithmToken(challenge))
            append(", nonce=").append(quote(challenge.nonce))
            if (qop != null) {
                append(", nc=").append(nc8)
                append(", cnonce=").append(quote(cnonce))
                append(", qop=").append(qop)
            }
            append(", response=").append(quote(response))
            // opaque is echoed only when the challenge carried one.
            if (challenge.opaque != null) append(", opaque=").append(quote(challenge.opaque))
        }
        val headerName = if (challenge.isProxy) "Proxy-Authorization" else "Authorization"
        return AuthorizationHeader(headerName, parts)
    }

    /**
     * Render the `algorithm=` value of an emitted authorization header.
     * Mirrors the challenge's "-sess" suffix.
     */
    private fun algorithmToken(challenge: DigestChallenge): String =
        challenge.algorithm.headerValue + (if (challenge.session) "-sess" else "")

    /** Lower-case hex digest of [input] with the given algorithm. */
    private fun hash(algorithm: DigestAlgorithm, input: String): String = when (algorithm) {
        DigestAlgorithm.MD5 -> digests.md5Hex(input)
        DigestAlgorithm.SHA256 -> digests.sha256Hex(input)
    }

    /** Lower-case hex digest of raw [input] bytes with the given algorithm. */
    private fun hashBytes(algorithm: DigestAlgorithm, input: ByteArray): String = when (algorithm) {
        DigestAlgorithm.MD5 -> digests.md5(input).toHexLower()
        DigestAlgorithm.SHA256 -> digests.sha256(input).toHexLower()
    }

    companion object {
        /** Nonce counts are rendered as a fixed-width 8-hex-digit string. */
        internal fun formatNonceCount(nonceCount: Int): String =
            nonceCount.coerceAtLeast(1).toString(16).padStart(8, '0')

        /** Escape a value as an RFC 7230 quoted-string (backslash-escape `"` and `\`). */
        private fun quote(value: String): String {
            // For example, a"b becomes "a\"b" with the surrounding quotes.
            val sb = StringBuilder("\"")
            for (ch in value) {
                if (ch == '"' || ch == '\\') sb.append('\\')
                sb.append(ch)
            }
            sb.append('"')
            return sb.toString()
        }
    }
}
