/*
 * Suspends while the command channel closes with the given socket close reason, which is passed on
 * unchanged.
 */
package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.channel.WebSocketCommandChannel
import com.calrovik.miniservercommunicator.channel.socket.SocketCloseReason

internal suspend fun failClosing(
    channel: WebSocketCommandChannel,
    reason: SocketCloseReason,
) {
    channel.closeWith(reason = reason)
}
