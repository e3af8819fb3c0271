package com.calrovik.kmpnfcplugin.logging

/**
 * A debug logger that a class can adopt, providing `log(message)` that
 * forwards to the platform log AND an optional LogCollector (so messages can
 * be surfaced in-app).
 */
interface Loggable {
    /**
     * When this is null, log() writes only to the platform log.
     */
    val logger: LogCollector?
}
