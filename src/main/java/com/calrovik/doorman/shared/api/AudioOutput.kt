package com.calrovik.doorman.shared.api

/**
 * Which output device the call's playback should be routed to.
 *
 * - [Auto] — let the OS pick.
 * - [Speaker] — force the loudspeaker.
 * - [Earpiece] — force the earpiece.
 *
 * Mutable mid-call via [com.calrovik.doorman.shared.api.CallHandle.setAudioOutput].
 */
enum class AudioOutput { Auto, Speaker, Earpiece }
