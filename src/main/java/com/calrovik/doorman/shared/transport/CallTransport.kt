package com.calrovik.doorman.shared.transport

/**
 * Everything a SIP call needs from a socket layer, hiding *which* layer.
 */
interface CallTransport {
    /**
     * Open a UDP socket on [family], bound to [bindAddress] (a literal — resolve
     * first) and [port].
     */
    suspend fun openSocket(family: IpFamily, bindAddress: String, port: Int): UdpSocket

    /**
     * Target resolution: a literal passes through; a DNS name resolves to an
     * address of [family].
     */
    suspend fun resolveAddress(host: String, family: IpFamily): String?

    /**
     * The local address the OS would use to reach [remoteHost]:[remotePort],
     * for SDP and SIP headers when the bind address is a wildcard. Returns
     * null if it cannot be determined.
     *
     * @param remoteHost a resolved literal, not a hostname.
     */
    suspend fun localAddressFor(remoteHost: String, remotePort: Int, family: IpFamily): String?
}
