package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.command.BoundCommand
import com.calrovik.miniservercommunicator.command.MfaCommands
import com.calrovik.miniservercommunicator.model.TotpSetup
import com.calrovik.miniservercommunicator.session.TokenLifecycleManager

/**
 * Begins the caller's own TOTP setup. The command carries fresh client entropy and [method].
 * A non-null [digits] is turned into an OTP hash for the session's user. A null [digits] sends
 * the begin without a hash.
 */
internal suspend fun TokenLifecycleManager.beginOwnSetup(
    session: MiniserverSession,
    method: String,
    digits: String?,
): BoundCommand<TotpSetup> =
    MfaCommands.SetupTotpBegin(
        clientEntropy = clientEntropy(),
        method = method,
        otpHash = digits?.let { otpHashFor(session.username, it) },
    ).bind()
