/*
 * Finds an adjacent even and odd UDP port pair for RTP and RTCP by trying binds through the
 * function the caller supplies.
 */
package com.calrovik.doorman.shared.rtp

import com.calrovik.doorman.shared.transport.IpFamily
import com.calrovik.doorman.shared.transport.UdpSocket

/** Reserves the RTP/RTCP socket pair of a call. */
object RtpPorts {
    /**
     * Binds RTP on the first free even port from [preferredBase] within [portRange] ports and
     * RTCP on the port above it (RFC 3550 section 11). Throws the last bind failure when no pair
     * in the range is free.
     */
    suspend fun allocatePair(
        family: IpFamily,
        localAddress: String,
        preferredBase: Int,
        portRange: Int,
        bind: suspend (IpFamily, String, Int) -> UdpSocket,
    ): RtpSocketPair {
        // Rounds an odd base up to even: 5001 starts at 5002, while 5000 starts at 5000.
        val first = preferredBase + (preferredBase and 1)
        var failure: Throwable? = null
        var port = first
        // Only pairs lying wholly below preferredBase + portRange and within 65535 are tried. Base
        // 5000 with range 4 tries 5000/5001 and 5002/5003.
        while (port + 1 < preferredBase + portRange && port + 1 <= 65535) {
            val rtp = try {
                bind(family, localAddress, port)
            } catch (e: Throwable) {
                failure = e
                port += 2
                continue
            }
            // A failed RTCP bind closes the RTP socket that was just opened before the loop moves
            // on, so no half pair stays bound.
            try {
                return RtpSocketPair(rtp, bind(family, localAddress, port + 1))
            } catch (e: Throwable) {
                failure = e
                rtp.close()
            }
            port += 2
        }
        throw failure ?: IllegalArgumentException("No RTP port pair in $preferredBase + $portRange")
    }
}
