/*
 * Receives Amazon Device Messaging callbacks and hands them to the shared push code. The
 * registration id is written to or cleared from the static PushNotification.registrationId.
 */
package com.calrovik.kerberos.pushnotification;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

/**
 * Amazon Device Messaging: a message's extras take the same notification path as the other push
 * services; the registration id is kept for the plug-in's registerPN.
 */
public class ADMMessageHandler extends ADMMessageHandlerBase {

    public ADMMessageHandler() {
        super(ADMMessageHandler.class.getName());
    }

    @Override
    protected void onMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        // Messages with no extras, or empty extras, are dropped without a notification.
        if (extras != null && !extras.isEmpty()) {
            LxFcmMessagingService.sendNotification(extras, this, getPackageName(), getResources());
        }
    }

    @Override
    protected void onRegistrationError(String error) {
        Log.e("ADMMessageHandler", "ADM registration failed: " + error);
    }

    @Override
    protected void onRegistered(String registrationId) {
        PushNotification.registrationId = registrationId;
    }

    @Override
    protected void onUnregistered(String registrationId) {
        // Clearing the id makes the next registerPN call start ADM registration again.
        PushNotification.registrationId = null;
    }

    static public class MessageAlertReceiver extends ADMMessageReceiver {
        public MessageAlertReceiver() {
            // Binds the ADM broadcast receiver to this handler class, so incoming ADM intents are
            // delivered to it.
            super(ADMMessageHandler.class);
        }
    }

}
