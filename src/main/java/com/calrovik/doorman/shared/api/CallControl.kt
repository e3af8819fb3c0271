package com.calrovik.doorman.shared.api

/**
 * Takes the output route and device IDs as plain non-null strings, unlike CallHandle, which uses
 * AudioOutput and nullable IDs.
 */
interface CallControl {
    fun setMuted(muted: Boolean)
    fun setLevels(micLevel: Float, speakerLevel: Float)
    fun setAudioOutput(output: String)
    fun setInputDevice(deviceId: String)
    fun setOutputDevice(deviceId: String)
    fun hangup()
}
