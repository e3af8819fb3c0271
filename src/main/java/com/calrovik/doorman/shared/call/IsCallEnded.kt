package com.calrovik.doorman.shared.call

import com.calrovik.doorman.shared.api.CallState

/**
 * Checks [state] for the terminal marker.
 *
 * Anything but [CallState.Ended] counts as "not ended".
 */
internal suspend fun isCallEnded(state: CallState): Boolean = state is CallState.Ended
