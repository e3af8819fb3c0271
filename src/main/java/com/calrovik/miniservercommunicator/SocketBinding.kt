package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.channel.WebSocketCommandChannel
import com.calrovik.miniservercommunicator.channel.socket.SocketCloseReason
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The [ConnectionBinding] for a websocket command channel. */
internal class SocketBinding(
    private val channel: WebSocketCommandChannel,
    private val scope: CoroutineScope,
) : ConnectionBinding {
    /**
     * Marks the coming close as client-requested, the same reason closeAfterLogout uses.
     */
    override fun expectLogoutClose() {
        channel.expectClose(SocketCloseReason.ClientRequested)
    }

    override suspend fun closeAfterLogout() {
        channel.closeWith(SocketCloseReason.ClientRequested)
    }

    /**
     * The auth-loss reason is passed on inside the close reason.
     */
    override fun onAuthenticationLost(reason: AuthenticationException.Reason) {
        // Closes asynchronously in the binding's scope, so the caller doesn't wait for the close.
        scope.launch { channel.closeWith(SocketCloseReason.AuthFailed(reason)) }
    }
}
