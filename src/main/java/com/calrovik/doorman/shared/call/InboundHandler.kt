package com.calrovik.doorman.shared.call

import com.calrovik.doorman.shared.sip.SipRequest

/** Routes a matched inbound request into the engine. */
internal fun inboundHandler(engine: CallEngine): suspend (SipRequest, String, Int) -> Unit =
    engine::onInboundRequest
