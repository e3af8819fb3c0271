package com.calrovik.doorman.shared.api

/**
 * Takes the output route as a plain string, unlike CallHandle, which uses AudioOutput; a null
 * device ID selects the system default.
 */
interface CallControl {
    fun setMuted(muted: Boolean)
    fun setLevels(micLevel: Float, speakerLevel: Float)
    fun setAudioOutput(output: String)
    fun setInputDevice(deviceId: String?)
    fun setOutputDevice(deviceId: String?)
    fun hangup()
}
