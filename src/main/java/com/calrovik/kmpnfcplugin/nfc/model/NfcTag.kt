package com.calrovik.kmpnfcplugin.nfc.model

import kotlinx.serialization.Serializable

/**
 * Platform-agnostic representation of an NFC tag.
 *
 * The [id] is kept as raw bytes and serialized as a list of ints.
 */
@Serializable
data class NfcTag(
    @Serializable(with = ByteArrayAsIntListSerializer::class)
    val id: ByteArray,
    val ndefMessage: List<NfcNdefRecord> = emptyList(),
    val isWritable: Boolean = false,
    val canMakeReadOnly: Boolean = false,
) {
    /** Serialize this tag to a JSON string. */
    fun toJsonString(): String = NfcTagJson.encodeToString(serializer(), this)
}
