package com.calrovik.doorman.shared.audio

import com.calrovik.doorman.shared.api.AudioOutput

/**
 * The format both directions of a session run at, handed to the platform implementation on start.
 *
 * @property sampleRate samples per second per channel.
 * @property frameSamples samples per frame per direction.
 */
data class AudioSessionConfig(
    val sampleRate: Int,
    val frameSamples: Int,
    val audioOutput: AudioOutput = AudioOutput.Auto,
    val inputDeviceId: String? = null,
    val outputDeviceId: String? = null,
)
