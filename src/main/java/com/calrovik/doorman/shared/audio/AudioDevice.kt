package com.calrovik.doorman.shared.audio

/** A single discovered audio endpoint, identified by an opaque [id]. */
public data class AudioDevice(
  val id: String,
  val label: String,
  val kind: AudioDeviceKind,
  val isDefault: Boolean = false,
  val transport: AudioDeviceTransport = AudioDeviceTransport.Unknown,
)
