package com.calrovik.doorman.shared.call

import com.calrovik.doorman.shared.sip.transaction.InviteClientTransaction
import com.calrovik.doorman.shared.util.SipLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * After a CANCEL, gives the server [CallEngine.CANCEL_GRACE] to answer the INVITE.
 * If the INVITE transaction is still not terminated by then, it is abandoned.
 */
internal fun cancelGrace(cancelled: InviteClientTransaction): suspend CoroutineScope.() -> Unit = {
    delay(CallEngine.CANCEL_GRACE)
    if (!cancelled.isTerminated) {
        SipLog.warn {
            "No final response to the INVITE ${CallEngine.CANCEL_GRACE} after CANCEL; abandoning it"
        }
        // Only reached when no final response ended the transaction within the grace period; a
        // transaction that terminated on its own is left alone.
        cancelled.abandon()
    }
}
