package com.calrovik.doorman.shared.transport

/**
 * Platform-dispatched [CallTransport]. The platform work happens inside the
 * functions in `UdpTransport_android.kt`, so this object adds no dispatching
 * of its own.
 */
object PlatformCallTransport : CallTransport {

    /**
     * A literal of the other family yields null, not a converted address. Hostnames go to the
     * platform resolver.
     */
    override suspend fun resolveAddress(host: String, family: IpFamily): String? =
        resolveHostAddress(host, family)

    override suspend fun localAddressFor(
        remoteHost: String,
        remotePort: Int,
        family: IpFamily,
    ): String? = discoverLocalAddress(remoteHost, remotePort, family)

    /**
     * On Android the family is ignored; the socket binds to bindAddress and port as given.
     */
    override suspend fun openSocket(
        family: IpFamily,
        bindAddress: String,
        port: Int,
    ): UdpSocket = openUdpSocket(family, bindAddress, port)
}
