/*
 * Encrypts and decrypts the HCE store's records as strings. attach must run before seal; until
 * then seal throws IllegalStateException and open returns null. Each seal draws a fresh 12-byte IV
 * that travels in front of the ciphertext, and open reads it back from the first 12 decoded bytes.
 */
package com.calrovik.kmpnfcplugin.nfc.hce

import android.content.Context
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Seals the HCE store's records with AES-GCM under a device key that the app generates once and
 * keeps in its private preferences. A sealed record is the prefix followed by Base64(iv || ct).
 */
object HceCryptoBox {
    private const val PREFIX = "hcebox1:"
    private const val KEY_PREFS = "nfc_hce_box"
    private const val KEY_NAME = "aes"
    private const val IV_SIZE = 12

    /**
     * Volatile so seal and open on other threads see the key that the synchronized attach sets.
     */
    @Volatile
    private var key: SecretKey? = null

    /** Loads (or first creates) the device key from the app's private preferences. */
    @Synchronized
    fun attach(context: Context) {
        // Once a key is loaded, later calls return at once, so attaching again with another
        // context changes nothing.
        if (key != null) return
        val prefs = context.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE)
        val stored = prefs.getString(KEY_NAME, null)
        key = if (stored != null) {
            SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
        } else {
            KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also {
                // commit writes before returning, so the key is in preferences before any record
                // can be sealed with it.
                prefs.edit().putString(KEY_NAME, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).commit()
            }
        }
    }

    fun isHealthy(): Boolean = key != null

    fun isSealed(value: String): Boolean = value.startsWith(PREFIX)

    fun seal(plain: String): String {
        val k = key ?: throw IllegalStateException("HCE device key unavailable")
        val iv = HCECrypto.randomBytes(IV_SIZE)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, k, GCMParameterSpec(128, iv))
        return PREFIX + Base64.encodeToString(iv + cipher.doFinal(plain.encodeToByteArray()), Base64.NO_WRAP)
    }

    /** The plain record, or null when it is not sealed with the current device key. */
    fun open(sealed: String): String? {
        // No key and no prefix both give null, just like a wrong key or altered data, so callers
        // cannot tell these cases apart.
        val k = key ?: return null
        if (!isSealed(sealed)) return null
        return try {
            val bytes = Base64.decode(sealed.removePrefix(PREFIX), Base64.NO_WRAP)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // GCM checks the 128-bit tag in doFinal, so a changed byte or another key throws there
            // and ends in the catch as null.
            cipher.init(Cipher.DECRYPT_MODE, k, GCMParameterSpec(128, bytes, 0, IV_SIZE))
            cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE).decodeToString()
        } catch (e: Exception) {
            null
        }
    }
}
