package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.events.SocketEvent
import com.calrovik.miniservercommunicator.logging.error

import java.util.concurrent.CancellationException

/**
 * Runs [onTable] for every event table; a callback that throws is logged with the socket's logger,
 * then the watch goes on.
 */
internal class EventTablesCollector(
    private val socket: MiniserverSocket,
    private val onTable: (List<SocketEvent>) -> Unit,
) : kotlinx.coroutines.flow.FlowCollector<List<SocketEvent>> {
    override suspend fun emit(value: List<SocketEvent>) {
        val logger = socket.logger
        try {
            onTable(value)
        } catch (e: CancellationException) {
            // Cancellation is rethrown, or the Throwable catch below would swallow it and the
            // watch could not be stopped.
            throw e
        } catch (e: Throwable) {
            // Logged rather than rethrown, so one failing callback does not end collection for
            // later tables.
            logger.error("watchEventTables callback threw; the watch goes on", e)
        }
    }
}
