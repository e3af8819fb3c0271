/*
 * Defines the hash choices and the crypto interface that MiniserverProtocolCrypto calls, a default
 * implementation on JCA, and hex and PEM helpers for the text forms the Miniserver sends.
 * HashAlgorithm maps a wire name to the JCA digest and HMAC names. JcaCryptoPrimitives gets a
 * fresh MessageDigest, Mac or Cipher on every call, so the only state its calls share is one
 * SecureRandom. Hex and PEM text is turned into bytes before it reaches the primitives.
 */
package com.calrovik.miniservercommunicator.crypto

import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.io.encoding.Base64

/** The hash algorithms the Miniserver names in its key answers. */
enum class HashAlgorithm(val wireName: String, internal val jcaDigest: String, internal val jcaHmac: String) {
    SHA1("SHA1", "SHA-1", "HmacSHA1"),
    SHA256("SHA256", "SHA-256", "HmacSHA256");

    companion object {
        /** The algorithm named [name] on the wire ("SHA1", "SHA256", case and dash ignored), or null. */
        fun fromWireName(name: String): HashAlgorithm? {
            // The name is normalized before matching, so " sha-256 " becomes "SHA256" and matches
            // SHA256; any other name gives null.
            val key = name.trim().replace("-", "").uppercase()
            return entries.firstOrNull { it.wireName == key }
        }
    }
}

/** Which way [MiniserverCryptoPrimitives.aesCbc] runs. */
enum class AesDirection { ENCRYPT, DECRYPT }

/** The platform crypto that [MiniserverProtocolCrypto] is built on. */
interface MiniserverCryptoPrimitives {
    fun randomBytes(count: Int): ByteArray

    fun digest(algorithm: HashAlgorithm, input: ByteArray): ByteArray

    fun hmac(algorithm: HashAlgorithm, key: ByteArray, input: ByteArray): ByteArray

    /** AES-CBC without padding: [input] must be block-aligned. */
    fun aesCbc(direction: AesDirection, key: ByteArray, iv: ByteArray, input: ByteArray): ByteArray

    /** RSA PKCS#1 v1.5 encryption with the X.509 SubjectPublicKeyInfo [spkiDer]. */
    fun rsaPkcs1Encrypt(spkiDer: ByteArray, input: ByteArray): ByteArray
}

/** The primitives on the platform's JCA providers. */
fun defaultCryptoPrimitives(): MiniserverCryptoPrimitives = JcaCryptoPrimitives

private object JcaCryptoPrimitives : MiniserverCryptoPrimitives {
    /**
     * One instance serves every randomBytes call.
     */
    private val random = SecureRandom()

    override fun randomBytes(count: Int): ByteArray = ByteArray(count).also(random::nextBytes)

    override fun digest(algorithm: HashAlgorithm, input: ByteArray): ByteArray =
        MessageDigest.getInstance(algorithm.jcaDigest).digest(input)

    override fun hmac(algorithm: HashAlgorithm, key: ByteArray, input: ByteArray): ByteArray =
        Mac.getInstance(algorithm.jcaHmac).run {
            // The key spec carries the HMAC algorithm name, and HMAC accepts a key of any length.
            init(SecretKeySpec(key, algorithm.jcaHmac))
            doFinal(input)
        }

    override fun aesCbc(direction: AesDirection, key: ByteArray, iv: ByteArray, input: ByteArray): ByteArray {
        // With NoPadding, doFinal throws IllegalBlockSizeException unless the input length is a
        // multiple of 16; the key must be 16, 24 or 32 bytes and the IV 16.
        val cipher = Cipher.getInstance("AES/CBC/NoPadding")
        val mode = if (direction == AesDirection.ENCRYPT) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE
        cipher.init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        return cipher.doFinal(input)
    }

    override fun rsaPkcs1Encrypt(spkiDer: ByteArray, input: ByteArray): ByteArray {
        // The key is parsed from DER on every call; malformed DER throws InvalidKeySpecException.
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(spkiDer))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // PKCS#1 v1.5 takes at most the modulus size minus 11 bytes, e.g. 245 bytes for a 2048-bit
        // key.
        return cipher.doFinal(input)
    }
}

/** Lowercase hex of these bytes. */
fun ByteArray.toHex(): String = joinToString("") { ((it.toInt() and 0xff) + 0x100).toString(16).substring(1) }

/** Whether this is a non-empty, even-length run of hex digits. */
fun String.isHexString(): Boolean =
    isNotEmpty() && length % 2 == 0 && all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }

/** The bytes of this hex text; throws [IllegalArgumentException] when it is not hex. */
fun String.hexToBytes(): ByteArray {
    // The length is checked first so each output byte reads two digits: "0aFf" gives 0x0a then
    // 0xff, and "" gives an empty array.
    require(length % 2 == 0) { "Hex text has an odd length" }
    return ByteArray(length / 2) { i ->
        val hi = Character.digit(this[2 * i], 16)
        val lo = Character.digit(this[2 * i + 1], 16)
        // Character.digit gives -1 for a non-hex character, so "0g" fails here at position 0.
        require(hi >= 0 && lo >= 0) { "Not a hex digit at ${2 * i}" }
        ((hi shl 4) or lo).toByte()
    }
}

/**
 * The DER bytes of a PEM text: the Base64 between the BEGIN/END lines (a bare Base64 body is
 * taken as is). Throws [IllegalArgumentException] when there is no valid Base64.
 */
fun pemToDer(pem: String): ByteArray {
    // Markers are stripped on each line, leftover dash-led lines are dropped, and the rest is
    // joined without whitespace, so a multi-line and a one-line PEM give the same body.
    val body = pem.lines()
        .map { it.trim().replace(Regex("-----[A-Z ]+-----"), "").trim() }
        .filter { it.isNotEmpty() && !it.startsWith("-----") }
        .joinToString("")
        // Some answers put the whole PEM on one line.
        .replace(Regex("-----[A-Z ]+-----"), "")
        .filterNot { it.isWhitespace() }
    // Text holding only markers is rejected here instead of decoding to an empty array.
    require(body.isNotEmpty()) { "PEM text has no body" }
    // Base64.Default throws IllegalArgumentException on characters or padding it does not accept.
    return Base64.decode(body)
}
