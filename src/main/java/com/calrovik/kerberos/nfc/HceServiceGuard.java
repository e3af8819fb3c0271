/*
 * Makes sure this app's host card emulation service component is explicitly enabled, and does
 * nothing on devices without the HCE feature. ensureEnabled writes ENABLED only when the current
 * setting differs, and it swallows every exception, so a failure leaves only a log line.
 */
package com.calrovik.kerberos.nfc;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Keeps the HostApduService component enabled.
 *
 * Re-enables the HCE service component if it is not enabled. Calling it is a no-op
 * as long as the service is already enabled.
 */
public final class HceServiceGuard {
    private static final String TAG = "CalrovikWearHCE";

    private static final String HCE_SERVICE = "com.calrovik.kmpnfcplugin.nfc.hce.AndroidHCEService";

    private HceServiceGuard() {}

    public static void ensureEnabled(Context context) {
        try {
            Context appCtx = context.getApplicationContext();
            PackageManager pm = appCtx.getPackageManager();
            if (!pm.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
                return;
            }
            ComponentName hceService = new ComponentName(appCtx.getPackageName(), HCE_SERVICE);
            // Only the explicit ENABLED state passes, so a component still in the manifest DEFAULT
            // state is also written once; later calls then return here.
            boolean enabled = pm.getComponentEnabledSetting(hceService)
                    == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            if (enabled) {
                return;
            }
            // DONT_KILL_APP keeps the running process alive while the component state changes.
            pm.setComponentEnabledSetting(
                    hceService,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
            );
            Log.i(TAG, "Ensured HCE service enabled");
        } catch (Exception e) {
            Log.e(TAG, "Failed to ensure HCE service enabled: " + e.getClass().getSimpleName());
        }
    }
}
