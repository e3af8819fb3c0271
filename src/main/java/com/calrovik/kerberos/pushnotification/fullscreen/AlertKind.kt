package com.calrovik.kerberos.pushnotification.fullscreen

import android.media.AudioAttributes

import androidx.annotation.RawRes
import androidx.core.app.NotificationCompat

import com.calrovik.kerberos.R

/**
 * The kinds of push that are promoted to a full-screen intent, i.e. those that wake the lock screen instead of
 * only living in the drawer.
 *
 * Each kind carries everything the alert UI needs (the looping ringtone, its audio usage and the notification
 * category) rather than branching on the kind at every use site.
 */
enum class AlertKind(
    @param:RawRes val soundResource: Int,
    val audioUsage: Int,
    val notificationCategory: String,
    val showsCameraImage: Boolean,
) {
    /** A burglar alarm. */
    ALARM(
        soundResource = R.raw.alarm,
        audioUsage = AudioAttributes.USAGE_ALARM,
        notificationCategory = NotificationCompat.CATEGORY_ALARM,
        showsCameraImage = false,
    ),

    /** A door-bell ring; may carry a camera snapshot. */
    INTERCOM(
        soundResource = R.raw.bell,
        audioUsage = AudioAttributes.USAGE_NOTIFICATION_RINGTONE,
        notificationCategory = NotificationCompat.CATEGORY_CALL,
        showsCameraImage = true,
    );

    /** The audio attributes for this kind's looping ringtone. */
    val audioAttributes: AudioAttributes =
        AudioAttributes.Builder().setUsage(audioUsage).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
}
