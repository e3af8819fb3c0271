package com.calrovik.doorman.shared.sip

/**
 * Ordered, case-insensitive header collection that preserves duplicates and
 * their order.
 *
 * Accessors are case-insensitive and understand compact forms.
 */
public class SipHeaders private constructor(
    private val entries: MutableList<Pair<String, String>>,
) {
    public constructor() : this(mutableListOf())

    /** All headers in order, names in canonical form. */
    public val all: List<Pair<String, String>> get() = entries

    public operator fun get(name: String): String? {
        val canonical = canonicalName(name)
        return entries.firstOrNull { it.first.equals(canonical, ignoreCase = true) }?.second
    }

    /** Every value of [name], in order (e.g. all `Via` entries). */
    public fun getAll(name: String): List<String> {
        val canonical = canonicalName(name)
        return entries.filter { it.first.equals(canonical, ignoreCase = true) }.map { it.second }
    }

    public operator fun contains(name: String): Boolean = get(name) != null

    public fun add(name: String, value: String): SipHeaders = apply {
        entries += canonicalName(name) to value
    }

    /** Prepend a header value. */
    public fun addFirst(name: String, value: String): SipHeaders = apply {
        entries.add(0, canonicalName(name) to value)
    }

    /**
     * Replace the first header named [name] with [value] (or append it) and
     * drop any subsequent duplicates. Leaves other headers untouched.
     */
    public operator fun set(name: String, value: String): SipHeaders = apply {
        val canonical = canonicalName(name)
        val index = entries.indexOfFirst { it.first.equals(canonical, ignoreCase = true) }
        entries.removeAll { it.first.equals(canonical, ignoreCase = true) }
        val pair = canonical to value
        if (index >= 0) entries.add(index, pair) else entries.add(pair)
    }

    public fun remove(name: String): SipHeaders = apply {
        val canonical = canonicalName(name)
        entries.removeAll { it.first.equals(canonical, ignoreCase = true) }
    }

    /** Remove only the topmost value of [name]. */
    public fun removeFirst(name: String): SipHeaders = apply {
        val canonical = canonicalName(name)
        val index = entries.indexOfFirst { it.first.equals(canonical, ignoreCase = true) }
        if (index >= 0) entries.removeAt(index)
    }

    public fun copy(): SipHeaders = SipHeaders(entries.toMutableList())

    override fun toString(): String =
        entries.joinToString("\r\n") { "${it.first}: ${it.second}" }

    public companion object {
        private val COMPACT_FORMS = mapOf(
            "a" to "Accept-Contact", "b" to "Referred-By", "c" to "Content-Type",
            "d" to "Request-Disposition", "e" to "Content-Encoding", "f" to "From",
            "i" to "Call-ID", "j" to "Reject-Contact", "k" to "Supported",
            "l" to "Content-Length", "m" to "Contact", "n" to "Identity-Info",
            "o" to "Event", "r" to "Refer-To", "s" to "Subject", "t" to "To",
            "u" to "Allow-Events", "v" to "Via", "x" to "Session-Expires",
            "y" to "Identity",
        )

        private val CANONICAL = listOf(
            "Via", "From", "To", "Call-ID", "CSeq", "Contact", "Max-Forwards",
            "Content-Type", "Content-Length", "Allow", "Supported", "User-Agent",
            "WWW-Authenticate", "Proxy-Authenticate", "Authorization",
            "Proxy-Authorization", "Route", "Record-Route", "Expires",
            "Priority", "Reason", "Server", "Warning", "Session-Expires", "Accept",
        ).associateBy { it.lowercase() }

        /** Expand compact forms and normalise casing for well-known headers. */
        public fun canonicalName(name: String): String {
            val lower = name.trim().lowercase()
            COMPACT_FORMS[lower]?.let { return it }
            CANONICAL[lower]?.let { return it }
            return name.trim()
        }

        public fun of(vararg pairs: Pair<String, String>): SipHeaders =
            SipHeaders().apply { pairs.forEach { (k, v) -> add(k, v) } }
    }
}
