/*
 * Clearing alerting first means that a player still preparing won't start when
 * AlertPreparedListener checks the flag. stopSound then silences any sound that is already
 * playing.
 */
package com.calrovik.kerberos.pushnotification.fullscreen;

/** Posted when the alert is shown: after the timeout the alert stops ringing but stays shown. */
public final class TimeoutTask implements Runnable {
    private final FullScreenAlertActivity activity;

    public TimeoutTask(FullScreenAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.alerting = false;
        activity.stopSound();
    }
}
