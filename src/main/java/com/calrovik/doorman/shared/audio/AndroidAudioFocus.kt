/*
 * Requests transient voice-communication audio focus for a call and gives it back afterwards,
 * while a focus-change listener turns a transient or permanent loss into a message passed to
 * onLost. request() builds the request, keeps it and records whether it was granted. abandon()
 * releases focus only when that grant was recorded, so a refused request or a repeated abandon()
 * does nothing.
 */
package com.calrovik.doorman.shared.audio

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import com.calrovik.doorman.shared.util.SipLog

/**
 * Holds **transient** audio focus for a call.
 *
 * The request does not pause when ducked (`setWillPauseWhenDucked(false)`); losing focus is
 * reported through [onLost].
 */
internal class AndroidAudioFocus(
  private val audioManager: AudioManager,
  private val onLost: (reason: String) -> Unit,
) {
  private var focusRequest: AudioFocusRequest? = null
  /**
   * True only after a granted request; it is the sole gate for abandon().
   */
  private var held = false

  fun request(): Boolean {
    val result = requestModern()
    held = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED

    if (!held) {
      SipLog.warn { "Audio focus request was refused (result $result); continuing anyway" }
    }
    return held
  }

  fun abandon() {
    if (!held) return
    // Cleared before releasing, so even if the release throws, a later abandon() returns at once.
    held = false
    val result = abandonModern()
    if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      SipLog.debug { "Abandoning audio focus returned $result" }
    }
  }

  /**
   * Any change other than the two losses below, such as a regain, is ignored.
   */
  private val listener = AudioManager.OnAudioFocusChangeListener { change ->
    when (change) {
      AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
        onLost("Audio focus was temporarily taken, most likely by a phone call")
      AudioManager.AUDIOFOCUS_LOSS ->
        onLost("Audio focus was taken by another app")
    }
  }

  private fun requestModern(): Int {
    val attributes = AudioAttributes.Builder()
      .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
      .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
      .build()
    val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
      .setAudioAttributes(attributes)
      .setOnAudioFocusChangeListener(listener)
      .setWillPauseWhenDucked(false)
      .build()
    // Kept so abandonModern() releases with the same request instance that was granted.
    this.focusRequest = request
    return audioManager.requestAudioFocus(request)
  }

  private fun abandonModern(): Int {
    // Without a stored request there is nothing to release, so it reports success.
    val request = focusRequest ?: return AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    focusRequest = null
    return audioManager.abandonAudioFocusRequest(request)
  }

  @Suppress("DEPRECATION")
  private fun requestLegacy(): Int = audioManager.requestAudioFocus(
    listener,
    AudioManager.STREAM_VOICE_CALL,
    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
  )
}
