/*
 * Suspends the caller until the given delivery's consumed signal completes, with no timeout.
 */
package com.calrovik.miniservercommunicator.channel

import com.calrovik.miniservercommunicator.channel.socket.SocketRequestQueue

internal suspend fun WebSocketCommandChannel.awaitDeliveryConsumed(delivery: SocketRequestQueue.Delivery) {
    delivery.consumed.await()
}
