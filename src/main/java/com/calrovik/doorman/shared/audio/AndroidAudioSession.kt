/*
 * Runs a call's two-way PCM audio on Android. start() checks the microphone permission and that no
 * call already holds the audio mode, then takes focus, starts routing, opens a capture and a
 * playback stream and starts their threads. stop(), or any failure during start, runs releaseAll()
 * to undo every step. The capture thread reads the microphone, resamples if the device rate
 * differs and hands frames to AudioIo, while the playback thread pulls frames from AudioIo and
 * writes them to the track. Blocking work runs on Dispatchers.IO.
 */
package com.calrovik.doorman.shared.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AudioEffect
import android.media.audiofx.NoiseSuppressor
import android.os.Handler
import android.os.Looper
import android.os.Process
import com.calrovik.doorman.shared.api.AudioOutput
import com.calrovik.doorman.shared.permission.MicPermissionState
import com.calrovik.doorman.shared.permission.MicrophonePermission
import com.calrovik.doorman.shared.util.SipLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Device buffer size, in frames. */
private const val DEVICE_BUFFER_FRAMES = 4

/** Sample rate used as a fallback. */
private const val FALLBACK_SAMPLE_RATE = 48000

/** Join timeout, in milliseconds. */
private const val JOIN_TIMEOUT_MILLIS = 500L

/**
 * Android implementation of the audio session:
 *
 *  * a VOICE_COMMUNICATION [AudioRecord] with the platform echo canceler and noise
 *    suppressor attached where available, and
 *  * a MODE_STREAM [AudioTrack] tuned for low latency.
 *
 * Output routing goes through [AndroidAudioRouting].
 */
internal class AndroidAudioSession(context: Context) : PlatformAudioSession {

    /**
     * The application context is kept rather than the one passed in, so the session does not hold
     * on to a shorter-lived context.
     */
    private val appContext = context.applicationContext
    private val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val routing = AndroidAudioRouting(audioManager)
    private val handler = Handler(Looper.getMainLooper())

    // region state -------------------------------------------------------------------------

    @Volatile
    private var inputDeviceId: String? = null

    /**
     * This gates setInputDevice() and the device watcher, which re-pin the microphone only while
     * it is true.
     */
    @Volatile
    private var running = false

    /**
     * Read by applyInputDevice(), which also runs from device callbacks on the main thread while
     * start and stop run on Dispatchers.IO. Playback, the watcher and focus are touched only by
     * start and stop.
     */
    @Volatile
    private var capture: CaptureStream? = null
    private var playback: PlaybackStream? = null
    private var inputDeviceWatcher: AudioDeviceCallback? = null
    private var focus: AndroidAudioFocus? = null
    // endregion

    init {
        MicrophonePermission.install(appContext)
        AudioDevices.install(appContext)
    }

    override suspend fun start(config: AudioSessionConfig, io: AudioIo) {
        withContext(Dispatchers.IO) { startBlocking(config, io) }
    }

    override suspend fun stop() {
        withContext(Dispatchers.IO) { stopBlocking() }
    }

    override fun setAudioOutput(output: AudioOutput) {
        routing.setAudioOutput(output)
    }

    override fun setOutputDevice(deviceId: String?) {
        routing.setOutputDevice(deviceId)
    }

    /**
     * The id is stored even while stopped, but start() replaces it with config.inputDeviceId, so
     * only calls made after start() affect the running session.
     */
    override fun setInputDevice(deviceId: String?) {
        inputDeviceId = deviceId
        if (running) applyInputDevice()
    }

