/*
 * Signals that no coder exists for an audio codec type.
 */
package com.calrovik.doorman.shared.codec

import com.calrovik.doorman.shared.api.AudioCodecType

class UnsupportedCodecException(val type: AudioCodecType) :
    Exception("Audio codec ${type.encodingName} is not implemented")
