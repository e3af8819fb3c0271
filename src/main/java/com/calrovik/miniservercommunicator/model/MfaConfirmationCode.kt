/*
 * Describes the delivery of an MFA confirmation code: the mail status string, the recipient, the
 * code length and the optional expiry and resend delays.
 */
package com.calrovik.miniservercommunicator.model

/**
 * MFA confirmation code delivery state.
 */
data class MfaConfirmationCode(
    val mail: String,        // "sent" | "alreadySent"
    val to: String?,
    val length: Int,
    val expiresIn: Int?,
    val resendIn: Int?,
) {
    companion object {
        const val SENT = "sent"
        const val ALREADY_SENT = "alreadySent"
    }
}
