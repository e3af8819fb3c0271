package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.channel.EncryptionMode
import com.calrovik.miniservercommunicator.model.LLResponse
import kotlin.time.Duration

/**
 * Runs a single [command] over this route's pipeline with the given [encryptionMode] and
 * optional [timeout].
 */
internal suspend fun Route.executeOver(
    command: String,
    encryptionMode: EncryptionMode,
    timeout: Duration?,
): LLResponse? =
    pipeline.execute(command, encryptionMode, timeout)
