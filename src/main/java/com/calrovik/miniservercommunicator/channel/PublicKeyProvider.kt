package com.calrovik.miniservercommunicator.channel

import com.calrovik.miniservercommunicator.CommandRejectedException
import com.calrovik.miniservercommunicator.MiniserverLocks
import com.calrovik.miniservercommunicator.ResponseFormatException
import com.calrovik.miniservercommunicator.logging.MiniserverLogger
import com.calrovik.miniservercommunicator.logging.NoopLogger
import com.calrovik.miniservercommunicator.logging.debug
import com.calrovik.miniservercommunicator.pipeline.LLEnvelopeParser
import com.calrovik.miniservercommunicator.pipeline.asStringOrNull
import com.calrovik.miniservercommunicator.transport.MiniserverTransport
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Fetches the Miniserver's public key and caches it per base URL.
 */
public class PublicKeyProvider internal constructor(
    private val transport: MiniserverTransport,
    private val logger: MiniserverLogger = NoopLogger,
) {
    /**
     * One mutex guards both the cache and the fetch, so the network call runs while the lock is
     * held and concurrent callers wait for it.
     */
    private val mutex = Mutex()
    private val cacheByBaseUrl = mutableMapOf<String, String>()

    suspend fun publicKeyFor(baseUrl: String): String =
        mutex.withLock {
            // A cached key returns without any request.
            cacheByBaseUrl[baseUrl]?.let { return@withLock it }
            logger.debug("Fetching public key from $baseUrl")
            val response = transport.get("$baseUrl/$PUBLIC_KEY_COMMAND")
            // A non-LL-JSON body on a 2xx response is a format violation, not an empty key.
            val envelope = try {
                // The Retry-After value of the HTTP response replaces the one in the envelope, so
                // lock mapping sees it.
                LLEnvelopeParser.parse(response.body).copy(retryAfter = response.retryAfter)
            } catch (error: ResponseFormatException) {
                if (response.statusCode in 200..299) throw error
                // Non-2xx responses without an LL envelope are mapped to an HTTP failure.
                throw MiniserverLocks.httpFailure(
                    statusCode = response.statusCode,
                    retryAfter = response.retryAfter,
                    body = response.body,
                    what = "getPublicKey",
                )
            }
            // A rejected envelope surfaces as a lock when it is one, otherwise as a
            // CommandRejectedException.
            if (!envelope.isSuccess) {
                throw MiniserverLocks.lockOf(envelope, "getPublicKey", true)
                    ?: CommandRejectedException(envelope, "getPublicKey failed with code=${envelope.code}")
            }
            // A null, non-string or blank value counts as missing. The key is cached only here, so
            // every failure leaves the cache untouched and the next call fetches again.
            val key = envelope.value.asStringOrNull()?.takeIf { it.isNotBlank() }
                ?: throw ResponseFormatException("Public key payload is missing")
            cacheByBaseUrl[baseUrl] = key
            key
        }

    /**
     * Drops the cached key for [baseUrl].
     */
    suspend fun invalidate(baseUrl: String) {
        mutex.withLock { cacheByBaseUrl.remove(baseUrl) }
    }

    private companion object {
        const val PUBLIC_KEY_COMMAND = "jdev/sys/getPublicKey"
    }
}
