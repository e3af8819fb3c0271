/*
 * Forwards each incoming push broadcast to GcmIntentService by retargeting the same intent, and
 * keeps the device awake while that service starts. The service releases the wake lock by calling
 * completeWakefulIntent when it finishes.
 */
package com.calrovik.kerberos.pushnotification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    private static String TAG = GcmBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "onReceive " + intent);

        // An intent whose "from" extra is "google.com/iid" returns here. No service starts, so
        // there is no wake lock that would later need releasing.
        String from = intent.getExtras().getString("from");
        if (from != null && from.equals("google.com/iid")) {
            Log.v(TAG, " - received new iid msg, ignore");
            return;
        }

        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
