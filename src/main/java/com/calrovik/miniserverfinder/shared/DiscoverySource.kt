package com.calrovik.miniserverfinder.shared

/**
 * Identifies which discovery protocol produced a match, so the caller can
 * tell a Multicast/UPnP result apart from a Broadcast (LoxLIVE) result.
 */
public enum class DiscoverySource(public val displayName: String) {
    /**
     * parseDiscoverySources matches the enum names, not displayName.
     */
    MULTICAST("Multicast"),
    BROADCAST("Broadcast"),
}
