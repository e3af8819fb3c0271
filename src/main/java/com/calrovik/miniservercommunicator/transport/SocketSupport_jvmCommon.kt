package com.calrovik.miniservercommunicator.transport

/**
 * JVM targets always report socket support.
 */
internal val platformSupportsMiniserverSockets: Boolean = true
