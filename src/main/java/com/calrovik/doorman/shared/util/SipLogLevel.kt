package com.calrovik.doorman.shared.util

/** Severity of a [SipLogger] message. */
enum class SipLogLevel {
    /**
     * Declared least to most severe, so ordinal comparisons rank severity.
     */
    DEBUG,
    INFO,
    WARN,
    ERROR,
}
