/*
 * Carries a received WebSocket frame as either text or raw bytes.
 */
package com.calrovik.miniservercommunicator.transport

/** One data frame received on a Miniserver WebSocket. */
sealed class SocketFrame {
    class Text(val text: String) : SocketFrame()

    class Binary(val bytes: ByteArray) : SocketFrame()
}
