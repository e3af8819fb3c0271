package com.calrovik.doorman.shared.transport

/** One datagram received from a [UdpSocket], carrying its sender. */
data class ReceivedDatagram(
    val data: ByteArray,
    val sourceHost: String,
    val sourcePort: Int,
) {
    // Compare the payload by content, not by array reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReceivedDatagram) return false
        return data.contentEquals(other.data) && sourceHost == other.sourceHost && sourcePort == other.sourcePort
    }

    /**
     * Hashes the same three fields that equals compares, using the content hash so equal payloads
     * hash alike.
     */
    override fun hashCode(): Int = (data.contentHashCode() * 31 + sourceHost.hashCode()) * 31 + sourcePort
}
