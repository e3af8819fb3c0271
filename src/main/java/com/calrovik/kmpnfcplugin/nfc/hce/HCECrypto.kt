/*
 * Cipher helpers for the emulated card, each call independent of the others: random bytes come
 * from one shared SecureRandom, both AES directions go through one private CBC helper without
 * padding, and HMAC-SHA256 builds a fresh Mac per call. Callers bring data to whole blocks with
 * zeroPad first, which turns 20 bytes into 32 and an empty array into one block of 16 zero bytes.
 */
package com.calrovik.kmpnfcplugin.nfc.hce

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Cryptographic primitives of the emulated card (AES-CBC, HMAC, random bytes). */
object HCECrypto {
    private val random = SecureRandom()

    fun randomBytes(size: Int): ByteArray = ByteArray(size).also { random.nextBytes(it) }

    /** AES-CBC without padding; [data] must be whole blocks. */
    fun aesEncrypt(key: ByteArray, iv: ByteArray, data: ByteArray): ByteArray = aes(Cipher.ENCRYPT_MODE, key, iv, data)

    fun aesDecrypt(key: ByteArray, iv: ByteArray, data: ByteArray): ByteArray = aes(Cipher.DECRYPT_MODE, key, iv, data)

    /** Zero bytes up to the next block boundary (none when already whole). */
    fun zeroPad(data: ByteArray): ByteArray =
        if (data.isNotEmpty() && data.size % 16 == 0) data else data.copyOf((data.size / 16 + 1) * 16)

    fun hmacSha256(key: ByteArray, data: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(data) }

    /**
     * Each call gets its own Cipher, and with NoPadding doFinal throws when data is not a multiple
     * of 16 bytes.
     */
    private fun aes(mode: Int, key: ByteArray, iv: ByteArray, data: ByteArray): ByteArray =
        Cipher.getInstance("AES/CBC/NoPadding").run {
            init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            doFinal(data)
        }
}
