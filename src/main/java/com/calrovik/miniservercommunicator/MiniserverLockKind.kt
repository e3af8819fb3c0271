package com.calrovik.miniservercommunicator

/** Why the Miniserver is locked. */
public enum class MiniserverLockKind {

    /** The Miniserver answered `429` (too many requests). */
    RATE_LIMITED,

    /** The Miniserver answered `403` in a case that counts as a lock. */
    ACCESS_LOCKED,

    /** A lock on the socket itself. */
    SOCKET_LOCKED,
}
