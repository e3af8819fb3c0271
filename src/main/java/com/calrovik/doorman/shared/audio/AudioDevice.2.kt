package com.calrovik.doorman.shared.audio

/**
 * The input devices from [AudioDevices.list], the default one first.
 */
suspend fun AudioDevices.inputs(): List<AudioDevice> = list().filter { it.kind == AudioDeviceKind.Input }.sortedByDescending { it.isDefault }

/**
 * The output devices from [AudioDevices.list], the default one first.
 */
suspend fun AudioDevices.outputs(): List<AudioDevice> = list().filter { it.kind == AudioDeviceKind.Output }.sortedByDescending { it.isDefault }
