/*
 * Wraps a state flow so it merges with socket events: each state from source reaches the collector
 * as null, on every collect.
 */
package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.events.SocketEvent
import com.calrovik.miniservercommunicator.model.SocketState

internal class StateEventFlow(
    private val source: kotlinx.coroutines.flow.Flow<SocketState>,
) : kotlinx.coroutines.flow.Flow<SocketEvent?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<SocketEvent?>) {
        source.collect(StateEventCollector(collector))
    }
}
