package com.calrovik.event_horizon_client

/**
 * Polite intent keys for various device events.
 *
 * This enum defines the keys for various polite intent events that can occur on the device.
 */
internal enum class PoliteIntentKey(val intentName: String) {
    UPDATE("update"),
    SLEEP("sleep"),
    REBOOT("reboot"),
    DEEP_SLEEP("deepSleep"),
    ;

    companion object {
        private val byIntentName = entries.associateBy { it.intentName }
        /**
         * Exact, case-sensitive match: "deepSleep" gives DEEP_SLEEP, while "deep_sleep" throws
         * IllegalArgumentException.
         */
        fun fromIntentName(intentName: String): PoliteIntentKey {
            return byIntentName[intentName] ?: throw IllegalArgumentException("Unknown Name: $intentName")
        }
    }
}
