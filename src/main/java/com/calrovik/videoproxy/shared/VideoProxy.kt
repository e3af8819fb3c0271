/*
 * Pulls JPEG frames from a camera URL over HTTP and hands them to a caller callback, one at a
 * time. startStream cancels any running stream and launches a coroutine that retries streamSession
 * until three failures happen with no frame in between. streamSession loops forever over GET
 * requests: it answers auth challenges once, reads multipart MJPEG bodies or polls single images,
 * and hands some responses to a native multipart transport. A frame is passed on only while
 * readyForFrame is set, and the caller re-arms it with imageProcessed, so at most one frame is
 * outstanding.
 */
package com.calrovik.videoproxy.shared

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.Url
import io.ktor.http.contentLength
import io.ktor.http.takeFrom
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.discard
import io.ktor.utils.io.readAvailable

import com.calrovik.miniservercommunicator.transport.platformHttpClient

import java.util.Locale
import java.util.concurrent.CancellationException

import kotlin.jvm.Volatile
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

class VideoProxy {
    /**
     * SupervisorJob keeps one failed stream job from cancelling the scope, so later startStream
     * calls can still launch.
     */
    private val scope = CoroutineScope(defaultCoroutineContext + SupervisorJob())
    private val client: HttpClient = platformHttpClient { install(HttpTimeout) }

    @Volatile
    private var job: Job? = null

    @Volatile
    private var readyForFrame: Boolean = true

    fun startStream(
        success: Function1<ByteArray, Unit>,
        error: Function1<String, Unit>,
        url: String,
        user: String? = null,
        password: String? = null,
    ) {
        stopStream()
        // LAZY start lets job be assigned before the body runs, so isCurrent(mine) is already true
        // for the first frame.
        val created = scope.launch(start = CoroutineStart.LAZY) {
            val mine = coroutineContext.job
            var errors = 0
            // Any frame resets the failure count, even one dropped because the caller has not
            // called imageProcessed yet.
            val deliver: (ByteArray) -> Unit = deliver@{ jpeg ->
                errors = 0
                if (!isCurrent(mine) || !readyForFrame) return@deliver
                readyForFrame = false
                success(jpeg)
            }

            // Sessions are restarted until three failures occur without a frame in between.
            var fatal: Throwable? = null
            var retry = true
            while (retry) {
                try {
                    streamSession(url, user ?: "", password ?: "", deliver)
                } catch (e: Throwable) {
                    // ensureActive rethrows only if this job itself was cancelled; a
                    // CancellationException from elsewhere while the job is active is counted as a
                    // failure. Example: fail, fail, frame, fail leaves errors at 1, so retrying
                    // continues.
                    if (e is CancellationException) coroutineContext.ensureActive()
                    errors++
                    fatal = e
                    // streamSession returns only by throwing, so each pass through this loop ends
                    // in this catch.
                    retry = errors < 3
                }
            }
            // A stream that was replaced or stopped does not report its error.
            if (isCurrent(mine)) error(mapError(fatal!!))
        }
        job = created
        created.start()
    }

    fun stopStream() {
        job?.cancel()
        job = null
        // Re-arms frame delivery so a new stream is not blocked by a frame the old one left
        // unacknowledged.
        imageProcessed()
    }

    fun imageProcessed() {
        readyForFrame = true
    }

    fun close() {
        // Stops the stream before cancelling the scope, then closes the client once no job can
        // still use it.
        stopStream()
        scope.cancel()
        client.close()
    }

    // True while the given job is still active and is the proxy's current stream job.
    private fun isCurrent(mine: Job): Boolean = mine.isActive && job === mine

    private enum class Outcome { AUTH_RETRY, SNAPSHOT, STREAM_ENDED, NATIVE_MJPEG }

