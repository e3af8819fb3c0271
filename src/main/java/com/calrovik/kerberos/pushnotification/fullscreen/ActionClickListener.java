/*
 * One listener instance per alert button, told apart by its action number. onClick reads the
 * activity's pushBundle at click time, so an alert whose push was replaced acts on the new one,
 * and every path ends in dismissAlert.
 */
package com.calrovik.kerberos.pushnotification.fullscreen;

import android.content.Intent;
import android.view.View;

import com.calrovik.kerberos.pushnotification.LxFcmMessagingService;
import com.calrovik.kerberos.pushnotification.PushHandlerActivity;

/**
 * The alert's buttons: 0 dismiss, 1 open (the app, as a tap on the notification), 2 answer and
 * 3 decline (the intercom's accept and decline actions). Each one folds the alert away.
 */
public final class ActionClickListener implements View.OnClickListener {
    private final FullScreenAlertActivity activity;
    private final int action;

    public ActionClickListener(FullScreenAlertActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 1: {
                // When the push has a uid, it supplies both the message id (its hashCode) and the
                // tag handed to PushHandlerActivity; without a uid those extras are left out.
                String uid = activity.pushBundle.getString("uid");
                Intent intent = new Intent(activity, PushHandlerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pushBundle", activity.pushBundle);
                if (uid != null) {
                    intent.putExtra("uniqueMessageID", uid.hashCode());
                    intent.putExtra("uniqueMessageTag", uid);
                }
                activity.startActivity(intent);
                break;
            }
            case 2:
                // Answer and decline are not handled here: each is fired as a PendingIntent built
                // from the current push bundle.
                FullScreenAlertActivity.fireAction(LxFcmMessagingService.getPendingIntentForAction("ACCEPT_CALL", activity.pushBundle, activity));
                break;
            case 3:
                FullScreenAlertActivity.fireAction(LxFcmMessagingService.getPendingIntentForAction("DECLINE_CALL", activity.pushBundle, activity));
                break;
            default:
                break;
        }
        // Reached for every action, including unknown numbers, so any button closes the alert.
        activity.dismissAlert();
    }
}
