package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.model.ControlStates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

/**
 * Performs one control-state read per supplied UUID, concurrently, preserving input order.
 */
private suspend fun readEachControlAnswers(
    scope: CoroutineScope,
    uuids: List<String>,
    permits: Semaphore,
    session: MiniserverSession,
    route: Route
): List<ControlStates> =
    uuids.map { uuid ->
        scope.async { readEachControlAnswer(permits, session, route, uuid) }
    }.awaitAll()
