package com.calrovik.miniservercommunicator.session

/** How authentication is bound: per command or to the connection. */
public enum class AuthBinding {
    PER_COMMAND,
    CONNECTION_BOUND
}
