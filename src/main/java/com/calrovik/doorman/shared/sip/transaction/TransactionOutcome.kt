package com.calrovik.doorman.shared.sip.transaction

import com.calrovik.doorman.shared.sip.SipResponse

/** How a client transaction ended. */
internal sealed interface TransactionOutcome {
    /** A final response arrived. */
    data class Completed(val response: SipResponse) : TransactionOutcome

    /** No final response arrived in time. */
    data object TimedOut : TransactionOutcome

    /** The transport could not send the request. */
    data class TransportFailed(val cause: Throwable) : TransactionOutcome
}
