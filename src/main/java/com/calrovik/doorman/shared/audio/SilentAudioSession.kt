package com.calrovik.doorman.shared.audio

/**
 * A session that opens no audio devices; starting and stopping do nothing.
 */
class SilentAudioSession : PlatformAudioSession {
    /**
     * io is never read or written, so no audio flows either way.
     */
    override suspend fun start(
        config: AudioSessionConfig,
        io: AudioIo,
    ) {
    }

    override suspend fun stop() {}
}
