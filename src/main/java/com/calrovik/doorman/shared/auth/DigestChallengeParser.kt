/*
 * Turns SIP authentication header values into Digest challenges. fromResponse gathers every
 * WWW-Authenticate and Proxy-Authenticate value, and parse splits each into scheme groups with
 * scan. Only groups whose scheme is Digest, ignoring case, reach build, which drops any without a
 * nonce or with an algorithm that DigestAlgorithm.parse rejects. scan keeps one cursor: a bare
 * token opens a new group, and each name=value pair joins the latest group, with readValue reading
 * the value.
 */
package com.calrovik.doorman.shared.auth

import com.calrovik.doorman.shared.sip.SipResponse
import com.calrovik.doorman.shared.util.SipLog

/**
 * Parses RFC 2617 `WWW-Authenticate` / `Proxy-Authenticate` response headers into Digest challenges.
 */
internal object DigestChallengeParser {

    fun parse(headerValue: String, isProxy: Boolean): List<DigestChallenge> =
        scan(headerValue).mapNotNull { group ->
            if (!group.scheme.equals("Digest", ignoreCase = true)) null else build(group.params, isProxy)
        }

    /**
     * WWW-Authenticate challenges come first in the list, marked non-proxy, then
     * Proxy-Authenticate ones.
     */
    fun fromResponse(response: SipResponse): List<DigestChallenge> =
        response.headers.getAll("WWW-Authenticate").flatMap { parse(it, isProxy = false) } +
            response.headers.getAll("Proxy-Authenticate").flatMap { parse(it, isProxy = true) }

    private fun build(params: Map<String, String>, isProxy: Boolean): DigestChallenge? {
        val nonce = params["nonce"]
        if (nonce.isNullOrEmpty()) {
            SipLog.debug { "Ignoring Digest challenge without nonce: $params" }
            return null
        }
        val (algorithm, sessionVariant) = DigestAlgorithm.parse(params["algorithm"]) ?: run {
            SipLog.debug { "Ignoring Digest challenge with unsupported algorithm=${params["algorithm"]}" }
            return null
        }
        // A missing realm becomes the empty string. qop "auth, AUTH-INT," becomes ["auth",
        // "auth-int"]. stale is true only when its trimmed value equals "true", ignoring case.
        return DigestChallenge(
            realm = params["realm"] ?: "",
            nonce = nonce,
            algorithm = algorithm,
            qop = params["qop"]?.split(',')?.map { it.trim().lowercase() }?.filter { it.isNotEmpty() } ?: emptyList(),
            opaque = params["opaque"],
            stale = params["stale"]?.trim()?.equals("true", ignoreCase = true) ?: false,
            isProxy = isProxy,
            session = sessionVariant,
        )
    }

    private class Group(val scheme: String, val params: MutableMap<String, String> = mutableMapOf())

    private fun scan(value: String): List<Group> {
        val groups = mutableListOf<Group>()
        var i = 0
        fun skipBreak() {
            while (i < value.length && (value[i] == ',' || value[i].isWhitespace())) i++
        }
        fun isDelimiter(c: Char) = c == '=' || c == ',' || c.isWhitespace()

        loop@ while (i < value.length) {
            skipBreak()
            if (i >= value.length) break@loop

            val nameStart = i
            while (i < value.length && !isDelimiter(value[i])) i++
            val name = value.substring(nameStart, i)
            // An empty name means the cursor sits on '='; stepping past it keeps the loop moving.
            if (name.isEmpty()) {
                i++
                continue
            }
            var j = i
            // Looks past spaces and tabs without consuming them, so "Digest realm=x" still ends
            // the name "Digest" at the space.
            while (j < value.length && (value[j] == ' ' || value[j] == '\t')) j++
            if (j >= value.length || value[j] != '=') {
                // A bare token without '=' starts a new scheme group.
                groups.add(Group(name))
                // The cursor stays just after the name. For example, "Digest realm="a", nonce=x"
                // gives one Digest group holding realm=a and nonce=x.
                continue
            }
            i = j + 1
            val paramValue = readValue(value, i) { newIdx -> i = newIdx }
            val group = groups.lastOrNull()
            if (group == null) {
                SipLog.debug { "Ignoring auth parameter '$name' that precedes any scheme name" }
                continue
            }
            // Names are lowercased so build's lookups ignore case, and a repeated name keeps its
            // last value.
            group.params[name.lowercase()] = paramValue
        }
        return groups
    }

    /** Reads a quoted or bare parameter value starting at [start]; reports the index after it via [advance]. */
    private inline fun readValue(value: String, start: Int, advance: (Int) -> Unit): String {
        var i = start
        while (i < value.length && (value[i] == ' ' || value[i] == '\t')) i++
        if (i < value.length && value[i] == '"') {
            i++
            val sb = StringBuilder()
            while (i < value.length) {
                val c = value[i]
                // A backslash copies the next character literally. A lone backslash at the very
                // end is kept as is.
                if (c == '\\' && i + 1 < value.length) {
                    sb.append(value[i + 1])
                    i += 2
                    continue
                }
                if (c == '"') {
                    i++
                    advance(i)
                    return sb.toString()
                }
                sb.append(c)
                i++
            }
            // An unclosed quote takes the rest of the string as the value.
            advance(i)
            return sb.toString()
        }
        val valueStart = i
        // A bare value ends at a comma or whitespace.
        while (i < value.length && value[i] != ',' && !value[i].isWhitespace()) i++
        advance(i)
        return value.substring(valueStart, i)
    }
}
