/*
 * Preparation finishes some time after it starts, so the check runs at that moment against the
 * activity's alerting flag and its current mediaPlayer. The player is compared by identity, and a
 * player that is no longer current is never started.
 */
package com.calrovik.kerberos.pushnotification.fullscreen;

import android.media.MediaPlayer;

/** Starts the alert sound once prepared, unless the alert stopped or replaced its player meanwhile. */
public final class AlertPreparedListener implements MediaPlayer.OnPreparedListener {
    private final FullScreenAlertActivity activity;

    public AlertPreparedListener(FullScreenAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        if (activity.alerting && activity.mediaPlayer == player) {
            player.start();
        }
    }
}
