package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.model.LLResponse
import com.calrovik.miniservercommunicator.model.LoginCodeChallenge
import kotlin.time.Duration

/**
 * Authentication / authorization failures.
 * Carries the [Reason] code and the original [LLResponse].
 */
class AuthenticationException(
    val reason: Reason,
    response: LLResponse? = null,
    message: String = "Authentication failed: $reason",
    cause: Throwable? = null,
    /** The login-code challenge of a [Reason.LOGIN_CODE_REQUIRED] refusal. */
    val loginCode: LoginCodeChallenge? = null,
    /** How long the Miniserver blocks this client, when it said so. */
    val blockedFor: Duration? = null,
) : CommandRejectedException(response, message, cause) {

    /**
     * The enum name fills the default message, so TOKEN_EXPIRED gives "Authentication failed:
     * TOKEN_EXPIRED"; renaming a constant changes that text.
     */
    enum class Reason {
        INVALID_CREDENTIALS,
        INSUFFICIENT_PERMISSIONS,
        TOKEN_EXPIRED,
        TOKEN_INVALID,
        USER_DISABLED,
        BLOCKED,
        NO_STORED_TOKEN,
        LOGIN_CODE_REQUIRED,
        OTHER,
    }
}
