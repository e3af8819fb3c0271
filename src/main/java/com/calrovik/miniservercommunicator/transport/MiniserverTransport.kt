package com.calrovik.miniservercommunicator.transport

import kotlin.time.Duration

/**
 * Performs the Miniserver-compatible HTTP requests.
 */
public interface MiniserverTransport {
    /**
     * Performs a GET request using the client's default timeout policy.
     */
    suspend fun get(url: String): TransportResponse

    /**
     * Performs a GET request using [requestTimeout] when the implementation supports per-request timeouts.
     */
    suspend fun get(
        url: String,
        requestTimeout: Duration,
    ): TransportResponse =
        get(url)

    /**
     * Performs a POST request using the client's default timeout policy.
     */
    suspend fun post(url: String, body: String, contentType: String): TransportResponse =
        throw UnsupportedOperationException("This transport does not send POST requests")

    /**
     * Releases resources owned by the transport.
     */
    fun close()
}
