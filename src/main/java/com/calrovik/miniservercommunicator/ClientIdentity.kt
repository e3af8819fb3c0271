package com.calrovik.miniservercommunicator

/**
 * Contract for providing stable device identification to the Miniserver.
 */
interface ClientIdentity {
    /** A stable, unique identifier for this app+device pair. */
    val clientUuid: String

    /** Human-readable device/app info. */
    val clientInfo: String
}
