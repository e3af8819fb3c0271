/*
 * Builds the platform HTTP client for Miniserver WebSockets, adding the client header to every
 * request only when one is set, with automatic pings turned off.
 */
package com.calrovik.miniservercommunicator.transport

import io.ktor.client.HttpClient
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.header

internal fun createMiniserverWebSocketClient(): HttpClient = platformHttpClient {
    defaultRequest {
        miniserverClientHeader?.let { header("Calrovik-Client", it) }
    }
    install(WebSockets) {
        pingIntervalMillis = 0
    }
}
