package com.calrovik.miniservercommunicator.model

/**
 * Login code challenge, including the available [methods], the [defaultMethod]
 * and the optional trust-source details.
 */
data class LoginCodeChallenge(
    val code: Int,
    val mail: String?,
    val to: String?,
    val length: Int,
    val expiresIn: Int?,
    val resendIn: Int?,
    val reason: String?,
    val attemptsLeft: Int?,
    val retryAfter: Int?,
    val methods: List<String>? = null,
    val defaultMethod: String? = null,
    val unavailable: Map<String, String>? = null,
    val totpBlockedUntil: Long? = null,
    val setup: List<String>? = null,
    val setupTicket: String? = null,
    val trustSource: String? = null,
    val trustSourceSerial: String? = null,
    val trustSourceLocalAddress: String? = null,
    val trustSourceExternalAddress: String? = null,
) {
    /** [setupTicket] is redacted so it never shows up in output. */
    override fun toString(): String =
        "LoginCodeChallenge(code=$code, mail=$mail, to=$to, length=$length, " +
            "expiresIn=$expiresIn, resendIn=$resendIn, reason=$reason, " +
            "attemptsLeft=$attemptsLeft, retryAfter=$retryAfter, " +
            "methods=$methods, defaultMethod=$defaultMethod, unavailable=$unavailable, " +
            "totpBlockedUntil=$totpBlockedUntil, setup=$setup, " +
            "setupTicket=${setupTicket?.let { "<redacted>" }}, " +
            "trustSource=$trustSource, trustSourceSerial=$trustSourceSerial, " +
            "trustSourceLocalAddress=$trustSourceLocalAddress, " +
            "trustSourceExternalAddress=$trustSourceExternalAddress)"
}
