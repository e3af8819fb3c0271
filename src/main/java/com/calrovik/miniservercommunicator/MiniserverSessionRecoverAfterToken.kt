package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.session.StoredToken

/**
 * Recovery passes the stored credentials along with the current token and permissions.
 */
private suspend fun recoverAfterToken(
    route: Route,
    session: MiniserverSession
): StoredToken = route.lifecycle.recover(
    session.credentials,
    session.requestedPermissions,
    session.token
)
