package com.calrovik.miniservercommunicator.model

import com.calrovik.miniservercommunicator.channel.socket.SocketCloseReason

/**
 * Connection and authentication state of the socket.
 */
public sealed interface SocketState {

    /** Whether the socket still works: every state but [Closed]. */
    public val isWorking: Boolean get() = this !is Closed

    /** Opening the WebSocket connection. */
    public data object Connecting : SocketState

    /** The socket is open. */
    public data object Open : SocketState

    /** A close is in progress. */
    public data object Closing : SocketState

    /** The socket is closed; the associated [reason] explains why. */
    public data class Closed(public val reason: SocketCloseReason) : SocketState

    /** The WebSocket is open but authentication is still in progress. */
    public data object Authenticating : SocketState
}
