package com.calrovik.miniservercommunicator.channel.socket

/** A frame after decoding — only terminal results are delivered. */
sealed interface DecodedFrame {
    /** A complete message. */
    data class Message(val message: SocketMessage) : DecodedFrame

    /** A protocol rule was violated; [fatal] marks errors that cannot be tolerated. */
    data class ProtocolError(val description: String, val fatal: Boolean = false) : DecodedFrame
}
