/*
 * Closes the given command channel by delegating to its close method.
 */
package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.channel.WebSocketCommandChannel

internal fun closeSession(channel: WebSocketCommandChannel) {
    channel.close()
}
