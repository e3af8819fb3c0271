package com.calrovik.event_horizon_client

/**
 * Type of handling for polite intents.
 *
 * This enum defines the types of handling for polite intents.
 */
internal enum class PoliteIntentHandleType(val handleType: String) {
    GRANT("grant"),
    DECLINE("decline"),
    ;
    
    companion object {
        /**
         * Built once from entries; a duplicate handleType would let the later constant win.
         */
        private val byHandleType = entries.associateBy { it.handleType }

        /**
         * Exact, case-sensitive match; "Grant" throws IllegalArgumentException.
         */
        fun fromHandleType(handleType: String): PoliteIntentHandleType {
            return byHandleType[handleType] ?: throw IllegalArgumentException("Unknown handleType: $handleType")
        }
    }
}
