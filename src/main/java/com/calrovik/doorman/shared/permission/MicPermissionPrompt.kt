package com.calrovik.doorman.shared.permission

/**
 * Abstraction the host platform uses to present the RECORD_AUDIO system
 * dialog.
 */
interface MicPermissionPrompt {
    /**
     * onResult gets true when granted; request only uses its first call.
     */
    fun requestMicrophonePermission(onResult: (Boolean) -> Unit)
}
