package com.calrovik.kerberos.nfc;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.calrovik.kmpnfcplugin.nfc.hce.AndroidHCEStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON state payload describing the watch credential.
 */
public final class WatchKeyState {
    private static final String TAG = "CalrovikWearHCE";

    public static final String REASON_NO_HCE = "no-hce";
    public static final String REASON_UNSUPPORTED_OS = "unsupported-os";

    private WatchKeyState() {}

    /**
     * Non-null reason when the credential store cannot run on this device (no HCE
     * support or an OS older than API 31), else null.
     */
    public static String unsupportedReason(Context context) {
        PackageManager pm = context.getPackageManager();
        // HCE is checked first, so a device below API 31 without HCE reports no-hce.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
            return REASON_NO_HCE;
        }
        // VERSION_CODES.S is API 31, the same floor WatchKeyStore checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return REASON_UNSUPPORTED_OS;
        return null;
    }

    public static String toJson(Context context, String trigger, Boolean applied) {
        return toJson(context, trigger, applied, false);
    }

    /**
     * Reports the secure-lock state, whether a credential is installed, and whether the
     * device is supported.
     *
     * {@code installed} is true when {@code knownInstalled} is set, otherwise it is derived
     * from whether the HCE store holds any key.
     */
    public static String toJson(Context context, String trigger, Boolean applied, boolean knownInstalled) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        String unsupported = unsupportedReason(context);
        JSONObject obj = new JSONObject();
        try {
            // A missing KeyguardManager is reported as no secure lock.
            obj.put("secureLock", km != null && km.isDeviceSecure());
            // knownInstalled short-circuits the check, so the store is not read when the caller
            // already knows.
            obj.put("installed", knownInstalled || isInstalled(context));
            obj.put("supported", unsupported == null);
            obj.put("for", trigger);
            // A null applied leaves the key out rather than writing false.
            if (applied != null) {
                obj.put("applied", applied.booleanValue());
            }
            if (unsupported != null) {
                obj.put("reason", unsupported);
            }
        } catch (JSONException ignored) {
        }
        return obj.toString();
    }

    private static boolean isInstalled(Context context) {
        try {
            return new AndroidHCEStorage(context.getApplicationContext()).hasAnyKey();
        } catch (Exception e) {
            Log.w(TAG, "Watch key store unreadable: " + e.getClass().getSimpleName());
            return false;
        }
    }
}
