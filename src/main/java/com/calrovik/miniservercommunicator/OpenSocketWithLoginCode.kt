package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.model.Credentials
import com.calrovik.miniservercommunicator.model.PermissionSet
import com.calrovik.miniservercommunicator.session.StoredToken
import com.calrovik.miniservercommunicator.session.TokenLifecycleManager

/**
 * Acquire a token using a previously requested login code.
 */
internal suspend fun openSocketWithLoginCode(
    manager: TokenLifecycleManager,
    password: Credentials.UserPassword,
    permissions: PermissionSet,
    loginCode: String,
    method: String,
): StoredToken = manager.acquireWithLoginCode(password, permissions, loginCode, method)
