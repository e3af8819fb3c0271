@file:JvmName("TlsRequirementKt")

package com.calrovik.miniservercommunicator.resolution

/**
 * Whether [authority] is on the private/local segment, by address class.
 *
 * An empty host is not local. IP literals are classified by private ranges; `localhost` and
 * single-label hosts are local; other host names are local only with a known local suffix.
 */
internal fun isLocalAuthority(authority: String): Boolean {
    val host = hostOf(authority).lowercase()
    if (host.isEmpty()) return false
    ipV4Octets(host)?.let { return isPrivateIpV4(it) }
    // Any colon left after hostOf means an IPv6 literal, since single-colon ports were stripped.
    if (host.contains(':')) return isPrivateIpV6(host)
    // Single-label names such as "miniserver" count as local.
    if (host == "localhost" || !host.contains('.')) return true
    return LOCAL_SUFFIXES.any { host.endsWith(it) }
}

/** Host name suffixes counted as local. */
private val LOCAL_SUFFIXES = listOf(".local", ".lan", ".home.arpa", ".internal", ".fritz.box")

/** The literal IP of [authority], or `null` when it is a hostname (not an IP literal). */
internal fun ipLiteralOf(authority: String): String? {
    val host = hostOf(authority)
    return host.takeIf { ipV4Octets(it) != null || host.contains(':') }
}

/** Extracts the host of a URL / `host:port` / `[v6]:port` authority; tolerates a bare host. */
internal fun hostOf(authorityOrUrl: String): String {
    val withoutScheme = authorityOrUrl.trim().substringAfter("://")
        .substringBefore("/")
        .substringAfterLast("@")
    return when {
        withoutScheme.startsWith("[") -> withoutScheme.substringAfter("[").substringBefore("]")
        // An unbracketed host with several colons is a bare IPv6 literal such as "fe80::1".
        // Cutting it at the first ':' would break it.
        withoutScheme.count { it == ':' } > 1 -> withoutScheme
        else -> withoutScheme.substringBefore(":")
    }
}

/** The four octets of an IPv4 literal, or `null` when [host] is not an IPv4 literal. */
private fun ipV4Octets(host: String): List<Int>? {
    val parts = host.split('.')
    if (parts.size != 4) return null
    // The return inside the inline map exits ipV4Octets, so one bad octet such as "256" rejects
    // the whole host.
    return parts.map { it.toIntOrNull()?.takeIf { value -> it.isNotEmpty() && value in 0..255 } ?: return null }
}

/**
 * These are the 10/8, 127/8, 172.16/12, 192.168/16 and 169.254/16 link-local ranges.
 */
private fun isPrivateIpV4(o: List<Int>): Boolean =
    o[0] == 10 ||
        o[0] == 127 ||
        (o[0] == 172 && o[1] in 16..31) ||
        (o[0] == 192 && o[1] == 168) ||
        (o[0] == 169 && o[1] == 254)

private fun isPrivateIpV6(host: String): Boolean {
    // This turns "fe80::1%wlan0" into "fe80::1".
    val mapped = host.substringBefore('%') // strip zone id
    if (mapped == "::1") return true
    val firstGroup = mapped.substringBefore(':')
    // An empty first group, as in "::ffff:…", or a non-hex first group is not private. For
    // example, 0xFD12 and 0xFE00 gives 0xFC00.
    val group = firstGroup.toIntOrNull(radix = 16) ?: return false
    // unique local (fc00::/7) or link-local (fe80::/10)
    return (group and 0xFE00) == 0xFC00 || (group and 0xFFC0) == 0xFE80
}
