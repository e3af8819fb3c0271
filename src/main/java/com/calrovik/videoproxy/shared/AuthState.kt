package com.calrovik.videoproxy.shared

import io.ktor.http.Url
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.text.contains
import kotlin.text.encodeToByteArray

/**
 * Authentication state for one source: the last parsed digest challenge, the nonce count, and the
 * adopted digest URI.
 */
class AuthState(
    url: Url,
    private val user: String,
    private val password: String,
) {
    private val uri: String
    private var challenge: DigestChallenge? = null
    private var nc = 0
    private var useBasic = false

    init {
        val plainUri = digestUriOf(url)
        // Hosts containing "dyndns.loxonecloud" (matched case-insensitively) are treated as remote
        // connect, so a leading /proxy/<uuid> prefix is dropped from the digest URI.
        uri = adoptUri(plainUri, url.host.lowercase().contains("dyndns.loxonecloud"))
    }

    /** The `Authorization` value to use now (cached digest challenge, established basic, or null). */
    @OptIn(ExperimentalEncodingApi::class)
    fun authorizationHeader(): String? {
        val ch = challenge
        return when {
            // A cached digest challenge takes precedence over basic, even after basic was
            // established.
            ch != null -> {
                // Incremented before use, so the first request after a challenge sends
                // nc=00000001.
                nc += 1
                buildDigestHeader(user, password, "GET", uri, ch, nc, randomCnonce())
            }
            useBasic -> "Basic " + Base64.encode(("$user:$password").encodeToByteArray())
            else -> null
        }
    }

    /** Process a `WWW-Authenticate` header; throws when neither Digest (MD5) nor Basic is offered. */
    @Throws(VideoProxyError::class)
    fun onChallenge(wwwAuthenticate: String) {
        when {
            // Digest is checked first, so a header offering both schemes uses Digest.
            hasDigestScheme(wwwAuthenticate) -> {
                val parsed = parseDigestChallenge(wwwAuthenticate)
                if (!parsed.algorithm.equals("MD5", ignoreCase = true) &&
                    !parsed.algorithm.equals("MD5-sess", ignoreCase = true)
                ) {
                    throw VideoProxyError("AuthNotSupported", message = "Unsupported Authentication method provided")
                }
                challenge = parsed
                // A new nonce restarts the nonce count.
                nc = 0
            }
            hasBasicScheme(wwwAuthenticate) -> {
                useBasic = true
            }
            else -> throw VideoProxyError("AuthNotSupported", message = "Unsupported Authentication method provided")
        }
    }
}
