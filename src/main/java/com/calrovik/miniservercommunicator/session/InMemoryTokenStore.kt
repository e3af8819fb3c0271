/*
 * Keeps session tokens in a mutex-guarded list so that concurrent coroutines see one consistent
 * state. save drops any token with the same endpoint, trimmed username, serial number and rights
 * mask, then appends the new one, so later entries are always newer. Lookups scan newest first
 * through matchingContext. find prefers an exact rights-mask match and falls back to any token
 * whose rights cover the request.
 */
package com.calrovik.miniservercommunicator.session

import com.calrovik.miniservercommunicator.model.PermissionSet
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class InMemoryTokenStore : TokenStore {
    private val mutex = Mutex()
    private val tokens = mutableListOf<StoredToken>()

    override suspend fun save(token: StoredToken) =
        mutex.withLock {
            // Trimming here and in matchingContext makes " alice" and "alice" the same key.
            val normalized = token.copy(username = token.username.trim())
            tokens.removeAll {
                it.endpoint == normalized.endpoint &&
                    it.username == normalized.username &&
                    it.serialNumber == normalized.serialNumber &&
                    it.rightsMask == normalized.rightsMask
            }
            tokens += normalized
        }

    override suspend fun find(
        username: String,
        requiredPermissions: PermissionSet,
        endpoint: String?,
        serialNumber: String?,
    ): StoredToken? =
        mutex.withLock {
            val contextTokens = matchingContext(username, endpoint, serialNumber)
            // An exact mask wins even over a newer token whose rights are a superset.
            contextTokens.firstOrNull { it.rightsMask == requiredPermissions.mask }
                ?: contextTokens.firstOrNull { it.rights?.containsAll(requiredPermissions) == true }
        }

    override suspend fun findLatest(
        username: String,
        endpoint: String?,
        serialNumber: String?,
    ): StoredToken? =
        mutex.withLock {
            matchingContext(username, endpoint, serialNumber).firstOrNull()
        }

    override suspend fun remove(token: StoredToken) {
        mutex.withLock {
            // Removes only the first equal entry, so the token must match the stored trimmed copy.
            tokens.remove(token)
        }
    }

    override suspend fun clear() {
        mutex.withLock {
            tokens.clear()
        }
    }

    /**
     * A null endpoint or serialNumber matches any value, and the result runs newest first.
     */
    private fun matchingContext(
        username: String,
        endpoint: String?,
        serialNumber: String?,
    ): List<StoredToken> =
        tokens
            .asReversed()
            .filter { it.username == username.trim() }
            .filter { serialNumber == null || it.serialNumber == serialNumber }
            .filter { endpoint == null || it.endpoint == endpoint }
}
