package com.calrovik.miniservercommunicator.channel

import kotlin.time.Duration

/**
 * Implementations must supply send and close. The timeout overload falls back to plain send and
 * ignores requestTimeout unless overridden, and post throws unless overridden.
 */
interface CommandChannel {
    /** Base URL used by this channel. */
    val baseUrl: String

    /**
     * Send [command] to the Miniserver using the given [encryption] mode.
     */
    suspend fun send(command: String, encryption: EncryptionMode): ChannelResponse

    /**
     * Send [command] to the Miniserver with a per-request timeout.
     * Defaults to [send] without a timeout.
     */
    suspend fun send(command: String, encryption: EncryptionMode,
                     requestTimeout: Duration): ChannelResponse = send(command, encryption)

    /**
     * Send a POST request for [command] with [jsonBody] as JSON payload.
     *
     * The default implementation throws [UnsupportedOperationException].
     */
    suspend fun post(command: String, jsonBody: String): ChannelResponse =
        throw UnsupportedOperationException("This channel does not send POST requests")

    /** Release any channel-specific resources. */
    fun close()
}
