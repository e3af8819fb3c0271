package com.calrovik.doorman.shared.sip.transaction

import com.calrovik.doorman.shared.sip.SipResponse

/**
 * Callbacks a transaction delivers to its owner.
 */
interface TransactionListener {
    /** A provisional (1xx) response was received. Default no-op. */
    suspend fun onProvisional(response: SipResponse) {}
}