    private fun startBlocking(config: AudioSessionConfig, io: AudioIo) {
        // A second start without stop fails here. A failed start has already cleared running in
        // releaseAll(), so it can be retried.
        check(!running) { "AndroidAudioSession is already started" }

        if (MicrophonePermission.check(appContext) != MicPermissionState.Granted) {
            throw AudioStartException(
                AudioErrorCode.MicPermissionDenied,
                "RECORD_AUDIO has not been granted to this app",
            )
        }

        val existingMode = audioManager.mode
        // A call or communication mode already set means another app owns the audio, so the start
        // is refused. This test must come before routing.start(), which switches the mode to
        // MODE_IN_COMMUNICATION itself.
        if (existingMode == AudioManager.MODE_IN_CALL || existingMode == AudioManager.MODE_IN_COMMUNICATION) {
            throw AudioStartException(
                AudioErrorCode.MicUnavailable,
                "Another call already owns the microphone (audio mode $existingMode)",
            )
        }

        // The configured microphone overrides any id given earlier through setInputDevice().
        inputDeviceId = config.inputDeviceId

        // Any failure below tears down whatever was already built.
        try {
            // Losing focus is reported to io as Interrupted; the session keeps running and any
            // teardown is left to the caller.
            val newFocus = AndroidAudioFocus(audioManager) { message ->
                io.onAudioError(AudioErrorCode.Interrupted, message)
            }
            // The grant result is not checked: a refusal is only logged inside request(), and the
            // call goes on without focus.
            newFocus.request()
            // Stored right away so releaseAll() can abandon it if a later step throws.
            focus = newFocus

            // Routing starts before the streams, so the communication mode and output route are
            // already set when the record and track are created.
            routing.start(config.audioOutput, config.outputDeviceId)

            // If opening the track throws, capture is already assigned and gets closed by
            // releaseAll().
            capture = CaptureStream.open(config, io)
            playback = PlaybackStream.open(config, io)

            // Must follow open(): the preferred device is set on the AudioRecord.
            applyInputDevice()

            // Set before the threads start and before the watcher is registered, so the first
            // device callback already sees a running session.
            running = true
            capture?.start()
            playback?.start()
            // Registered last. A registration failure is only logged, and the call continues
            // without re-pinning on device changes.
            watchInputDevices()
        } catch (failure: Throwable) {
            // releaseAll() copes with any partly built state, and the original failure is rethrown
            // so the caller sees its cause.
            releaseAll()
            throw failure
        }
    }

    private fun stopBlocking() {
        if (!running && capture == null && playback == null && focus == null) return
        releaseAll()
    }

    /**
     * Tears everything down; each step swallows its own failure so the remaining
     * resources are still released.
     */
    private fun releaseAll() {
        // Cleared first so the watcher and setInputDevice() stop re-pinning the microphone while
        // it is torn down.
        running = false

        // The watcher goes before the capture stream, so no new device callback reaches an
        // AudioRecord that is about to be released.
        inputDeviceWatcher?.let { watcher ->
            runCatching { audioManager.unregisterAudioDeviceCallback(watcher) }
        }
        inputDeviceWatcher = null

        capture?.close()
        capture = null
        playback?.close()
        playback = null

        // Focus is abandoned before routing.stop() puts back the audio mode saved when routing
        // started.
        runCatching { focus?.abandon() }
        focus = null

        runCatching { routing.stop() }
    }

    // region preferred input device ---------------------------------------------------------

    /**
     * Pins the microphone the caller chose on the capture stream, or the default when no
     * device is chosen or it cannot be resolved.
     */
    private fun applyInputDevice() {
        val stream = capture ?: return
        val requested = inputDeviceId
        // Passing a null device to AudioRecord.setPreferredDevice() clears the preference, which
        // the log below shows as (default).
        val device = audioManager.resolveDevice(requested, AudioDeviceKind.Input)
        // A false result covers both a refusal and a thrown exception.
        if (!stream.setPreferredDevice(device)) {
            SipLog.warn { "AudioRecord refused the preferred input device ${device?.id ?: "(default)"}" }
        }
    }

