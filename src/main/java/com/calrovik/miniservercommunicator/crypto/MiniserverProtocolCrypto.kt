package com.calrovik.miniservercommunicator.crypto

import com.calrovik.miniservercommunicator.EncryptionException
import java.util.concurrent.CancellationException
import kotlin.io.encoding.Base64

/**
 * The public crypto operations used by the Miniserver binary protocols, expressed once in terms of the
 * platform [MiniserverCryptoPrimitives].
 *
 * Validation lives here: AES key/IV schema checks and PEM/DER parsing happen before the primitives are
 * invoked, and any failure on either path is surfaced as [EncryptionException]. The AES IV is given to the
 * primitives verbatim.
 */
class MiniserverProtocolCrypto(
    private val primitives: MiniserverCryptoPrimitives,
) {
    /** Lowercase hex of [numBytes] cryptographically random bytes. */
    suspend fun randomHex(numBytes: Int): String {
        // This check sits outside crypto, so a non-positive count throws IllegalArgumentException,
        // not EncryptionException.
        require(numBytes > 0) { "numBytes must be greater than zero" }
        return crypto("randomBytes") { primitives.randomBytes(numBytes).toHex() }
    }

    /** Uppercase hex digest of [input] UTF-8 encoded with [algorithm]. */
    suspend fun hashUpperHex(algorithm: HashAlgorithm, input: String): String =
        crypto("digest") { primitives.digest(algorithm, input.encodeToByteArray()).toHex().uppercase() }

    /**
     * Lowercase hex HMAC of [input] (UTF-8) with [algorithm], keyed per the Miniserver scheme: [key] is the hex
     * text when it looks like hex, otherwise its UTF-8 bytes.
     */
    suspend fun hmacHex(algorithm: HashAlgorithm, key: String, input: String): String {
        val trimmed = key.trim()
        // The key is trimmed before the hex test, so surrounding whitespace never ends up in the
        // UTF-8 key bytes either.
        val keyBytes = if (trimmed.isHexString()) trimmed.hexToBytes() else trimmed.encodeToByteArray()
        return crypto("hmac") { primitives.hmac(algorithm, keyBytes, input.encodeToByteArray()).toHex() }
    }

    /**
     * AES-256-CBC/no-padding-scheme encrypt of [plainText] → Base64. The plain text is zero-padded up to a
     * 16-byte block boundary (the trailing zeros are stripped again on decryption), and encrypted with the
     * hex [keyHex]/[ivHex].
     */
    suspend fun aesCbcEncryptToBase64(
        plainText: String,
        keyHex: String,
        ivHex: String,
    ): String {
        val padded = plainText.encodeToByteArray().zeroPadToBlock()
        val cipherText =
            crypto("AES encrypt") {
                primitives.aesCbc(AesDirection.ENCRYPT, keyHex.aesKey(), ivHex.aesIv(), padded)
            }
        return Base64.encode(cipherText)
    }

    /**
     * AES-256-CBC/no-padding-scheme decrypt of a Base64 [cipherTextBase64] → UTF-8 text, with the trailing
     * zero padding (one or more `0x00` bytes, as produced by [aesCbcEncryptToBase64]) removed.
     *
     * @param zeroPadCipherText re-pad the incoming cipher text to a block boundary before decrypting.
     */
    @Throws(EncryptionException::class)
    suspend fun aesCbcDecryptFromBase64(
        cipherTextBase64: String,
        keyHex: String,
        ivHex: String,
        zeroPadCipherText: Boolean = false,
    ): String {
        val cipherText =
            try {
                // Trimming lets surrounding whitespace or line breaks in the received text through
                // instead of failing Base64 decoding.
                Base64.decode(cipherTextBase64.trim())
            } catch (e: IllegalArgumentException) {
                throw EncryptionException("Cipher text is not valid Base64", e)
            }
        val aligned = if (zeroPadCipherText) cipherText.zeroPadToBlock() else cipherText
        // With zeroPadCipherText set, the length is always aligned by this point, so this check
        // can only fail when padding is off.
        if (aligned.size % AES_BLOCK_SIZE != 0) {
            throw EncryptionException("Cipher text is not block-aligned (${aligned.size} bytes)")
        }
        val plain =
            crypto("AES decrypt") {
                primitives.aesCbc(AesDirection.DECRYPT, keyHex.aesKey(), ivHex.aesIv(), aligned)
            }
        return plain.trimTrailingZeroBytes().decodeToString()
    }

    /**
     * RSA PKCS#1 v1.5 encrypt of [plainText] (UTF-8) with the Miniserver's PEM X.509 public key [publicKeyPem]
     * → Base64.
     */
    @Throws(EncryptionException::class)
    suspend fun rsaPkcs1EncryptToBase64(publicKeyPem: String, plainText: String): String {
        val spkiDer =
            try {
                pemToDer(publicKeyPem)
            } catch (e: IllegalArgumentException) {
                throw EncryptionException("Miniserver public key is not valid PEM", e)
            }
        val cipherText =
            crypto("RSA encrypt") { primitives.rsaPkcs1Encrypt(spkiDer, plainText.encodeToByteArray()) }
        return Base64.encode(cipherText)
    }

    /** Decodes the hex AES-256 key, enforcing the 32-byte schema. */
    private fun String.aesKey(): ByteArray {
        val bytes = try {
            hexToBytes()
        } catch (e: IllegalArgumentException) {
            throw EncryptionException("AES key is not valid hex", e)
        }
        // A valid key is 64 hex characters, which decode to 32 bytes.
        if (bytes.size != AES_KEY_SIZE_BYTES) {
            throw EncryptionException("AES key must be $AES_KEY_SIZE_BYTES bytes (256-bit), got ${bytes.size}")
        }
        return bytes
    }

    /** Decodes the hex CBC IV, enforcing the 16-byte schema. */
    private fun String.aesIv(): ByteArray {
        val bytes = try {
            hexToBytes()
        } catch (e: IllegalArgumentException) {
            throw EncryptionException("AES IV is not valid hex", e)
        }
        // A valid IV is 32 hex characters, which decode to 16 bytes.
        if (bytes.size != AES_IV_SIZE_BYTES) {
            throw EncryptionException("AES IV must be $AES_IV_SIZE_BYTES bytes, got ${bytes.size}")
        }
        return bytes
    }

    /** Right-pads with `0x00` so the length is a multiple of [AES_BLOCK_SIZE] (no-op when already aligned). */
    private fun ByteArray.zeroPadToBlock(): ByteArray {
        val remainder = size % AES_BLOCK_SIZE
        // Returns the receiver itself, not a copy, when already aligned. An empty input stays
        // empty, so encrypting "" hands zero bytes to the primitive.
        if (remainder == 0) return this
        // Example: 20 bytes gives a remainder of 4, so copyOf(32) appends 12 zero bytes.
        return copyOf(size + AES_BLOCK_SIZE - remainder)
    }

    /** Strips trailing `0x00` bytes added during zero padding. */
    private fun ByteArray.trimTrailingZeroBytes(): ByteArray {
        var end = size
        // Any plain text that itself ends in 0x00 bytes comes back without them, and an all-zero
        // plain text decodes to an empty string.
        while (end > 0 && this[end - 1] == 0.toByte()) end -= 1
        return copyOf(end)
    }

    /** Runs a crypto primitive block, wrapping any non-cancellation failure as [EncryptionException]. */
    private suspend fun <T> crypto(what: String, block: suspend () -> T): T =
        try {
            block()
        } catch (e: CancellationException) {
            // Cancellation is rethrown untouched so a cancelled coroutine still cancels instead of
            // surfacing as an encryption failure.
            throw e
        } catch (e: EncryptionException) {
            // The key and IV checks run inside the block, so their EncryptionException passes
            // through as is rather than being wrapped a second time as "... failed".
            throw e
        } catch (e: Throwable) {
            throw EncryptionException("$what failed", e)
        }

    private companion object {
        const val AES_BLOCK_SIZE = 16
        const val AES_IV_SIZE_BYTES = 16
        const val AES_KEY_SIZE_BYTES = 32
    }
}
