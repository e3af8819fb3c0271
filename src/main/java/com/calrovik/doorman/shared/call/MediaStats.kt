package com.calrovik.doorman.shared.call

import kotlin.math.roundToInt

/** Diagnostic counters for one call. */
data class MediaStats(
    val micLevel: Float,
    val speakerLevel: Float,
    val muted: Boolean,
    val rxPeak: Int,
    val rxBurst: Int,
    val rtpReceived: Int,
    val rtpSent: Int,
    val ticksSkipped: Int,
    val lateFramesSentEarly: Int,
    val silenceSent: Int,
    val captureShed: Int,
    val captureDropped: Int,
    /** Samples per received frame; null when unknown. */
    val rxFrameSamples: Int?,
    /** Length of a received frame in milliseconds; null when unknown. */
    val rxFrameMillis: Double?,
    val buffered: Int,
    val targetFrames: Int,
    val underruns: Int,
    val concealed: Int,
    val droppedLate: Int,
    val droppedOverflow: Int,
    val shed: Int,
    val trimmed: Int,
) {
    /** Target buffer depth in milliseconds, 0 while the frame length is unknown. */
    private val targetMillis: Int
        get() = ((rxFrameMillis ?: 0.0) * targetFrames).roundToInt()

    /**
     * Builds a one-line summary of the counters. An unknown received frame size prints as "-", and
     * an unknown frame length shows the target as 0 ms.
     */
    fun describe(): String {
        // The target prints as frames plus rounded milliseconds, so 3 frames of 21.33 ms read as
        // target=3f/64ms.
        return "rx=$rtpReceived tx=$rtpSent txSkipped=$ticksSkipped txEarly=$lateFramesSentEarly " +
            "txSilence=$silenceSent txShed=$captureShed captureDropped=$captureDropped " +
            "rxFrame=${rxFrameSamples ?: "-"} buffered=$buffered target=${targetFrames}f/" +
            "${targetMillis}ms underruns=$underruns concealed=$concealed late=$droppedLate overflow=$droppedOverflow " +
            "shed=$shed trimmed=$trimmed rxPeak=$rxPeak " +
            "mic=${micLevel.formatLevel()} spk=${speakerLevel.formatLevel()} muted=$muted rxBurst=$rxBurst"
    }
}
