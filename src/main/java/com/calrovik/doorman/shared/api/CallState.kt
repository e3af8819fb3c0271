package com.calrovik.doorman.shared.api

/**
 * Normalized call state emitted by the SIP core.
 */
sealed interface CallState {
    /** No call in progress. */
    data object Idle : CallState

    /** Call is being set up. */
    data object Connecting : CallState

    /**
     * Remote side is ringing. [earlyMedia] tells whether early media is available.
     */
    data class Ringing(val earlyMedia: Boolean = false) : CallState

    /** Call is established using [codec]. */
    data class Connected(val codec: String) : CallState

    /**
     * Call has finished for [reason]. The SIP code, SIP reason phrase and free-text message are
     * optional and default to null.
     */
    data class Ended(
        val reason: EndReason,
        val sipCode: Int? = null,
        val sipReason: String? = null,
        val message: String? = null,
    ) : CallState
}
