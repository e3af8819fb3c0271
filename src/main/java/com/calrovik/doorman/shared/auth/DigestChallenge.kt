package com.calrovik.doorman.shared.auth

/**
 * A parsed `WWW-Authenticate: Digest ...` challenge, per RFC 7616 and its
 * `-sess` extension.
 */
data class DigestChallenge(
    val realm: String,
    val nonce: String,
    /** Digest algorithm family for response/session generation. */
    val algorithm: DigestAlgorithm = DigestAlgorithm.MD5,
    /** Parsed `qop=` list, e.g. `[auth]`, `[auth-int]`, or `[auth, auth-int]`. */
    val qop: List<String> = emptyList(),
    /** Raw `opaque=` value, echoed verbatim in the Authorization header. */
    val opaque: String? = null,
    /** RFC 7616 `stale` flag -- true when the previous nonce was stale. */
    val stale: Boolean = false,
    /** True when the challenge came from a Proxy-Authenticate header. */
    val isProxy: Boolean = false,
    /** `-sess` extension token (SHA-256-sess / MD5-sess / [algorithm]-sess). */
    val session: Boolean = false,
) {

    /** The offer declares support for the `qop=auth` mode. */
    val supportsQopAuth: Boolean get() = qop.contains(QOP_AUTH)

    /** The offer declares support for `qop=auth-int`, the integrity-protected variant. */
    val supportsQopAuthInt: Boolean get() = qop.contains(QOP_AUTH_INT)

    /**
     * qop.contains is case-sensitive, so parsed qop tokens must be stored lowercase to match these
     * constants.
     */
    companion object {
        // authorize prefers this mode over auth-int when both are offered.
        const val QOP_AUTH = "auth"
        const val QOP_AUTH_INT = "auth-int"
    }
}
