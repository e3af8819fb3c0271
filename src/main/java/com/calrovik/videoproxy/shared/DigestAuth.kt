package com.calrovik.videoproxy.shared

import io.ktor.http.Url
import io.ktor.http.fullPath
import kotlin.random.Random
import kotlin.text.RegexOption

/**
 * Parse, answer and build HTTP Digest (RFC 2617, MD5) challenges, and adopt the digest URI from
 * the request path/query.
 */

private const val TOKEN_PUNCTUATION = "!#\$%&'*+-.^_`|~"

private fun isTokenChar(c: Char): Boolean = c.isLetterOrDigit() || c in TOKEN_PUNCTUATION

/**
 * Split a (possibly multi-challenge) header into auth-param elements at commas outside
 * DQUOTES, so realm/qop quoted strings may legally contain commas.
 */
private fun splitChallengeElements(header: String): List<String> {
    val out = ArrayList<String>()
    val cur = StringBuilder()
    var inQuote = false
    var i = 0
    while (i < header.length) {
        val c = header[i]
        when {
            // Copy an escaped pair whole, so that an escaped quote does not end the quoted string.
            inQuote && c == '\\' && i + 1 < header.length -> {
                cur.append(c).append(header[i + 1])
                i++
            }
            c == '"' -> {
                inQuote = !inQuote
                cur.append(c)
            }
            c == ',' && !inQuote -> {
                out.add(cur.toString())
                cur.clear()
            }
            else -> cur.append(c)
        }
        i++
    }
    // The last element is always added, so an empty header yields one empty element.
    out.add(cur.toString())
    return out
}

/**
 * Parse one element into an optional leading scheme and the following `name=value` params. Schemes
 * and params that are not modelled still parse here so the caller can be lenient.
 */
private fun parseAuthElement(raw: String): AuthElement {
    var pos = 0
    fun ws() { while (pos < raw.length && raw[pos].isWhitespace()) pos++ }
    fun token(): String {
        val start = pos
        while (pos < raw.length && isTokenChar(raw[pos])) pos++
        return raw.substring(start, pos)
    }
    fun quoted(): String {
        pos++ // opening DQUOTE
        val sb = StringBuilder()
        while (pos < raw.length && raw[pos] != '"') {
            if (raw[pos] == '\\' && pos + 1 < raw.length) pos++
            sb.append(raw[pos])
            pos++
        }
        if (pos < raw.length) pos++ // closing DQUOTE (unterminated tolerated)
        return sb.toString()
    }

    ws()
    var name = token()
    ws()
    var scheme: String? = null
    // A first token not followed by '=' is the scheme. For example, "Digest realm=x" gives scheme
    // Digest and param realm, while "nonce=y" has no scheme.
    if (pos >= raw.length || raw[pos] != '=') {
        scheme = name.ifEmpty { null }
        name = token()
        ws()
    }
    val params = ArrayList<Pair<String, String>>()
    // Parsing stops at the first name not followed by '='; anything after it is ignored.
    while (name.isNotEmpty() && pos < raw.length && raw[pos] == '=') {
        pos++
        ws()
        val value = if (pos < raw.length && raw[pos] == '"') {
            quoted()
        } else {
            val start = pos
            // An unquoted value runs up to whitespace or a quote, and may be empty.
            while (pos < raw.length && !raw[pos].isWhitespace() && raw[pos] != '"') pos++
            raw.substring(start, pos)
        }
        params.add(name.lowercase() to value)
        ws()
        name = token()
        ws()
    }
    return AuthElement(scheme, params)
}

private fun hasScheme(header: String, scheme: String): Boolean =
    splitChallengeElements(header).any { parseAuthElement(it).scheme.equals(scheme, ignoreCase = true) }

/** Scheme-based presence checks on a `WWW-Authenticate` header. */
fun hasDigestScheme(header: String): Boolean = hasScheme(header, "Digest")

fun hasBasicScheme(header: String): Boolean = hasScheme(header, "Basic")

/**
 * Parse the MD5 challenge from a (possibly multi-challenge) `WWW-Authenticate` header. Params are
 * only taken from the Digest challenge's section; the first value of each name wins.
 */
