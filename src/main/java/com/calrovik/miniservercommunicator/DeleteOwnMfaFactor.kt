package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.command.BoundCommand
import com.calrovik.miniservercommunicator.command.MfaCommands
import com.calrovik.miniservercommunicator.model.MfaFactorList
import com.calrovik.miniservercommunicator.session.TokenLifecycleManager

/**
 * Deletes one of the caller's own MFA factors. The request is proven with an OTP hash of
 * [digits] for the session's user. The reply is the caller's factor list.
 */
internal suspend fun TokenLifecycleManager.deleteOwnMfaFactor(
    session: MiniserverSession,
    userUuid: String,
    factorId: String,
    checkedMethod: String,
    digits: String,
): BoundCommand<MfaFactorList> =
    MfaCommands.DeleteOwnFactor(
        uuid = userUuid,
        factor = factorId,
        method = checkedMethod,
        otpHash = otpHashFor(session.username, digits),
    ).bind()
