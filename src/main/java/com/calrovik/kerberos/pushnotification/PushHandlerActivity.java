/*
 * Runs when a push notification is tapped. It reads the tap's extras as either one push bundle or
 * a group's list of bundles. It drops the matching entries from the grouped-notification record
 * and cancels the shown notification. It hands each bundle to PushNotification with foreground and
 * coldstart flags. Finally it finishes itself and opens the app's launch activity when
 * PushNotification is not listening.
 */
package com.calrovik.kerberos.pushnotification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandlerActivity extends Activity {

    public final void processPushBundle(Bundle pushBundle) {
        if (pushBundle != null) {
            // foreground copies PushNotification.resumed at tap time, and coldstart is true
            // whenever PushNotification.listening is false. The badge is then decreased once per
            // bundle, so a group of 4 lowers it four times.
            pushBundle.putBoolean("foreground", PushNotification.resumed);
            pushBundle.putBoolean("coldstart", !PushNotification.listening);
            PushNotification.sendPushNotification(pushBundle, Boolean.TRUE);
            PushNotification.decreaseBadge(getApplicationContext());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("PushHandlerActivity", "onCreate");

        Bundle pushData = null;
        // An oppoData JSON string is flattened into a Bundle holding one string per top-level key.
        // A parse error leaves pushData null, so only the finish and launch steps run.
        if (getIntent().hasExtra("oppoData")) {
            String oppoData = getIntent().getStringExtra("oppoData");
            try {
                JSONObject oppoJSON = new JSONObject(oppoData);
                Bundle extras = new Bundle();
                Iterator iterator = oppoJSON.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    extras.putString(key, oppoJSON.getString(key));
                }
                pushData = extras;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            pushData = getIntent().getExtras();
        }

        if (pushData != null) {
            Bundle pushBundle = pushData.getBundle("pushBundle");
            if (pushBundle != null) {
                String tag = pushData.getString("uniqueMessageTag");
                int uniqueMessageID = pushData.getInt("uniqueMessageID");
                LxFcmMessagingService.removeGroupedNotification(uniqueMessageID, tag);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // cancel matches on both tag and ID. A null tag cancels a notification posted with
                // that ID and no tag.
                manager.cancel(tag, uniqueMessageID);
                processPushBundle(pushBundle);
            } else {
                ArrayList pushBundles = pushData.getParcelableArrayList("pushBundles");
                if (pushBundles != null) {
                    String group = pushData.getString("group");
                    // Bundles of a group are processed only when the group extra is present. The
                    // group's notification is cancelled with the group string as tag and its
                    // hashCode as ID.
                    if (group != null) {
                        LxFcmMessagingService.removeGroupedNotificationsForSerial(group);
                        NotificationManager manager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager2.cancel(group, group.hashCode());
                        Iterator it = pushBundles.iterator();
                        while (it.hasNext()) {
                            processPushBundle((Bundle) it.next());
                        }
                    }
                }
            }
        }

        // finish comes first so this activity leaves no screen behind. The launch activity starts
        // only when PushNotification.listening is false.
        finish();
        if (!PushNotification.listening) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
            startActivity(launchIntent);
        }
    }
}
