/*
 * Callback target for the Oppo push SDK. Only the registration result is acted on: its register id
 * goes to PushNotification.onOppoRegistred. Every other callback just logs its response code and
 * values.
 */
package com.calrovik.kerberos.pushnotification;

import android.util.Log;

import com.heytap.msp.push.callback.ICallBackResultService;

public class OppoPushServiceReceiver  implements ICallBackResultService {

    private static final String TAG = "OppoPushNotification";

    @Override
    public void onRegister(int responseCode, String registerId) {
        Log.d(TAG, "Oppo onRegister: " + " response Code: " + responseCode);
        // responseCode is only logged here and is not checked before the id is forwarded.
        PushNotification.onOppoRegistred(registerId);
    }

    @Override
    public void onUnRegister(int responseCode) {
        Log.d(TAG, "Oppo onUnRegister: " + " response Code: " + responseCode);
    }

    @Override
    public void onSetPushTime(int responseCode, String s) {
        Log.d(TAG, "Oppo onSetPushTime: " + " response Code: " + responseCode + " time: " + s);
    }

    @Override
    public void onGetPushStatus(int responseCode, int status) {
        Log.d(TAG, "Oppo onGetPushStatus: " + " response Code: " + responseCode + " status: " + status);
    }

    @Override
    public void onGetNotificationStatus(int responseCode, int status) {
        Log.d(TAG, "Oppo onGetNotificationStatus: " + " response Code: " + responseCode + " status: " + status);
    }
}
