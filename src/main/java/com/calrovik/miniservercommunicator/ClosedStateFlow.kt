/*
 * Wraps a socket state flow so that collectors see only Closed states, and every other state is
 * dropped.
 */
package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.model.SocketState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ClosedStateFlow(
    private val source: Flow<SocketState>,
) : Flow<SocketState> {

    override suspend fun collect(collector: FlowCollector<SocketState>) {
        // Each collect call collects the source again, and states other than Closed are skipped.
        source.collect { state ->
            if (state is SocketState.Closed) {
                collector.emit(state)
            }
        }
    }
}
