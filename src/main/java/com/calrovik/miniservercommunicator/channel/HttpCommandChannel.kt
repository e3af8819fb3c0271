/*
 * Sends Miniserver commands over HTTP, either as plain GET paths or as encrypted GETs under
 * jdev/sys/enc or jdev/sys/fenc. Both send overloads go through sendFramed, which checks the
 * command and chooses the plain or encrypted path by mode, while post sends JSON without
 * encryption. An encrypted call draws a new salt, session key and IV, AES-encrypts the salted
 * command, and RSA-wraps "key:iv" with the public key supplied for baseUrl. For fenc, the response
 * is decrypted with that same key and IV only when it looks like base64 cipher text, and the two
 * String checks at the end decide that and the fallbacks.
 */
package com.calrovik.miniservercommunicator.channel

import com.calrovik.miniservercommunicator.EncryptionException
import com.calrovik.miniservercommunicator.crypto.MiniserverProtocolCrypto
import com.calrovik.miniservercommunicator.logging.MiniserverLogger
import com.calrovik.miniservercommunicator.logging.NoopLogger
import com.calrovik.miniservercommunicator.logging.debug
import com.calrovik.miniservercommunicator.transport.MiniserverTransport
import com.calrovik.miniservercommunicator.transport.TransportResponse
import io.ktor.http.encodeURLPathPart
import io.ktor.http.encodeURLQueryComponent
import kotlin.time.Duration
import kotlin.io.encoding.Base64
import kotlin.text.isBlank
import kotlin.text.trim

/**
 * The channel owns the transport, because close() closes it, and it asks publicKeys for a key on
 * every encrypted send.
 */
