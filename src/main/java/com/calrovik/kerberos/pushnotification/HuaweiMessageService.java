/*
 * Receives Huawei push messages, parses the data payload as a flat JSON object and copies each key
 * into a string Bundle. A non-empty Bundle is handed to LxFcmMessagingService.sendNotification,
 * the same display path the Xiaomi receiver uses. Malformed JSON is printed and the message is
 * dropped.
 */
package com.calrovik.kerberos.pushnotification;

import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiMessageService extends HmsMessageService {

    private static final String TAG = "MYHUAWEIMESSAGE";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.d(TAG, "message: " + message.getData());

        if (message != null) {
                try {
                    JSONObject pushObject = new JSONObject(message.getData());
                    Bundle pushNotify = jsonToBundle(pushObject);
                    // A payload such as {} gives an empty Bundle, so no notification is posted.
                    if (!pushNotify.isEmpty()) {
                        LxFcmMessagingService.sendNotification(pushNotify, this, getPackageName(), getResources());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    /**
     * Each top-level key is read with getString, which turns non-string values such as numbers
     * into text.
     */
    private static Bundle jsonToBundle(JSONObject pushObject) throws JSONException {
        Bundle pushBundle = new Bundle();
        Iterator<String> iterator = pushObject.keys();
        while(iterator.hasNext()) {
            String key = iterator.next();
            pushBundle.putString(key, pushObject.getString(key));
        }
        return pushBundle;
    }
}
