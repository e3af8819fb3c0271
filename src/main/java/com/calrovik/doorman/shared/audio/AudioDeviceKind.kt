/*
 * Tells whether an audio device captures sound (Input) or plays it (Output).
 */
package com.calrovik.doorman.shared.audio

public enum class AudioDeviceKind {
  Input,
  Output,
}
