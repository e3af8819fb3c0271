package com.calrovik.doorman.shared.audio

import kotlin.math.min

/**
 * Adapts the varying demand of a real-time consumer to fixed [frameSamples] frames from a [source] that can only
 * produce those fixed frames. The outbound twin of [FrameAccumulator].
 *
 * A requested block rarely aligns to a source frame, so the leftover of a frame that only partly served one
 * request is kept as a carry and drained first by the next [pull]. Source output therefore stays contiguous: each
 * fetched frame is used in full before the next one is fetched.
 *
 * @property frameSamples the [source]'s fixed frame size.
 * @param source fills exactly [frameSamples] samples on every call, reporting whether it had real data or idled.
 */
class PlaybackFramePuller(
    val frameSamples: Int,
    private val source: (ShortArray) -> Boolean,
) {
    private var carryStart = 0
    private var carryCount = 0
    private var carryIsReal = false

    init {
        require(frameSamples > 0) { "frameSamples must be positive, was $frameSamples" }
    }

    private val frame = ShortArray(frameSamples)

    /** Source-frame remainder waiting for the next [pull]. */
    val pending: Int get() = carryCount

    /**
     * Fills `dst[offset, offset + count)`, returning true when any part of it came from a real source frame and false
     * when the whole block is idle.
     *
     * The block is composed of leading carry, then whole fetched frames, then the head of one more frame whose rest
     * is carried to the next call.
     */
    fun pull(
        dst: ShortArray,
        offset: Int,
        count: Int,
    ): Boolean {
        require(offset >= 0 && count >= 0 && offset + count <= dst.size) {
            "offset $offset + count $count is outside 0..${dst.size}"
        }
        var filled = 0
        var real = false

        // 1. Leftover from the previous frame; real only if that frame was.
        if (carryCount > 0) {
            // Carry samples live in frame from carryStart on. When this step leaves any carry, the
            // request is already met and source never overwrites frame.
            val take = min(carryCount, count)
            frame.copyInto(dst, offset, carryStart, carryStart + take)
            carryStart += take
            carryCount -= take
            filled += take
            // take is 0 when count is 0. Such an empty request must not report real audio.
            if (take > 0 && carryIsReal) real = true
        }

        // 2. Whole frames straight into dst.
        while (count - filled >= frameSamples) {
            if (source(frame)) real = true
            frame.copyInto(dst, offset + filled, 0, frameSamples)
            filled += frameSamples
        }

        // 3. Final fractional frame: emit its head, keep the rest for next time. carryIsReal records this frame's
        //    reality, fixed at fetch.
        if (filled < count) {
            // carryCount is 0 at this point, so overwriting frame loses nothing.
            carryIsReal = source(frame)
            val head = count - filled
            frame.copyInto(dst, offset + filled, 0, head)
            carryStart = head
            // Example: with frameSamples 160, pulling 100 from empty leaves 60 carried from index
            // 100. A following pull of 200 uses those 60, then 140 of a new frame, and carries 20.
            carryCount = frameSamples - head
            filled += head
            if (carryIsReal) real = true
        }

        return real
    }

    /** Discards buffered audio. */
    fun reset() {
        // Clearing carryIsReal too means a later pull cannot report a discarded frame as real.
        carryStart = 0
        carryCount = 0
        carryIsReal = false
    }
}
