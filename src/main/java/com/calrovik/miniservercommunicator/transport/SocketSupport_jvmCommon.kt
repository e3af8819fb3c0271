package com.calrovik.miniservercommunicator.transport

/**
 * Actual for the common expect; JVM targets always report socket support.
 */
internal actual val platformSupportsMiniserverSockets: Boolean = true
