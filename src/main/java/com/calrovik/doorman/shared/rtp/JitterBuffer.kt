package com.calrovik.doorman.shared.rtp

import com.calrovik.doorman.shared.audio.Splice
import com.calrovik.doorman.shared.util.AudioLock
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * The default sampleRate assumes 20 ms frames: 160 samples gives 8000 Hz.
 */
class JitterBuffer(
    val frameSamples: Int,
    targetFrames: Int? = null,
    maxFrames: Int? = null,
    stallFrames: Int? = null,
    maxTargetFrames: Int? = null,
    val sampleRate: Int = frameSamples * 1000 / DEFAULT_FRAME_MS,
) {
    companion object {
        const val DEFAULT_FRAME_MS = 20
        const val TARGET_MS = 60
        const val MAX_MS = 500
        const val STALL_MS = 60
        const val MAX_TARGET_MS = 140
        const val PLC_MS = 60
        const val PAUSE_MS = 200
        const val ADAPT_WINDOW_MS = 5000
        const val TARGET_DECAY_MS = 10000
        const val SHED_WINDOW_MS = 1500
        const val MIN_SHED_WINDOW_MS = 200
        const val QUIET_GRACE_MS = 5000
        const val MIN_QUIET_GRACE_MS = 100

        private const val ADAPT_EVENTS = 2
        private const val RUNNING_PEAK_DECAY_PER_20MS = 0.98
        private const val PLC_GAIN_PER_20MS = 0.5
        private const val MIN_NATURAL_STEP = 64f

        private const val PITCH_WINDOW_MS = 20
        private const val MIN_PITCH_LAG_MS = 5
        private const val MAX_PITCH_LAG_MS = 15

        private const val MIN_PITCH_SAMPLE_ENERGY = 256L
        private const val MIN_PITCH_CORRELATION = 0.7

        /** Buffer with the default frame counts for a stream of the given format. */
        fun forStream(frameSamples: Int, sampleRate: Int): JitterBuffer =
            JitterBuffer(frameSamples, sampleRate = sampleRate)
    }

    private class Frame(val sequenceNumber: Int, val pcm: ShortArray)

    init {
        require(frameSamples > 0) { "frameSamples must be positive, was $frameSamples" }
        require(sampleRate > 0) { "sampleRate must be positive, was $sampleRate" }
    }

    val frameMillis: Double = frameSamples * 1000.0 / sampleRate

    /**
     * Rounds to whole frames, never below 1. At 20 ms frames: target 3, max 25, stall 3, max
     * target 7, PLC 3.
     */
    private fun framesFor(ms: Int): Int = max(1, (ms / frameMillis).roundToInt())
    private fun samplesFor(ms: Int): Int = sampleRate * ms / 1000

    val targetFrames: Int = targetFrames ?: framesFor(TARGET_MS)
    val maxFrames: Int = maxFrames ?: framesFor(MAX_MS)
    val stallFrames: Int = stallFrames ?: framesFor(STALL_MS)
    /**
     * Kept at least targetFrames so the range check below holds with the defaults.
     */
    val maxTargetFrames: Int = maxTargetFrames
        ?: min(framesFor(MAX_TARGET_MS), this.maxFrames).coerceAtLeast(this.targetFrames)

    val plcFrames: Int = framesFor(PLC_MS)

    init {
        require(this.targetFrames >= 1) { "targetFrames must be at least 1, was ${this.targetFrames}" }
        require(this.maxFrames >= this.targetFrames) {
            "maxFrames (${this.maxFrames}) must be at least targetFrames (${this.targetFrames})"
        }
        require(this.maxTargetFrames in this.targetFrames..this.maxFrames) {
            "maxTargetFrames (${this.maxTargetFrames}) must lie in targetFrames..maxFrames " +
                "(${this.targetFrames}..${this.maxFrames})"
        }
        require(this.stallFrames >= 1) { "stallFrames must be at least 1, was ${this.stallFrames}" }
    }

    private val pauseFrames: Int = framesFor(PAUSE_MS)

    /**
     * Windows count read calls; they match the millisecond constants only when read runs once per
     * frame period.
     */
    private val adaptWindowReads: Long = framesFor(ADAPT_WINDOW_MS).toLong()

    private val targetDecayReads: Long = framesFor(TARGET_DECAY_MS).toLong()

    private val shedWindowReads: Long = framesFor(SHED_WINDOW_MS).toLong()

    /** Floor for the accelerated window, so a long backlog does not shed instantly. */
    private val minShedWindowReads: Long = framesFor(MIN_SHED_WINDOW_MS).toLong()

    /** Reads a due shed waits for a quiet head before merging a loud one away. */
    private val quietGraceReads: Long = framesFor(QUIET_GRACE_MS).toLong()

    /** Floor for the accelerated grace. */
    private val minQuietGraceReads: Long = framesFor(MIN_QUIET_GRACE_MS).toLong()

    /** Per-frame multiplier for [runningPeak]'s slow decay. */
    private val runningPeakDecay = 0.98.pow(frameMillis / 20.0).toFloat()

    /** Per-frame concealment fade, [PLC_GAIN_PER_20MS] scaled to the frame length. */
    private val plcFrameGain = 0.5.pow(frameMillis / 20.0).toFloat()

    /** Shortest pitch lag in samples. */
    private val minLag = max(1, samplesFor(MIN_PITCH_LAG_MS))

    /** Longest pitch lag in samples. */
    private val maxLag = max(minLag, samplesFor(MAX_PITCH_LAG_MS))

    /** Autocorrelation window in samples, at least one frame. */
    private val pitchWindow = max(frameSamples, samplesFor(PITCH_WINDOW_MS))

    /** Concealment history in frames, sized to the pitch window plus its deepest lag. */
    private val historyFrames = max(2, (pitchWindow + maxLag + frameSamples - 1) / frameSamples)

    private val frames = ArrayDeque<Frame>()
    private val lock = AudioLock()

    /** Current rebuffer target in frames, raised by jitter and decayed back toward [targetFrames]. */
    private var currentTarget: Int = this.targetFrames

    /** Shallowest queue depth seen since the shed window last reset. */
    private var shedMinDepth: Int = Int.MAX_VALUE

    /** Read count at which shedding became due, or -1 while the window is still running. */
    private var shedDueSince: Long = -1L

    /**
     * Must hold pitchWindow + maxLag samples so estimatePeriod's shifted index never goes
     * negative. For example, at 8 kHz with 160-sample frames: window 160, maxLag 120, so 2 frames
     * (320 samples) are kept.
     */
    private val history = ShortArray(historyFrames * frameSamples)

    /** Pitch period in samples the concealment repeats. */
    private var plcPeriod: Int = frameSamples

    /** Largest natural sample step at loss onset, the threshold for a join ramp. */
    private var plcNatural: Float = MIN_NATURAL_STEP

    private var hasPlayed = false
    private var lastPlayed = 0

    private var jitterEvents = 0
    private var jitterWindowStart = 0L
    private var lastJitterEventAt = 0L

    /** Set when the target grew; the next read may hold one gap to let the queue fill. */
    private var stretchPending = false

    private var shedWindowStart = 0L

    /** Slowly decaying peak of delivered audio, the reference for quiet frames. */
    private var runningPeak = 0f

    /** Whether the next delivered frame follows a gap and must be ramped in. */
    private var resumeFromGap = false

    private var plcPhase = 0
    private var plcGain = 0f
    private var plcPrevRaw = 0f

    var droppedLate = 0
        private set

    var droppedOverflow = 0
        private set

    var underruns = 0
        private set

    /** Gap frames filled by concealment rather than silence. */
    var concealed = 0
        private set

    /** Frames removed by graduated shedding toward [currentTargetFrames]. */
    var shed = 0
        private set

    /** Frames removed by [trimToTarget], which skips shedding's quiet rules. */
    var trimmed = 0
        private set

    val currentTargetFrames: Int
        get() = currentTarget

    val size: Int
        get() {
            lock.lock()
            try {
                return frames.size
            } finally {
                lock.unlock()
            }
        }

    var isPrimed = false
        private set

    // Watchdog state. [isPrimed] turns false after [stallFrames] consecutive underruns
    // and true again once [currentTarget] frames are buffered.
    private var consecutiveUnderruns = 0
    /**
     * Advances on every read, including while priming, and serves as the clock for all windows.
     */
    private var reads = 0L

    /** Empty reads since the last delivered frame, drives the concealment ramp. */
    private var gapFrames = 0


    /**
     * Inserts a received packet. Drops late packets (at/behind the playout point,
     * duplicates of buffered frames).
     */
    fun insert(sequenceNumber: Int, pcm: ShortArray) {
        // RTP sequence numbers are 16-bit, so all comparisons go through RtpSeq's wrap-aware
        // helpers.
        val seq = sequenceNumber and 0xFFFF
        // Copy before taking the lock; pads short frames with zeros, truncates long ones.
        val frame = Frame(seq, pcm.copyOf(frameSamples))
        lock.lock()
        try {
            if (hasPlayed && !RtpSeq.isNewer(seq, lastPlayed)) {
                droppedLate++
                // A packet arriving shortly behind the playout point counts as jitter.
                val behind = RtpSeq.distance(lastPlayed, seq)
                // Only packets a little behind the playout point count as jitter; a repeat of the
                // last played packet (distance 0) or a very old one does not.
                if (behind in 1..maxTargetFrames) noteJitterEvent()
                return
            }

            // Cheap duplicate check, linear scan is fine for playout lists.
            if (frames.any { it.sequenceNumber == seq }) {
                droppedLate++
                return
            }

            // Insert in sequence-number order, before the first newer frame.
            var index = frames.size
            for (i in frames.indices) {
                if (RtpSeq.isNewer(frames[i].sequenceNumber, seq)) {
                    index = i
                    break
                }
            }
            frames.add(index, frame)

            if (index == 0 && hasPlayed) {
                // A head frame that would have filled the short gap now running
                // arrived late: count it as jitter.
                if (gapFrames in 1..pauseFrames && RtpSeq.distance(seq, lastPlayed) <= gapFrames) {
                    noteJitterEvent()
                }
            }

            // Dropping the oldest moves lastPlayed past it, so a later copy of that sequence
            // number is rejected as late.
            while (frames.size > maxFrames) {
                frames.removeFirst().let { skipPast(it) }
                droppedOverflow++
            }
        } finally {
            lock.unlock()
        }
    }

    private fun skipPast(frame: Frame) {
        // Before the first delivery, lastPlayed has no meaning and the late check is off, so it is
        // left alone.
        if (hasPlayed) lastPlayed = frame.sequenceNumber
    }

    /**
     * Fills [out] with [frameSamples] of playable audio at most, returns whether
     * real (not concealed) audio was delivered.
     */
    fun read(out: ShortArray): Boolean {
        lock.lock()
        try {
            require(out.size >= frameSamples) {
                "Output buffer holds ${out.size} samples, need $frameSamples"
            }
            reads++
            decayTargetIfCalm()

            if (!isPrimed) {
                if (frames.size < currentTarget) {
                    emitGap(out)
                    return false
                }
                isPrimed = true
            }

            // Runs before the head is taken, because shedding may remove or merge the current
            // head.
            maybeShed()

            val frame = frames.firstOrNull()
            if (frame != null && hasPlayed) {
                // After the target grew, hold one gap so the queue can fill toward it,
                // unless it is already reached or a gap is running.
                if (stretchPending) {
                    if (frames.size >= currentTarget) stretchPending = false
                    else if (gapFrames == 0) {
                        stretchPending = false
                        emitGap(out)
                        return false
                    }
                }
                // Conceal one frame per sequence number missing before the head, for
                // at most [plcFrames] frames; past that, play the head.
                val expected = (lastPlayed + 1) and 0xFFFF
                val hole = RtpSeq.distance(frame.sequenceNumber, expected).coerceAtLeast(0)
                // Conceals one read per missing sequence number, for at most plcFrames reads. For
                // example, lastPlayed 100 and head 103 give a hole of 2, so two reads are
                // concealed and 103 plays on the third. With a hole of 5 and plcFrames 3, the head
                // plays after three, skipping the rest.
                if (hole > gapFrames && gapFrames < plcFrames) {
                    emitGap(out)
                    return false
                }
            }

            // Only an empty queue counts toward the stall; reads that conceal a hole do not.
            if (frame == null) {
                emitGap(out)
                consecutiveUnderruns++
                if (consecutiveUnderruns >= stallFrames) {
                    // Stalled: re-buffer to the base target before resuming.
                    isPrimed = false
                    consecutiveUnderruns = 0
                    // A stall drops any jitter-raised target, so re-priming waits only for the
                    // base depth.
                    currentTarget = targetFrames
                    jitterEvents = 0
                    jitterWindowStart = reads
                    stretchPending = false
                    resetShedWindow()
                }
                return false
            }

            consecutiveUnderruns = 0
            frames.removeFirst()
            deliver(frame, out)
        } finally {
            lock.unlock()
        }
        return true
    }

    fun reset() {
        lock.lock()
        try {
            frames.clear()
            lastPlayed = 0
            hasPlayed = false
            isPrimed = false
            droppedLate = 0
            droppedOverflow = 0
            underruns = 0
            concealed = 0
            shed = 0
            trimmed = 0
            consecutiveUnderruns = 0
            reads = 0L
            currentTarget = targetFrames
            jitterEvents = 0
            jitterWindowStart = 0L
            lastJitterEventAt = 0L
            stretchPending = false
            resetShedWindow()
            runningPeak = 0f
            history.fill(0)
            gapFrames = 0
            plcPhase = 0
            plcGain = 0f
            plcPrevRaw = 0f
            plcNatural = MIN_NATURAL_STEP
            resumeFromGap = false
        } finally {
            lock.unlock()
        }
    }

    /**
     * Drops buffered frames down to [currentTarget], oldest first. No ramp: the
     * skipped audio leaves no continuous waveform to splice into.
     */
    fun trimToTarget() {
        lock.lock()
        try {
            while (frames.size > currentTarget) {
                frames.removeFirst().let { skipPast(it) }
                trimmed++
            }
            resetShedWindow()
            stretchPending = false
            if (hasPlayed) {
                // The next real frame continues nothing: ramp it in from silence.
                resumeFromGap = true
                plcGain = 0f
                // Marks the concealment budget as spent, so any gap before the next real frame is
                // silence rather than stale audio, and the frame ramps in from zero.
                gapFrames = plcFrames
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * Delivers a real frame to [out]. After a gap its start is ramped in from the
     * concealment render; back-to-back real frames are untouched.
     */
    private fun deliver(frame: Frame, out: ShortArray) {
        val pcm = frame.pcm
        if (resumeFromGap && hasPlayed) {
            val ramp = Splice.rampSamples(frameSamples)
            // A step too large for a smooth join holds the last concealed sample
            // instead of the periodic render.
            val plateauFirst = joinRampFor(plcSample(plcPhase)) > 0
            for (i in 0 until ramp) {
                val alpha = (i + 1f) / (ramp + 1)
                // plcPhase continues from where the last concealed frame stopped, so the crossfade
                // blends the render at the same phase.
                val renderSample = if (plateauFirst) plcPrevRaw else plcSample(plcPhase + i)
                val render = renderSample * plcGain
                // The ramp writes into the frame's own pcm; insert gave each frame a private copy,
                // so no caller buffer is touched.
                pcm[i] = Splice.clamp(pcm[i] * alpha + render * (1f - alpha))
            }
        }
        pcm.copyInto(out, 0, 0, frameSamples)
        rememberOutput(pcm)
        runningPeak = max(Splice.peak(pcm, frameSamples).toFloat(), runningPeak * runningPeakDecay)
        lastPlayed = frame.sequenceNumber
        hasPlayed = true
        resumeFromGap = false
        gapFrames = 0
    }

    /** Keeps the last [historyFrames] frames of delivered audio as the PLC source. */
    private fun rememberOutput(pcm: ShortArray) {
        // Shifts out the oldest frame and appends the newest.
        history.copyInto(history, 0, frameSamples, history.size)
        pcm.copyInto(history, history.size - frameSamples, 0, frameSamples)
    }

    /**
     * Fills [out] with one frame when the head is missing: fading packet-loss
     * concealment for the first [plcFrames] gap frames after audio played, silence
     * otherwise. Caller holds [lock] and owns [reads]/[consecutiveUnderruns] accounting.
     */
    private fun emitGap(out: ShortArray) {
        underruns++
        val gap = gapFrames++
        // Every gap exit resumes real audio and must be ramped in.
        resumeFromGap = true
        // Silence leaves plcGain at 0, so the next real frame ramps in from zero.
        if (!hasPlayed || gap >= plcFrames) {
            out.fill(0, 0, frameSamples)
            plcGain = 0f
            return
        }
        if (gap == 0) {
            // Measured once per loss onset, then pitch-synced so the repeated
            // waveform keeps the signal's own period.
            plcNatural = max(naturalStep(), MIN_NATURAL_STEP)
            plcPeriod = estimatePeriod()
            plcPhase = 0
            plcPrevRaw = history[history.size - 1].toFloat()
        }
        // Crossfade from the last emitted sample when the render starts with a large step.
        val rampSamples = joinRampFor(plcSample(plcPhase))
        val prevRaw = plcPrevRaw
        // Gain fades geometrically across gaps and linearly within a frame. At 20 ms frames
        // (factor 0.5) with plcFrames 3, the frames run 1→0.5, 0.5→0.25, then 0.25→0. The last
        // frame ends at zero so that the silence after it joins without a step.
        val gainStart = plcFrameGain.pow(gap)
        val gainEnd = if (gap == plcFrames - 1) 0f else gainStart * plcFrameGain
        var sample = prevRaw
        for (i in 0 until frameSamples) {
            val gain = gainStart + (gainEnd - gainStart) * i / frameSamples
            sample = plcSample(plcPhase + i)
            if (i < rampSamples) {
                val alpha = (i + 1f) / (rampSamples + 1)
                sample = (1f - alpha) * prevRaw + sample * alpha
            }
            out[i] = Splice.clamp(sample * gain)
        }
        plcPrevRaw = sample
        plcPhase += frameSamples
        plcGain = gainEnd
        concealed++
    }

    /** Sample at absolute [offset] into the fabricated stream, wrapped to one [plcPeriod]. */
    private fun plcSample(offset: Int): Float =
        history[history.size - plcPeriod + offset % plcPeriod].toFloat()

    /** Length of the join ramp toward [next], or 0 when the step from [plcPrevRaw] is natural. */
    private fun joinRampFor(next: Float): Int {
        val step = abs(next - plcPrevRaw)
        // Steps up to twice the natural step need no ramp. Above that the ramp grows with the
        // step: natural 64 and step 512 give 2·512/64+1 = 17 samples, capped at half a frame.
        if (step <= 2 * plcNatural) return 0
        return min(frameSamples / 2, (2 * step / plcNatural).toInt() + 1)
    }

    /** Largest sample-to-sample step in the newest frame of history. */
    private fun naturalStep(): Float {
        var step = 0
        for (i in history.size - frameSamples + 1 until history.size) {
            val delta = abs(history[i] - history[i - 1])
            if (delta > step) step = delta
        }
        return step.toFloat()
    }

    /**
     * Dominant pitch period (samples) via normalized autocorrelation over the
     * newest [pitchWindow] samples, searched from [minLag] to [maxLag]. Falls back
     * to one frame when the window is too quiet, no lag correlates above
     * [MIN_PITCH_CORRELATION], or continuing the period would open a step larger
     * than twice [plcNatural].
     */
    private fun estimatePeriod(): Int {
        val window = pitchWindow
        val base = history.size - window
        var energy = 0L
        for (i in 0 until window) {
            val s = history[base + i].toLong()
            energy += s * s
        }
        // Requires a mean square of at least 256 per sample (RMS 16); for a 160-sample window that
        // is an energy of 40960.
        if (energy < window * MIN_PITCH_SAMPLE_ENERGY) return frameSamples
        var bestLag = 0
        // Starting at the threshold accepts only lags that beat it; the strict comparison keeps
        // the shortest lag on ties.
        var best = MIN_PITCH_CORRELATION
        for (lag in minLag..maxLag) {
            val shifted = base - lag
            var cross = 0L
            var tailEnergy = 0L
            for (i in 0 until window) {
                val s = history[base + i].toLong()
                val t = history[shifted + i].toLong()
                cross += s * t
                tailEnergy += t * t
            }
            // Anti-correlated or silent lags cannot describe a repeating period.
            if (cross <= 0L || tailEnergy == 0L) continue
            val corr = cross / sqrt(energy.toDouble() * tailEnergy)
            if (corr > best) {
                best = corr
                bestLag = lag
            }
        }
        if (bestLag == 0) return frameSamples
        val tail = history.size - bestLag
        // Checks the wrap point of the repeated period: a jump from the last sample back to the
        // period's first sample above twice plcNatural would click on every cycle, so one frame is
        // repeated instead. This needs plcNatural measured first, which is why emitGap sets it
        // before calling this.
        if (abs(history[tail] - history[history.size - 1]) > 2 * plcNatural) {
            return frameSamples
        }
        return bestLag
    }

    /** Counts a jitter event; [ADAPT_EVENTS] within the adapt window raise the target by one frame. */
    private fun noteJitterEvent() {
        val now = reads
        if (now - jitterWindowStart > adaptWindowReads) {
            jitterEvents = 0
            jitterWindowStart = now
        }
        jitterEvents++
        lastJitterEventAt = now
        // Two events within the window raise the target by one, up to maxTargetFrames.
        // stretchPending lets the next read hold one gap so the queue can grow.
        if (jitterEvents >= ADAPT_EVENTS && currentTarget < maxTargetFrames) {
            currentTarget++
            stretchPending = true
            jitterEvents = 0
            jitterWindowStart = now
        }
        // Jitter restarts the shed window so shedding does not undo a just-raised target.
        resetShedWindow()
    }

    /** Lowers the target by one frame after a calm period without jitter events. */
    private fun decayTargetIfCalm() {
        // Each step down needs another full calm period, because lastJitterEventAt is moved to
        // now. At 20 ms frames that is 500 reads (10 s) per frame.
        if (currentTarget > targetFrames && reads - lastJitterEventAt >= targetDecayReads) {
            currentTarget--
            lastJitterEventAt = reads
        }
    }

    private fun resetShedWindow() {
        shedMinDepth = Int.MAX_VALUE
        shedWindowStart = reads
        shedDueSince = -1L
    }

    /**
     * Removes one frame once the queue has stayed above [currentTarget] for a window
     * that shortens with the excess: a quiet head is dropped at once, a loud one is
     * merged into its successor after the grace period.
     */
    private fun maybeShed() {
        val depth = frames.size
        val target = currentTarget
        if (depth <= target) {
            resetShedWindow()
            return
        }
        // The window minimum, not the current depth, sets the excess, so a burst that drains on
        // its own does not speed up shedding.
        if (depth < shedMinDepth) shedMinDepth = depth
        val excess = shedMinDepth - target
        if (shedDueSince < 0L) {
            // Shortens the wait as the sustained excess grows. At 20 ms frames, excess 1 waits 75
            // reads (1.5 s); excess 5 waits 15; it never drops below 10.
            val window = max(minShedWindowReads, shedWindowReads / excess)
            if (reads - shedWindowStart < window) return
            shedDueSince = reads
        }
        val head = frames.first()
        val grace = max(minQuietGraceReads, quietGraceReads / excess)
        if (Splice.isQuiet(head.pcm, frameSamples, runningPeak.toInt())) {
            skipPast(frames.removeFirst())
        } else {
            // Returns without resetting, so shedDueSince keeps counting grace across reads until a
            // quiet head shows up or the grace expires.
            if (reads - shedDueSince < grace) return
            val dropped = frames.removeFirst()
            // Merging a loud head into its successor keeps the waveform continuous, where dropping
            // it outright would cut mid-signal.
            Splice.mergeInto(dropped.pcm, frames.first().pcm, frameSamples)
            skipPast(dropped)
        }
        shed++
        resetShedWindow()
    }

}
