package com.calrovik.doorman.shared.audio

/** A single discovered audio endpoint, identified by an opaque [id]. */
public data class AudioDevice(
  val id: String,
  val label: String,
  val kind: AudioDeviceKind,
  val isDefault: Boolean = false,
  val transport: AudioDeviceTransport = AudioDeviceTransport.Unknown,
)

/**
 * The input devices from [AudioDevices.list], the default one first.
 */
suspend fun AudioDevices.inputs(): List<AudioDevice> = list().filter { it.kind == AudioDeviceKind.Input }.sortedByDescending { it.isDefault }

/**
 * The output devices from [AudioDevices.list], the default one first.
 */
suspend fun AudioDevices.outputs(): List<AudioDevice> = list().filter { it.kind == AudioDeviceKind.Output }.sortedByDescending { it.isDefault }
