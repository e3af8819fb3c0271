package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.model.SocketState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits [state] and reports whether collection carries on: it does until the socket closes.
 */
internal suspend fun FlowCollector<SocketState>.emitWhileOpen(state: SocketState): Boolean {
    // Closed is still emitted before stopping, so collectors always see the final state.
    emit(state)
    return state !is SocketState.Closed
}
