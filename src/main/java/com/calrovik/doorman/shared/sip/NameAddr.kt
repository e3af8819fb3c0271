/*
 * Parses a name-addr string into a display name, a URI and ordered parameters, and prints it back
 * with the URI always inside angle brackets. withParameter returns a copy built on a fresh
 * LinkedHashMap, so the original keeps its map and output follows insertion order.
 */
package com.calrovik.doorman.shared.sip

/**
 * A `name-addr`: an optional display name, a URI and the parameters that
 * follow it.
 *
 * Parameter names are lowercased; a value-less flag maps to `null`.
 */
public data class NameAddr(
    val displayName: String? = null,
    val uri: SipUri,
    val parameters: Map<String, String?> = emptyMap(),
) {
    public fun withParameter(name: String, value: String?): NameAddr = copy(
        parameters = LinkedHashMap<String, String?>(parameters).also { it[name] = value },
    )

    override fun toString(): String = buildString {
        displayName?.let { append('"').append(it).append("\" ") }
        append('<').append(uri).append('>')
        parameters.forEach { (k, v) ->
            append(';').append(k)
            // A null value prints the bare name, so a flag comes back as ";lr" rather than ";lr=".
            if (v != null) append('=').append(v)
        }
    }

    public companion object {
        public fun parse(raw: String): NameAddr {
            var rest = raw.trim()
            var display: String? = null

            // Quoted display name comes first.
            if (rest.startsWith('"')) {
                // Without a closing quote, end is -1 and rest keeps the leading quote, which then
                // falls to the '<' search or the addr-spec branch.
                val end = rest.indexOf('"', startIndex = 1)
                if (end > 0) {
                    display = rest.substring(1, end)
                    rest = rest.substring(end + 1).trim()
                }
            }

            val uriStart = rest.indexOf('<')
            val uriText: String
            val paramText: String
            if (uriStart >= 0) {
                val uriEnd = rest.indexOf('>', startIndex = uriStart)
                if (uriEnd < 0) throw SipParseException("Unterminated name-addr: $raw")
                // Unquoted text before '<', as in "Alice <sip:a@h>", becomes the display name, and
                // blank text gives null.
                if (display == null && uriStart > 0) {
                    display = rest.substring(0, uriStart).trim().ifEmpty { null }
                }
                uriText = rest.substring(uriStart + 1, uriEnd)
                paramText = rest.substring(uriEnd + 1)
            } else {
                // No angle brackets: addr-spec only.
                uriText = rest.substringBefore(';')
                // paramText starts at the first ';' or is empty, so the split below yields a
                // leading empty part that is skipped.
                paramText = rest.substring(uriText.length)
            }

            val params = LinkedHashMap<String, String?>()
            // A repeated name keeps its last value, and double quotes are trimmed from both ends
            // of a value, so "tag=\"x\"" stores x.
            paramText.split(';').forEach { part ->
                val p = part.trim()
                if (p.isEmpty()) return@forEach
                val eq = p.indexOf('=')
                if (eq < 0) {
                    params[p.lowercase()] = null
                } else {
                    params[p.substring(0, eq).lowercase()] = p.substring(eq + 1).trim('"')
                }
            }

            return NameAddr(display, SipUri.parse(uriText), params)
        }

    }
}
