// Stand-in for Amazon Device Messaging's ADM (not served by Maven): registration is answered on
// the device itself, as a broadcast com.amazon.device.messaging.intent.REGISTRATION to the app
// carrying a new "registration_id".
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

public class ADM {
    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    public boolean isSupported() {
        return "Amazon".equals(Build.MANUFACTURER);
    }

    public void startRegister() {
        context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
                .putExtra("registration_id", "adm-" + UUID.randomUUID()));
    }
}