internal class HttpCommandChannel(
    override val baseUrl: String,
    private val transport: MiniserverTransport,
    private val crypto: MiniserverProtocolCrypto,
    private val publicKeys: PublicKeyProvider,
    private val logger: MiniserverLogger = NoopLogger,
) : CommandChannel {
    override suspend fun send(command: String, encryption: EncryptionMode): ChannelResponse {
        return sendFramed(command, encryption, requestTimeout = null)
    }

    override suspend fun send(
        command: String,
        encryption: EncryptionMode,
        requestTimeout: Duration,
    ): ChannelResponse {
        return sendFramed(command, encryption, requestTimeout)
    }

    /**
     * Blank commands fail with IllegalArgumentException before any request is made, and a null
     * timeout selects the transport's get without a timeout.
     */
    private suspend fun sendFramed(
        command: String,
        encryption: EncryptionMode,
        requestTimeout: Duration?,
    ): ChannelResponse {
        require(command.isNotBlank()) { "Command must not be blank" }
        return when (encryption) {
            EncryptionMode.NONE -> sendPlain(command, requestTimeout)
            EncryptionMode.REQUEST_ONLY -> sendEncrypted(command, encryptResponse = false, requestTimeout = requestTimeout)
            EncryptionMode.REQUEST_AND_RESPONSE -> sendEncrypted(command, encryptResponse = true, requestTimeout = requestTimeout)
        }
    }

    /**
     * The body goes to "$baseUrl/$command" as application/json with no encryption, and the result
     * is never marked as decrypted.
     */
    override suspend fun post(command: String, jsonBody: String): ChannelResponse {
        require(command.isNotBlank()) { "Command must not be blank" }
        logger.debug("Sending POST command to $baseUrl: $command")
        val response = transport.post("$baseUrl/$command", jsonBody, "application/json")
        logger.debug(
            "Received HTTP ${response.statusCode} for POST command from $baseUrl: $command, finalUrl=${response.finalUrl}",
        )
        return ChannelResponse(response.statusCode, response.body, response.retryAfter)
    }

    override fun close() {
        transport.close()
    }

    private suspend fun get(url: String, requestTimeout: Duration?): TransportResponse {
        return if (requestTimeout == null) transport.get(url) else transport.get(url, requestTimeout)
    }

    private suspend fun sendPlain(command: String, requestTimeout: Duration?): ChannelResponse {
        logger.debug("Sending plain command to $baseUrl: $command")
        val response = get("$baseUrl/$command", requestTimeout)
        logger.debug(
            "Received HTTP ${response.statusCode} for plain command from $baseUrl: $command, finalUrl=${response.finalUrl}",
        )
        return ChannelResponse(response.statusCode, response.body, response.retryAfter)
    }

    private suspend fun sendEncrypted(
        command: String,
        encryptResponse: Boolean,
        requestTimeout: Duration?,
    ): ChannelResponse {
        val key = publicKeys.publicKeyFor(baseUrl)
        // sessionKey and iv stay in local variables because the fenc response is decrypted with
        // the same pair.
        val salt = crypto.randomHex(numBytes = 2)
        val sessionKey = crypto.randomHex(numBytes = 32)
        val iv = crypto.randomHex(numBytes = 16)
        val encryptedCommand = crypto.aesCbcEncryptToBase64(
            plainText = "salt/$salt/$command",
            keyHex = sessionKey,
            ivHex = iv,
        )
        // The AES session key and IV travel RSA-encrypted with the Miniserver's public key.
        val sessionKeyEnvelope = crypto.rsaPkcs1EncryptToBase64(key, "$sessionKey:$iv")
        // fenc asks for an encrypted response, while enc encrypts only the request, so its body is
        // returned after trimming.
        val endpoint = if (encryptResponse) "fenc" else "enc"
        // Base64 output can contain '+', '/' and '=', so the cipher text is escaped for its place
        // in the path and the key envelope for its place in the sk query value.
        val encodedCommand = encryptedCommand.encodeURLPathPart()
        val encodedKey = sessionKeyEnvelope.encodeURLQueryComponent()
        val url = "$baseUrl/jdev/sys/$endpoint/$encodedCommand?sk=$encodedKey"
        logger.debug("Sending encrypted ($endpoint) command to $baseUrl")
        val response = get(url, requestTimeout)
        logger.debug(
            "Received HTTP ${response.statusCode} for encrypted ($endpoint) command from $baseUrl, finalUrl=${response.finalUrl}",
        )
        val body = response.body.trim()
        if (!encryptResponse) {
            return ChannelResponse(response.statusCode, body, response.retryAfter)
        }
        // A body that is not cipher text, such as a plain JSON error, is returned unchanged with
        // decrypted left false.
        if (!body.looksLikeBase64CipherText()) {
            return ChannelResponse(response.statusCode, body, response.retryAfter)
        }
        val plainBody = try {
            crypto.aesCbcDecryptFromBase64(body, sessionKey, iv)
        } catch (e: EncryptionException) {
            // When decryption fails, a body that looks like a Miniserver payload, for example one
            // starting with "LL" that also passed the base64 check, is returned raw. Otherwise a
            // 2xx status throws, and any other status returns the raw body.
            if (body.looksLikeMiniserverPayload()) {
                return ChannelResponse(response.statusCode, body, response.retryAfter)
            }
            if (response.statusCode in 200..299) {
                throw EncryptionException("Unable to decrypt Miniserver encrypted command response", e)
            }
            return ChannelResponse(response.statusCode, body, response.retryAfter)
        }
        return ChannelResponse(response.statusCode, plainBody, response.retryAfter, decrypted = true)
    }
}

/**
 * Worked cases: "QUJD" decodes to 3 bytes, and 3 % 16 is not 0, so the result is false. A
 * 24-character string ending in "==" decodes to 16 bytes, so the result is true. If the decoder
 * throws, runCatching turns that into false.
 */
fun String.looksLikeBase64CipherText(): Boolean {
    val s = trim()
    if (s.isBlank()) return false
    // Cipher text is base64 of whole AES blocks; a JSON/XML body is rejected up front.
    if (s.startsWith("{") || s.startsWith("[") || s.startsWith("<")) return false
    if (s.length % 4 != 0) return false
    // Only characters of the base64 alphabet are accepted.
    if (s.any { !it.isLetterOrDigit() && it != '+' && it != '/' && it != '=' }) return false
    return runCatching { Base64.Default.decode(s).size % 16 == 0 }.getOrDefault(false)
}

// A Miniserver payload is a JSON/XML body, a "Code:" line or an "LL" envelope.
fun String.looksLikeMiniserverPayload(): Boolean {
    val s = trim()
    // "Code:" and "LL" are matched ignoring case, so "code:" and "ll" count as payloads too.
    return s.startsWith("{") || s.startsWith("[") || s.startsWith("<") ||
        s.startsWith("Code:", ignoreCase = true) || s.startsWith("LL", ignoreCase = true)
}
