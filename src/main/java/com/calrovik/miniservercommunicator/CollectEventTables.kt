package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.events.SocketEvent

/** Collects the event tables of [socket], running [onTable] for each. */
internal suspend fun collectEventTables(
    socket: MiniserverSocket,
    onTable: (List<SocketEvent>) -> Unit,
) {
    // Suspends until eventTables completes or the calling coroutine is cancelled.
    socket.channel.eventTables.collect(EventTablesCollector(socket, onTable))
}
