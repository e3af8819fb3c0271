@file:JvmName("CallbackMiniserverFinderKt")

package com.calrovik.miniserverfinder.shared

/**
 * Maps the names of the [DiscoverySource] values (case-insensitive) to the
 * corresponding enum values. Unknown names are ignored; when nothing matches,
 * all sources are returned.
 *
 * DiscoverySource members here: MULTICAST, BROADCAST
 */
internal fun parseDiscoverySources(names: List<String>): Set<DiscoverySource> {
    // Duplicates collapse, so ["multicast", "MULTICAST"] gives one source.
    val known = names.mapNotNull { name ->
        DiscoverySource.entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
    }.toSet()

    // An empty list and a list of only unknown names both mean every source, so a search never
    // runs with no transport.
    return known.ifEmpty { DiscoverySource.entries.toSet() }
}
