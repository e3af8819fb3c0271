/*
 * Handles Xiaomi push events. Pass-through messages are parsed from JSON into a string Bundle and
 * displayed through LxFcmMessagingService.sendNotification. Clicked notifications are parsed the
 * same way and opened in PushHandlerActivity. A successful register command has its token
 * Base64-encoded and passed to PushNotification.onXiaomiRegistred. The arrival of a notification
 * message is only logged, and JSON errors are printed before the event is dropped.
 */
package com.calrovik.kerberos.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "XiaomiMessageReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        Log.d(TAG, "Message from Xiaomi: " + miPushMessage.getContent());
        try {
            JSONObject pushObject = new JSONObject(miPushMessage.getContent());
            Bundle pushNotify = jsonToBundle(pushObject);
            // Unlike the Huawei path, an empty Bundle is not filtered out before display.
            LxFcmMessagingService.sendNotification(pushNotify, context, context.getPackageName(), context.getResources());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        Log.d(TAG, "MESSAGE ARRIVED: " + miPushMessage.getContent());
        Log.d(TAG, "MESSAGE ARRIVED ID: " + miPushMessage.getNotifyId());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        Log.d(TAG, "MESSAGE CLICKED: " + miPushMessage.getContent());
        try {
            JSONObject pushObject = new JSONObject(miPushMessage.getContent());
            Bundle pushNotify = jsonToBundle(pushObject);
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver context is not an Activity.
            // The parsed fields travel to the activity under the extra key pushBundle.
            Intent notificationIntent = new Intent(context, PushHandlerActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.putExtra("pushBundle", pushNotify);
            context.startActivity(notificationIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onReceiveRegisterResult(context, miPushCommandMessage);
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The token is the first command argument; an absent or empty argument list yields null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Result code 0 marks success; other codes and other commands are ignored.
            if (miPushCommandMessage.getResultCode() == 0L) {
                Log.d(TAG, "XIAOMI-TOKEN received");
                byte[] tokenBytes = cmdArg1.getBytes();
                // URL_SAFE uses - and _ in place of + and /, and NO_WRAP keeps the output on one
                // line, so the token can be sent without escaping. For example, the bytes of "abc"
                // become YWJj.
                String base64Token= Base64.encodeToString(tokenBytes, Base64.URL_SAFE | Base64.NO_WRAP);
                PushNotification.onXiaomiRegistred(base64Token);
            }
        }
    }

    /**
     * Flattens only the top level of the object: each key becomes a string entry read with
     * getString.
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
