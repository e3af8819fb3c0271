package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.events.SocketEvent
import com.calrovik.miniservercommunicator.model.SocketState

/**
 * Turns every [SocketState] into a `null` event, so [readWantedEvents] sees the state change in the
 * merged event stream.
 */
internal class StateEventCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<SocketEvent?>,
) : kotlinx.coroutines.flow.FlowCollector<SocketState> {
    override suspend fun emit(value: SocketState) {
        // The state value is dropped; only the fact that a state arrived reaches the merged
        // stream.
        collector.emit(null)
    }
}
