package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.model.Credentials
import com.calrovik.miniservercommunicator.model.PermissionSet
import com.calrovik.miniservercommunicator.session.StoredToken
import com.calrovik.miniservercommunicator.session.TokenLifecycleManager

/**
 * Acquire a token for the given credentials and permissions.
 */
internal suspend fun openSocket(
    manager: TokenLifecycleManager,
    credentials: Credentials,
    permissions: PermissionSet,
): StoredToken = manager.acquire(credentials, permissions)
