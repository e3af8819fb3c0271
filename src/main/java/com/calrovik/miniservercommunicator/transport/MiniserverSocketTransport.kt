package com.calrovik.miniservercommunicator.transport

import kotlin.time.Duration

/**
 * Opens Miniserver WebSocket sessions.
 */
public interface MiniserverSocketTransport {
    /**
     * Opens [url] with exactly the requested WebSocket subprotocol header.
     */
    suspend fun open(
        url: String,
        subprotocol: String,
        timeout: Duration,
    ): SocketConnection
}
