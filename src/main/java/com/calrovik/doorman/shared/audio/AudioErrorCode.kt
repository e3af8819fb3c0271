/*
 * Failure kinds a backend reports through AudioIo.onAudioError, alongside a message.
 */
package com.calrovik.doorman.shared.audio

enum class AudioErrorCode {
  MicPermissionDenied,
  MicUnavailable,
  DeviceLost,
  Interrupted,
}
