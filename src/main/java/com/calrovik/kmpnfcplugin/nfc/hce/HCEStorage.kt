/*
 * Defines the storage contract for the emulated card and helpers that keep its device identity, a
 * 7-byte UID stored as file -1 of the device record AID plus a 32-byte hex-encoded secret.
 * getOrCreateUID reuses a valid stored UID or writes a new UID and secret together through
 * saveDeviceIdentity. getOrCreateDeviceSecret builds on it and re-reads storage after each step.
 */
package com.calrovik.kmpnfcplugin.nfc.hce

/** The emulated card's applications (keys and files per AID) and the device record. */
interface HCEStorage {
    fun hasApplication(aid: ByteArray): Boolean
    fun removeApplication(aid: ByteArray)
    fun markApplicationUsed(aid: ByteArray)
    fun getKey(aid: ByteArray, keyNo: Int): ByteArray?
    fun setKey(aid: ByteArray, keyNo: Int, key: ByteArray)
    fun readFile(aid: ByteArray, fileNo: Int): ByteArray?
    fun saveFile(aid: ByteArray, fileNo: Int, data: ByteArray)
    fun readDeviceValue(name: String): String?
    fun saveDeviceValue(name: String, value: String?)
    fun saveDeviceIdentity(uid: ByteArray, deviceSecret: String)
    fun hasAnyKey(): Boolean
}

const val HCE_UID_FIRST_BYTE: Byte = 0xF0.toByte()

const val NXP_MANUFACTURER_CODE: Byte = 0x04

private const val UID_SIZE = 7

val DEVICE_RECORD_AID: ByteArray
    get() = byteArrayOf(0x00)

const val DEVICE_SECRET = "DEVICE_SECRET"

private const val DEVICE_SECRET_SIZE = 32

/**
 * New UIDs start with 0xF0 followed by six random bytes, so they never carry the NXP code 0x04
 * that getOrCreateUID checks.
 */
fun newUid(): ByteArray =
    byteArrayOf(HCE_UID_FIRST_BYTE) + HCECrypto.randomBytes(UID_SIZE - 1)

// A stored UID with the NXP manufacturer code is only kept while the storage still holds keys.
fun HCEStorage.getOrCreateUID(): ByteArray {
    val existing = readFile(DEVICE_RECORD_AID, -1)
    // The stored UID is reused only if it has exactly 7 bytes and is either not NXP-coded or keys
    // exist; a missing or 4-byte record, or one starting 04 with no keys, gets a fresh identity.
    return if (existing != null && existing.size == UID_SIZE &&
        (existing[0] != NXP_MANUFACTURER_CODE || hasAnyKey())) existing
    else regenerateDeviceIdentity()
}

fun HCEStorage.regenerateDeviceIdentity(): ByteArray {
    val uid = newUid()
    saveDeviceIdentity(uid, HCECrypto.randomBytes(DEVICE_SECRET_SIZE).toHexLower())
    return uid
}

fun HCEStorage.isDeviceIdentityPersisted(uid: ByteArray): Boolean =
    readFile(DEVICE_RECORD_AID, -1)?.contentEquals(uid) == true

fun holdsAnyKey(apps: List<HCECardInfo>): Boolean =
    apps.any { it.appId.lowercase() != "10807e" && it.keyNumbers.isNotEmpty() }

fun hasNxpManufacturerCode(uid: ByteArray): Boolean = uid.isNotEmpty() && uid[0] == NXP_MANUFACTURER_CODE

fun HCEStorage.getOrCreateDeviceSecret(): ByteArray? {
    readDeviceValue(DEVICE_SECRET)?.hexToBytesOrNull()
        ?.takeIf { it.size == DEVICE_SECRET_SIZE }?.let { return it }

    // getOrCreateUID may regenerate the identity and save a new secret, so storage is read again
    // before making another one.
    val uid = getOrCreateUID()

    readDeviceValue(DEVICE_SECRET)?.hexToBytesOrNull()
        ?.takeIf { it.size == DEVICE_SECRET_SIZE }?.let { return it }

    val secret = HCECrypto.randomBytes(DEVICE_SECRET_SIZE)
    saveDeviceIdentity(uid, secret.toHexLower())

    // Null unless the saved value reads back equal to the new secret.
    return readDeviceValue(DEVICE_SECRET)?.hexToBytesOrNull()
        ?.takeIf { it.contentEquals(secret) }
}

private fun ByteArray.toHexLower(): String = joinToString("") { it.toUByte().toString(16).padStart(2, '0') }

private fun String.hexToBytesOrNull(): ByteArray? {
    // Odd length or any non-hex character gives null; upper- and lowercase digits are both
    // accepted.
    if (length % 2 != 0 || !all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }) return null
    return chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}
