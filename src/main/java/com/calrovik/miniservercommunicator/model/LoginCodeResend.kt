package com.calrovik.miniservercommunicator.model

/**
 * Result of resending a login code.
 */
data class LoginCodeResend(
    val mail: Mail,
    val to: String?,
    val length: Int?,
    val expiresIn: Int?,
    val resendIn: Int?,
) {
    /**
     * Delivery outcome is a closed set here, unlike MfaConfirmationCode's string field.
     */
    enum class Mail { SENT, FAILED, WAIT, NONE }
}
