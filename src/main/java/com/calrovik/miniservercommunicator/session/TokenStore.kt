package com.calrovik.miniservercommunicator.session

import com.calrovik.miniservercommunicator.model.PermissionSet

/**
 * Persists Miniserver tokens for retrieval by a later connection.
 */
public interface TokenStore {
    /** Saves (or overwrites) a token. */
    public suspend fun save(token: StoredToken)

    /** Removes a specific (invalidated or expired) token. */
    public suspend fun remove(token: StoredToken)

    /**
     * Finds a stored token for [username] matching [requiredPermissions], optionally narrowed to
     * [endpoint] and [serialNumber].
     */
    public suspend fun find(username: String, requiredPermissions: PermissionSet, endpoint: String? = null, serialNumber: String? = null): StoredToken?

    /**
     * Finds the latest stored token for [username] regardless of permissions, optionally narrowed to
     * [endpoint] and [serialNumber].
     */
    public suspend fun findLatest(username: String, endpoint: String? = null, serialNumber: String? = null): StoredToken?

    /** Deletes all stored tokens. */
    public suspend fun clear()
}
