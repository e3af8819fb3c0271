/*
 * Parses a Via header line into transport, sent-by host and port, and an ordered parameter map,
 * and toString writes it back in the same form. parse splits off the protocol at the first space
 * and the parameters at the first semicolon, and leaves host and port splitting to
 * SipUri.splitHostPort.
 */
package com.calrovik.doorman.shared.sip

/**
 * Parsed `Via` header: `SIP/2.0/<TRANSPORT> <host>[:<port>];param=value;...`
 *
 * Exposes the transport, the sent-by host and port, and the
 * `branch`/`received`/`rport` parameters.
 */
data class ViaHeader(
    val transport: String,
    val host: String,
    val port: Int?,
    val parameters: Map<String, String?> = emptyMap(),
) {
    val branch: String? get() = parameters["branch"]
    val received: String? get() = parameters["received"]
    /**
     * A bare `rport` flag, or a non-numeric value, yields null.
     */
    val rport: Int? get() = parameters["rport"]?.toIntOrNull()

    override fun toString(): String = buildString {
        append("SIP/2.0/").append(transport).append(' ')
        // A colon inside the host (IPv6) gets brackets, so the port colon stays unambiguous.
        append(if (host.contains(':')) "[$host]" else host)
        port?.let { append(':').append(it) }
        parameters.forEach { (k, v) ->
            append(';').append(k)
            if (v != null) append('=').append(v)
        }
    }

    companion object {
        fun parse(raw: String): ViaHeader {
            val trimmed = raw.trim()
            val firstSpace = trimmed.indexOf(' ')
            // A leading space or no space at all means there is no protocol token.
            if (firstSpace <= 0) throw SipParseException("Malformed Via: $raw")
            val protocol = trimmed.substring(0, firstSpace)
            // For example "SIP/2.0/udp" becomes "UDP".
            val transport = protocol.substringAfterLast('/').uppercase()
            val body = trimmed.substring(firstSpace + 1).trim()

            val paramIndex = body.indexOf(';')
            val sentBy = if (paramIndex < 0) body.trim() else body.substring(0, paramIndex).trim()
            val paramText = if (paramIndex < 0) "" else body.substring(paramIndex + 1)

            val (host, port) = SipUri.splitHostPort(sentBy, raw)

            val params = LinkedHashMap<String, String?>()
            paramText.split(';').forEach { piece ->
                val p = piece.trim()
                if (p.isEmpty()) return@forEach
                val eq = p.indexOf('=')
                // Valueless flags map to null and are written back without "=". A repeated name
                // keeps its last value.
                if (eq < 0) params[p.lowercase()] = null
                else params[p.substring(0, eq).lowercase()] = p.substring(eq + 1)
            }
            return ViaHeader(transport, host, port, params)
        }
    }
}
