package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.events.SocketEvent
import com.calrovik.miniservercommunicator.model.SocketState

import java.util.HashSet
import java.util.LinkedHashMap

import kotlin.time.Duration

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.merge

/**
 * Merges the socket's events with a `null` for every closed state and returns the first element the
 * predicate accepts. [wanted] and [found] are handed to the predicate.
 */
internal suspend fun readWantedEvents(
    socket: MiniserverSocket,
    wanted: HashSet<String>,
    found: LinkedHashMap<String, SocketEvent>,
): SocketEvent? =
    merge(socket.events, StateEventFlow(socket.state.filter { it is SocketState.Closed }))
        .first { recordWanted(it, wanted, found) }

/** Like [readWantedEvents], but gives `null` when [timeout] runs out first. */
internal suspend fun readWantedEventsWithTimeout(
    timeout: Duration,
    socket: MiniserverSocket,
    wanted: HashSet<String>,
    found: LinkedHashMap<String, SocketEvent>,
): SocketEvent? = withTimeoutOrNull(timeout) { readWantedEvents(socket, wanted, found) }
