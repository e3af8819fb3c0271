/*
 * Opens a WebSocket session for the URL with the requested subprotocol header, bounded by the
 * timeout, and hands the session and its HTTP client to KtorSocketConnection. Each call builds a
 * fresh client from the factory, and any failure closes that client before the exception leaves.
 * Timeouts and other errors become TransportException with the URL redacted, while plain
 * cancellation is rethrown unchanged.
 */
package com.calrovik.miniservercommunicator.transport

import com.calrovik.miniservercommunicator.TransportException
import com.calrovik.miniservercommunicator.logging.RedactingLogger

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders

import java.util.concurrent.CancellationException

import kotlin.time.Duration

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * WebSocket transport backed by Ktor client WebSockets.
 */
internal class KtorWebSocketTransport(
    private val clientFactory: () -> HttpClient = ::createMiniserverWebSocketClient,
) : MiniserverSocketTransport {

    override suspend fun open(
        url: String,
        subprotocol: String,
        timeout: Duration,
    ): SocketConnection {
        if (!platformSupportsMiniserverSockets) {
            throw UnsupportedOperationException(
                "Miniserver WebSockets are not supported on this platform",
            )
        }

        val client = clientFactory()
        // TimeoutCancellationException is itself a CancellationException, so its catch must come
        // first or a timeout would be rethrown as bare cancellation.
        return try {
            val session = withTimeout(timeout) {
                client.webSocketSession(url) {
                    header(HttpHeaders.SecWebSocketProtocol, subprotocol)
                }
            }
            KtorSocketConnection(session = session, client = client)
        } catch (cause: TimeoutCancellationException) {
            client.close()
            throw TransportException("Opening ${RedactingLogger.redact(url)} timed out after $timeout", cause)
        } catch (cause: CancellationException) {
            // Rethrowing as is lets coroutine cancellation propagate instead of being wrapped as a
            // transport failure.
            client.close()
            throw cause
        } catch (cause: Throwable) {
            client.close()
            // The message falls back to the exception's class name when it has no message.
            throw TransportException(
                "Opening ${RedactingLogger.redact(url)} failed: ${cause.message ?: cause::class.simpleName}",
                cause,
            )
        }
    }
}
