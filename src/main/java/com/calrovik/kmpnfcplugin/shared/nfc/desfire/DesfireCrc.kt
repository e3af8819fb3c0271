package com.calrovik.kmpnfcplugin.shared.nfc.desfire

// DESFire CRC utilities.
//   desfireCrc32 — init 0xFFFFFFFF, reflected polynomial 0xEDB88320, NO final XOR;
//                  returned LSB-byte-first.
//   desfireCrc16 — init 0x6363, reflected polynomial 0x8408, no final XOR; returned LSB-byte-first.

fun desfireCrc32(vararg parts: ByteArray): ByteArray {
    // 0xFFFFFFFF is a Long literal in Kotlin, so it is narrowed to an Int with all 32 bits set.
    // With empty input the result is FF FF FF FF.
    var crc = 0xFFFFFFFFL.toInt()
    for (part in parts) for (b in part) {
        // Mask because Byte is signed; 0x80 would otherwise sign-extend into the upper bits.
        crc = crc xor (b.toInt() and 0xFF)
        for (i in 0 until 8) {
            val bit = crc and 1
            // Unsigned shift so the sign bit never feeds ones back into the register.
            crc = crc ushr 1
            if (bit != 0) crc = crc xor 0xEDB88320.toInt()
        }
    }
    return crc.toLsbFirst(4)
}

fun desfireCrc16(vararg parts: ByteArray): ByteArray {
    var crc = 0x6363
    for (part in parts) for (b in part) {
        crc = crc xor (b.toInt() and 0xFF)
        for (i in 0 until 8) {
            val bit = crc and 1
            crc = crc ushr 1
            if (bit != 0) crc = crc xor 0x8408
        }
    }
    crc = crc and 0xFFFF
    return crc.toLsbFirst(2)
}

/**
 * Example: 0x1234 with size 2 gives [0x34, 0x12].
 */
private fun Int.toLsbFirst(size: Int): ByteArray =
    ByteArray(size) { i -> ((this ushr (8 * i)) and 0xFF).toByte() }
