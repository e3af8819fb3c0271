/*
 * Holds one parsed Digest challenge, which AuthState caches and uses to sign each later request.
 */
package com.calrovik.videoproxy.shared

/**
 * When parsed, a missing realm or nonce becomes empty and algorithm defaults to MD5; any non-null
 * qop selects the qop=auth response form, and opaque is echoed only when present.
 */
data class DigestChallenge(
    val realm: String,
    val nonce: String,
    val qop: String?,
    val opaque: String?,
    val algorithm: String,
)
