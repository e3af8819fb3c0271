package com.calrovik.doorman.shared.audio

/**
 * The audio a backend plays and captures.
 *
 * [readPlaybackFrame] and [onCaptureFrame] may run concurrently;
 * implementations must be safe for that.
 */
interface AudioIo {
    /**
     * Fill all of [dst] with the next playback frame and return true, or leave
     * [dst] untouched and return false.
     */
    fun readPlaybackFrame(dst: ShortArray): Boolean

    /**
     * A captured frame. Treat [pcm] as read-only; copy it to keep it.
     */
    fun onCaptureFrame(pcm: ShortArray)

    /**
     * Reports an audio failure with its [code] and a [message].
     */
    fun onAudioError(code: AudioErrorCode, message: String)

    /**
     * Called when playback is interrupted; does nothing by default.
     */
    fun onPlaybackInterrupted() {}
}
