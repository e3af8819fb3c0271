package com.calrovik.kmpnfcplugin.nfc

/**
 * Because the class is sealed, the when in description is exhaustive, so adding a subtype requires
 * a new branch.
 */
sealed class UnlockState {
    object IDLE : UnlockState()
    /** Emulation armed; waiting for a reader. */
    object PRESENTING : UnlockState()
    /** A reader is in field talking to us. */
    object READER_DETECTED : UnlockState()
    object SUCCESS : UnlockState()
    /**
     * FAILED is a data class, so a repeated failure with the same error is equal and the StateFlow
     * does not emit it again.
     */
    data class FAILED(val error: String) : UnlockState()

    val description: String
        get() = when (this) {
            is IDLE -> "Ready to unlock"
            is PRESENTING -> "Hold your phone to the reader"
            is READER_DETECTED -> "Reader detected — talking to it"
            is SUCCESS -> "Unlocked"
            is FAILED -> "ERROR: $error"
        }
}
