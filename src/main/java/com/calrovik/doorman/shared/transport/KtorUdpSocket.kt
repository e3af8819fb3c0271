/*
 * Adapts a bound Ktor datagram socket to UdpSocket, converting byte arrays to and from Ktor
 * datagrams, and closes the selector manager it was created with along with the socket.
 */
package com.calrovik.doorman.shared.transport

import io.ktor.network.selector.SelectorManager
import io.ktor.network.sockets.BoundDatagramSocket
import io.ktor.network.sockets.Datagram
import io.ktor.network.sockets.InetSocketAddress
import kotlinx.io.Buffer
import kotlinx.io.readByteArray

/** Ktor-backed UDP socket. */
internal class KtorUdpSocket(
    private val selectorManager: SelectorManager,
    private val socket: BoundDatagramSocket,
) : UdpSocket {

    override val localAddress: String =
        (socket.localAddress as? InetSocketAddress)?.hostname ?: "0.0.0.0"

    override val localPort: Int =
        (socket.localAddress as? InetSocketAddress)?.port ?: 0

    override suspend fun send(data: ByteArray, host: String, port: Int) {
        val packet = Buffer().apply { write(data) }
        socket.send(Datagram(packet, InetSocketAddress(host, port)))
    }

    override suspend fun receive(): ReceivedDatagram {
        val datagram = socket.receive()
        val remote = datagram.address as? InetSocketAddress
        // A source that is not an InetSocketAddress gives an empty host and port 0.
        return ReceivedDatagram(
            data = datagram.packet.readByteArray(),
            sourceHost = remote?.hostname ?: "",
            sourcePort = remote?.port ?: 0,
        )
    }

    override fun close() {
        // Each close is wrapped separately, so a failure closing the socket still lets the
        // selector manager close.
        runCatching { socket.close() }
        runCatching { selectorManager.close() }
    }
}
