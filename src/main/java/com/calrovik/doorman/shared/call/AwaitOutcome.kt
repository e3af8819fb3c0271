package com.calrovik.doorman.shared.call

import com.calrovik.doorman.shared.sip.transaction.TransactionOutcome

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/** Awaits a transaction outcome and returns it. */
internal fun awaitOutcome(
    outcome: CompletableDeferred<TransactionOutcome>,
): suspend CoroutineScope.() -> TransactionOutcome = {
    outcome.await()
}
