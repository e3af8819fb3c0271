package com.calrovik.miniservercommunicator

/**
 * Binding for logout orchestration.
 */
internal interface ConnectionBinding {
    /**
     * Marks the following connection close as expected after a
     * self-initiated logout.
     */
    fun expectLogoutClose()

    /**
     * Closes the connection after the server has been asked to terminate
     * the session.
     */
    suspend fun closeAfterLogout()

    /**
     * Called when a request loses authentication, with the [reason].
     */
    fun onAuthenticationLost(reason: AuthenticationException.Reason)
}
