package com.calrovik.doorman.shared.transport

/**
 * Resolves [host] only if it already maps to [family]. A literal of the wrong
 * family resolves to `null`; a hostname goes through the platform resolver.
 */
internal suspend fun resolveHostAddress(host: String, family: IpFamily): String? = when (val literal = IpFamily.ofLiteral(host)) {
    // Not an IP literal, so it is looked up as a hostname, and only an address of the given family
    // counts.
    null -> resolveHostname(host, family)
    // A literal already in the requested family is returned unchanged, with no lookup.
    family -> host
    else -> null
}

/** True for an empty or all-zero (unspecified) address. */
internal fun isUnspecifiedAddress(address: String): Boolean = address.isEmpty() ||
    address == "0.0.0.0" || address == "::" || address == "0:0:0:0:0:0:0:0"

/** True for IPv6 link-local addresses (fe80::/10). */
internal fun isIpv6LinkLocal(address: String): Boolean = address.startsWith("fe8", ignoreCase = true) ||
    address.startsWith("fe9", ignoreCase = true) || address.startsWith("fea", ignoreCase = true) ||
    address.startsWith("feb", ignoreCase = true)
