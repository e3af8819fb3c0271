package com.calrovik.doorman.shared.call

/** Empty suspend block; completes immediately without doing anything. */
internal fun awaitAudioStartOrCallEndFirst(): suspend () -> Unit = {}
