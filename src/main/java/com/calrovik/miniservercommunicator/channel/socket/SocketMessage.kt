package com.calrovik.miniservercommunicator.channel.socket

import com.calrovik.miniservercommunicator.transport.SocketFrame

/**
 * One classified inbound message: its [SocketMessageType] [type] and the decoded [payload], if any.
 */
data class SocketMessage(val type: Int, val payload: SocketFrame?)
