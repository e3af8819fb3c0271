/*
 * Closes the channel's socket with a normal close frame labelled by the reason, then always passes
 * that reason to finish, even if sending the frame throws.
 */
package com.calrovik.miniservercommunicator.channel

import com.calrovik.miniservercommunicator.channel.socket.SocketCloseReason
import com.calrovik.miniservercommunicator.channel.socket.closeFrameLabel
import com.calrovik.miniservercommunicator.logging.debug
import com.calrovik.miniservercommunicator.model.SocketState

internal suspend fun WebSocketCommandChannel.performClose(reason: SocketCloseReason) {
    // Only a client-requested close moves the state to Closing.
    if (reason == SocketCloseReason.ClientRequested) mutableState.value = SocketState.Closing
    try {
        // Normal closure code.
        connection.close(code = 1000, reason = reason.closeFrameLabel)
    } catch (error: Throwable) {
        logger.debug("Closing the Miniserver socket failed: ${error.message}")
    }
    // Reached both after a successful close and after a logged close failure.
    finish(reason)
}
