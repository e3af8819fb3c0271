/*
 * Forwards a command, encryption mode and timeout to exchange and returns its response.
 */
package com.calrovik.miniservercommunicator.channel

import kotlin.time.Duration

internal suspend fun WebSocketCommandChannel.sendExchange(
    command: String,
    encryption: EncryptionMode,
    requestTimeout: Duration,
): ChannelResponse = exchange(command, encryption, requestTimeout)
