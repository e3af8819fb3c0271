package com.calrovik.doorman.shared.api

/**
 * Maps [CallState]/[EndReason] to the legacy integer states, error codes and
 * symbolic strings the extension expects.
 */
object LegacyStateMapping {
    /**
     * Only 0, 1, 3, 5 and 6 are produced by legacyState; INCOMING (2) and CONNECTING (4) are never
     * returned from this object.
     */
    const val STATE_NULL: Int = 0
    const val STATE_CALLING: Int = 1
    const val STATE_INCOMING: Int = 2
    const val STATE_EARLY: Int = 3
    const val STATE_CONNECTING: Int = 4
    const val STATE_CONFIRMED: Int = 5
    const val STATE_DISCONNECTED: Int = 6

    /** `777` — generic internal-error code for non-SIP faults. */
    const val CODE_INTERNAL_ERROR: Int = 777

    /** Synthetic code for "microphone permission denied". */
    const val CODE_MIC_PERMISSION_DENIED: Int = -7777

    /** Synthetic code for "microphone unavailable". */
    const val CODE_MIC_UNAVAILABLE: Int = -7778

    /** `416` — invalid/unresolvable target URI. */
    const val CODE_INVALID_URI: Int = 416

    /**
     * Connecting reports CALLING (1) and Ringing reports EARLY (3), so each value lines up with
     * the string from legacyStateString.
     */
    fun legacyState(state: CallState): Int = when (state) {
        is CallState.Idle -> STATE_NULL
        is CallState.Connecting -> STATE_CALLING
        is CallState.Ringing -> STATE_EARLY
        is CallState.Connected -> STATE_CONFIRMED
        is CallState.Ended -> STATE_DISCONNECTED
    }

    /** Symbolic legacy `callState` string. */
    fun legacyStateString(state: CallState): String = when (state) {
        is CallState.Idle -> "NULL"
        is CallState.Connecting -> "Calling"
        is CallState.Ringing -> "Early"
        is CallState.Connected -> "Confirmed"
        is CallState.Ended -> "Disconnected"
    }

    /** The legacy error code for a given [state]; an explicit SIP code on [CallState.Ended] wins. */
    fun legacyCode(state: CallState): Int = when (state) {
        is CallState.Connected -> 200
        is CallState.Ended -> state.sipCode ?: when (state.reason) {
            // Reached only when Ended has no sipCode. For example, Busy with sipCode 480 reports
            // 480, not 486. The negative codes sit outside the SIP range, so they never collide
            // with a real status.
            EndReason.MicPermissionDenied -> CODE_MIC_PERMISSION_DENIED
            EndReason.MicUnavailable -> CODE_MIC_UNAVAILABLE
            EndReason.InvalidTarget -> CODE_INVALID_URI
            // A normal hangup from either side reports 200, the same code as Connected.
            EndReason.HangupLocal, EndReason.HangupRemote -> 200
            EndReason.Timeout -> 408
            EndReason.Busy -> 486
            EndReason.Rejected -> 603
            // Reasons not listed here (network, audio, call-in-progress, internal) fall through to
            // 777.
            EndReason.AuthFailed -> 401
            else -> CODE_INTERNAL_ERROR
        }
        else -> 0
    }

    /**
     * Map a SIP status code to the closest [EndReason]. 401/407 → auth;
     * 408/504 → timeout; 486/600 → busy; 487 → our CANCEL; other 4xx–6xx →
     * rejected; 2xx → remote hangup. Anything else → [EndReason.InternalError].
     */
    fun endReasonForStatus(statusCode: Int): EndReason = when (statusCode) {
        // Exact codes must stay above the range checks. Otherwise 486 and 600 would land in
        // 400..699 as Rejected. 1xx and 3xx become InternalError.
        401, 407 -> EndReason.AuthFailed
        408, 504 -> EndReason.Timeout
        486, 600 -> EndReason.Busy
        // Without a stored sipCode, legacyCode later reports this as 200, not 487.
        487 -> EndReason.HangupLocal // we sent CANCEL, got 487
        in 200..299 -> EndReason.HangupRemote
        in 400..699 -> EndReason.Rejected
        else -> EndReason.InternalError
    }

    /** Symbolic end `reason` string. */
    fun endReasonName(reason: EndReason): String = when (reason) {
        // There is no else branch, so adding an EndReason fails to compile until it is named here.
        EndReason.MicPermissionDenied -> "mic-permission-denied"
        EndReason.MicUnavailable -> "mic-unavailable"
        EndReason.InvalidTarget -> "invalid-target"
        EndReason.HangupLocal -> "hangup-local"
        EndReason.HangupRemote -> "hangup-remote"
        EndReason.Timeout -> "timeout"
        EndReason.Busy -> "busy"
        EndReason.Rejected -> "rejected"
        EndReason.AuthFailed -> "auth-failed"
        EndReason.NetworkError -> "network-error"
        EndReason.AudioInterrupted -> "audio-interrupted"
        EndReason.CallInProgress -> "call-in-progress"
        EndReason.InternalError -> "internal-error"
    }

    /** Symbolic state name. */
    fun stateName(state: CallState): String = when (state) {
        is CallState.Idle -> "idle"
        is CallState.Connecting -> "connecting"
        is CallState.Ringing -> "ringing"
        is CallState.Connected -> "connected"
        is CallState.Ended -> "ended"
    }
}
