package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.channel.ChannelResponse
import com.calrovik.miniservercommunicator.pipeline.ControlStatesParser

/**
 * Unauthorized classifier for control-state responses from [exchangePostRequest]: the parser's
 * own [ControlStatesParser.isUnauthorized] check.
 */
internal fun ControlStatesParser.postUnauthorizedCheck(): (ChannelResponse) -> Boolean =
    this::isUnauthorized
