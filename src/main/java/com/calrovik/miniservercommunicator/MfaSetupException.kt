package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.model.LLResponse

/**
 * Structured rejection for TOTP authenticator-app setup.
 */
class MfaSetupException(
    val code: Int,
    response: LLResponse,
    message: String = "Authenticator app setup refused with code=$code",
) : CommandRejectedException(response, message)
