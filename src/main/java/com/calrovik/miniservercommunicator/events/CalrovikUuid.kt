package com.calrovik.miniservercommunicator.events

/**
 * Reads Calrovik's mixed-endian UUIDs out of binary event tables: the first three groups are
 * `u32` `u16` `u16` stored little-endian, the last eight bytes are a plain byte string.
 */
object CalrovikUuid {
    /** Bytes in the binary form. */
    const val SIZE = 16

    /**
     * Reads the UUID at [offset] and renders it as a lowercase string, e.g.
     * `0f9db5a0-0077-0d50-ffffa2662ef10def`.
     *
     * @throws IllegalArgumentException when fewer than [SIZE] bytes remain after [offset]
     */
    fun read(bytes: ByteArray, offset: Int): String {
        // Checked up front, so a short array fails with IllegalArgumentException rather than an
        // index error partway through the read.
        require(offset >= 0 && offset + SIZE <= bytes.size) {
            "UUID at $offset does not fit into ${bytes.size} bytes"
        }
        val data1 = readUInt32Le(bytes, offset)
        val data2 = readUInt16Le(bytes, offset + 4)
        val data3 = readUInt16Le(bytes, offset + 6)
        // 35 chars are 8 + 4 + 4 + 16 hex digits and three dashes. The last eight bytes get no
        // dash.
        return buildString(35) {
            append(data1.toString(16).padStart(8, '0'))
            append('-')
            append(data2.toString(16).padStart(4, '0'))
            append('-')
            append(data3.toString(16).padStart(4, '0'))
            append('-')
            for (index in offset + 8 until offset + SIZE) {
                append((bytes[index].toInt() and 0xFF).toString(16).padStart(2, '0'))
            }
        }
    }
}
