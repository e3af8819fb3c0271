package com.calrovik.miniservercommunicator.transport

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpRedirect
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import kotlin.ranges.coerceAtLeast
import kotlin.time.Duration

/**
 * Creates the command HTTP client used by [HttpMiniserverTransport].
 *
 * Every request closes its connection.
 */
public fun createMiniserverHttpClient(requestTimeout: Duration): HttpClient = platformHttpClient {
    miniserverDefaults(requestTimeout)
}

public fun HttpClientConfig<*>.miniserverDefaults(requestTimeout: Duration) {
    // Zero or negative durations become 1 ms, so HttpTimeout always gets a positive limit.
    val timeoutMillis = requestTimeout.inWholeMilliseconds.coerceAtLeast(1)

    // Non-2xx responses are returned to the caller, who inspects the status code
    // instead of receiving a generic Ktor exception.
    expectSuccess = false
    // With checkHttpMethod off below, POST redirects are followed as well.
    followRedirects = true

    // Every request starts a fresh connection instead of reusing a keep-alive socket.
    defaultRequest {
        header(HttpHeaders.Connection, "close")
        // This header is sent only when a value is available.
        miniserverClientHeader?.let { header("Calrovik-Client", it) }
    }

    install(HttpRedirect) {
        // Follow redirects regardless of the request method.
        checkHttpMethod = false
    }
    // Only the overall request timeout is set here. The per-call get override also bounds socket
    // reads.
    install(HttpTimeout) {
        requestTimeoutMillis = timeoutMillis
    }
}
