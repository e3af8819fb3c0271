package com.calrovik.videoproxy.shared

import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.http.URLParserException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * A failed stream: [code] names the error as the page knows it (HttpError, StreamError,
 * AuthNotSupported, Unknown, ...), [status] is the HTTP status where there is one.
 */
class VideoProxyError(
    val code: String,
    val status: Int? = null,
    override val message: String? = null,
) : Exception(message)

/**
 * The error the page gets: a JSON object with errorId, errorCode (the status, when known) and
 * errorText, as the VideoProxy plug-in reports it.
 */
fun mapError(error: Throwable): String {
    val e = error as? VideoProxyError ?: VideoProxyError(
        when (error) {
            is ConnectTimeoutException, is HttpRequestTimeoutException, is java.net.SocketTimeoutException -> "NoResponse"
            is java.net.ConnectException -> "Refused"
            is java.nio.channels.UnresolvedAddressException, is java.net.UnknownHostException -> "UnknownHost"
            is URLParserException -> "UrlError"
            else -> "Other"
        },
        null,
        error.message,
    )
    return buildJsonObject {
        put("errorId", e.code)
        e.status?.let { put("errorCode", it) }
        e.message?.let { put("errorText", it) }
    }.toString()
}
