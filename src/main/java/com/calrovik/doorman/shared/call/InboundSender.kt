package com.calrovik.doorman.shared.call

import com.calrovik.doorman.shared.sip.SipRequest
import com.calrovik.doorman.shared.sip.transaction.TransactionLayer

/** Sends a request to the given host and port through the [TransactionLayer]. */
internal fun inboundSender(layer: TransactionLayer): suspend (SipRequest, String, Int) -> Unit =
    { request, host, port -> layer.sendMessage(request, host, port) }
