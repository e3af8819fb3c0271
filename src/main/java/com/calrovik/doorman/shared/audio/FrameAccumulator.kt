package com.calrovik.doorman.shared.audio

import kotlin.math.min

/**
 * Re-chunks an arbitrary-size stream into fixed [frameSamples]-sample frames.
 */
class FrameAccumulator(
    val frameSamples: Int,
) {
    private var filled = 0

    init {
        // Checked before the buffer below is allocated, so a zero or negative size fails with this
        // message and never reaches ShortArray.
        require(frameSamples > 0) { "frameSamples must be positive, was $frameSamples" }
    }

    private val frame = ShortArray(frameSamples)

    /** Samples currently waiting for the rest of their frame. */
    val pending: Int get() = filled

    /**
     * Appends [length] samples from [samples] starting at [offset], invoking [onFrame] with each now-complete
     * frame.
     *
     * The frame passed to [onFrame] is the accumulator's own buffer, valid only for the duration of the callback.
     */
    fun append(
        samples: ShortArray,
        offset: Int,
        length: Int,
        onFrame: (ShortArray) -> Unit,
    ) {
        require(offset >= 0 && length >= 0 && offset + length <= samples.size) {
            "offset $offset + length $length is outside 0..${samples.size}"
        }

        var read = offset
        val end = offset + length
        while (read < end) {
            val space = frameSamples - filled
            // Example: with frameSamples 160, 100 already filled and 200 incoming, 60 complete a
            // frame and the other 140 stay pending.
            val take = min(space, end - read)
            samples.copyInto(frame, filled, read, read + take)
            filled += take
            read += take
            if (filled == frameSamples) {
                // Reset before the callback runs, so the count is already right if onFrame calls
                // back into this accumulator.
                filled = 0
                onFrame(frame)
            }
        }
    }

    /** Discards any part-collected frame. */
    fun reset() {
        filled = 0
    }
}
