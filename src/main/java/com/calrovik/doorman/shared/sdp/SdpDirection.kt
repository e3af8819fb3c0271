package com.calrovik.doorman.shared.sdp

/**
 * Media direction attribute. [peerReceives] / [peerSends] are expressed from the
 * point of view of the endpoint whose SDP this direction appears in.
 */
enum class SdpDirection(val attributeName: String) {
    SENDRECV("sendrecv"),
    SENDONLY("sendonly"),
    RECVONLY("recvonly"),
    INACTIVE("inactive");

    /** Direction as seen from the peer's point of view (e.g. peer sendonly ⇒ we recvonly). */
    fun reversed(): SdpDirection = when (this) {
        SENDRECV -> SENDRECV
        SENDONLY -> RECVONLY
        RECVONLY -> SENDONLY
        INACTIVE -> INACTIVE
    }

    val peerReceives: Boolean get() = this == SENDRECV || this == RECVONLY
    val peerSends: Boolean get() = this == SENDRECV || this == SENDONLY

    companion object {
        /** Parses an `a=sendrecv`-style attribute name; null when it is not a direction attribute. */
        fun parse(name: String): SdpDirection? {
            val trimmed = name.trim()
            return entries.firstOrNull { it.attributeName.equals(trimmed, ignoreCase = true) }
        }
    }
}
