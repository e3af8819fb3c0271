@file:JvmName("CallbackGuardKt")

package com.calrovik.miniservercommunicator.logging

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Runs a callback under a guard that logs any exception instead of letting it propagate.
 * Cancellations are rethrown.
 */
inline fun MiniserverLogger.guardCallback(what: String, block: () -> Unit) {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // This is the two-argument logger extension, not the stdlib error that throws.
        error("$what threw; the watch goes on", e)
    }
}

/**
 * Last-resort handler that logs an uncaught coroutine exception of [owner] as an error.
 */
fun MiniserverLogger.uncaughtExceptionHandler(owner: String): CoroutineExceptionHandler =
    CoroutineExceptionHandler { _, exception ->
        error("Uncaught exception in $owner", exception)
    }
