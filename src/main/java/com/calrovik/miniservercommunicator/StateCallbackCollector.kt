package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.logging.error
import com.calrovik.miniservercommunicator.model.SocketState

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

/**
 * Runs [onState] for every state the socket reaches; a callback that throws is logged with the
 * socket's logger, then the watch goes on.
 */
internal class StateCallbackCollector(
    private val socket: MiniserverSocket,
    private val onState: (SocketState) -> Unit,
) : FlowCollector<SocketState> {
    override suspend fun emit(value: SocketState) {
        val logger = socket.logger
        try {
            onState(value)
        } catch (e: CancellationException) {
            // Cancellation is rethrown, or the Throwable catch below would swallow it and the
            // watch could not be stopped.
            throw e
        } catch (e: Throwable) {
            // Logged rather than rethrown, so one failing callback does not stop later states from
            // being delivered.
            logger.error("watchState callback threw; the watch goes on", e)
        }
    }
}
