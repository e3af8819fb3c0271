package com.calrovik.doorman.shared.api

import com.calrovik.doorman.shared.audio.AudioDevice
import com.calrovik.doorman.shared.audio.AudioDeviceCapabilities
import com.calrovik.doorman.shared.audio.AudioDevices
import com.calrovik.doorman.shared.audio.PlatformAudioSession
import com.calrovik.doorman.shared.audio.SilentAudioSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch

/**
 * Callback-style façade over [SipClient] for callers that cannot consume the Kotlin `Flow`
 * API directly.
 */
class CallbackSipClient(
    audioSession: PlatformAudioSession = SilentAudioSession(),
) {
    /**
     * SupervisorJob keeps one failing child, such as a state collector or a hangup, from
     * cancelling the scope and every other call and device listing on it.
     */
    private val scope = CoroutineScope(SupervisorJob() + platformCallDispatcher())
    private val client = SipClient(audioSession, scope)

    /**
     * Starts a call and streams state snapshots to [listener].
     *
     * The returned [CallControl] hangs up, mutes, sets mic/speaker levels, switches audio
     * output and picks input/output devices for the duration of the call.
     */
    fun startCall(
        target: String,
        options: CallOptions,
        listener: CallListener,
    ): CallControl {
        val sipSession = try {
            client.call(target, options)
        } catch (e: CallInProgressException) {
            // Report the rejected call as one terminal snapshot and hand back a control
            // whose methods do nothing, because there is no live call for them to act on.
            listener.onState(
                snapshotOf(
                    state = CallState.Ended(
                        reason = EndReason.CallInProgress,
                        message = "A call is already in progress",
                    ),
                    lastCodec = null,
                ),
            )
            return NoOpCallControl
        }

        scope.launch {
            // Held across emissions so that snapshots after Connected, such as Ended, still carry
            // the negotiated codec; stays null if the call never connected.
            var lastCodec: String? = null
            // The collection ends with the Ended snapshot, so a finished call leaves no collector.
            sipSession.state.transformWhile { emit(it); it !is CallState.Ended }.collect { state ->
                if (state is CallState.Connected) lastCodec = state.codec
                // Idle states are never forwarded to the listener. The codec is updated before
                // this check, so skipping Idle loses no codec.
                if (state is CallState.Idle) return@collect
                listener.onState(snapshotOf(state, lastCodec))
            }
        }

        return object : CallControl {
            override fun hangup() {
                // Launched on the client scope so the caller returns at once instead of waiting
                // for the hangup to finish.
                scope.launch { sipSession.hangup() }
            }

            override fun setMuted(muted: Boolean) {
                sipSession.setMuted(muted)
            }

            override fun setLevels(micLevel: Float, speakerLevel: Float) {
                sipSession.setLevels(micLevel, speakerLevel)
            }

            override fun setAudioOutput(output: String) {
                // `output` arrives as a plain string ("speaker"/"earpiece"/"auto") so the
                // caller does not have to reference a Kotlin enum directly.
                sipSession.setAudioOutput(parseAudioOutput(output))
            }

            override fun setInputDevice(deviceId: String?) {
                sipSession.setInputDevice(deviceId)
            }

            override fun setOutputDevice(deviceId: String?) {
                sipSession.setOutputDevice(deviceId)
            }
        }
    }

    /**
     * Enumerates the available audio devices on this client's scope and passes them to
     * [callback]; an empty list if enumeration fails.
     */
    fun listAudioDevices(callback: (List<AudioDevice>) -> Unit) {
        scope.launch {
            // Any failure during enumeration becomes an empty list, so the callback runs on every
            // completion that is not a cancellation.
            val devices = runCatching { AudioDevices.list() }.getOrElse { emptyList() }
            callback(devices)
        }
    }

    /** The audio device capabilities of this platform, see [AudioDevices.capabilities]. */
    val audioDeviceCapabilities: AudioDeviceCapabilities get() = AudioDevices.capabilities

    /** Closes the underlying [SipClient], see [SipClient.close]. */
    suspend fun close() = client.close()

    /**
     * Closes the underlying [SipClient] without suspending the caller; failures while
     * closing are ignored.
     */
    fun dispose() {
        scope.launch {
            // Close failures are swallowed because the caller has no way to observe them from this
            // non-suspending call.
            runCatching { client.close() }
        }
    }

    /**
     * Codec prefers the current Connected state's value and otherwise falls back to lastCodec. For
     * example, Ended after Connected("opus") reports "opus".
     */
    private fun snapshotOf(state: CallState, lastCodec: String?): CallStateSnapshot =
        CallStateSnapshot(
            state = LegacyStateMapping.stateName(state),
            legacyState = LegacyStateMapping.legacyState(state),
            legacyStateString = LegacyStateMapping.legacyStateString(state),
            legacyCode = LegacyStateMapping.legacyCode(state),
            sipReason = (state as? CallState.Ended)?.sipReason,
            codec = (state as? CallState.Connected)?.codec ?: lastCodec,
            endReason = (state as? CallState.Ended)?.reason?.let { LegacyStateMapping.endReasonName(it) },
            message = (state as? CallState.Ended)?.message,
        )

    /** Returned by [startCall] when a call was already in progress. */
    private object NoOpCallControl : CallControl {
        override fun hangup() = Unit
        override fun setMuted(muted: Boolean) = Unit
        override fun setLevels(micLevel: Float, speakerLevel: Float) = Unit
        override fun setAudioOutput(output: String) = Unit
        override fun setInputDevice(deviceId: String?) = Unit
        override fun setOutputDevice(deviceId: String?) = Unit
    }
}

/**
 * Maps `"speaker"` and `"earpiece"` (case-insensitive) to the matching [AudioOutput];
 * anything else maps to [AudioOutput.Auto].
 */
fun parseAudioOutput(raw: String): AudioOutput = when (raw.lowercase()) {
    "speaker" -> AudioOutput.Speaker
    "earpiece" -> AudioOutput.Earpiece
    else -> AudioOutput.Auto
}
