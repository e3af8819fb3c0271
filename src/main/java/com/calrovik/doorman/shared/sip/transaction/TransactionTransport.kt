package com.calrovik.doorman.shared.sip.transaction

import com.calrovik.doorman.shared.sip.SipRequest

/** Sends client transaction requests down the wire. */
internal fun interface TransactionTransport {
    /**
     * Suspends, so an implementation can wait on socket I/O without blocking a thread.
     */
    suspend fun send(request: SipRequest)
}
