package com.calrovik.doorman.shared.call

import com.calrovik.doorman.shared.audio.AudioErrorCode

/** Routes audio failures into the engine. */
internal fun audioFailureHandler(engine: CallEngine): (AudioErrorCode, String) -> Unit =
    engine::onAudioFailure
