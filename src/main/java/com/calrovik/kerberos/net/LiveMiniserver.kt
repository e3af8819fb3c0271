package com.calrovik.kerberos.net

import android.content.Context
import android.util.Log
import com.calrovik.kerberos.WearCommandSender
import com.calrovik.miniservercommunicator.MiniserverConnection
import com.calrovik.miniservercommunicator.MiniserverSocket
import com.calrovik.miniservercommunicator.events.SocketEvent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * WebSocket session to the Miniserver: state events for the wanted UUIDs are
 * dispatched to the listener, and commands are pushed over the socket.
 * Without a token on the watch (password login) there is no socket
 * and commands go over HTTP only. Any socket failure falls back to HTTP per command.
 */
class LiveMiniserver(
    context: Context,
    private val mac: String,
    stateUuids: Set<String>,
    private val listener: Listener,
) {
    /** Receives live state events for the configured UUIDs. */
    fun interface Listener {
        fun onLiveState(event: SocketEvent)
    }

    private val appContext: Context = context.applicationContext
    /** Lowercased, for the case-insensitive membership test on every event. */
    private val wanted: Set<String> = stateUuids.map(String::lowercase).toSet()
    /**
     * On Dispatchers.Main, send's callbacks and listener events run on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var connection: MiniserverConnection? = null
    /** Non-null only while a socket is live. Doubles as the readiness flag. */
    private var socket: MiniserverSocket? = null

    val isLive: Boolean get() = socket != null

    /** Connects in the background; until the socket is up, commands take the HTTP path. */
    fun start() {
        scope.launch {
            try {
                open()
            } catch (e: Exception) {
                Log.w(TAG, "No live connection: ${e.javaClass.simpleName}")
                closeQuietly()
            }
        }
    }

    private suspend fun open() {
        val started = System.currentTimeMillis()
        var opened: Pair<MiniserverConnection, MiniserverSocket>? = null
        try {
            // NonCancellable lets openSocket finish even if the scope is cancelled mid-open.
            // withContext then still throws on return, and the catch below closes the opened pair
            // so it is not leaked.
            withContext(Dispatchers.IO + NonCancellable) {
                opened = WearCommandSender.openSocket(appContext, mac)
            }
        } catch (e: CancellationException) {
            opened?.let { (c, s) -> closePair(c, s) }
            throw e
        }
        // A null pair means there is no token, and commands stay on HTTP.
        val (c, s) = opened ?: run {
            Log.i(TAG, "No token on the watch (password login): staying on HTTP")
            return
        }

        connection = c
        socket = s
        // UNDISPATCHED starts collecting before enableStatusUpdates below, so the first burst of
        // state events is not missed.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            s.events.collect { event ->
                if (event.uuidOrNull()?.lowercase() in wanted) {
                    listener.onLiveState(event)
                }
            }
        }
        s.enableStatusUpdates()
        Log.i(TAG, "Live in ${System.currentTimeMillis() - started} ms")
    }

    /**
     * Executes [cmd] over the socket and invokes [done] with whether the
     * Miniserver answered with a 2xx code. Without a socket, or on any error
     * (socket dropped, transport error), the command goes over HTTP instead.
     */
    fun send(cmd: String, done: (Boolean) -> Unit) {
        val s = socket ?: run {
            sendOverHttp(cmd, done)
            return
        }
        scope.launch {
            val ok = try {
                s.session.executeRaw(cmd).code in 200..299
            } catch (e: Exception) {
                Log.w(TAG, "Socket command failed, using HTTP: ${e.javaClass.simpleName}")
                // The identity check leaves alone a socket that replaced this one after an earlier
                // failure had already dropped it.
                if (socket === s) closeQuietly()
                null
            }
            // A null result means a transport error and retries over HTTP. A non-2xx answer
            // reports false and is not retried.
            if (ok != null) done(ok) else sendOverHttp(cmd, done)
        }
    }

    private fun sendOverHttp(cmd: String, done: (Boolean) -> Unit) {
        WearCommandSender.sendStored(appContext, mac, cmd) { err -> done(err == null) }
    }

    fun close() {
        val s = socket
        val c = connection
        // The fields are cleared before cancelling, so a send after close takes the HTTP path.
        socket = null
        connection = null
        scope.cancel()
        // The own scope is cancelled, so the closing runs on the IO dispatcher outside it.
        GlobalScope.launch(Dispatchers.IO) {
            // Each close is wrapped separately, so a failing socket close still closes the
            // connection.
            s?.runCatching { close() }
            c?.runCatching { close() }
        }
    }

    /** Drops a broken session so the next command falls back to HTTP. */
    private suspend fun closeQuietly() {
        val s = socket
        val c = connection
        socket = null
        connection = null
        closePair(c, s)
    }

    /** Best-effort, non-cancellable close of socket and connection on the IO dispatcher. */
    private suspend fun closePair(c: MiniserverConnection?, s: MiniserverSocket?) {
        withContext(Dispatchers.IO + NonCancellable) {
            s?.runCatching { close() }
            c?.runCatching { close() }
        }
    }

    private companion object {
        const val TAG = "CalrovikWearLive"

        /** State UUID of any socket event that carries one. */
        fun SocketEvent.uuidOrNull(): String? = when (this) {
            is SocketEvent.Value -> uuid
            is SocketEvent.Text -> uuid
            else -> null
        }
    }
}
