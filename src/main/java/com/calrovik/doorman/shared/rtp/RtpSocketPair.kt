package com.calrovik.doorman.shared.rtp

import com.calrovik.doorman.shared.transport.UdpSocket

/**
 * An RTP transmit endpoint: one UDP socket for RTP and a second, independent
 * socket for RTCP. Both sockets are owned and closed together.
 */
class RtpSocketPair(val rtp: UdpSocket, val rtcp: UdpSocket) {

    /** The advertised RTP port (`m=audio <port>`). */
    val port: Int get() = rtp.localPort

    /** The advertised RTCP port (`a=rtcp:<rtcpPort>`): the RTCP socket's local port. */
    val rtcpPort: Int get() = rtcp.localPort

    /** Local interface address the RTP socket is bound to. */
    val localAddress: String get() = rtp.localAddress

    /** Closes both sockets, ignoring failures of either. */
    fun close() {
        // Each close runs in its own runCatching, so a failure closing the RTP socket still lets
        // the RTCP socket close.
        runCatching { rtp.close() }
        runCatching { rtcp.close() }
    }

    override fun toString(): String = "RtpSocketPair($localAddress:$port/$rtcpPort)"
}
