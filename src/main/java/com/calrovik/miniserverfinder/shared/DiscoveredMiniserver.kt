package com.calrovik.miniserverfinder.shared

/**
 * A Miniserver found by a single discovery transport (broadcast or multicast),
 * before the results are merged into [Miniserver] entries.
 */
internal data class DiscoveredMiniserver(
    /** Which discovery protocol produced this match. */
    val source: DiscoverySource,
    override val serial: String,
    override val name: String,
    override val url: String,
) : IMiniserver
