package com.calrovik.miniservercommunicator.channel.socket

/**
 * Numeric identifiers for the kinds of messages received from the miniserver, as carried in
 * [SocketMessage.type].
 */
object SocketMessageType {
    /**
     * SocketMessage.type is compared against these values, so each must keep its number.
     */
    const val TEXT = 0
    const val FILE = 1
    const val EVENT_VALUE = 2
    const val EVENT_TEXT = 3
    const val EVENT_DAYTIMER = 4
    const val OUT_OF_SERVICE = 5
    const val KEEPALIVE = 6
    const val EVENT_WEATHER = 7
    const val JSON_RPC = 8
}
