package com.calrovik.redshift;

import com.calrovik.redshift.IPoliteIntentCallback;
import com.calrovik.redshift.KerberosPairingInfo;

/** Events of the admin service; each becomes the page's window event of the same name. */
interface IEventCallback {
    /** The callback contract version this client implements. */
    const int VERSION = 1;

    void onUpdateAvailable(IPoliteIntentCallback callback);
    void onDeepSleep();
    void onDeepSleepIntent(IPoliteIntentCallback callback);
    void onReboot();
    void onRebootIntent(IPoliteIntentCallback callback);
    void onPairingInfo(in KerberosPairingInfo info);
    void onDeviceBrightness(int brightnessPercent);
    void onVolume(byte mode, int volume);
    void onAdaptiveBrightness(boolean enabled);
    void onUserInteraction();
    void onPairedAppRpcMethod(String method, String paramsJson);
}
