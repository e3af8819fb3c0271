package com.calrovik.miniservercommunicator.transport

/**
 * Actual for the common expect; JVM targets always report socket support.
 */
internal val platformSupportsMiniserverSockets: Boolean = true
