package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.session.StoredToken

/**
 * Refresh passes no credentials, only the current token and requested permissions.
 */
private suspend fun refreshTokenAfter(
    route: Route,
    session: MiniserverSession
): StoredToken = route.lifecycle.refresh(
    session.token,
    session.requestedPermissions
)
