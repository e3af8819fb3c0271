package com.calrovik.doorman.shared.transport

/** A bound UDP socket. */
interface UdpSocket {
    /** The local address this socket is bound to. */
    val localAddress: String

    /** The local port this socket is bound to. */
    val localPort: Int

    /** Sends [data] to [host]:[port]. */
    suspend fun send(data: ByteArray, host: String, port: Int)

    /** Suspends until a datagram arrives. */
    suspend fun receive(): ReceivedDatagram

    /** Closes the socket. */
    fun close()
}
