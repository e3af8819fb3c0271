/*
 * Suspends while the given command channel is marked as authenticated.
 */
package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.channel.WebSocketCommandChannel

internal suspend fun markAuthenticated(channel: WebSocketCommandChannel) {
    channel.markAuthenticated()
}
