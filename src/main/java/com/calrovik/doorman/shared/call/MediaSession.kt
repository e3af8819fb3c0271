package com.calrovik.doorman.shared.call

import com.calrovik.doorman.shared.api.platformRtpDispatcher
import com.calrovik.doorman.shared.audio.AudioErrorCode
import com.calrovik.doorman.shared.audio.AudioIo
import com.calrovik.doorman.shared.audio.FrameRing
import com.calrovik.doorman.shared.audio.Gain
import com.calrovik.doorman.shared.audio.PlaybackFramePuller
import com.calrovik.doorman.shared.audio.Splice
import com.calrovik.doorman.shared.codec.AudioCodec
import com.calrovik.doorman.shared.rtp.JitterBuffer
import com.calrovik.doorman.shared.rtp.RtpPacket
import com.calrovik.doorman.shared.transport.UdpSocket
import com.calrovik.doorman.shared.util.SipLog
import com.calrovik.doorman.shared.util.secureRandomBytes

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.CoroutineContext
import kotlin.time.ComparableTimeMark
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel

/**
 * Runs the RTP media for an established call: a sender loop that encodes one captured frame per
 * frame period, a receiver loop that decodes inbound RTP into a jitter buffer for playback, and a
 * loop that logs periodic stats. All loops run in [scope] and are cancelled by [stop].
 */
