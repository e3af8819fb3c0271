package com.calrovik.kmpnfcplugin.nfc.hce

import kotlin.random.Random

/**
 * Returns the stored 7-byte UID, generating and persisting a new random one
 * if none is stored or the stored one has an unexpected length.
 */
internal fun AndroidHCEStorage.getOrCreateUID(): ByteArray {
    val readUID = readFile(byteArrayOf(0), -1)
    // A stored UID of any length other than 7 bytes is replaced rather than repaired.
    if (readUID == null || readUID.size != 7) {
        val generateUID = Random.nextBytes(7)
        saveFile(byteArrayOf(0), -1, generateUID)
        return generateUID
    }
    return readUID
}
