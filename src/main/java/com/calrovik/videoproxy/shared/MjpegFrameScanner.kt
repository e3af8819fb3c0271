package com.calrovik.videoproxy.shared

/**
 * Incrementally finds complete JPEG frames in a byte stream. A frame is any span from a `FF D8`
 * start-of-image marker to the next `FF D9` end-of-image marker; markers may repeat while scanning
 * for the EOI, so the scan resumes at the remembered(search-from) position to stay linear.
 */
class MjpegFrameScanner(private val onFrame: (ByteArray) -> Unit) {

    private var buf = ByteArray(INITIAL_CAPACITY)
    private var size = 0

    /** Start index of the frame currently being assembled, or -1 when no SOI has been seen. */
    private var frameStart = -1

    /** Where the next occurrence of the pending marker class is searched for. */
    private var searchFrom = 0

    /**
     * Only the first length bytes of chunk are consumed.
     */
    fun feed(chunk: ByteArray, length: Int = chunk.size) {
        ensureCapacity(size + length)
        chunk.copyInto(buf, destinationOffset = size, startIndex = 0, endIndex = length)
        size += length
        scan()
        // A pending frame larger than 20 MiB is discarded unseen, together with all buffered
        // bytes.
        if (size > MAX_BUFFER) reset()
    }

    fun reset() {
        // Drops a grown buffer so its memory is released after a reset.
        if (buf.size != INITIAL_CAPACITY) buf = ByteArray(INITIAL_CAPACITY)
        size = 0
        frameStart = -1
        searchFrom = 0
    }

    val bufferCapacity: Int get() = buf.size

    private fun scan() {
        while (true) {
            if (frameStart == -1) {
                val soi = indexOfMarker(searchFrom, SOI_2ND)
                if (soi == -1) {
                    // Keep a trailing 0xFF: it may be the first half of a marker split across chunks.
                    if (size > 0 && buf[size - 1] == MARKER) { buf[0] = MARKER; size = 1 } else size = 0
                    searchFrom = 0
                    return
                }
                frameStart = soi
                // The EOI search starts past the SOI's two bytes.
                searchFrom = soi + 2
            }
            val eoi = indexOfMarker(searchFrom, EOI_2ND)
            if (eoi == -1) {
                if (frameStart > 0) {
                    // Moves the pending frame to index 0, so the buffer holds only that frame.
                    buf.copyInto(buf, destinationOffset = 0, startIndex = frameStart, endIndex = size)
                    size -= frameStart
                    frameStart = 0
                }
                // The last byte is rescanned because it may be an FF whose D9 arrives in the next
                // chunk. The value never drops below 2, so the SOI is skipped; with size 10,
                // searchFrom becomes 9.
                searchFrom = maxOf(2, size - 1)
                return
            }
            val end = eoi + 2
            // The frame is copied out because buf is reused and compacted.
            onFrame(buf.copyOfRange(frameStart, end))
            frameStart = -1
            searchFrom = end
        }
    }

    private fun indexOfMarker(from: Int, second: Byte): Int {
        var i = maxOf(from, 0)
        // The loop stops one byte short, so buf[i + 1] stays in range.
        while (i < size - 1) {
            if (buf[i] == MARKER && buf[i + 1] == second) return i
            i++
        }
        return -1
    }

    private fun ensureCapacity(needed: Int) {
        if (needed <= buf.size) return
        var newSize = buf.size
        // The capacity doubles until it fits: a 16 KiB buffer that needs 40 KiB grows to 64 KiB.
        while (newSize < needed) newSize *= 2
        buf = buf.copyOf(newSize)
    }

    private companion object {
        const val INITIAL_CAPACITY = 16 * 1024
        const val MAX_BUFFER = 20 * 1024 * 1024
        val MARKER: Byte = 0xFF.toByte()
        val SOI_2ND: Byte = 0xD8.toByte()
        val EOI_2ND: Byte = 0xD9.toByte()
    }
}
