package com.calrovik.miniservercommunicator.channel

import kotlin.time.Duration

/**
 * Response returned by [CommandChannel.send].
 */
data class ChannelResponse(
    val httpStatus: Int,
    val body: String,
    /**
     * Optional backoff period before the next request; null when none was given.
     */
    val retryAfter: Duration? = null,
    /**
     * Whether the response body was decrypted.
     */
    val decrypted: Boolean = false
)
