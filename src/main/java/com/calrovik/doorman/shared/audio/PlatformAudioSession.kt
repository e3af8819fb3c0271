package com.calrovik.doorman.shared.audio

import com.calrovik.doorman.shared.api.AudioOutput

/**
 * Platform half of the audio plumbing: bring the microphone up at a given rate, render the speaker from a given
 * rate, and take both down again. Each platform supplies one.
 */
interface PlatformAudioSession {
    /**
     * Opens the microphone and speaker at [config] and starts exchanging audio through [io].
     */
    suspend fun start(config: AudioSessionConfig, io: AudioIo)

    /** Stops both directions and releases resources. */
    suspend fun stop()

    /** Where audio is played to. No-op by default. */
    fun setAudioOutput(output: AudioOutput) {}

    /** Which device the mic captures from; `null` is the system default input. No-op by default. */
    fun setInputDevice(deviceId: String?) {}

    /** Which device audio plays through; `null` is the system default output. No-op by default. */
    fun setOutputDevice(deviceId: String?) {}

    /**
     * One pre-formatted line for the session diagnostics, or `null` where the session has nothing worth saying.
     */
    fun diagnostics(): String? = null
}
