package com.calrovik.doorman.shared.api

/**
 * Flattened CallState projection used by foreign-language consumers.
 * The `state` field is a string discriminator (e.g. `ended`); the legacy
 * fields carry the older numeric and string state representation.
 */
data class CallStateSnapshot(
    val state: String,
    val legacyState: Int,
    val legacyStateString: String,
    val legacyCode: Int,
    val sipReason: String?,
    val codec: String?,
    val endReason: String?,
    val message: String?,
) {
    /**
     * Matches only the exact lowercase discriminator "ended". The legacy fields and other
     * spellings are not consulted.
     */
    val isEnded: Boolean get() = state == "ended"
}
