package com.calrovik.doorman.shared.sdp

/**
 * Thrown when SDP negotiation fails.
 */
class SdpNegotiationException(message: String) : Exception(message)
