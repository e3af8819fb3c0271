package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.channel.socket.SocketCloseReason

/**
 * The Miniserver socket was closed; [reason] tells why. Exposes the lock when the socket was
 * closed because the Miniserver is locked.
 */
class SocketClosedException(
    val reason: SocketCloseReason,
    message: String = "Miniserver socket closed: $reason",
    cause: Throwable? = null,
) : MiniserverCommunicatorException(message, cause) {
    /**
     * Null unless the close reason is Locked. In that case it is that reason's lock, so the lock
     * is readable through the base exception.
     */
    override val lock: MiniserverLock?
        get() = (reason as? SocketCloseReason.Locked)?.lock
}
