package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.channel.ChannelResponse

/**
 * Sends [request] as a POST with [postBody] over this route's pipeline.
 */
internal suspend fun Route.exchangePostRequest(
    request: String,
    postBody: String,
): ChannelResponse =
    pipeline.exchangePost(request, postBody)
