/*
 * Holds an SDP origin's fields and prints them space-separated, always inserting the fixed network
 * type IN before addressType.
 */
package com.calrovik.doorman.shared.sdp

/** `o=`. */
public data class SdpOrigin(
    val username: String = "-",
    val sessionId: String,
    val sessionVersion: String,
    val addressType: String,
    val address: String,
) {
    override fun toString(): String =
        "$username $sessionId $sessionVersion IN ${addressType} $address"
}
