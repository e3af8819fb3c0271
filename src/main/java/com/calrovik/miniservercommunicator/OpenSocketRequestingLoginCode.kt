package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.model.Credentials
import com.calrovik.miniservercommunicator.model.PermissionSet
import com.calrovik.miniservercommunicator.session.StoredToken
import com.calrovik.miniservercommunicator.session.TokenLifecycleManager

/**
 * Request the login code that the caller must submit in a subsequent open.
 */
internal suspend fun openSocketRequestingLoginCode(
    manager: TokenLifecycleManager,
    password: Credentials.UserPassword,
    permissions: PermissionSet,
    method: String,
): StoredToken = manager.requestLoginCode(password, permissions, method)
