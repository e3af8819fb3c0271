/*
 * Runs the block as the kill action of the channel's whileKillingReplacedToken call.
 */
package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.channel.WebSocketCommandChannel

internal suspend fun runLifecycle(
    channel: WebSocketCommandChannel,
    block: suspend () -> Unit,
) {
    channel.whileKillingReplacedToken(kill = block)
}
