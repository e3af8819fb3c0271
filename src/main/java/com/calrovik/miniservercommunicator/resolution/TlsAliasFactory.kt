package com.calrovik.miniservercommunicator.resolution

/**
 * Builds the **TLS hostname alias** for a Miniserver: the Miniserver's IP with its
 * separators dashed, followed by the upper-cased serial
 * (`192-168-1-10.<SERIAL>.dyndns.loxonecloud.<tld>`).
 */
object TlsAliasFactory {

    /** Default TLD of the alias host. */
    const val DEFAULT_TLD = "com"

    /**
     * The bare hostname (no `:port`, never IP-bracketed). Brackets are stripped and the
     * IP's periods and colons become hyphens; the serial is upper-cased.
     *
     * @param ip the Miniserver's IP
     * @param serial the Miniserver's serial number
     * @param tld defaults to [DEFAULT_TLD]; an empty value also falls back to it
     */
    fun hostFor(ip: String, serial: String, tld: String = DEFAULT_TLD): String {
        val dashedIp = ip.trim().removePrefix("[").removeSuffix("]").replace(".", "-").replace(":", "-")
        // One leading dot is removed and a blank tld falls back to the default: ".de" gives "de"
        // and " " gives "com".
        return "$dashedIp.${serial.uppercase()}.dyndns.loxonecloud.${tld.trim().removePrefix(".").ifEmpty { DEFAULT_TLD }}"
    }

    /**
     * A full `host[:port]` alias authority from an `ip` or `ip:port` string (the
     * shape of CloudDNS's `ipHttps`), with the IP dashed and the port carried through.
     */
    fun aliasFor(ipAndPort: String, serial: String, tld: String = DEFAULT_TLD): String {
        val (ip, port) = splitIpAndPort(ipAndPort.trim())
        val host = hostFor(ip, serial, tld)
        return if (port != null) "$host:$port" else host
    }

    /**
     * `1.2.3.4` -> `("1.2.3.4", null)`; `1.2.3.4:8443` -> `("1.2.3.4", "8443")`;
     * `[2001:db8::1]:8443` -> `("2001:db8::1", "8443")`. A bare (unbracketed) IPv6
     * with no port is taken whole.
     */
    private fun splitIpAndPort(value: String): Pair<String, String?> {
        if (value.startsWith("[")) {
            val ip = value.substringAfter("[").substringBefore("]")
            // "[2001:db8::1]" with no port yields a null port.
            val port = value.substringAfter("]").removePrefix(":").ifEmpty { null }
            return ip to port
        }
        // Two or more colons means a bare IPv6 literal — never a host:port split.
        if (value.count { it == ':' } > 1) return value to null
        // IPv4 / hostname carrying at most one port.
        val ip = value.substringBefore(":")
        // Without a colon the empty default makes the port null.
        val port = value.substringAfter(":", "").ifEmpty { null }
        return ip to port
    }
}
