/*
 * Runs the supplied acquire function against the given token lifecycle manager and returns its
 * StoredToken unchanged.
 */
package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.session.StoredToken
import com.calrovik.miniservercommunicator.session.TokenLifecycleManager

internal suspend fun acquireToken(
    acquire: suspend (TokenLifecycleManager) -> StoredToken,
    manager: TokenLifecycleManager,
): StoredToken = acquire(manager)
