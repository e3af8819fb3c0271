package com.calrovik.kmpnfcplugin.shared

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Observer for NFC events. Starts collecting events on [start] and
 * cancels on [cancel].
 *
 * Example:
 * ```kotlin
 * val observer = NFCEventObserver(manager) { event ->
 *     when (event) {
 *         is NFCEvent.TagDiscovered -> println("Tag: ${event.tag}")
 *         else -> {}
 *     }
 * }
 * observer.start()
 * // later:
 * observer.cancel()
 * ```
 */
class NFCEventObserver(
    private val manager: INFCManager,
    private val onEvent: (NFCEvent) -> Unit
) {
    /**
     * The main dispatcher runs onEvent on the main thread; SupervisorJob stops one failed
     * collector from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun start() {
        scope.launch {
            manager.events.collect { event ->
                onEvent(event)
            }
        }
    }

    fun cancel() {
        // Cancelling is final: start() afterwards never runs its collector.
        scope.cancel()
    }
}
