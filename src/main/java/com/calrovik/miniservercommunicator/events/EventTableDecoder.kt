package com.calrovik.miniservercommunicator.events

import com.calrovik.miniservercommunicator.ResponseFormatException

/**
 * Decodes the binary body of one event-table event message into the value and text items it
 * carries.
 *
 * All tables are little-endian entry arrays; text entries are padded to a multiple of 4 bytes.
 */
object EventTableDecoder {
    /** Bytes in one value event: UUID (16) + double (`f64`). */
    private const val VALUE_ENTRY_SIZE = 24

    /** Bytes of a text event before its UTF-8 text: UUID + UUID icon + `u32` length. */
    private const val TEXT_ENTRY_HEADER_SIZE = 36

    /**
     * Decodes the payload of an event table of [type]. `2` (value states) decodes to
     * [SocketEvent.Value] items and `3` (text states) to [SocketEvent.Text] items; any other
     * type hands back the raw bytes as a single [SocketEvent.Raw] item.
     *
     * @param type Calrovik's numeric table id
     * @param payload the raw table body
     * @return the decoded items, empty for an empty value or text table
     * @throws ResponseFormatException when the body does not match the table layout
     */
    fun decode(type: Int, payload: ByteArray): List<SocketEvent> =
        when (type) {
            2 -> decodeValues(payload)
            3 -> decodeTexts(payload)
            else -> listOf(SocketEvent.Raw(type, payload))
        }

    /**
     * An empty payload gives an empty list. A size that is not a whole number of 24-byte entries
     * throws before anything is decoded.
     */
    fun decodeValues(payload: ByteArray): List<SocketEvent.Value> {
        if (payload.size % VALUE_ENTRY_SIZE != 0) {
            throw ResponseFormatException(
                "Value event table of ${payload.size} bytes is not a multiple of " +
                    "$VALUE_ENTRY_SIZE"
            )
        }
        // For example, 48 bytes hold entries at offsets 0 and 24, with their doubles at 16 and 40.
        return (0 until payload.size / VALUE_ENTRY_SIZE).map { index ->
            val offset = index * VALUE_ENTRY_SIZE
            SocketEvent.Value(
                uuid = CalrovikUuid.read(payload, offset),
                value = Double.fromBits(readInt64Le(payload, offset + 16)),
            )
        }
    }

    /**
     * An empty payload gives an empty list.
     */
    fun decodeTexts(payload: ByteArray): List<SocketEvent.Text> {
        val events = mutableListOf<SocketEvent.Text>()
        var offset = 0
        while (offset < payload.size) {
            // The whole header must fit before its length at offset + 32 is read.
            if (offset + TEXT_ENTRY_HEADER_SIZE > payload.size) {
                throw ResponseFormatException("Text event table is truncated at byte $offset")
            }
            val textLength = readUInt32Le(payload, offset + 32)
            // Int plus Long is Long, so a huge announced length cannot overflow and slip past this
            // check. The toInt calls below are then exact.
            val textEnd = offset + TEXT_ENTRY_HEADER_SIZE + textLength
            if (textEnd > payload.size) {
                throw ResponseFormatException(
                    "Text event at byte $offset announces $textLength bytes, only " +
                        "${payload.size - offset - TEXT_ENTRY_HEADER_SIZE} remain"
                )
            }
            events.add(
                SocketEvent.Text(
                    uuid = CalrovikUuid.read(payload, offset),
                    iconUuid = CalrovikUuid.read(payload, offset + CalrovikUuid.SIZE),
                    text = payload.decodeToString(
                        offset + TEXT_ENTRY_HEADER_SIZE,
                        offset + TEXT_ENTRY_HEADER_SIZE + textLength.toInt(),
                    ),
                )
            )
            // Each text is padded up to the next multiple of 4 bytes.
            val alignment = (4 - textLength.toInt() % 4) % 4
            // A 5-byte text advances 36 + 5 + 3 = 44 bytes. Padding that runs past the end simply
            // ends the loop.
            offset += TEXT_ENTRY_HEADER_SIZE + textLength.toInt() + alignment
        }
        return events
    }
}
