package com.calrovik.event_horizon_client

/**
 * Audio modes supported by the device.
 * 
 * This enum reflects the audio usage modes available on the device.
 */
internal enum class AudioMode {
    /** General purpose audio mode */
    General,
    
    /** Alarm notification mode */
    Alarm,
    
    /** Bell notification mode */
    Bell,
}
