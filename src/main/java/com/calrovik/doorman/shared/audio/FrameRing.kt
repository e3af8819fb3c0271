package com.calrovik.doorman.shared.audio

import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.atomics.ExperimentalAtomicApi
import kotlin.concurrent.atomics.incrementAndFetch
import kotlin.math.min

/**
 * A fixed-frame FIFO passing [frameSamples]-sample mono 16-bit PCM frames from a producer thread to a consumer
 * thread.
 *
 * **Bounded and lossy by design.** When a frame is offered and every slot is already full, the oldest frame is
 * dropped and the occurrence counted in [dropped], so the newest audio always wins.
 *
 * **Single producer, single consumer**, lock-free. [frames] is allocated once; the producer owns `tail`, the
 * consumer owns `head`, and advancing `tail` is what publishes a frame. The indices only count upwards and are
 * mapped into the array by [slot], so "empty" (`tail == head`) and "full" (`tail - head == capacity`) need no extra
 * state.
 *
 * The one contended case is dropping: a full ring makes the *producer* advance `head`, a field the consumer also
 * writes. That is done with a compare-and-set rather than a lock; if a racing [clear] or [poll] moved the head
 * first, a slot is already free and the producer just writes its frame.
 */
@OptIn(ExperimentalAtomicApi::class)
class FrameRing(
    private val frameSamples: Int,
    private val capacity: Int = 4,
) {
    init {
        require(frameSamples > 0) { "frameSamples must be positive, was $frameSamples" }
        require(capacity > 0) { "capacity must be positive, was $capacity" }
    }

    /**
     * Slots are allocated once and reused. offer and poll copy samples in and out, so no slot
     * array is ever handed out.
     */
    private val frames = Array(capacity) { ShortArray(frameSamples) }

    // Counters that only ever increase, mapped into the array at access time by slot().
    private val head = AtomicInteger(0)
    private val tail = AtomicInteger(0)
    private val droppedCount = AtomicInteger(0)

    /** Frames discarded because the consumer fell behind. */
    val dropped: Int get() = droppedCount.get()

    /** Frames currently waiting. Advisory only — it can move the instant it is read. */
    val size: Int get() = (tail.get() - head.get()).coerceAtLeast(0)

    /**
     * Copies [pcm] into the tail slot as one frame. Allocation-free and lock-free, at the cost of dropping rather
     * than queuing.
     *
     * [pcm] may be shorter than a frame (it is zero-filled to size) but longer input is clipped to [frameSamples].
     */
    fun offer(pcm: ShortArray) {
        // Only the producer writes tail, so this read cannot go stale during the call.
        var t = tail.get()
        val h = head.get()
        // When full, steal the oldest frame so the newest one has somewhere to go. CAS because the consumer can
        // advance the head concurrently; if it raced us it already freed a slot, so there is nothing to do.
        if (t - h >= capacity && head.compareAndSet(h, h + 1)) {
            droppedCount.incrementAndGet()
        }
        // slot() keeps the index in range after a counter wraps negative. With capacity 4, index
        // -3 maps to (-3 % 4 + 4) % 4 = 1.
        val dst = frames[slot(t)]
        val n = min(pcm.size, frameSamples)
        pcm.copyInto(dst, 0, 0, n)
        if (n < frameSamples) {
            // The slot still holds an older frame, so a short input without this fill would replay
            // that frame's trailing samples.
            dst.fill(0, n, frameSamples)
        }
        // Publishing the frame. Only the producer ever moves the tail, so a plain atomic set is enough.
        t++
        tail.set(t)
    }

    /**
     * Copies one queued frame into [out], returning false when the ring is empty.
     *
     * The copy happens *before* the head is advanced, and the head advance is a compare-and-set: if anything else
     * moved the head meanwhile (a [clear], or the producer dropping the frame we were reading), the advance fails
     * and a frame is read again from the new head.
     *
     * [out] may be shorter than a frame (only its worth is copied) or longer (its trailing samples are untouched).
     */
    fun poll(out: ShortArray): Boolean {
        while (true) {
            val h = head.get()
            // This is a difference, not tail == head. Int subtraction wraps, so the count stays
            // right after the counters overflow.
            if (tail.get() - h <= 0) {
                return false
            }
            // Copy first, then try to free the slot. If the CAS loses, this copy is discarded and retried against
            // the new head.
            frames[slot(h)].copyInto(out, 0, 0, min(out.size, frameSamples))
            if (head.compareAndSet(h, h + 1)) {
                return true
            }
        }
    }

    /** Discards everything queued. */
    fun clear() {
        // Any frame the producer publishes after tail is read here stays queued.
        head.set(tail.get())
    }

    // Non-negative index into frames, also once a counter has overflowed.
    private fun slot(index: Int): Int = (index % capacity + capacity) % capacity
}
