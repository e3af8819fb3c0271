package com.calrovik.kmpnfcplugin.nfc.model

import kotlinx.serialization.Serializable

/**
 * One NDEF record of a tag: the raw fields as lists of ints, plus the decoded text or URI of a
 * well-known text or URI record.
 */
@Serializable
data class NfcNdefRecord(
    val tnf: Int,
    @Serializable(with = ByteArrayAsIntListSerializer::class)
    val type: ByteArray,
    @Serializable(with = ByteArrayAsIntListSerializer::class)
    val id: ByteArray,
    @Serializable(with = ByteArrayAsIntListSerializer::class)
    val payload: ByteArray,
    val text: String? = null,
    val uri: String? = null,
)
