package com.calrovik.miniservercommunicator.model

/**
 * 2FA methods available for sign-in on one Miniserver.
 *
 * @property allowed methods allowed on the Miniserver
 * @property offered methods offered to the signed-in user
 * @property timeValid whether the Miniserver's time is valid; when false, TOTP can't be used
 */
data class MfaMethods(
    val allowed: List<String>,
    val offered: List<String>,
    val timeValid: Boolean,
)
