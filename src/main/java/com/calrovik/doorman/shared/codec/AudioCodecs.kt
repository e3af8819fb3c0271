package com.calrovik.doorman.shared.codec

import com.calrovik.doorman.shared.api.AudioCodecType

object AudioCodecs {
    /** Builds a fresh per-call codec instance for [type]. */
    fun create(type: AudioCodecType): AudioCodec = when (type) {
        AudioCodecType.PCMU -> G711uCodec()
        AudioCodecType.PCMA -> G711aCodec()
        AudioCodecType.G722 -> G722Codec()
    }

    /** True if we have a real encoder/decoder for this codec type. */
    fun isSupported(type: AudioCodecType): Boolean = when (type) {
        AudioCodecType.PCMU -> true
        AudioCodecType.PCMA -> true
        AudioCodecType.G722 -> true
    }
}
