/*
 * Parses and formats sip and sips URIs. parse lowercases the scheme and drops any text after '?'.
 * It takes the user from before the last '@' that comes ahead of the first ';', hands host and
 * port to splitHostPort, and collects the parameters in the order they appear. toString writes the
 * parts back in that order.
 */
package com.calrovik.doorman.shared.sip

/**
 * A `sip:` or `sips:` URI (RFC 3261 section 19.1): `scheme:[user@]host[:port][;params]`.
 *
 * IPv6 hosts are kept without brackets and bracketed again by [toString].
 */
data class SipUri(
    val scheme: String = "sip",
    val user: String? = null,
    val host: String,
    val port: Int? = null,
    val parameters: Map<String, String?> = emptyMap(),
) {
    /** The `transport=` URI parameter, or null. */
    val transportParam: String? get() = parameters["transport"]

    /** The explicit port, else 5061 for `sips` and 5060 for `sip` (RFC 3261 section 19.1.2). */
    fun effectivePort(): Int = port ?: if (scheme.equals("sips", ignoreCase = true)) 5061 else 5060

    override fun toString(): String = buildString {
        append(scheme).append(':')
        user?.let { append(it).append('@') }
        // Any host holding a colon is treated as IPv6 and bracketed, so host ::1 with port 5060
        // prints as [::1]:5060.
        append(if (host.contains(':')) "[$host]" else host)
        port?.let { append(':').append(it) }
        // Parameters print in map order, and a null value prints as a bare flag such as ;lr.
        parameters.forEach { (k, v) ->
            append(';').append(k)
            if (v != null) append('=').append(v)
        }
    }

    companion object {
        /** Parses `sip:user@host:port;params`; headers after `?` are dropped. */
        fun parse(raw: String): SipUri {
            val text = raw.trim()
            val colon = text.indexOf(':')
            if (colon <= 0) throw SipParseException("Not a SIP URI: $raw")
            val scheme = text.substring(0, colon).lowercase()
            if (scheme != "sip" && scheme != "sips") throw SipParseException("Unsupported URI scheme: $raw")
            val rest = text.substring(colon + 1).substringBefore('?')
            // lastIndexOf searches backwards from the first ';', so an '@' inside the parameters
            // never splits off a user.
            val at = rest.lastIndexOf('@', startIndex = rest.indexOf(';').let { if (it < 0) rest.length else it })
            val user = if (at >= 0) rest.substring(0, at) else null
            val afterUser = rest.substring(at + 1)
            val hostPort = afterUser.substringBefore(';')
            val (host, port) = splitHostPort(hostPort, raw)
            val params = LinkedHashMap<String, String?>()
            // Example: sip:100@host:5070;transport=tcp;lr gives user 100, host "host", port 5070,
            // and the parameters transport=tcp and lr with no value.
            if (afterUser.length > hostPort.length) {
                afterUser.substring(hostPort.length + 1).split(';').forEach { piece ->
                    if (piece.isEmpty()) return@forEach
                    val eq = piece.indexOf('=')
                    // Names are lowercased and values are kept as given. A repeated name keeps its
                    // first position but takes the last value.
                    if (eq < 0) params[piece.lowercase()] = null
                    else params[piece.substring(0, eq).lowercase()] = piece.substring(eq + 1)
                }
            }
            // An empty user, as in sip:@host, becomes null.
            return SipUri(scheme, user?.ifEmpty { null }, host, port, params)
        }

        /**
         * Splits `host[:port]`, `[v6]:port` or a bare IPv6 literal into host and port;
         * [raw] names the whole text in the error.
         */
        fun splitHostPort(hostPort: String, raw: String): Pair<String, Int?> {
            val text = hostPort.trim()
            if (text.isEmpty()) throw SipParseException("Missing host in: $raw")
            if (text.startsWith('[')) {
                val end = text.indexOf(']')
                if (end < 0) throw SipParseException("Unterminated IPv6 reference in: $raw")
                val host = text.substring(1, end)
                val after = text.substring(end + 1)
                // A bracketed host with nothing after it has no port. Anything after ']' other
                // than ':port' is an error.
                if (after.isEmpty()) return host to null
                if (!after.startsWith(':')) throw SipParseException("Malformed host/port in: $raw")
                return host to parsePort(after.substring(1), raw)
            }
            // More than one colon without brackets is a bare IPv6 literal.
            if (text.count { it == ':' } > 1) return text to null
            val colon = text.indexOf(':')
            if (colon < 0) return text to null
            return text.substring(0, colon) to parsePort(text.substring(colon + 1), raw)
        }

        /**
         * The port text must parse to 1..65535, so empty text, 0 and 70000 all throw.
         */
        private fun parsePort(text: String, raw: String): Int =
            text.toIntOrNull()?.takeIf { it in 1..65535 } ?: throw SipParseException("Malformed port in: $raw")
    }
}
