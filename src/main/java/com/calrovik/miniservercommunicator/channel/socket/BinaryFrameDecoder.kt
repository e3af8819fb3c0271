package com.calrovik.miniservercommunicator.channel.socket

import com.calrovik.miniservercommunicator.transport.SocketFrame

/** Decodes the binary frame stream into messages and protocol errors. */
class BinaryFrameDecoder {
    @Volatile private var state: State = State.Idle

    /** Whether a fixed-length payload is currently awaited. */
    val isPayloadPending: Boolean
        get() = state is State.AwaitingPayload

    /** The byte length announced by the pending header, while a payload is awaited. */
    val pendingPayloadLength: Long?
        get() = (state as? State.AwaitingPayload)?.length

    /**
     * Consumes one frame in order and returns the results it completes: messages, or a
     * [DecodedFrame.ProtocolError] when the frame does not fit the expected sequence.
     */
    fun decode(frame: SocketFrame): List<DecodedFrame> =
        when (val current = state) {
            State.Idle -> decodeHeaderOrError(frame, "a header")
            is State.AwaitingExactHeader -> decodeHeaderOrError(frame, "the exact header")
            is State.AwaitingPayload -> decodePayload(current, frame)
        }

    /** Drops any pending state. */
    fun reset() {
        state = State.Idle
    }

    /** Accepts [frame] as a header, or reports a protocol error when it is none. */
    private fun decodeHeaderOrError(
        frame: SocketFrame,
        expectation: String,
    ): List<DecodedFrame> {
        val header = (frame as? SocketFrame.Binary)?.bytes?.let(::parseHeader)
        if (header == null) {
            // Falls back to Idle, so the next frame is read as a header again.
            state = State.Idle
            return listOf(
                DecodedFrame.ProtocolError(
                    description = "Expected $expectation, got ${frame.describe()}",
                ),
            )
        }
        return listOfNotNull(accept(header))
    }

    private fun decodePayload(
        current: State.AwaitingPayload,
        frame: SocketFrame,
    ): List<DecodedFrame> {
        // Any text frame, or a binary frame of exactly the announced length, completes the pending
        // message; only a binary frame of another size is rejected.
        if (frame is SocketFrame.Binary && frame.bytes.size.toLong() != current.length) {
            // A binary frame of the wrong size may itself be a new header.
            val header = parseHeader(frame.bytes)
            state = State.Idle
            val error =
                DecodedFrame.ProtocolError(
                    description =
                        "Header announced ${current.length} payload bytes, " +
                            "got ${frame.bytes.size}",
                )
            // The size error comes first, then the result of the new header. An oversized header
            // gives two errors in a row.
            return if (header != null) listOf(error) + listOfNotNull(accept(header)) else listOf(error)
        }
        state = State.Idle
        return listOf(DecodedFrame.Message(SocketMessage(type = current.type, payload = frame)))
    }

    private fun accept(header: Header): DecodedFrame? {
        // Estimated lengths skip the limit, because an exact header must follow before any payload
        // is read.
        if (!header.estimated && header.length > MAX_PAYLOAD_LENGTH) {
            state = State.Idle
            return DecodedFrame.ProtocolError(
                description =
                    "Header announced ${header.length} payload bytes, more than the " +
                        "$MAX_PAYLOAD_LENGTH allowed",
                fatal = true,
            )
        }
        state =
            when {
                header.estimated -> State.AwaitingExactHeader(header.type)
                header.length == 0L -> State.Idle
                else -> State.AwaitingPayload(header.type, header.length)
            }
        // Only an exact zero length completes a message here; an estimate or a non-zero length
        // waits for more frames.
        if (header.estimated || header.length != 0L) return null
        // An exact empty payload is a complete message with no payload.
        return DecodedFrame.Message(SocketMessage(type = header.type, payload = null))
    }

    private fun parseHeader(bytes: ByteArray): Header? {
        // Byte 3 is ignored, and of byte 2 only the 0x80 flag is read.
        if (bytes.size != HEADER_SIZE || bytes[0] != HEADER_MARKER) return null
        // Bytes 4–7 are an unsigned little-endian 32-bit length, for example 0x10 0x27 0x00 0x00
        // gives 10000. The maximum, 0xFFFFFFFF, still fits in a Long.
        val length =
            (bytes[4].toLong() and 0xFF) or
                ((bytes[5].toLong() and 0xFF) shl 8) or
                ((bytes[6].toLong() and 0xFF) shl 16) or
                ((bytes[7].toLong() and 0xFF) shl 24)
        return Header(
            type = bytes[1].toInt() and 0xFF,
            estimated = bytes[2].toInt() and 0x80 != 0,
            length = length,
        )
    }

    private fun SocketFrame.describe(): String =
        when (this) {
            is SocketFrame.Text -> "a text frame"
            is SocketFrame.Binary -> "a ${bytes.size}-byte binary frame"
        }

    private sealed interface State {
        data object Idle : State

        data class AwaitingExactHeader(val type: Int) : State

        data class AwaitingPayload(val type: Int, val length: Long) : State
    }

    private data class Header(val type: Int, val estimated: Boolean, val length: Long)

    /**
     * header() keeps only the low 8 bits of type and the low 32 bits of length.
     */
    companion object {
        /** Size in bytes of every incoming binary header. */
        const val HEADER_SIZE = 8

        /** The marker byte that opens every header. */
        const val HEADER_MARKER: Byte = 0x03

        /** Header byte 2 has this flag when byte 4–7 contain an estimate, not the exact length. */
        const val ESTIMATED_FLAG = 0x80

        /** The largest exact payload length accepted; a larger one is a fatal protocol error. */
        const val MAX_PAYLOAD_LENGTH: Long = 64L * 1024 * 1024

        /**
         * Builds a binary header, the counterpart of the decoder, encoding [length]
         * little-endian into bytes 4–7.
         */
        fun header(
            type: Int,
            length: Long,
            estimated: Boolean = false,
        ): ByteArray =
            byteArrayOf(
                HEADER_MARKER,
                type.toByte(),
                if (estimated) ESTIMATED_FLAG.toByte() else 0x00,
                0x00,
                length.toByte(),
                (length shr 8).toByte(),
                (length shr 16).toByte(),
                (length shr 24).toByte(),
            )
    }
}
