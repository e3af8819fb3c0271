/*
 * Maps a ByteArray to and from a list of ints by reusing the kotlinx Int list serializer, so each
 * byte is stored as one plain number.
 */
package com.calrovik.kmpnfcplugin.nfc.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes [ByteArray] as a JSON array of unsigned integers (0-255) instead of Base64.
 *
 * Example JSON output: `"nfcUID":[4,16,159,174,47,72,132]`
 */
object ByteArrayAsIntListSerializer : KSerializer<ByteArray> {
    private val serializer = ListSerializer(Int.serializer())
    override val descriptor: SerialDescriptor = serializer.descriptor

    override fun serialize(encoder: Encoder, value: ByteArray) {
        // toUByte first so negative bytes map to 0-255; for example byte -1 encodes as 255.
        val ints = value.map { it.toUByte().toInt() }
        encoder.encodeSerializableValue(serializer, ints)
    }

    override fun deserialize(decoder: Decoder): ByteArray {
        val ints = decoder.decodeSerializableValue(serializer)
        // toByte keeps only the low eight bits, so 255 decodes back to -1 and out-of-range values
        // wrap rather than fail.
        return ByteArray(ints.size) { ints[it].toByte() }
    }
}
