package com.calrovik.doorman.shared.audio

/**
 * A failure to bring the microphone and speaker up, carrying an [AudioErrorCode].
 */
class AudioStartException(
    val code: AudioErrorCode,
    message: String,
) : Exception(message)
