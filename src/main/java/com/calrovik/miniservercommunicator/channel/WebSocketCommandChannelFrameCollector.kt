/*
 * Adapts the channel to a FlowCollector, so each collected socket frame is handed to its onFrame
 * handler.
 */
package com.calrovik.miniservercommunicator.channel

import com.calrovik.miniservercommunicator.transport.SocketFrame
import kotlinx.coroutines.flow.FlowCollector

internal class WebSocketCommandChannelFrameCollector(
    private val channel: WebSocketCommandChannel,
) : FlowCollector<SocketFrame> {
    override suspend fun emit(value: SocketFrame) {
        channel.onFrame(value)
    }
}
