package com.calrovik.doorman.shared.audio

/**
 * How an [AudioDevice] physically reaches the machine.
 *
 * Carried alongside the free-form [AudioDevice.label] so a caller can group or
 * explain a list without parsing the name. Android populates it from the
 * platform's own device type constant.
 */
enum class AudioDeviceTransport {
    /** Built into the device: the earpiece and the microphone. */
    Builtin,

    /** Loudspeaker output. */
    Speaker,

    /** Wired headset, or line-level wired audio. */
    Wired,

    /** Bluetooth, in any of its profiles (classic, LE, or hearing aid). */
    Bluetooth,

    /** USB audio device, including USB headsets and accessories. */
    Usb,

    /** A pseudo-device with no hardware behind it: network audio, an audio bus, a remote submix. */
    Virtual,

    /**
     * Present but not mapped to one of the above. Android returns this for
     * device types with no transport mapping here.
     */
    Unknown,
}
