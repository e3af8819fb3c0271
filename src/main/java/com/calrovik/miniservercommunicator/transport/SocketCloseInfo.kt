package com.calrovik.miniservercommunicator.transport

/** Close information for a socket connection. */
data class SocketCloseInfo(
    /** Transport close/status code. */
    val code: Int,
    /** Transport close reason, when supplied. */
    val reason: String = "",
    /** Transport exception or failure cause associated with an abnormal close, when available. */
    val cause: Throwable? = null,
) {
    /**
     * 1006 is only reported locally when a connection ended without a close frame. It is never
     * sent in one.
     */
    companion object {
        /** WebSocket normal closure status code. */
        const val NORMAL_CLOSURE: Int = 1_000

        /** WebSocket abnormal closure status code for closes without a close frame. */
        const val ABNORMAL_CLOSURE: Int = 1_006
    }
}
