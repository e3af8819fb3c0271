package com.calrovik.doorman.shared.sip.transaction

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Timer values for the client transaction machines in this package
 * (T1 retransmit interval, T2 retransmit cap, T4 completed-state linger).
 */
data class SipTimers(
    val t1: Duration = 500.milliseconds,
    val t2: Duration = 4.seconds,
    val t4: Duration = 5.seconds
) {
    companion object {
        /**
         * With T1 of 500 ms the transaction timeout is 64 × 500 ms = 32 seconds, and retransmit
         * gaps cap at 4 seconds.
         */
        val Default = SipTimers()
    }

    /** Transaction timeout: `64 * T1`. */
    val transactionTimeout: Duration get() = t1 * 64

    /** How long an INVITE client transaction stays in COMPLETED: a fixed 32 seconds. */
    val inviteCompletedDuration: Duration get() = 32.seconds
}
