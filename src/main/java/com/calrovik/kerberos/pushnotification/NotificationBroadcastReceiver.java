/*
 * Handles the two notification-dismissal broadcasts. For a single message, it removes that message
 * from the grouped-notification record and decreases the badge. For a group, it removes the
 * group's recorded messages and lowers the badge by the number removed.
 */
package com.calrovik.kerberos.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BaseBundle bundle = intent.getExtras();
        Log.i("NotifBroadcastReceiver", "action: " + action);

        if (action.equals("notification_cancelled")) {
            String tag = bundle.getString("uniqueMessageTag");
            int id = bundle.getInt("uniqueMessageID");
            LxFcmMessagingService.removeGroupedNotification(id, tag);
            PushNotification.decreaseBadge(context);
        } else if (action.equals("notification_group_cancelled")) {
            String group = bundle.getString("group");
            int cancelledCount = LxFcmMessagingService.removeGroupedNotificationsForSerial(group);
            // The badge drops by the count the group removal returns. For example, 3 removed
            // messages take nativeBadge from 5 to 2, and updateBadge then applies the new value.
            PushNotification.nativeBadge -= cancelledCount;
            Log.d("PushNotification", "decreaseBadge -" + cancelledCount + " -> " + PushNotification.nativeBadge);
            PushNotification.updateBadge(context);
        }
    }
}
