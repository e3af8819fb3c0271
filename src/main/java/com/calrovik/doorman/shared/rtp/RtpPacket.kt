/*
 * Converts one RTP packet to and from its datagram bytes. toByteArray writes the fixed header
 * big-endian with a CSRC count of 0, then the payload. parse reads the fixed header, then skips
 * any CSRCs and extension and strips padding, so that only the payload bytes are kept.
 */
package com.calrovik.doorman.shared.rtp

/**
 * One RTP packet (RFC 3550 section 5.1): version 2, no padding or extension written, no CSRCs.
 * [timestamp] and [ssrc] hold the unsigned 32-bit values.
 */
class RtpPacket(
    val payloadType: Int,
    val sequenceNumber: Int,
    val timestamp: Long,
    val ssrc: Long,
    val marker: Boolean,
    val payload: ByteArray,
) {
    /** The 12-byte fixed header followed by the payload. */
    fun toByteArray(): ByteArray {
        val out = ByteArray(HEADER_SIZE + payload.size)
        out[0] = (RTP_VERSION shl 6).toByte()
        out[1] = ((if (marker) 0x80 else 0) or (payloadType and 0x7F)).toByte()
        // Only the low 16 bits of sequenceNumber reach the wire, big-endian: 0x1234 becomes 0x12,
        // 0x34.
        out[2] = (sequenceNumber ushr 8).toByte()
        out[3] = sequenceNumber.toByte()
        putUInt32(out, 4, timestamp)
        putUInt32(out, 8, ssrc)
        payload.copyInto(out, HEADER_SIZE)
        return out
    }

    companion object {
        const val HEADER_SIZE = 12
        const val RTP_VERSION = 2

        /**
         * Parses a datagram; null when it is not RTP version 2 or is too short for its CSRCs,
         * extension and padding.
         */
        fun parse(data: ByteArray): RtpPacket? {
            if (data.size < HEADER_SIZE) return null
            val b0 = data[0].toInt() and 0xFF
            if (b0 ushr 6 != RTP_VERSION) return null
            val padding = b0 and 0x20 != 0
            val extension = b0 and 0x10 != 0
            val csrcCount = b0 and 0x0F
            val b1 = data[1].toInt() and 0xFF
            // The payload starts after the CSRC list, so a CSRC count of 2 puts it at byte 20.
            var offset = HEADER_SIZE + 4 * csrcCount
            if (extension) {
                if (data.size < offset + 4) return null
                // The extension's length in 32-bit words sits in bytes 2-3 of its 4-byte header.
                // The header and those words are skipped together.
                val words = ((data[offset + 2].toInt() and 0xFF) shl 8) or (data[offset + 3].toInt() and 0xFF)
                offset += 4 + 4 * words
            }
            var end = data.size
            if (padding) {
                if (end <= offset) return null
                // The last byte gives the count of bytes to drop from the end. A count that
                // reaches back into the header, CSRCs or extension leaves end < offset, and the
                // packet is rejected.
                end -= data[end - 1].toInt() and 0xFF
            }
            if (end < offset) return null
            return RtpPacket(
                payloadType = b1 and 0x7F,
                sequenceNumber = ((data[2].toInt() and 0xFF) shl 8) or (data[3].toInt() and 0xFF),
                timestamp = uint32(data, 4),
                ssrc = uint32(data, 8),
                marker = b1 and 0x80 != 0,
                payload = data.copyOfRange(offset, end),
            )
        }

        /**
         * Reads big-endian into a Long, so values above 0x7FFFFFFF stay positive.
         */
        private fun uint32(data: ByteArray, at: Int): Long =
            (0 until 4).fold(0L) { acc, i -> (acc shl 8) or (data[at + i].toLong() and 0xFF) }

        /**
         * Writes the low 32 bits big-endian; any higher bits of value are dropped.
         */
        private fun putUInt32(out: ByteArray, at: Int, value: Long) {
            for (i in 0 until 4) out[at + i] = (value ushr (24 - 8 * i)).toByte()
        }
    }
}
