package com.calrovik.doorman.shared.transport

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Ktor Network UDP engine. The `family` parameter is not used here: the
 * socket is bound to [bindAddress] and [port] as given.
 */
suspend fun openUdpSocket(family: IpFamily, bindAddress: String, port: Int): UdpSocket = openKtorUdpSocket(bindAddress, port)

suspend fun discoverLocalAddress(remoteHost: String, remotePort: Int, family: IpFamily): String? = ktorDiscoverLocalAddress(remoteHost, remotePort)

/**
 * getAllByName may block on DNS, so it runs on the IO dispatcher.
 */
internal suspend fun resolveHostname(host: String, family: IpFamily): String? = withContext(Dispatchers.IO) {
    try {
        // The first address of the requested family wins; a zone suffix is cut, so fe80::1%wlan0
        // becomes fe80::1.
        InetAddress.getAllByName(host)
            .firstOrNull { if (family == IpFamily.V6) it is Inet6Address else it is Inet4Address }
            ?.hostAddress?.substringBefore('%')
    } catch (_: UnknownHostException) {
        // An unknown host gives null, the same as finding no address of that family.
        null
    }
}
