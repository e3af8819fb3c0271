package com.calrovik.doorman.shared

/**
 * Common entry point / namespace for the Doorman shared module.
 */
object Doorman {
    /**
     * Compile-time constant, so callers can use it in annotations and other constant expressions.
     */
    const val NAME = "Doorman"
}
