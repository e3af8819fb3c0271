package com.calrovik.doorman.shared.transport

import com.calrovik.doorman.shared.util.SipLog
import io.ktor.network.selector.SelectorManager
import io.ktor.network.sockets.InetSocketAddress
import io.ktor.network.sockets.aSocket
import kotlinx.coroutines.Dispatchers

/** Open a UDP socket bound to [bindAddress]:[port] via Ktor sockets. */
internal suspend fun openKtorUdpSocket(bindAddress: String, port: Int): UdpSocket {
    // Every socket gets its own selector, which KtorUdpSocket.close releases along with it.
    val selectorManager = SelectorManager(Dispatchers.Default)
    return try {
        // reuseAddress lets the port be bound again soon after an earlier socket on it closed.
        val socket = aSocket(selectorManager).udp()
            .bind(InetSocketAddress(bindAddress, port)) { reuseAddress = true }
        KtorUdpSocket(selectorManager, socket)
    } catch (t: Throwable) {
        selectorManager.close() // do not leak the selector when binding fails
        throw t
    }
}

/**
 * "Connect" an unbound UDP socket to [remoteHost]:[remotePort] to let the
 * stack pick the outbound interface, then read back its local address.
 *
 * [remoteHost] must already be a literal address; the engine resolves
 * targets first.
 */
internal suspend fun ktorDiscoverLocalAddress(remoteHost: String, remotePort: Int): String? {
    // A name here means the caller skipped resolution.
    if (IpFamily.ofLiteral(remoteHost) == null) {
        SipLog.warn { "Local address probe got the unresolved name $remoteHost; the engine should have resolved it" }
    }
    val selectorManager = SelectorManager(Dispatchers.Default)
    return try {
        // Connecting UDP sends no packet; it only fixes the route, so the probe needs no reply
        // from the remote side.
        val socket = aSocket(selectorManager).udp()
            .connect(InetSocketAddress(remoteHost, remotePort))
        try {
            val address = socket.localAddress as? InetSocketAddress
            val local = address?.hostname
            when {
                // Warn so a missing or wildcard local address is diagnosable.
                local == null -> SipLog.warn {
                    "Local address probe for $remoteHost gave ${address ?: "no address"}"
                }
                isUnspecifiedAddress(local) -> SipLog.warn {
                    "Local address probe for $remoteHost gave the unspecified address $local"
                }
            }
            // A wildcard address is no use in SDP or headers, so it becomes null like a failure.
            local?.takeIf { !isUnspecifiedAddress(it) }
        } finally {
            socket.close()
        }
    } catch (t: Throwable) {
        // Log the cause — it is otherwise lost.
        SipLog.warn(t) { "Local address probe for $remoteHost:$remotePort failed" }
        // Null rather than a throw, as localAddressFor allows an undetermined address.
        null
    } finally {
        // Runs after the inner finally, so the socket is always closed before its selector.
        selectorManager.close()
    }
}
