/*
 * Keeps the phone's virtual key in an HCEStorage: the device identity and secret, imported card
 * applications, and small string values in the device record under names built from their keys.
 * Every method takes the storage as a parameter, so the object holds no state of its own. Bad
 * input throws NfcOperationException with INVALID_ARGUMENT, while missing or unwritable stored
 * data throws STORE_UNAVAILABLE.
 */
package com.calrovik.kmpnfcplugin.nfc.hce

import com.calrovik.kmpnfcplugin.shared.NfcErrorCode
import com.calrovik.kmpnfcplugin.shared.NfcOperationException

/**
 * The phone's virtual key over an [HCEStorage]: the device identity, imported credentials, the
 * redemption secrets per smart house and share, and per-card tag ids (kept in the device record).
 */
object HCEVirtualKey {
    private const val KEY_SIZE = 16
    private const val AID_SIZE = 3

    fun uidHex(storage: HCEStorage): String = storage.getOrCreateUID().toHex()

    fun uidHasNxpCode(storage: HCEStorage): Boolean = hasNxpManufacturerCode(storage.getOrCreateUID())

    /** Clears the applications (through [clear]) and gives the device a new identity. */
    fun resetIdentity(storage: HCEStorage, clear: () -> Unit): String {
        // Applications go first; only then is the identity regenerated, checked as persisted and
        // returned as hex.
        clear()
        val uid = storage.regenerateDeviceIdentity()
        // A new identity that the storage does not report as persisted counts as a store failure,
        // so no unkept UID is returned.
        if (!storage.isDeviceIdentityPersisted(uid)) {
            throw NfcOperationException(NfcErrorCode.STORE_UNAVAILABLE, "Device identity not stored")
        }
        return uid.toHex()
    }

    /** HMAC-SHA256 of "serial:shareId" under the device secret, as hex. */
    fun redeemBinding(storage: HCEStorage, serial: String, shareId: String): String {
        val secret = storage.getOrCreateDeviceSecret()
            ?: throw NfcOperationException(NfcErrorCode.STORE_UNAVAILABLE, "Device secret unavailable")
        // The same serial, shareId and device secret always give the same hex; serial "S1" with
        // share "7" hashes the UTF-8 bytes of "S1:7".
        return HCECrypto.hmacSha256(secret, "$serial:$shareId".encodeToByteArray()).toHex()
    }

    /**
     * Stores key 1 and file 0 of application [appId] (hex); an existing application is only
     * replaced when [replace] is set. Returns the application id as stored (lower-case hex).
     */
    fun importCredential(
        storage: HCEStorage,
        appId: String,
        key1: String,
        file0: String,
        msInfoId: String,
        replace: Boolean,
    ): String {
        // The id must be exactly 3 bytes (6 hex characters) and not all zero, so both "000000" and
        // "0A0B" are rejected.
        val aid = appId.hexOrNull()?.takeIf { it.size == AID_SIZE && it.any { b -> b != 0.toByte() } }
            ?: throw NfcOperationException(NfcErrorCode.INVALID_ARGUMENT, "appId")
        // Key 1 must decode to 16 bytes, that is 32 hex characters.
        val key = key1.hexOrNull()?.takeIf { it.size == KEY_SIZE }
            ?: throw NfcOperationException(NfcErrorCode.INVALID_ARGUMENT, "key1")
        val file = file0.hexOrNull() ?: throw NfcOperationException(NfcErrorCode.INVALID_ARGUMENT, "file0")
        // With replace set, the stored application is removed before key 1 and file 0 are written
        // again.
        if (storage.hasApplication(aid)) {
            if (!replace) throw NfcOperationException(NfcErrorCode.ALREADY_EXISTS, "Credential already stored")
            storage.removeApplication(aid)
        }
        storage.setKey(aid, 1, key)
        storage.saveFile(aid, 0, file)
        storage.saveDeviceValue("MS_INFO_${aid.toHex()}", msInfoId)
        // Always lower-case hex, whatever case came in: "A1B2C3" gives "a1b2c3".
        return aid.toHex()
    }

    /**
     * Searches only the apps passed in, ignoring case; an id not among them is reported as
     * STORE_UNAVAILABLE.
     */
    fun importedCredential(apps: List<HCECardInfo>, applicationId: String): HCECredential =
        apps.firstOrNull { it.appId.equals(applicationId, ignoreCase = true) }?.toCredential()
            ?: throw NfcOperationException(NfcErrorCode.STORE_UNAVAILABLE, "Credential not stored")

    fun setRedemptionSecret(storage: HCEStorage, serial: String, shareId: String, secret: String, redemptionId: String?) {
        storage.saveDeviceValue(secretName(serial, shareId), secret)
        storage.saveDeviceValue(redemptionIdName(serial, shareId), redemptionId)
    }

    fun getRedemptionSecret(storage: HCEStorage, serial: String, shareId: String): String? =
        storage.readDeviceValue(secretName(serial, shareId))

    fun getRedemptionId(storage: HCEStorage, serial: String, shareId: String): String? =
        storage.readDeviceValue(redemptionIdName(serial, shareId))

    fun deleteRedemptionSecret(storage: HCEStorage, serial: String, shareId: String) {
        storage.saveDeviceValue(secretName(serial, shareId), null)
        storage.saveDeviceValue(redemptionIdName(serial, shareId), null)
    }

    fun setCardTagId(storage: HCEStorage, cardKey: String, tagId: String?) {
        storage.saveDeviceValue(tagIdName(cardKey), tagId)
    }

    fun getCardTagId(storage: HCEStorage, cardKey: String): String? = storage.readDeviceValue(tagIdName(cardKey))

    fun deleteCardTagId(storage: HCEStorage, cardKey: String) {
        storage.saveDeviceValue(tagIdName(cardKey), null)
    }

    /**
     * For serial "S1" and share "7" the secret lives under REDEEM_SECRET_S1_7 and the id under
     * REDEEM_ID_S1_7.
     */
    private fun secretName(serial: String, shareId: String) = "REDEEM_SECRET_${serial}_$shareId"

    private fun redemptionIdName(serial: String, shareId: String) = "REDEEM_ID_${serial}_$shareId"

    private fun tagIdName(cardKey: String) = "TAG_ID_$cardKey"

    /**
     * Two lower-case hex digits per byte, with negative bytes printed unsigned: -1 gives "ff".
     */
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    private fun String.hexOrNull(): ByteArray? {
        // Null for empty, odd-length or non-hex input; upper- and lower-case letters both pass.
        if (isEmpty() || length % 2 != 0 || !all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) return null
        // Each pair parses as 0..255 and toByte wraps it, so "ff" becomes -1.
        return chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    }
}
