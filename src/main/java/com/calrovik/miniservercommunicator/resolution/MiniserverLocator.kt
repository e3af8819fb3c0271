package com.calrovik.miniservercommunicator.resolution

import com.calrovik.miniservercommunicator.ResolutionException

/**
 * A parsed description of *where* a Miniserver is, before any network activity happens.
 *
 * The sealed hierarchy lets resolution be implemented as an exhaustive `when`: adding a new locator
 * shape fails compilation at every resolver that forgets it.
 *
 * Use [parse] to turn user input into a locator — it accepts the input formats a human might type:
 *
 * | Input | Resolves to |
 * |---|---|
 * | `http://192.168.178.10` | [BaseUrl] |
 * | `https://192.168.178.10:8443` | [BaseUrl] |
 * | `https://dns.loxonecloud.com/504F94D00000` | [SerialNumber] (the cloud relay rule) |
 * | `504F94D00000` / `50:4F:94:D0:00:00` | [SerialNumber] |
 * | `192.168.178.10` | [IpV4] |
 * | `192.168.178.10:8443` | [IpV4] |
 * | `fe80::1` / `[fe80::1]:8443` | [IpV6] |
 * | `calrovik-home.local` | [Hostname] |
 *
 * Instances are immutable; [parse] fails with [ResolutionException] for malformed input so the
 * failure arrives before any I/O.
 */
sealed interface MiniserverLocator {

    /** Cloud-relayed access by serial, e.g. `dns.loxonecloud.com/504F94D00000`. */
    data class SerialNumber(val serial: String) : MiniserverLocator

    /** A bare IPv4 address, optionally with a port. */
    data class IpV4(val address: String, val port: Int? = null) : MiniserverLocator

    /** A bare IPv6 address, optionally with a port. */
    data class IpV6(val address: String, val port: Int? = null) : MiniserverLocator

    /** A hostname — typically a `.local` name or a DDNS entry — optionally with a port. */
    data class Hostname(val host: String, val port: Int? = null) : MiniserverLocator

    /** Already a usable base URL (`http`/`https`, no path beyond the root). */
    data class BaseUrl(val url: String) : MiniserverLocator

    companion object {

        /**
         * Parses [input] into a [MiniserverLocator].
         *
         * @throws ResolutionException when [input] is blank or not a recognizable form.
         */
        fun parse(input: String): MiniserverLocator {
            val trimmed = input.trim().trimEnd('/')
            if (trimmed.isEmpty()) throw ResolutionException("Miniserver address must not be blank")

            // Cloud-relay form: the host is the relay, the first path segment is the serial.
            cloudSerialOrNull(trimmed)?.let { return SerialNumber(it) }

            // A bare serial number (12 hex chars, optionally colon- or dash-separated like a MAC).
            if (SERIAL_REGEX.matches(trimmed)) return SerialNumber(trimmed.uppercase())
            // Serial checks must run before the IPv6 check: "50:4F:94:D0:00:00" has five colons
            // and would otherwise parse as IPv6. Colons and dashes may be mixed, so
            // "50:4F:94:D0:00:00" becomes "504F94D00000".
            if (SERIAL_WITH_SEPARATORS_REGEX.matches(trimmed)) {
                return SerialNumber(trimmed.replace(":", "").replace("-", "").uppercase())
            }

            // A scheme-qualified address is a base URL — only the scheme and host part are kept.
            if (trimmed.contains("://")) {
                // This runs after the cloud check, so a relay URL with a valid serial never
                // becomes a BaseUrl. A relay URL without one falls through to here and its path is
                // dropped.
                val scheme = trimmed.substringBefore("://").lowercase()
                if (scheme != "http" && scheme != "https") {
                    throw ResolutionException("Unsupported scheme '$scheme' — use http or https")
                }
                val host = trimmed.substringAfter("://").substringBefore("/")
                if (host.isEmpty()) throw ResolutionException("URL has no host: '$input'")
                return BaseUrl("$scheme://$host")
            }

            // Bracketed IPv6 with optional port: [fe80::1]:8443
            if (trimmed.startsWith("[")) {
                val address = trimmed.substringAfter("[").substringBefore("]")
                // substringBefore returns the whole rest when "]" is missing, so the bracket is
                // checked explicitly.
                if (address.isEmpty() || "]" !in trimmed) {
                    throw ResolutionException("Malformed IPv6 address: '$input'")
                }
                // Anything after "]" other than a leading colon reaches toPort and fails, e.g.
                // "[fe80::1]x".
                val port = trimmed.substringAfter("]").removePrefix(":").takeIf { it.isNotEmpty() }?.toPort(input)
                return IpV6(address, port)
            }

            // Bare IPv6 (contains several colons, no port possible without brackets).
            if (trimmed.count { it == ':' } >= 2) return IpV6(trimmed, null)

            // IPv4 or hostname, with optional port.
            val hostPort = trimmed.substringBefore(":")
            val port = trimmed.substringAfter(":", "").takeIf { it.isNotEmpty() }?.toPort(input)
            return when {
                hostPort.matches(IPV4_REGEX) -> IpV4(hostPort, port)
                hostPort.isNotEmpty() && hostPort.none { it.isWhitespace() } -> Hostname(hostPort, port)
                else -> throw ResolutionException("Malformed Miniserver address: '$input'")
            }
        }

        /**
         * Port 0, values above 65535, and non-numeric text all throw. "08443" is accepted as 8443.
         */
        private fun String.toPort(original: String): Int =
            toIntOrNull()?.takeIf { it in 1..65535 }
                ?: throw ResolutionException("Malformed port in Miniserver address: '$original'")

        /** Extracts the serial from a cloud-relay URL, or null if [input] is not one. */
        private fun cloudSerialOrNull(input: String): String? {
            val withoutScheme = if (input.contains("://")) {
                val scheme = input.substringBefore("://").lowercase()
                if (scheme != "http" && scheme != "https") return null
                input.substringAfter("://")
            } else {
                input
            }
            // The port is stripped and case ignored, so "DNS.loxonecloud.com:443/504F94D00000"
            // still matches, with or without a scheme.
            val host = withoutScheme.substringBefore("/").substringBefore(":").lowercase()
            if (host !in CLOUD_SERIAL_HOSTS) return null
            val segment = withoutScheme.substringAfter("/", "").substringBefore("/")
            return segment.takeIf { SERIAL_REGEX.matches(it) }?.uppercase()
        }

        /** Whether [baseUrl] talks to the Calrovik cloud relay rather than a local Miniserver. */
        internal fun isCloudRelay(baseUrl: String): Boolean {
            val host = baseUrl.substringAfter("://").substringBefore("/").substringBefore(":").lowercase()
            return host in CLOUD_SERIAL_HOSTS
        }

        // Hosts known to relay cloud traffic and to carry the serial in the URL path.
        private val CLOUD_SERIAL_HOSTS = setOf("connect.loxonecloud.com", "dns.loxonecloud.com")

        private val SERIAL_REGEX = Regex("[0-9a-fA-F]{12}")
        private val SERIAL_WITH_SEPARATORS_REGEX = Regex("(?:[0-9a-fA-F]{2}[:-]){5}[0-9a-fA-F]{2}")
        /**
         * Each octet must be 0–255 without leading zeros, so "01" does not match.
         */
        private val IPV4_REGEX = Regex("""(?:(?:25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)\.){3}(?:25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)""")
    }
}