public class MediaSession(
    private val codec: AudioCodec,
    private val decoder: AudioCodec,
    private val rtpSocket: UdpSocket,
    private val remoteHost: String,
    private val remoteRtpPort: Int,
    private val scope: CoroutineScope,
    micLevel: Float,
    speakerLevel: Float,
    private val onAudioFailure: (AudioErrorCode, String) -> Unit,
    private val timeSource: TimeSource.WithComparableMarks = TimeSource.Monotonic,
    private val rtpReceiveContext: CoroutineContext = platformRtpDispatcher(),
    private val platformDiagnostics: () -> String? = { null },
) : AudioIo {
  /**
   * Negotiated codec name (logging/diagnostics).
   */
  public val negotiatedCodecName: String
    get() = codec.encodingName

  // SSRC, first sequence number and first timestamp all start random, as RTP recommends. Sequence
  // is masked to 16 bits; SSRC and timestamp keep the full unsigned 32-bit range in a Long.
  private val ssrc: Long = randomUInt32()
  private var sequenceNumber: Int = (randomUInt32() and 0xFFFF).toInt()
  private var timestamp: Long = randomUInt32()

  /**
   * Jitter buffer and playback puller for one inbound packet size. The path is built from the first
   * packet's size and rebuilt only after [PACKET_SIZE_CHANGE_RUN] packets in a row carry the same
   * new size.
   */
  private class ReceivePath(
      val buffer: JitterBuffer,
  ) {
    // The puller reads whole frames of the inbound packet size, and playback asks for
    // codec.frameSamples per call, so the two sizes need not match.
    val puller: PlaybackFramePuller = PlaybackFramePuller(buffer.frameSamples) { dst -> buffer.read(dst) }
  }

  /** The current receive path; null until the first packet arrives. */
  @Volatile
  private var receive: ReceivePath? = null

  /** Packets in a row of size [oddSize] that differ from the current path's size; see [receivePathFor]. */
  private var oddSizedRun = 0

  /** The differing packet size currently counted in [oddSizedRun]. */
  private var oddSize = 0

  /** Captured frames waiting to be sent by the sender loop. */
  private val captureRing = FrameRing(codec.frameSamples, CAPTURE_QUEUE_FRAMES)

  /** Wakes the sender early when a frame is captured while it waits for a late frame. */
  internal val captureWake = Channel<Unit>(Channel.CONFLATED)

  /**
   * Set while the sender waits for a late capture frame: it then waits on [captureWake] until the
   * tick deadline instead of sleeping, so a frame captured in that window is sent at once.
   */
  @Volatile
  private var awaitingLateFrame = false

  /** Early wakes signalled by [onCaptureFrame]. */
  @Volatile
  internal var captureWakesRung: Int = 0
    private set

  /** Frames sent on an early wake. */
  @Volatile
  private var lateFramesSentEarly: Int = 0

  /** Silence frames sent after consecutive empty ticks. */
  @Volatile
  private var silenceSent: Int = 0

  /** Surplus capture frames folded into a sent frame. */
  @Volatile
  private var captureShed: Int = 0

  /** Ticks that had no frame to send and were skipped. */
  @Volatile
  private var ticksSkipped: Int = 0

  /** Packets handed to the socket. */
  @Volatile
  private var rtpSent: Int = 0

  /** RTP packets decoded and accepted off the wire. */
  @Volatile
  private var rtpReceived: Int = 0

  /** When the previous packet arrived, to count arrival bursts (two packets back to back). */
  private var lastRxMark: ComparableTimeMark? = null

  /** Peak absolute playback PCM and burst count since the last stats reset. */
  private val rxPeak = AtomicInteger(0)
  private val rxBurst = AtomicInteger(0)

  // Levels are clamped both at construction and on every later assignment.
  public var micLevel: Float = Gain.clampLevel(micLevel)
    set(value) {
      field = Gain.clampLevel(value)
    }

  public var speakerLevel: Float = Gain.clampLevel(speakerLevel)
    set(value) {
      field = Gain.clampLevel(value)
    }

  /**
   * When set, outgoing frames are replaced by silence before encoding.
   */
  public var muted: Boolean = false

  private var senderJob: Job? = null
  private var receiverJob: Job? = null
  private var statsJob: Job? = null

  /** Start the sender, stats and receiver loops. */
  public fun start() {
    senderJob =
        scope.launch {
          val frame = ShortArray(codec.frameSamples)
          val spare = ShortArray(codec.frameSamples)
          var nextMark = timeSource.markNow() + FRAME_DURATION
          var shedWindow = 0
          var minSize = Int.MAX_VALUE
          /** Set after sending silence: the next captured frame is ramped in. */
          var rampPending = false
          var emptyTicks = 0
          /** Tick number of the last frame sent on an early wake. */
          var lastTick = -100L
          var tickCount = 0L
          while (true) {
            val remaining = nextMark - timeSource.markNow()
            val woke: Boolean
            if (awaitingLateFrame && remaining.isPositive()) {
              // receive() yields Unit, so a non-null result means an early wake and null means the
              // tick deadline passed.
              woke = withTimeoutOrNull(remaining) { captureWake.receive() } != null
            } else {
              // When the sender is late, it does not sleep and the deadline moves by only one
              // frame, so several ticks run back to back until it catches up.
              if (remaining.isPositive()) delay(remaining)
              woke = false
            }
            // An early wake keeps the current deadline; only a full tick advances it.
            nextMark = if (woke) nextMark else nextMark + FRAME_DURATION
            if (!woke) {
              tickCount += 1
              // Drops a wake left from an earlier tick, so it cannot end the next late-frame wait
              // at once. The conflated channel holds at most one.
              captureWake.tryReceive()
            }
            // The capture callback enqueues before waking, so the late frame is in the ring by now.
            val size = if (captureRing.poll(frame)) captureRing.size else -1
            if (size >= 0) {
              if (woke) {
                lateFramesSentEarly++
                lastTick = tickCount
              }
              awaitingLateFrame = false
              if (rampPending) {
                Splice.rampIn(frame, Splice.rampSamples(codec.frameSamples))
                rampPending = false
              }
              // minSize is the smallest backlog seen in the current window. Skipped and silence
              // ticks set it to 0, so any window with a gap never sheds. For example, if all 100
              // sends left at least 3 frames queued, one frame is folded in.
              if (size < minSize) minSize = size
              shedWindow++
              if (shedWindow >= SURPLUS_WINDOW_TICKS) {
                if (minSize >= SURPLUS_SHED_DEPTH) shedCaptureSurplus(frame, spare)
                shedWindow = 0
                minSize = Int.MAX_VALUE
              }
              sendFrame(frame)
              emptyTicks = 0
            } else if (woke) {
              // Woken but the ring is empty: wait for the same deadline again without counting an empty tick.
            } else {
              // The first two empty ticks are skipped. From the third on, every empty tick sends
              // silence until a frame arrives, and that frame is then ramped in.
              val skipped = emptyTicks + 1
              if (skipped <= SILENCE_AFTER_EMPTY_TICKS) {
                // Short gap: skip this tick without sending.
                ticksSkipped++
                // Wait for a late frame only when no early send happened within the cooldown.
                awaitingLateFrame = tickCount - lastTick >= EARLY_SEND_COOLDOWN_TICKS
                emptyTicks = skipped
                minSize = 0
              } else {
                frame.fill(0)
                silenceSent++
                awaitingLateFrame = false
                sendFrame(frame)
                emptyTicks = skipped
                minSize = 0
                rampPending = true
              }
            }
          }
        }
    val health =
        scope.launch {
          while (true) {
            delay(STATS_INTERVAL)
            SipLog.info { "media ${codec.encodingName}: ${statsLine()}" }
          }
        }
    statsJob = health
    receiverJob =
        scope.launch(rtpReceiveContext) {
          while (true) {
            val datagram =
                try {
                  rtpSocket.receive()
                } catch (cancelled: CancellationException) {
                  throw cancelled
                } catch (error: Throwable) {
                  SipLog.debug { "RTP receive loop ended: ${error.message}" }
                  // A socket failure ends only the receive loop. Cancellation is rethrown so that
                  // stop() is not logged as an error.
                  return@launch
                }
            // Unparseable datagrams and other payload types are dropped before they reach any
            // counter.
            val packet = RtpPacket.parse(datagram.data) ?: continue
            if (packet.payloadType != codec.payloadType) continue
            val samples =
                try {
                  decoder.decode(packet.payload)
                } catch (error: Throwable) {
                  SipLog.warn(error) { "Failed to decode ${codec.encodingName} payload" }
                  null
                } ?: continue
            // An empty decode counts as neither received nor an arrival, and it creates no receive
            // path.
            if (samples.isEmpty()) continue
            rtpReceived++
            noteArrival()
            // The RTP sequence number lets the jitter buffer reorder packets and spot late ones.
            receivePathFor(samples.size).buffer.insert(packet.sequenceNumber, samples)
          }
        }
  }

  /**
   * The receive path for [frameSamples]. A path of a different size replaces the current one only
   * after [PACKET_SIZE_CHANGE_RUN] packets in a row carry that same new size.
   */
  private fun receivePathFor(frameSamples: Int): ReceivePath {
    val current = receive
    if (current != null && current.buffer.frameSamples == frameSamples) {
      oddSizedRun = 0
      return current
    }
    if (current != null) {
      // With a 160-sample path, the sizes 320, 320, 320 rebuild the path on the third packet.
      // Sizes 320, 240, 320 never do, because each new size restarts the run at 1. Only the
      // receive loop touches these counters.
      oddSizedRun = if (frameSamples == oddSize) oddSizedRun + 1 else 1
      oddSize = frameSamples
      // Keep the current path until enough equal odd-sized packets arrived in a row.
      if (oddSizedRun < PACKET_SIZE_CHANGE_RUN) return current
    }
    oddSizedRun = 0
    val buffer = JitterBuffer.forStream(frameSamples, codec.sampleRate)
    if (current == null) {
      SipLog.info {
        "media ${codec.encodingName}: first packet carries $frameSamples samples (${buffer.frameMillis} ms); " +
            "jitter buffer target=${buffer.targetFrames}f/${(buffer.targetFrames * buffer.frameMillis).roundToInt()}ms " +
            "max=${buffer.maxFrames} frames, codec frame=${codec.frameSamples}"
      }
    } else {
      SipLog.warn {
        "media ${codec.encodingName}: packet size changed ${current.buffer.frameSamples} -> $frameSamples samples " +
            "after rx=$rtpReceived; rebuilding the jitter buffer (discarding ${current.buffer.size} buffered frames; " +
            "old: underruns=${current.buffer.underruns} overflow=${current.buffer.droppedOverflow})"
      }
    }
    val rebuilt = ReceivePath(buffer)
    // Published through the volatile field, so the playback thread sees the new path on its next
    // read. Frames buffered in the old path are dropped.
    receive = rebuilt
    return rebuilt
  }

  /** Stop the sender, receiver and stats loops and reset codec state. */
  public fun stop() {
    senderJob?.cancel()
    receiverJob?.cancel()
    statsJob?.cancel()
    // Logging the final stats also resets the peak counters.
    SipLog.info { "media ${codec.encodingName} stopped: ${statsLine()}" }
    captureRing.clear()
    codec.reset()
    decoder.reset()
  }

  /** The stats line for logging, followed by the platform diagnostics if any; resets the peaks. */
  private fun statsLine(): String {
    val tunnel = stats(resetPeaks = true).describe()
    // A throwing diagnostics hook only omits its text, so logging and stop() still run.
    val platform = runCatching { platformDiagnostics() }.getOrNull()
    return if (platform.isNullOrEmpty()) tunnel else "$tunnel $platform"
  }

  public fun stats(resetPeaks: Boolean = false): MediaStats {
    val current = receive
    return MediaStats(
        micLevel = micLevel,
        speakerLevel = speakerLevel,
        muted = muted,
        rxPeak = if (resetPeaks) rxPeak.getAndSet(0) else rxPeak.get(),
        rxBurst = if (resetPeaks) rxBurst.getAndSet(0) else rxBurst.get(),
        rtpReceived = rtpReceived,
        rtpSent = rtpSent,
        ticksSkipped = ticksSkipped,
        lateFramesSentEarly = lateFramesSentEarly,
        silenceSent = silenceSent,
        captureShed = captureShed,
        captureDropped = captureRing.dropped,
        rxFrameSamples = current?.buffer?.frameSamples,
        rxFrameMillis = current?.buffer?.frameMillis,
        buffered = current?.buffer?.size ?: 0,
        targetFrames = current?.buffer?.currentTargetFrames ?: 0,
        underruns = current?.buffer?.underruns ?: 0,
        concealed = current?.buffer?.concealed ?: 0,
        droppedLate = current?.buffer?.droppedLate ?: 0,
        droppedOverflow = current?.buffer?.droppedOverflow ?: 0,
        shed = current?.buffer?.shed ?: 0,
        trimmed = current?.buffer?.trimmed ?: 0,
    )
  }

  /**
   * Queues a captured frame for sending.
   */
  override fun onCaptureFrame(pcm: ShortArray) {
    captureRing.offer(pcm)
    // The sender waits for a late frame: wake it so the frame is sent now.
    if (awaitingLateFrame) {
      captureWakesRung++
      captureWake.trySend(Unit)
    }
  }

  override fun readPlaybackFrame(dst: ShortArray): Boolean {
    val path = receive
    if (path == null) {
      // Only one codec frame is zeroed. Returning false tells the caller this is not real audio.
      dst.fill(0, 0, minOf(dst.size, codec.frameSamples))
      return false
    }
    val real = path.puller.pull(dst, 0, codec.frameSamples)
    // The peak is measured before speaker gain, so it reflects the decoded level.
    notePeak(dst, codec.frameSamples)
    Gain.applyInPlace(dst, speakerLevel)
    return real
  }

  override fun onAudioError(
      code: AudioErrorCode,
      message: String,
  ) {
    onAudioFailure(code, message)
  }

  override fun onPlaybackInterrupted() {
    val path = receive ?: return
    // After an interruption, any backlog beyond the target is dropped and a partly pulled frame is
    // discarded, so playback resumes without a delay build-up.
    path.buffer.trimToTarget()
    path.puller.reset()
  }

  /** Count arrival bursts: two packets landing within [RX_BURST_GAP] of each other. */
  private fun noteArrival() {
    val now = timeSource.markNow()
    val previous = lastRxMark
    lastRxMark = now
    if (previous != null && now - previous < RX_BURST_GAP) rxBurst.getAndAdd(1)
  }

  /** Track the peak absolute PCM going to playback. Lock-free. */
  private fun notePeak(
      frame: ShortArray,
      count: Int,
  ) {
    var peak = 0
    val n = minOf(count, frame.size)
    for (i in 0 until n) {
      val v = frame[i].toInt()
      // Widening to Int first means -32768 becomes 32768 instead of overflowing.
      val mag = if (v < 0) -v else v
      if (mag > peak) peak = mag
    }
    var current = rxPeak.get()
    // The peak only ever rises. The loop retries when another thread changed it between the read
    // and the CAS.
    while (peak > current && !rxPeak.compareAndSet(current, peak)) {
      current = rxPeak.get()
    }
  }

  /**
   * Take one surplus frame from the capture ring and fold it into [current]: when both carry audio
   * they are merged, when [current] is quiet the surplus frame replaces it.
   */
  private fun shedCaptureSurplus(
      current: ShortArray,
      spare: ShortArray,
  ) {
    if (!captureRing.poll(spare)) return
    when {
      // If current has audio and spare is quiet, spare is discarded and current is sent unchanged.
      // Every branch still counts as one shed frame.
      !Splice.isQuiet(current) && !Splice.isQuiet(spare) -> {
        Splice.mergeInto(current, spare, codec.frameSamples)
        spare.copyInto(current)
      }
      Splice.isQuiet(current) -> spare.copyInto(current)
    }
    captureShed++
  }

  /** Apply mute (zero) / mic gain to [frame], encode it and send it to the configured remote. */
  private suspend fun sendFrame(frame: ShortArray) {
    if (muted) {
      frame.fill(0)
    } else {
      Gain.applyInPlace(frame, micLevel)
    }
    val payload =
        try {
          codec.encode(frame)
        } catch (error: Throwable) {
          SipLog.warn(error) { "Failed to encode ${codec.encodingName} frame" }
          // No packet is built, so the sequence number and timestamp do not advance for this
          // frame.
          return
        }
    // The marker bit is always false.
    val packet = RtpPacket(codec.payloadType, sequenceNumber, timestamp, ssrc, false, payload)
    // Wraps from 65535 to 0.
    sequenceNumber = (sequenceNumber + 1) and 0xFFFF
    advanceTimestamp()
    try {
      // Counted before the send, so a send that throws is still counted.
      rtpSent++
      rtpSocket.send(packet.toByteArray(), remoteHost, remoteRtpPort)
    } catch (cancelled: CancellationException) {
      throw cancelled
    } catch (error: Throwable) {
      SipLog.debug { "RTP send failed: ${error.message}" }
    }
  }

  private fun advanceTimestamp() {
    // Multiplying before dividing keeps the step exact. For example, 160 samples at 8000 Hz with
    // an 8000 Hz clock adds 160, and 320 samples at 16000 Hz with an 8000 Hz clock also adds 160.
    // The result wraps at 2^32.
    timestamp = (timestamp + codec.frameSamples.toLong() * codec.rtpClockRate / codec.sampleRate) and 0xFFFFFFFFL
  }

  // The four bytes are folded big-endian into 0..4294967295. The low-byte mask stops sign
  // extension.
  private fun randomUInt32(): Long = secureRandomBytes(4).fold(0L) { acc, byte -> (acc shl 8) or (byte.toLong() and 0xFF) }

  private companion object {
    /** Capture frames the ring holds. */
    internal const val CAPTURE_QUEUE_FRAMES = 10

    /** Shed one surplus frame only if an entire window kept at least this much backlog. */
    internal const val SURPLUS_SHED_DEPTH = 3

    /** Frames sent per sustained-surplus window. */
    internal const val SURPLUS_WINDOW_TICKS = 100

    /** Ticks after an early send before the sender waits for late frames again. */
    internal const val EARLY_SEND_COOLDOWN_TICKS = 100

    /** Empty ticks skipped before a silence frame is sent. */
    internal const val SILENCE_AFTER_EMPTY_TICKS = 2

    /** Packets in a row of the same new size required before rebuilding the receive path. */
    internal const val PACKET_SIZE_CHANGE_RUN = 3

    private val FRAME_DURATION = 20.milliseconds

    private val STATS_INTERVAL = 2.seconds

    /** Two packets this close together count as a burst, not paced arrivals. */
    private val RX_BURST_GAP = 2.milliseconds
  }
}

/** Formats the value as a decimal with two fraction digits; negative values become 0.00. */
fun Float.formatLevel(): String {
    val percent = (this * 100).roundToInt().coerceAtLeast(0)
    // Pads the remainder so 5 hundredths prints "0.05", not "0.5".
    return "${percent / 100}.${(percent % 100).toString().padStart(2, '0')}"
}
