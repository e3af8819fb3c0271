/*
 * Both flows open a UDP socket on their own SelectorManager, send a discovery request, and emit
 * each received datagram as text until the timeout. When they finish, the socket is closed first
 * and then the selector. The broadcast flow binds fixed port 7071 and sends a one-byte probe once
 * at the start and again from a launched child coroutine. The SSDP flow binds an ephemeral port
 * and sends its search message once. Each collection creates fresh resources, and flowOn runs this
 * socket work on defaultCoroutineContext.
 */
package com.calrovik.miniserverfinder.shared

import io.ktor.network.selector.SelectorManager
import io.ktor.network.sockets.BoundDatagramSocket
import io.ktor.network.sockets.Datagram
import io.ktor.network.sockets.InetSocketAddress
import io.ktor.network.sockets.aSocket
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.core.writeText
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.io.Buffer
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * Ktor-based UDP discovery transport. Each flow sends a probe and emits the
 * raw payload of every datagram received until the timeout elapses.
 */

internal fun ktorRawBroadcastResponses(timeout: Duration): Flow<String> = flow {
    val selectorManager = SelectorManager(defaultCoroutineContext)
    try {
        val socket = aSocket(selectorManager).udp()
            .bind(InetSocketAddress("0.0.0.0", 7071)) {
                broadcast = true
                // Address reuse matters here because the port is fixed rather than chosen by the
                // OS.
                reuseAddress = true
            }
        try {
            val broadcastAddress = InetSocketAddress(discoveryAddressOverride ?: BROADCAST_ADDRESS, BROADCAST_SEND_PORT)
            sendProbe(socket, broadcastAddress)
            // withTimeoutOrNull turns the timeout into a null result rather than an exception, so
            // the endless receive loop ends and the flow completes normally; the launched prober
            // is cancelled with it.
            withTimeoutOrNull(timeout) {
                // Send the probe twice more, after 50 ms and then after another 100 ms.
                launch {
                    delay(50.milliseconds)
                    sendProbe(socket, broadcastAddress)
                    delay(100.milliseconds)
                    sendProbe(socket, broadcastAddress)
                }
                while (true) {
                    val datagram = socket.receive()
                    // Each payload is emitted unparsed.
                    emit(datagram.packet.readText())
                }
            }
        } finally {
            socket.close()
        }
    } finally {
        selectorManager.close()
    }
}.flowOn(defaultCoroutineContext)

internal fun ktorRawSsdpResponses(timeout: Duration): Flow<String> = flow {
    val selectorManager = SelectorManager(defaultCoroutineContext)
    try {
        val socket = aSocket(selectorManager).udp()
            .bind(InetSocketAddress("0.0.0.0", 0)) { broadcast = false }
        try {
            val request = Buffer().apply { writeText(SSDP_SEARCH_MESSAGE) }
            socket.send(Datagram(request, InetSocketAddress(discoveryAddressOverride ?: MULTICAST_ADDRESS, MULTICAST_PORT)))
            withTimeoutOrNull(timeout) {
                while (true) {
                    val datagram = socket.receive()
                    emit(datagram.packet.readText())
                }
            }
        } finally {
            socket.close()
        }
    } finally {
        selectorManager.close()
    }
}.flowOn(defaultCoroutineContext)

private suspend fun sendProbe(socket: BoundDatagramSocket, address: InetSocketAddress) {
    // The probe body is one zero byte in a fresh Buffer for each send.
    socket.send(Datagram(Buffer().apply { writeByte(0) }, address))
}
