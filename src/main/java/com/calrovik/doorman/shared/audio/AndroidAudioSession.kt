package com.calrovik.doorman.shared.audio

/** Device buffer size, in frames. */
private const val DEVICE_BUFFER_FRAMES = 4

/** Sample rate used as a fallback. */
private const val FALLBACK_SAMPLE_RATE = 48000

/** Join timeout, in milliseconds. */
private const val JOIN_TIMEOUT_MILLIS = 500L
