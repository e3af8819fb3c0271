package com.calrovik.miniservercommunicator.transport

import com.calrovik.miniservercommunicator.TransportException
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * [SocketConnection] backed by a connected Ktor client WebSocket session.
 *
 * The session is drained from a dedicated reader coroutine that funnels data frames
 * into a buffered channel and then awaits [DefaultClientWebSocketSession.closeReason]
 * once the iteration ends. That keeps the peer's close code and reason available
 * inside [closed]; without a close reason the connection reports 1006.
 *
 * Owns its [HttpClient]: when the drain finishes — remote close, an error, or a local
 * [close] — the client is closed too.
 */
internal class KtorSocketConnection(
    /** The connected low-level socket. */
    val session: DefaultClientWebSocketSession,
    private val client: HttpClient,
) : SocketConnection {

    /**
     * Unbounded, so the reader never suspends on a slow collector while draining the session.
     */
    private val frames = Channel<SocketFrame>(Channel.UNLIMITED)
    private val closedInfo = CompletableDeferred<SocketCloseInfo>()

    override val incoming: Flow<SocketFrame> = frames.receiveAsFlow()
    override val closed: Deferred<SocketCloseInfo> = closedInfo

    init {
        client.launch {
            var error: Throwable? = null
            try {
                for (frame in session.incoming) {
                    when (frame) {
                        is Frame.Text -> frames.send(SocketFrame.Text(frame.readText()))
                        is Frame.Binary -> frames.send(SocketFrame.Binary(frame.data))
                        else -> Unit // Other frame types are not forwarded; the close reason is read below.
                    }
                }
            } catch (cause: Throwable) {
                error = cause
            }
            // Closing frames first lets collectors of incoming finish without waiting for the
            // close reason.
            frames.close()
            // NonCancellable lets the close reason still be read when the reader is cancelled; the
            // timeout bounds the wait and runCatching turns a failed await into null, so closed is
            // always completed.
            val closeReason = withContext(NonCancellable) {
                withTimeoutOrNull(CLOSE_REASON_GRACE) {
                    runCatching { session.closeReason.await() }.getOrNull()
                }
            }
            val info = when {
                closeReason != null -> SocketCloseInfo(closeReason.code.toInt(), closeReason.message, error)
                else -> SocketCloseInfo(1006, error?.message ?: "Connection lost", error)
            }
            closedInfo.complete(info)
            client.close()
        }
    }

    override suspend fun sendText(text: String) {
        try {
            session.send(Frame.Text(text))
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Throwable) {
            throw TransportException(
                "Sending on the Miniserver socket failed: " + (error.message ?: error::class.simpleName),
                error,
            )
        }
    }

    override suspend fun close(code: Int, reason: String) {
        // Already closed: nothing to send or wait for.
        if (closedInfo.isCompleted) return
        // Sending the close frame may fail on a dead socket; the timed wait below decides the
        // outcome.
        runCatching { session.close(CloseReason(code.toShort(), reason)) }
        // Waits for the reader's own result; after 2 seconds the socket is torn down locally
        // instead.
        val closedPromptly = withTimeoutOrNull(CLOSE_HANDSHAKE_TIMEOUT) { closedInfo.await() } != null
        if (!closedPromptly) {
            session.cancel()
            // complete() returns false if the reader finished meanwhile, so the first result wins.
            closedInfo.complete(SocketCloseInfo(code, reason))
            frames.close()
            client.close()
        }
    }

    companion object {
        // Brief grace period for reading the peer's close reason after the socket ends.
        val CLOSE_REASON_GRACE: Duration = 1.seconds
        // How long a local close waits for the reader to finish before forcing teardown.
        val CLOSE_HANDSHAKE_TIMEOUT: Duration = 2.seconds
    }
}
