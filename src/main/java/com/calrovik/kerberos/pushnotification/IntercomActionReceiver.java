/*
 * Turns a tap on an intercom notification button into a deep-link URL and opens it. onReceive
 * first reads the mac and uuid from a JSON string in the notification bundle, plus an optional
 * sub-uuid extra, and only then builds the URL that matches the broadcast action. openAppWithUrl
 * picks the target activity from the URL scheme. Last, the notification is cancelled and the
 * system dialogs are closed.
 */
package com.calrovik.kerberos.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.calrovik.kerberos.BackgroundCmdActivity;
import com.calrovik.kerberos.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class IntercomActionReceiver extends BroadcastReceiver {

    private static final String TAG = "IntercomNotificationReceiver";

    private Bundle notificationInfos;

    private String mac;
    private String uuid;
    private String uid;
    private String subUuid;
    private String url;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, intent.getAction());

        if (intent.hasExtra("INTERCOM_NOTIFICATION_BUNDLE")) {
            notificationInfos = intent.getBundleExtra("INTERCOM_NOTIFICATION_BUNDLE");

            // data holds a JSON object string. Its mac member goes into every URL, and its uuid
            // into all but the first-action URL.
            String notification = notificationInfos.getString("data");
            uid = notificationInfos.getString("uid");

            try {
                JSONObject notificationJSONObject = new JSONObject(notification);

                mac = notificationJSONObject.getString("mac");
                uuid = notificationJSONObject.getString("uuid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (intent.hasExtra("INTERCOM_SUB_UUID")) {
            subUuid = intent.getStringExtra("INTERCOM_SUB_UUID");
        }

        switch (intent.getAction()) {
            case "com.calrovik.kerberos.ACCEPT_CALL":
                Log.d(TAG, "On Accept Call clicked");
                url = "calrovik://ms?mac=" + mac + "&loc=control%2F" + uuid + "%2Fcall";
                break;
            case "com.calrovik.kerberos.DECLINE_CALL":
                Log.d(TAG, "On Decline Call clicked");
                url = "loxonecmd://ms?mac=" + mac + "&cmd=jdev%2Fsps%2Fio%2F" + uuid + "%2Fanswer";
                break;
            case "com.calrovik.kerberos.CLICK_ANSWER":
                Log.d(TAG, "On Answer clicked");
                url = "calrovik://ms?mac=" + mac + "&loc=control%2F" + uuid + "%2Ftts";
                break;
            case "com.calrovik.kerberos.CLICK_FIRST_ACTION":
                Log.d(TAG, "On First Action clicked");
                // Uses subUuid from the INTERCOM_SUB_UUID extra, not the JSON uuid.
                url = "loxonecmd://ms?mac=" + mac + "&cmd=jdev%2Fsps%2Fio%2F" + subUuid + "%2Fpulse";
                break;
            case "com.calrovik.kerberos.CLICK_ON_VIEW":
                Log.d(TAG, "On View clicked");
                url = "calrovik://ms?mac=" + mac + "&loc=control%2F" + uuid;
                break;
        }

        if (null != url) {
            Log.d(TAG, url);
            openAppWithUrl(url, context);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        if (uid != null) {
            // Cancels by tag uid and id uid.hashCode(). Without a uid the notification stays.
            notificationManager.cancel(uid, uid.hashCode());
        }

        Intent intents = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(intents);
    }

    private void openAppWithUrl(String url, Context context)
    {
        Intent intent;

        // loxonecmd URLs go to BackgroundCmdActivity with no action, and all others open
        // MainActivity as ACTION_VIEW.
        if (url.startsWith("loxonecmd://"))
        {
            intent = new Intent(context, BackgroundCmdActivity.class);
        }
        else
        {
            intent = new Intent(context, MainActivity.class);
            intent.setAction(Intent.ACTION_VIEW);

        }
        intent.setData(Uri.parse(url));
        // Starting an activity from a receiver's context, which is not an activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }
}
