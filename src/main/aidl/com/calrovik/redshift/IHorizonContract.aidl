package com.calrovik.redshift;

import com.calrovik.redshift.IEventCallback;
import com.calrovik.redshift.IPairedAppStateCallback;
import com.calrovik.redshift.IReadyForPairingCallback;
import com.calrovik.redshift.KerberosPairingInfo;
import com.calrovik.redshift.TechReportInfo;

/**
 * The Event Horizon admin service (com.calrovik.horizonadminapp/.EventHorizon), as EventHorizon
 * wraps it. The order of the methods fixes the transaction codes: append, never reorder.
 */
interface IHorizonContract {
    void requestReboot();
    void onFatalError(String errorMessage);
    int getContractVersion();
    void sendPairedAppStateCmd(String pairedAppStateCmd, IPairedAppStateCallback callback);
    void readyForPairing(IReadyForPairingCallback callback);
    void requestPairingInfo();
    void setConnectedParametersBitmap(int bitmap);
    void miniserverConnectionFailed(String error);
    void miniserverConnectionSucceeded();
    void registerForEvents(IEventCallback callback);
    void unregisterForEvents();
    int getAudioVolume(byte mode);
    String getModelName();
    void showAdvancedSettings();
    void sendTechReport(in TechReportInfo info);
    void openAdminApp();
    void setAudioVolume(byte mode, int volume);
    void setDarkMode(boolean enabled);
    void unlock();
    void lock();
    void notifyForegroundState(boolean isForeground);
    int getDeviceBrightness();
    void setDeviceBrightness(int brightnessPercent);
    boolean getAdaptiveBrightness();
    void setAdaptiveBrightness(boolean enabled);
    void promptTechReport(String description);
    void requestPairingInfoWithCallback(IReadyForPairingCallback callback);
    KerberosPairingInfo getCurrentPairingInfo();
    void notifyBootPhase(byte phase);
}
