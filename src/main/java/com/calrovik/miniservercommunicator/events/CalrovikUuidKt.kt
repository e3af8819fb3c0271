@file:JvmName("CalrovikUuidKt")

package com.calrovik.miniservercommunicator.events

/** Reads an unsigned 32-bit little-endian integer at [offset] into a [Long]. */
fun readUInt32Le(bytes: ByteArray, offset: Int): Long =
    (bytes[offset].toLong() and 0xFF) or
        ((bytes[offset + 1].toLong() and 0xFF) shl 8) or
        ((bytes[offset + 2].toLong() and 0xFF) shl 16) or
        ((bytes[offset + 3].toLong() and 0xFF) shl 24)

/** Reads an unsigned 16-bit little-endian integer at [offset]. */
fun readUInt16Le(bytes: ByteArray, offset: Int): Int =
    (bytes[offset].toInt() and 0xFF) or ((bytes[offset + 1].toInt() and 0xFF) shl 8)

/** Reads a 64-bit little-endian integer at [offset]; used for the value events' doubles. */
fun readInt64Le(bytes: ByteArray, offset: Int): Long =
    (7 downTo 0).fold(0L) { acc, byteIndex ->
        (acc shl 8) or (bytes[offset + byteIndex].toLong() and 0xFF)
    }
