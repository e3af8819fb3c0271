/*
 * Sends GET and POST requests to a miniserver through a Ktor HttpClient and turns each response
 * into a TransportResponse. Every request method hands a sending lambda to exchange, which runs
 * it, reads the status, body text, post-redirect URL and parsed Retry-After header, and wraps
 * failures in a TransportException. The secondary constructor builds its own client, and close
 * shuts it only when closeClientOnClose is true.
 */
package com.calrovik.miniservercommunicator.transport

import com.calrovik.miniservercommunicator.TransportException
import com.calrovik.miniservercommunicator.logging.RedactingLogger
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.pluginOrNull
import io.ktor.client.plugins.timeout
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.util.date.getTimeMillis
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * [MiniserverTransport] backed by Ktor's [HttpClient].
 */
public class HttpMiniserverTransport(
    private val client: HttpClient,
    private val closeClientOnClose: Boolean = true,
) : MiniserverTransport {

    /** Creates a transport with a platform-appropriate default [HttpClient]. */
    public constructor(requestTimeout: Duration = DEFAULT_REQUEST_TIMEOUT) : this(
        client = createMiniserverHttpClient(requestTimeout),
    )

    override suspend fun get(url: String): TransportResponse =
        exchange(method = "GET", url = url) {
            client.prepareGet {
                url(url)
            }.execute()
        }

    override suspend fun get(url: String, requestTimeout: Duration): TransportResponse =
        exchange(method = "GET", url = url) {
            client.prepareGet {
                url(url)
                // The per-call timeout applies only when HttpTimeout is installed on the client;
                // otherwise requestTimeout has no effect.
                client.pluginOrNull(HttpTimeout)?.let {
                    timeout {
                        // Sub-millisecond or non-positive durations become 1 ms; for example, 500
                        // microseconds rounds to 0 and is raised to 1.
                        val timeoutMillis = requestTimeout.inWholeMilliseconds.coerceAtLeast(1)
                        requestTimeoutMillis = timeoutMillis
                        socketTimeoutMillis = timeoutMillis
                    }
                }
            }.execute()
        }

    override suspend fun post(url: String, body: String, contentType: String): TransportResponse =
        exchange(method = "POST", url = url) {
            client.preparePost {
                method = HttpMethod.Post
                url(url)
                // A malformed contentType string makes ContentType.parse throw inside send, so it
                // surfaces as a TransportException.
                this.contentType(ContentType.parse(contentType))
                setBody(body)
            }.execute()
        }

    private suspend fun exchange(
        method: String,
        url: String,
        send: suspend () -> HttpResponse,
    ): TransportResponse =
        try {
            val response = send()
            // finalUrl comes from the response's request, so it reflects any followed redirect
            // rather than the requested url.
            TransportResponse(
                statusCode = response.status.value,
                body = response.bodyAsText(),
                finalUrl = response.request.url.toString(),
                retryAfter = RetryAfter.parse(response.headers[HttpHeaders.RetryAfter], getTimeMillis()),
            )
        } catch (cause: CancellationException) {
            // Cancellation is rethrown unchanged so coroutine cancellation still propagates
            // instead of being reported as a transport failure.
            throw cause
        } catch (cause: Throwable) {
            // The message falls back to the exception's class name when it has no message.
            throw TransportException(
                message = "$method ${RedactingLogger.redact(url)} failed: ${cause.message ?: cause::class.simpleName}",
                cause = cause,
            )
        }

    override fun close() {
        if (closeClientOnClose) client.close()
    }

    public companion object {
        /**
         * Used by the secondary constructor when no timeout is given.
         */
        public val DEFAULT_REQUEST_TIMEOUT: Duration = 8.seconds
    }
}
