package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.model.ControlStates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Reads one control's states while holding one of [permits]; the permit is released
 * even when the read fails.
 */
internal suspend fun CoroutineScope.readEachControlAnswer(
    permits: Semaphore,
    session: MiniserverSession,
    route: Route,
    uuid: String,
): ControlStates =
    permits.withPermit {
        // Callers sharing permits run at most that many reads at once; the rest suspend until a
        // permit frees.
        session.readOneControl(route, uuid)
    }