    private suspend fun streamSession(
        url: String,
        user: String,
        password: String,
        deliver: (ByteArray) -> Unit,
    ) {
        val requestUrl = Url(url)
        val auth = AuthState(requestUrl, user, password)
        // Allows one challenge-driven retry. A second status of 400 or more in a row throws
        // HttpError instead of looping on bad credentials.
        var authRetried = false
        // Set after a native pass that did not end. After that, image responses are read directly
        // instead of going to the native path again.
        var nativeVerified = false

        while (true) {
            val request = HttpRequestBuilder().apply {
                this.url.takeFrom(requestUrl)
                auth.authorizationHeader()?.let { header(HttpHeaders.Authorization, it) }
                method = HttpMethod.Get
            }
            val outcome = HttpStatement(request, client).execute { response ->
                val status = response.status.value
                if (status < 400) {
                    // A missing header becomes the text "null", which matches no branch and ends
                    // as an unsupported content type.
                    val contentType = (response.headers[HttpHeaders.ContentType] ?: "null")
                        .lowercase(Locale.ROOT)
                    when {
                        contentType.startsWith("multipart/x-mixed-replace") ->
                            if (needsNativeMjpegTransport) {
                                Outcome.NATIVE_MJPEG
                            } else {
                                readMjpeg(response.bodyAsChannel(), deliver)
                                Outcome.STREAM_ENDED
                            }
                        contentType.contains("image/jpeg") || contentType.contains("image/png") ->
                            if (needsNativeMjpegTransport && !nativeVerified) {
                                Outcome.NATIVE_MJPEG
                            } else {
                                val bytes = response.body<ByteArray>()
                                val expected = response.contentLength()
                                // The snapshot is rejected only when the server sent a
                                // Content-Length and the byte count differs from it.
                                if (expected != null && bytes.size.toLong() != expected) {
                                    throw VideoProxyError(
                                        "StreamError",
                                        null,
                                        "Truncated snapshot: got ${bytes.size} of $expected bytes"
                                    )
                                }
                                deliver(bytes)
                                Outcome.SNAPSHOT
                            }
                        else -> {
                            drainBody(response)
                            throw VideoProxyError("Unknown", null, "Unsupported contentType: $contentType")
                        }
                    }
                } else {
                    drainBody(response)
                    if (authRetried) {
                        throw VideoProxyError("HttpError", status, response.status.description)
                    }
                    // Several WWW-Authenticate headers are joined so one scheme check covers all
                    // of them.
                    val challenge = response.headers.getAll(HttpHeaders.WWWAuthenticate)
                        ?.joinToString(", ")
                    if (challenge != null && (hasDigestScheme(challenge) || hasBasicScheme(challenge))) {
                        auth.onChallenge(challenge)
                        Outcome.AUTH_RETRY
                    } else {
                        // A 401 with no challenge is reported differently from a 401 whose schemes
                        // are neither Digest nor Basic. Other statuses fall through to HttpError.
                        if (status == 401 && challenge == null) {
                            throw VideoProxyError("StreamError", null, "No Authentication method provided")
                        }
                        if (status == 401) {
                            throw VideoProxyError(
                                "AuthNotSupported",
                                null,
                                "Unsupported Authentication method provided"
                            )
                        }
                        throw VideoProxyError("HttpError", status, response.status.description)
                    }
                }
            }

            when (outcome) {
                Outcome.AUTH_RETRY -> authRetried = true
                Outcome.SNAPSHOT -> {
                    authRetried = false
                    // Single images are polled every 200 ms. A success clears authRetried, so a
                    // later challenge can be answered again.
                    delay(200.milliseconds)
                }
                Outcome.NATIVE_MJPEG -> {
                    val scanner = MjpegFrameScanner(deliver)
                    val ended = streamMultipartNative(
                        requestUrl,
                        auth.authorizationHeader(),
                        { scanner.feed(it) },
                        deliver
                    )
                    // A native stream that reports it ended counts as a failure, like
                    // STREAM_ENDED.
                    if (ended) throw VideoProxyError("StreamError", null, "Stream ended")
                    nativeVerified = true
                    authRetried = false
                    delay(200.milliseconds)
                }
                Outcome.STREAM_ENDED -> throw VideoProxyError("StreamError", null, "Stream ended")
            }
        }
    }

    private suspend fun drainBody(response: HttpResponse) {
        try {
            // Reads off at most 2,097,152 bytes (2 MiB) of an unused body before the response is
            // released.
            response.bodyAsChannel().discard(2_097_152)
        } catch (e: Throwable) {
            // Other read errors are swallowed so the caller's status-based error is the one
            // thrown.
            if (e is CancellationException) throw e
        }
    }

    private suspend fun readMjpeg(channel: ByteReadChannel, deliver: (ByteArray) -> Unit) {
        val scanner = MjpegFrameScanner(deliver)
        val buffer = ByteArray(16 * 1024)
        while (true) {
            // A negative count means the channel is closed, and a zero read feeds nothing. The
            // return then becomes STREAM_ENDED.
            val read = channel.readAvailable(buffer, 0, buffer.size)
            if (read < 0) break
            if (read > 0) scanner.feed(buffer, read)
        }
    }
}
