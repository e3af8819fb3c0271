package com.calrovik.miniservercommunicator

/**
 * Request-specific cancellation contract.
 */
fun interface Cancellable {
    /** Cancels the command represented by this object. */
    fun cancel()
}
