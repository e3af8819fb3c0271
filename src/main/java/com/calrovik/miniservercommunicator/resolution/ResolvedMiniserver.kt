package com.calrovik.miniservercommunicator.resolution

/**
 * The result of a resolution: the locator, an ordered candidate list and any
 * warnings — e.g. a closed port or left-out candidates.
 */
data class ResolvedMiniserver(
    val locator: MiniserverLocator,
    val candidates: List<ConnectionCandidate>,
    val warnings: List<String>,
)
