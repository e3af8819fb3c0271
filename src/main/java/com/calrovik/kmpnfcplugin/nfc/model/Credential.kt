package com.calrovik.kmpnfcplugin.nfc.model

import kotlinx.serialization.Serializable

/**
 * Sizes aren't enforced on construction; only isValidStructure checks for a 7-byte UID, 3-byte
 * application ID, 16-byte key data and 8-byte file data.
 */
@Serializable
data class Credential(
    val nfcUID: ByteArray,
    val applicationID: ByteArray,
    val keyData: ByteArray,
    val fileData: ByteArray,
) {
    /**
     * Checks if all properties have the expected size.
     * This validates that the credential structure is correct.
     */
    val isValidStructure: Boolean
        get() =
            nfcUID.size == UID_LENGTH &&
                applicationID.size == 3 &&
                keyData.size == 16 &&
                fileData.size == 8

    /**
     * The AID is 20 hex characters, meaning 10 bytes. The default master key is 16 bytes, the same
     * length as keyData.
     */
    companion object {
        /**
         * The application AID as a hex string.
         * Value: F0 4C 6F 78 6F 6E 65 4E 66 63
         */
        const val CALROVIK_AID: String = "F04C6F786F6E654E6663"

        /**
         * Expected length of the NFC UID in bytes.
         */
        const val UID_LENGTH: Int = 0x07

        /**
         * Default card master key.
         */
        val DEFAULT_CARD_MASTER_KEY: ByteArray = byteArrayOf(
            0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(),
            0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(),
            0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(),
            0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(),
        )
    }
}