fun parseDigestChallenge(header: String): DigestChallenge {
    val params = LinkedHashMap<String, String>()
    var inDigest = false
    for (el in splitChallengeElements(header)) {
        val parsed = parseAuthElement(el)
        // Elements without a scheme continue the previous challenge. For example, "Basic realm=a,
        // Digest realm=b, nonce=n" yields realm b.
        parsed.scheme?.let { inDigest = it.equals("Digest", ignoreCase = true) }
        if (inDigest) {
            for ((k, v) in parsed.params) params.putIfAbsent(k, v)
        }
    }
    // A missing realm or nonce becomes "", and a missing algorithm defaults to MD5.
    return DigestChallenge(
        realm = params["realm"].orEmpty(),
        nonce = params["nonce"].orEmpty(),
        qop = params["qop"],
        opaque = params["opaque"],
        algorithm = params["algorithm"] ?: "MD5",
    )
}

/**
 * The 32-hex digest response (RFC 2617 sec. 3.2.2). For a `-sess` algorithm HA1 is additionally
 * hashed with nonce and cnonce before use.
 */
fun computeDigestResponse(
    user: String,
    password: String,
    method: String,
    uri: String,
    challenge: DigestChallenge,
    nc: String,
    cnonce: String,
): String {
    val ha1 = md5Hex("$user:${challenge.realm}:$password")
    val ha1Final = if (challenge.algorithm.endsWith("-sess", ignoreCase = true)) {
        md5Hex("$ha1:${challenge.nonce}:$cnonce")
    } else {
        ha1
    }
    val ha2 = md5Hex("$method:$uri")
    return if (challenge.qop != null) {
        // The qop is always answered as "auth", whatever value the challenge listed. This must
        // match the qop written by buildDigestHeader.
        md5Hex("$ha1Final:${challenge.nonce}:$nc:$cnonce:auth:$ha2")
    } else {
        md5Hex("$ha1Final:${challenge.nonce}:$ha2")
    }
}

/**
 * An `Authorization: Digest ...` header for [challenge]; [cnonce] should be freshly random per
 * request.
 */
fun buildDigestHeader(
    user: String,
    password: String,
    method: String,
    uri: String,
    challenge: DigestChallenge,
    ncValue: Int,
    cnonce: String,
): String {
    // Eight lowercase hex digits: 1 gives "00000001" and 26 gives "0000001a".
    val nc = ncValue.toString(16).padStart(8, '0')
    val response = computeDigestResponse(user, password, method, uri, challenge, nc, cnonce)
    return buildString {
        append("Digest username=\"").append(quoted(user)).append('"')
        append(",realm=\"").append(quoted(challenge.realm)).append('"')
        append(",nonce=\"").append(quoted(challenge.nonce)).append('"')
        append(",uri=\"").append(quoted(uri)).append('"')
        challenge.opaque?.let { append(",opaque=\"").append(quoted(it)).append('"') }
        // Sent only when the challenge had a qop, matching the hash formula chosen in
        // computeDigestResponse.
        if (challenge.qop != null) append(",qop=auth")
        append(",algorithm=").append(challenge.algorithm)
        append(",response=\"").append(response).append('"')
        append(",nc=").append(nc)
        append(",cnonce=\"").append(cnonce).append('"')
    }
}

/**
 * Backslashes are escaped first, so the backslashes added for quotes are not doubled.
 */
private fun quoted(value: String): String = value.replace("\\", "\\\\").replace("\"", "\\\"")

private const val CNONCE_ALPHABET = "abcdef0123456789"

/** A fresh 32-hex-char cnonce. */
fun randomCnonce(): String = buildString {
    repeat(32) { append(CNONCE_ALPHABET[Random.nextInt(16)]) }
}

/** Optional `/proxy/<uuid>` prefix (group 1) followed by the remaining path and query (group 2). */
private val PROXY_PREFIX = Regex(
    "(/proxy/[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{16})?(/?.*)",
    RegexOption.IGNORE_CASE,
)

/**
 * The digest URI the server validates against. Without remote connect the caller's path+query is
 * used verbatim; for the remote-connect (`dyndns.loxonecloud`) tunnel a leading `/proxy/<uuid>`
 * prefix is stripped ("/" when nothing remains).
 */
fun adoptUri(pathAndQuery: String, isRemoteConnect: Boolean): String {
    if (!isRemoteConnect) return pathAndQuery
    // This always matches, because group 2 may be empty; the prefix is only stripped at the start.
    // For example, "/proxy/<uuid>/mjpg?a=1" gives "/mjpg?a=1".
    val m = PROXY_PREFIX.find(pathAndQuery)!!
    return m.groupValues[2].ifEmpty { "/" }
}

/** The digest URI of an already-parsed [url]: its on-the-wire path+query ("/" when none). */
fun digestUriOf(url: Url): String = url.fullPath.let { if (it.startsWith("/")) it else "/$it" }
