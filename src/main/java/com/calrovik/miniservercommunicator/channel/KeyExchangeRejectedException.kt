package com.calrovik.miniservercommunicator.channel

/**
 * Thrown when the Miniserver answers the socket key exchange with HTTP `401`.
 */
internal class KeyExchangeRejectedException : Exception(
    "Socket key exchange was rejected with 401",
)
