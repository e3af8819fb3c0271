package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.channel.EncryptionMode
import com.calrovik.miniservercommunicator.model.LLResponse
import com.calrovik.miniservercommunicator.session.TokenLifecycleManager

private suspend fun sendOnceWithFreshCodeResponse(
    encryptedAnswer: Boolean,
    route: Route,
    command: String,
    lifecycle: TokenLifecycleManager
): LLResponse = if (encryptedAnswer) {
    // Both branches wait at most the lifecycle's token request timeout.
    route.pipeline.executeWithEncryptedAnswer(
        command,
        lifecycle.tokenRequestTimeout
    )
} else {
    // This branch explicitly requests encryption of both request and response.
    route.pipeline.execute(
        command,
        EncryptionMode.REQUEST_AND_RESPONSE,
        lifecycle.tokenRequestTimeout
    )
}
