package com.calrovik.redshift

/** Result of trying to access the EventHorizon service. */
sealed class EventHorizonAccessResult {
    object Available : EventHorizonAccessResult()

    data class MissingPermission(val reason: String) : EventHorizonAccessResult()

    data class NotAvailable(val reason: String) : EventHorizonAccessResult()

    /**
     * Keeps the throwable itself instead of a reason string, so callers can inspect or rethrow it.
     */
    data class Failed(val throwable: Throwable) : EventHorizonAccessResult()
}