    private fun watchInputDevices() {
        val watcher = object : AudioDeviceCallback() {
            override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) = reapply()
            override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) = reapply()
            private fun reapply() {
                // Only a pinned device needs to be re-applied.
                if (running && inputDeviceId != null) applyInputDevice()
            }
        }
        // Callbacks arrive through the main-looper handler, so reapply() and applyInputDevice()
        // run on the main thread.
        runCatching { audioManager.registerAudioDeviceCallback(watcher, handler) }
            .onSuccess { inputDeviceWatcher = watcher }
            .onFailure { SipLog.warn(it) { "Could not observe microphone changes" } }
    }

    // endregion

    override fun diagnostics() = super.diagnostics()

    // region capture -----------------------------------------------------------------------

    /**
     * Owns the [AudioRecord], its capture thread and its echo canceler and noise suppressor.
     *
     * The record is opened at the session rate, or at 48 kHz if that is rejected, in which
     * case every read is resampled to the session rate in software.
     */
    private class CaptureStream private constructor(
        private val record: AudioRecord,
        deviceRate: Int,
        private val config: AudioSessionConfig,
        private val io: AudioIo,
    ) {
        /** Samples pulled from the AudioRecord in one read. */
        private val deviceFrameSamples = config.frameSamples * deviceRate / config.sampleRate

        // Converts device-rate reads to the session rate; when it is null, reads are passed on
        // unchanged.
        private val resampler = Resampler.createOrNull(deviceRate, config.sampleRate)
        // Receives the chunks of any length that each read yields, together with
        // io::onCaptureFrame, and is sized by config.frameSamples.
        private val accumulator = FrameAccumulator(config.frameSamples)

        private val thread = Thread({ run() }, "Doorman-Capture")

        @Volatile
        private var running = true
        // Kept so close() can release them; attach() leaves these null when an effect is missing
        // or cannot be enabled.
        private var echoCanceler: AcousticEchoCanceler? = null
        private var noiseSuppressor: NoiseSuppressor? = null

        fun start() {
            attachEffects()
            thread.isDaemon = true
            thread.start()
        }

        // A thrown exception counts as a refusal, the same as a false return.
        fun setPreferredDevice(device: AudioDeviceInfo?): Boolean =
            runCatching { record.setPreferredDevice(device) }.getOrDefault(false)

        fun close() {
            running = false
            // stop() is what makes a thread blocked in read() return, so it must happen
            // before join().
            runCatching { record.stop() }
            runCatching { thread.join(JOIN_TIMEOUT_MILLIS) }
            // The effects are released before the record whose audio session they are bound to.
            runCatching { echoCanceler?.release() }
            runCatching { noiseSuppressor?.release() }
            echoCanceler = null
            noiseSuppressor = null
            runCatching { record.release() }
        }

        private fun run() {
            // setThreadPriority() affects the calling thread, so it runs here, on the capture
            // thread itself.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
            try {
                record.startRecording()
            } catch (error: IllegalStateException) {
                // The failure is reported through io and the thread ends; releasing the record is
                // left to close().
                io.onAudioError(AudioErrorCode.MicUnavailable, "AudioRecord could not start: ${error.message}")
                return
            }
            // startRecording() can return without throwing while the record is still not
            // recording, so the state is checked as well.
            if (record.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                io.onAudioError(AudioErrorCode.MicUnavailable, "AudioRecord did not enter the recording state")
                return
            }

            // Both buffers are allocated once and reused for every read; resampled is sized by the
            // resampler for a full device frame.
            val raw = ShortArray(deviceFrameSamples)
            val resampled = resampler?.let { ShortArray(it.maxOutputFor(deviceFrameSamples)) }

            while (running) {
                // For a 16000 Hz session with 320-sample frames and a 48000 Hz device, each read
                // asks for 320 * 48000 / 16000 = 960 samples. The read blocks until they arrive or
                // until record.stop() in close() releases it.
                val read = record.read(raw, 0, raw.size)
                when {
                    read > 0 -> {
                        val samples: ShortArray
                        val offset: Int
                        val count: Int
                        val rate = resampler
                        if (rate == null) {
                            samples = raw
                            offset = 0
                            count = read
                        } else {
                            samples = resampled!!
                            offset = 0
                            count = rate.process(raw, read, samples, offset)
                        }
                        accumulator.append(samples, offset, count, io::onCaptureFrame)
                    }
                    // Zero-length reads are ignored.
                    read == 0 -> Unit
                    // A negative result is an error code from AudioRecord.read(); it is only
                    // reported while the stream is still meant to run.
                    running -> {
                        // The thread ends after the report; closing the stream is still left to
                        // stop().
                        io.onAudioError(AudioErrorCode.DeviceLost, "AudioRecord.read() failed with $read")
                        return
                    }
                    else -> Unit
                }
            }
        }

        private fun attachEffects() {
            val sessionId = record.audioSessionId
            if (AcousticEchoCanceler.isAvailable()) {
                echoCanceler = attach("AcousticEchoCanceler") { AcousticEchoCanceler.create(sessionId) }
            } else {
                SipLog.debug { "This device has no acoustic echo canceler" }
            }
            if (NoiseSuppressor.isAvailable()) {
                noiseSuppressor = attach("NoiseSuppressor") { NoiseSuppressor.create(sessionId) }
            } else {
                SipLog.debug { "This device has no noise suppressor" }
            }
        }

        /**
         * Creates and enables a system effect. An effect that cannot be enabled is released
         * again, and any failure is logged instead of thrown.
         */
        private fun <T : AudioEffect> attach(name: String, create: () -> T?): T? =
            runCatching {
                val effect = create() ?: return@runCatching null
                val result = effect.setEnabled(true)
                if (result != AudioEffect.SUCCESS) {
                    SipLog.warn { "$name could not be enabled (result $result)" }
                    // An effect that cannot be enabled is released here, because the caller keeps
                    // only enabled effects.
                    effect.release()
                    null
                } else {
                    effect
                }
            }
                .onFailure { SipLog.warn(it) { "$name could not be attached" } }
                .getOrNull()

        companion object {
            @Throws(AudioStartException::class)
            fun open(config: AudioSessionConfig, io: AudioIo): CaptureStream {
                // The session rate is tried first, then FALLBACK_SAMPLE_RATE. Only when both fail
                // does start() receive an AudioStartException and tear everything down.
                val record = openRecord(config, config.sampleRate)
                if (record != null) {
                    return CaptureStream(record, config.sampleRate, config, io)
                }
                SipLog.warn {
                    "AudioRecord rejected ${config.sampleRate} Hz; reopening at 48000 Hz with software resampling"
                }
                val fallback = openRecord(config, FALLBACK_SAMPLE_RATE)
                    ?: throw AudioStartException(
                        AudioErrorCode.MicUnavailable,
                        "AudioRecord could not be opened at ${config.sampleRate} Hz or 48000 Hz",
                    )
                return CaptureStream(fallback, FALLBACK_SAMPLE_RATE, config, io)
            }

            private fun openRecord(config: AudioSessionConfig, rate: Int): AudioRecord? {
                // getMinBufferSize() returns a negative error code when the rate or format is not
                // supported, and that becomes a failed open.
                val minBufferSize = AudioRecord.getMinBufferSize(
                    rate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                )
                if (minBufferSize <= 0) {
                    SipLog.debug { "AudioRecord.getMinBufferSize($rate) returned $minBufferSize" }
                    return null
                }
                // For a 16000 Hz session with 320-sample frames opened at 48000 Hz: 960 samples,
                // times 4 for DEVICE_BUFFER_FRAMES, times 2 bytes per 16-bit sample, gives 7680
                // bytes, used unless the minimum is larger.
                val frameSamples = config.frameSamples * rate / config.sampleRate
                val record = try {
                    AudioRecord(
                        MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                        rate,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        maxOf(minBufferSize, frameSamples * DEVICE_BUFFER_FRAMES * 2),
                    )
                } catch (error: Throwable) {
                    SipLog.debug { "AudioRecord($rate Hz) threw ${error.message}" }
                    return null
                }
                // A record can be built yet stay uninitialized; it is released before null is
                // returned, so it does not stay allocated across the retry.
                if (record.state != AudioRecord.STATE_INITIALIZED) {
                    SipLog.debug { "AudioRecord($rate Hz) stayed in state ${record.state}" }
                    record.release()
                    return null
                }
                return record
            }
        }
    }

    // endregion

    // region playback ----------------------------------------------------------------------

    /**
     * Owns the [AudioTrack] and its playback thread. The track runs in MODE_STREAM, so
     * write() blocks the playback thread.
     */
    private class PlaybackStream private constructor(
        private val track: AudioTrack,
        deviceRate: Int,
        private val config: AudioSessionConfig,
        private val io: AudioIo,
    ) {
        private val resampler = Resampler.createOrNull(config.sampleRate, deviceRate)
        private val thread = Thread({ run() }, "Doorman-Playback")

        @Volatile
        private var running = true

        fun start() {
            thread.isDaemon = true
            thread.start()
        }

        fun close() {
            // Stops the loop and also silences errors from writes that fail during shutdown.
            running = false
            // pause + flush unblock a thread stuck in write() before it is joined.
            runCatching { track.pause() }
            runCatching { track.flush() }
            // stop() and release() come after this wait, once the thread has ended or the 500 ms
            // have run out.
            runCatching { thread.join(JOIN_TIMEOUT_MILLIS) }
            runCatching { track.stop() }
            runCatching { track.release() }
        }

        private fun run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
            try {
                // A track that cannot start is reported as DeviceLost, and the thread ends without
                // writing.
                track.play()
            } catch (error: IllegalStateException) {
                io.onAudioError(AudioErrorCode.DeviceLost, "AudioTrack could not start: ${error.message}")
                return
            }

            val mixed = ShortArray(config.frameSamples)
            val resampled = resampler?.let { ShortArray(it.maxOutputFor(config.frameSamples)) }

            // The loop has no timer of its own: each pass pulls one frame from io, and the
            // blocking write() calls set the pace.
            while (running) {
                // Fills one session-rate frame.
                io.readPlaybackFrame(mixed)

                val rate = resampler
                val out: ShortArray
                val outCount: Int
                if (rate == null) {
                    out = mixed
                    outCount = mixed.size
                } else {
                    out = resampled!!
                    // For example, 320 session samples at 16000 Hz become about 960 at 48000 Hz;
                    // outCount is whatever process() reports.
                    outCount = rate.process(mixed, mixed.size, out, 0)
                }

                var written = 0
                // write() may take fewer samples than it is offered, so the rest is written again
                // until the frame is done or the stream is closing.
                while (written < outCount && running) {
                    val n = track.write(out, written, outCount - written)
                    when {
                        // Negative results are AudioTrack error codes. They end the thread and are
                        // reported only while the stream is still meant to run.
                        n < 0 -> {
                            if (running) {
                                io.onAudioError(AudioErrorCode.DeviceLost, "AudioTrack.write() failed with $n")
                            }
                            return
                        }
                        else -> written += n
                    }
                }
            }
        }

        companion object {
            @Throws(AudioStartException::class)
            fun open(config: AudioSessionConfig, io: AudioIo): PlaybackStream {
                val track = openTrack(config, config.sampleRate)
                if (track != null) {
                    return PlaybackStream(track, config.sampleRate, config, io)
                }
                SipLog.warn {
                    "AudioTrack rejected ${config.sampleRate} Hz; reopening at 48000 Hz with software resampling"
                }
                val fallback = openTrack(config, FALLBACK_SAMPLE_RATE)
                    ?: throw AudioStartException(
                        AudioErrorCode.MicUnavailable,
                        "AudioTrack could not be opened at ${config.sampleRate} Hz or 48000 Hz",
                    )
                return PlaybackStream(fallback, FALLBACK_SAMPLE_RATE, config, io)
            }

            private fun openTrack(config: AudioSessionConfig, rate: Int): AudioTrack? {
                val minBufferSize = AudioTrack.getMinBufferSize(
                    rate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                )
                if (minBufferSize <= 0) {
                    SipLog.debug { "AudioTrack.getMinBufferSize($rate) returned $minBufferSize" }
                    return null
                }
                // Sized like the capture buffer: a 320-sample 16000 Hz frame at 48000 Hz gives
                // 7680 bytes, unless the minimum is larger.
                val frameSamples = config.frameSamples * rate / config.sampleRate
                val track = try {
                    AudioTrack.Builder()
                        .setAudioAttributes(
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build(),
                        )
                        .setAudioFormat(
                            AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(rate)
                                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                .build(),
                        )
                        .setBufferSizeInBytes(maxOf(minBufferSize, frameSamples * DEVICE_BUFFER_FRAMES * 2))
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .withLowLatency()
                        .build()
                } catch (error: Throwable) {
                    SipLog.debug { "AudioTrack($rate Hz) threw ${error.message}" }
                    return null
                }
                // An uninitialized track is released so it does not stay allocated after a failed
                // open.
                if (track.state != AudioTrack.STATE_INITIALIZED) {
                    SipLog.debug { "AudioTrack($rate Hz) stayed in state ${track.state}" }
                    track.release()
                    return null
                }
                return track
            }

            private fun AudioTrack.Builder.withLowLatency(): AudioTrack.Builder {
                setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)
                return this
            }
        }
    }

    // endregion
}
