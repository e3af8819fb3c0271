package com.calrovik.doorman.shared.sdp

/** `c=` line: network type, address type and connection address. */
data class SdpConnection(
    val networkType: String = "IN",
    val addressType: String,
    val address: String,
) {
    val isIpv6: Boolean get() = addressType.equals("IP6", ignoreCase = true)

    /** Address usable for sockets ("1.2.3.4", "1.2.3.4/TTL" or IPv6 without brackets). */
    val unicastAddress: String get() = address.trim().substringBefore('/').removeSurrounding("[", "]")

    override fun toString(): String = "$networkType $addressType $address"
}
