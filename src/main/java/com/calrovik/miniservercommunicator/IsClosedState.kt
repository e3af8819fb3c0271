package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.model.SocketState

/** `true` once the socket has closed, `false` otherwise. */
internal suspend fun isClosedState(state: SocketState): Boolean = state is SocketState.Closed
