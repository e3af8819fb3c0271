package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.channel.ChannelResponse
import com.calrovik.miniservercommunicator.channel.EncryptionMode

/**
 * Exchanges [request] over this route's pipeline with the given [encryptionMode].
 */
internal suspend fun Route.exchangeRequest(request: String, encryptionMode: EncryptionMode): ChannelResponse = pipeline.exchange(request, encryptionMode)
