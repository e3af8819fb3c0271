/*
 * Suspends while the given command channel runs its key exchange.
 */
package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.channel.WebSocketCommandChannel

internal suspend fun openAndExchangeKeys(channel: WebSocketCommandChannel) {
    channel.exchangeKeys()
}
