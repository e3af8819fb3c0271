package com.calrovik.miniservercommunicator.session

/** How authentication is bound: per command or to the connection. */
internal enum class AuthBinding {
    PER_COMMAND,
    CONNECTION_BOUND
}
