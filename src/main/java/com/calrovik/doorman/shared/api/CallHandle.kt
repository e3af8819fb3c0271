package com.calrovik.doorman.shared.api

import com.calrovik.doorman.shared.call.CallEngine
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

/**
 * Handle for an active SIP call.
 *
 * @property state live call state.
 */
class CallHandle internal constructor(
    private val engine: CallEngine,
    private val job: Job,
) {
    /**
     * Reads through to the engine on every access rather than caching. await suspends until an
     * Ended value appears, or until the coroutine is cancelled.
     */
    val state: StateFlow<CallState>
        get() = engine.state

    /**
     * Suspends until the call reaches a terminal state.
     *
     * @return The [CallState.Ended] snapshot.
     */
    suspend fun await(): CallState.Ended =
        state.first { it is CallState.Ended } as CallState.Ended

    /** Initiate hangup. Await at least one terminal state to observe completion. */
    suspend fun hangup() {
        // Completion is observed through state or await, not by this call returning.
        engine.hangup()
    }

    /** Mute or unmute microphone capture. */
    fun setMuted(muted: Boolean) { engine.setMuted(muted) }

    /** Update mic/speaker levels mid-call. */
    fun setLevels(micLevel: Float, speakerLevel: Float) { engine.setLevels(micLevel, speakerLevel) }

    /** Set the audio output route for this call. */
    fun setAudioOutput(output: AudioOutput) { engine.setAudioOutput(output) }

    /** Set the audio input device for this call. */
    fun setInputDevice(deviceId: String?) { engine.setInputDevice(deviceId) }

    /** Set the audio output device for this call. */
    fun setOutputDevice(deviceId: String?) { engine.setOutputDevice(deviceId) }

    /**
     * Cancels the call's job from outside a suspend context. Use [hangup] when
     * possible.
     */
    internal fun cancelJob() {
        // Unlike hangup, the engine is not called here; only the job is cancelled.
        job.cancel()
    }
}
