/*
 * Gets a stored token from the route's lifecycle recovery, given the session's credentials,
 * requested permissions and current token.
 */
package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.session.StoredToken

private suspend fun recoverLocked(
    route: Route,
    session: MiniserverSession
): StoredToken = route.lifecycle.recover(
    session.credentials,
    session.requestedPermissions,
    session.token
)
