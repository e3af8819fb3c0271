package com.calrovik.doorman.shared.api

/**
 * Broad classification of why a call ended.
 */
enum class EndReason {
    /**
     * Snapshots carry these as names from LegacyStateMapping.endReasonName, not as the enum
     * itself.
     */
    HangupLocal,
    HangupRemote,
    Busy,
    Rejected,
    Timeout,
    AuthFailed,
    InvalidTarget,
    NetworkError,
    MicPermissionDenied,
    MicUnavailable,
    AudioInterrupted,

    /** `startCall` was called while another call was already in progress. */
    CallInProgress,
    InternalError,
}
