package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.events.SocketEvent

/**
 * Records the first value or text event seen for each wanted uuid.
 * Returns true once every wanted uuid was found or the event stream ended (null event).
 */
internal fun recordWanted(
    event: SocketEvent?,
    wanted: Set<String>,
    found: LinkedHashMap<String, SocketEvent>,
): Boolean {
    val uuid = when (event) {
        is SocketEvent.Value -> event.uuid
        is SocketEvent.Text -> event.uuid
        else -> null
    }
    // uuid !in found keeps the first event per uuid, so later duplicates are ignored.
    val isRelevant = uuid != null && uuid in wanted && uuid !in found
    if (isRelevant) found[uuid!!] = event!!
    // A size comparison works because found only gets wanted keys. For example, wanted {a,b} with
    // found {a} gives false.
    return event == null || found.size == wanted.size
}
