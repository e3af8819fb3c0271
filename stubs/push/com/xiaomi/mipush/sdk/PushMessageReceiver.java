// Stand-in for Xiaomi MiPush's PushMessageReceiver (not served by Maven): the broadcast receiver the
// MiPush service delivers to. Actions: com.xiaomi.mipush.RECEIVE_MESSAGE (pass-through message),
// .MESSAGE_ARRIVED, .MESSAGE_CLICKED (extras "content", "notifyId") and .REGISTER_RESULT (extras
// "command", "argument", "resultCode").
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"), intent.getIntExtra("notifyId", 0));
        switch (action) {
            case "com.xiaomi.mipush.RECEIVE_MESSAGE":
                onReceivePassThroughMessage(context, message);
                break;
            case "com.xiaomi.mipush.MESSAGE_ARRIVED":
                onNotificationMessageArrived(context, message);
                break;
            case "com.xiaomi.mipush.MESSAGE_CLICKED":
                onNotificationMessageClicked(context, message);
                break;
            case "com.xiaomi.mipush.REGISTER_RESULT":
                String argument = intent.getStringExtra("argument");
                Object resultCode = intent.getExtras() == null ? null : intent.getExtras().get("resultCode");
                onReceiveRegisterResult(context, new MiPushCommandMessage(intent.getStringExtra("command"),
                        argument == null ? null : Collections.singletonList(argument),
                        resultCode instanceof Number ? ((Number) resultCode).longValue() : -1L));
                break;
            default:
                break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
