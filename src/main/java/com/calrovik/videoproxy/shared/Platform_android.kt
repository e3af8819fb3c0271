/*
 * Gives Android's coroutine context and a blocking HttpURLConnection reader for MJPEG streams,
 * which runs on the IO dispatcher.
 */
package com.calrovik.videoproxy.shared

import io.ktor.http.Url
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/** Streams read blocking sockets, so they run on the IO dispatcher. */
val defaultCoroutineContext: CoroutineContext
    get() = Dispatchers.IO

/** The CIO engine reads multipart bodies itself; no platform transport is needed on Android. */
val needsNativeMjpegTransport: Boolean = false

/**
 * Reads [url] over the platform's HttpURLConnection with [authorization]: a multipart body goes to
 * [onChunk] until it ends (returns true); a single image goes to [deliver] (returns false).
 */
suspend fun streamMultipartNative(
    url: Url,
    authorization: String?,
    onChunk: (ByteArray) -> Unit,
    deliver: (ByteArray) -> Unit,
): Boolean = withContext(defaultCoroutineContext) {
    // One connection per call, disconnected in finally even on an error or cancellation.
    val conn = URL(url.toString()).openConnection() as HttpURLConnection
    try {
        authorization?.let { conn.setRequestProperty("Authorization", it) }
        val status = conn.responseCode
        // Any status of 400 or above, e.g. 401, ends in an HttpError with the status and message
        // before the body is read.
        if (status >= 400) throw VideoProxyError("HttpError", status, conn.responseMessage)
        val input = conn.inputStream
        // A missing content type becomes empty and is treated as a single image.
        if (conn.contentType.orEmpty().lowercase().startsWith("multipart/x-mixed-replace")) {
            val buffer = ByteArray(16 * 1024)
            while (true) {
                // Cancellation is checked between reads; a read that is already blocked is not
                // interrupted.
                ensureActive()
                val read = input.read(buffer)
                if (read < 0) break
                // Only the bytes read are copied, because the buffer is reused on the next read.
                if (read > 0) onChunk(buffer.copyOf(read))
            }
            true
        } else {
            deliver(input.readBytes())
            false
        }
    } finally {
        conn.disconnect()
    }
}
