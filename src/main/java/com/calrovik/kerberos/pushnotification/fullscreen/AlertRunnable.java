/*
 * Work posted onto a visible alert's UI thread, built with either a cancelled uid or a new push
 * bundle. run tells the two cases apart by whether the bundle is null, and it writes the
 * activity's pushBundle, details and handledUids fields directly.
 */
package com.calrovik.kerberos.pushnotification.fullscreen;

import android.os.Bundle;

import com.calrovik.kerberos.pushnotification.NotificationDetails;

/**
 * Runs on a visible alert's UI thread: a remotely cancelled uid closes the alert when it showed
 * that push; a new alarm push replaces what the alert shows.
 */
public final class AlertRunnable implements Runnable {
    private final FullScreenAlertActivity activity;
    private final String cancelledUid;
    private final Bundle pushBundle;

    public AlertRunnable(FullScreenAlertActivity activity, String cancelledUid) {
        this.activity = activity;
        this.cancelledUid = cancelledUid;
        this.pushBundle = null;
    }

    public AlertRunnable(FullScreenAlertActivity activity, Bundle pushBundle) {
        this.activity = activity;
        this.cancelledUid = null;
        this.pushBundle = pushBundle;
    }

    @Override
    public void run() {
        // A finishing activity takes no updates, so a late post can't redraw or re-add state to a
        // closing alert.
        if (activity.isFinishing()) {
            return;
        }
        if (pushBundle == null) {
            // handledUids holds every uid this alert has shown, so a cancel for any of them closes
            // it, not only a cancel for the latest push.
            if (activity.handledUids.contains(cancelledUid)) {
                activity.dismissAlert();
            }
            return;
        }
        activity.pushBundle = pushBundle;
        // Details are rebuilt from the new bundle with the current time before showDetails draws
        // them.
        activity.details = NotificationDetails.fromNotificationExtras(activity, pushBundle, System.currentTimeMillis(), false);
        String uid = pushBundle.getString("uid");
        if (uid != null) {
            // Recorded so that a later remote cancel of this push finds it.
            activity.handledUids.add(uid);
        }
        activity.showDetails();
    }
}
