package com.calrovik.stubs.horizon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.calrovik.redshift.IEventCallback;
import com.calrovik.redshift.IHorizonContract;
import com.calrovik.redshift.IPairedAppStateCallback;
import com.calrovik.redshift.IPoliteIntentCallback;
import com.calrovik.redshift.IReadyForPairingCallback;
import com.calrovik.redshift.KerberosPairingInfo;
import com.calrovik.redshift.TechReportInfo;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Stand-in for the Event Horizon admin service of the device (the app com.calrovik.horizonadminapp,
 * service .EventHorizon) that the app binds to through com.calrovik.redshift. It keeps the device's
 * state plainly (brightness, volume per mode, lock, pairing info, ...) and tells the registered
 * event callback of each change; a reboot it asks the app about first (onRebootIntent), and reboots
 * (onReboot) once the app grants it. {@link #install} registers it under Robolectric as that service.
 */
public class HorizonAdminService extends Service {
    public static final String PACKAGE = "com.calrovik.horizonadminapp";
    public static final ComponentName COMPONENT = new ComponentName(PACKAGE, PACKAGE + ".EventHorizon");
    public static final String PERMISSION = "com.calrovik.permission.EVENT_HORIZON";

    public volatile int brightness = 60;
    public volatile boolean adaptiveBrightness;
    public final Map<Byte, Integer> volumes = new ConcurrentHashMap<>();
    public volatile boolean locked = true;
    public volatile boolean darkMode;
    public volatile boolean foreground;
    public volatile int connectedParameters;
    public volatile String miniserverConnection = "unknown";
    public volatile boolean readyForPairing;
    public volatile String pairedAppState;
    public volatile byte bootPhase;
    public volatile String fatalError;
    public volatile int adminAppOpened;
    public volatile int advancedSettingsShown;
    public volatile int reboots;
    public volatile int rebootsDeclined;
    public final List<String> techReports = new ArrayList<>();
    public final KerberosPairingInfo pairingInfo = new KerberosPairingInfo();
    private volatile IEventCallback events;

    /** Installs the admin app with this service, grants the app its permission and binds the service's binder to its name. */
    public static HorizonAdminService install(Application app) {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PACKAGE;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(COMPONENT).exported = true;
        // The permission is protected by the host's signer: the system grants it to the app it knows.
        shadowOf(app).grantPermissions(PERMISSION);
        HorizonAdminService service = Robolectric.buildService(HorizonAdminService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(COMPONENT, service.onBind(new Intent().setComponent(COMPONENT)));
        return service;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        volumes.put((byte) 0, 50);
        volumes.put((byte) 1, 80);
        volumes.put((byte) 2, 70);
        pairingInfo.serialNumber = "EEE000000001";
        pairingInfo.address = "127.0.0.1";
        pairingInfo.user = "admin";
        pairingInfo.token = "horizon-token";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IHorizonContract.Stub binder = new IHorizonContract.Stub() {
        @Override public void requestReboot() throws RemoteException {
            IEventCallback callback = events;
            if (callback == null) {
                reboot();
                return;
            }
            callback.onRebootIntent(new IPoliteIntentCallback.Stub() {
                @Override public void grant() throws RemoteException { reboot(); }
                @Override public void decline() { rebootsDeclined++; }
            });
        }
        @Override public void onFatalError(String errorMessage) { fatalError = errorMessage; }
        @Override public int getContractVersion() { return 7; }
        @Override public void sendPairedAppStateCmd(String cmd, IPairedAppStateCallback callback) throws RemoteException {
            pairedAppState = cmd;
            callback.onSuccess(cmd);
        }
        @Override public void readyForPairing(IReadyForPairingCallback callback) throws RemoteException {
            readyForPairing = true;
            callback.onPairingInfo(pairingInfo);
        }
        @Override public void requestPairingInfo() throws RemoteException {
            IEventCallback callback = events;
            if (callback != null) callback.onPairingInfo(pairingInfo);
        }
        @Override public void setConnectedParametersBitmap(int bitmap) { connectedParameters = bitmap; }
        @Override public void miniserverConnectionFailed(String error) { miniserverConnection = "failed: " + error; }
        @Override public void miniserverConnectionSucceeded() { miniserverConnection = "succeeded"; }
        @Override public void registerForEvents(IEventCallback callback) { events = callback; }
        @Override public void unregisterForEvents() { events = null; }
        @Override public int getAudioVolume(byte mode) {
            Integer volume = volumes.get(mode);
            return volume == null ? 0 : volume;
        }
        @Override public String getModelName() { return "Horizon stand-in"; }
        @Override public void showAdvancedSettings() { advancedSettingsShown++; }
        @Override public void sendTechReport(TechReportInfo info) {
            synchronized (techReports) { techReports.add(info.description); }
        }
        @Override public void openAdminApp() { adminAppOpened++; }
        @Override public void setAudioVolume(byte mode, int volume) throws RemoteException {
            volumes.put(mode, volume);
            IEventCallback callback = events;
            if (callback != null) callback.onVolume(mode, volume);
        }
        @Override public void setDarkMode(boolean enabled) { darkMode = enabled; }
        @Override public void unlock() { locked = false; }
        @Override public void lock() { locked = true; }
        @Override public void notifyForegroundState(boolean isForeground) { foreground = isForeground; }
        @Override public int getDeviceBrightness() { return brightness; }
        @Override public void setDeviceBrightness(int brightnessPercent) throws RemoteException {
            brightness = brightnessPercent;
            IEventCallback callback = events;
            if (callback != null) callback.onDeviceBrightness(brightnessPercent);
        }
        @Override public boolean getAdaptiveBrightness() { return adaptiveBrightness; }
        @Override public void setAdaptiveBrightness(boolean enabled) throws RemoteException {
            adaptiveBrightness = enabled;
            IEventCallback callback = events;
            if (callback != null) callback.onAdaptiveBrightness(enabled);
        }
        @Override public void promptTechReport(String description) {
            synchronized (techReports) { techReports.add("prompt: " + description); }
        }
        @Override public void requestPairingInfoWithCallback(IReadyForPairingCallback callback) throws RemoteException {
            callback.onPairingInfo(pairingInfo);
        }
        @Override public KerberosPairingInfo getCurrentPairingInfo() { return pairingInfo; }
        @Override public void notifyBootPhase(byte phase) { bootPhase = phase; }
    };

    private void reboot() throws RemoteException {
        reboots++;
        IEventCallback callback = events;
        if (callback != null) callback.onReboot();
    }
}
