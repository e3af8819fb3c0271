/*
 * Replaces the HCE store contents with a credential decoded from a JSON payload, or wipes them on
 * revoke. install validates the whole payload into Write entries before touching storage. It then
 * clears the store, writes the UID record and each key or file, commits, and compares everything
 * read back, wiping again on any failure. Revoke, and any install whose payload parsed, end by
 * toggling the HCE service component off and on on the calling thread.
 */
package com.calrovik.kerberos.nfc;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calrovik.kmpnfcplugin.nfc.hce.AndroidHCEStorage;
import com.calrovik.kmpnfcplugin.nfc.hce.HCECardInfo;
import com.calrovik.kmpnfcplugin.nfc.hce.HCEStorageKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Installs a card credential received as JSON into the HCE store, and revokes it.
 *
 * <p>The payload holds the device UID and, per application, its AID and its keys and
 * files. Everything is written in one go and read back; a credential that does not read
 * back in full is cleared again.</p>
 */
public final class WearCredentialInstaller {
    private static final String TAG = "CalrovikWearHCE";

    public static final String PATH = "/credential";
    public static final String PATH_REVOKE = "/revoke";

    /** AID under which the device UID record is stored. */
    private static final byte[] DEVICE_RECORD_AID = new byte[] {0x00};
    /**
     * Each application AID must decode to exactly 3 bytes, that is 6 hex characters; UID_SIZE
     * likewise demands 14 hex characters.
     */
    private static final int AID_SIZE = 3;
    private static final int UID_SIZE = 7;

    /** SharedPreferences file backing the HCE store. */
    private static final String HCE_STORE_PREFS = "nfc_hce";

    /** How long the HCE component stays disabled inside the restart. */
    private static final long HCE_RESET_SETTLE_MS = 600L;

    private WearCredentialInstaller() {}

    /**
     * The revoke counts as done only when the commit succeeds and the store then lists no
     * applications; an exception leaves the result false, but the service toggle still runs.
     */
    public static boolean revoke(Context context) {
        Context appCtx = context.getApplicationContext();

        boolean revoked = false;
        try {
            AndroidHCEStorage storage = new AndroidHCEStorage(appCtx);
            storage.clearApplications();

            // Regenerate the device identity along with clearing the applications.
            HCEStorageKt.regenerateDeviceIdentity(storage);

            boolean flushed = flushStore(appCtx);
            revoked = flushed && storage.listStoredApplications().isEmpty();
            if (revoked) {
                Log.i(TAG, "Revoked watch credential");
            } else {
                Log.e(TAG, "Watch credential revoke did not stick");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to revoke watch credential: " + e.getClass().getSimpleName());
        }
        refreshHceServiceAfterChange(appCtx);
        return revoked;
    }

    /**
     * Commits the HCE store's preferences synchronously; returns false if the commit failed.
     */
    private static boolean flushStore(Context context) {
        return context.getSharedPreferences(HCE_STORE_PREFS, Context.MODE_PRIVATE).edit().commit();
    }

    /**
     * Disables and re-enables the HCE service component after a credential change.
     * Runs synchronously.
     */
    private static void refreshHceServiceAfterChange(Context context) {
        Context appCtx = context.getApplicationContext();
        try {
            PackageManager pm = appCtx.getPackageManager();
            if (!pm.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
                return;
            }
            ComponentName hceService = new ComponentName(appCtx.getPackageName(),
                    "com.calrovik.kmpnfcplugin.nfc.hce.AndroidHCEService");
            // The disable-then-enable pair with DONT_KILL_APP changes the component state twice
            // while the app process stays alive; the calling thread blocks for about 600 ms in
            // between.
            pm.setComponentEnabledSetting(hceService,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            try {
                Thread.sleep(HCE_RESET_SETTLE_MS);
            } catch (InterruptedException e) {
                // An interrupt only cuts the pause short; the flag is restored and the component
                // is still re-enabled below.
                Thread.currentThread().interrupt();
            }
            pm.setComponentEnabledSetting(hceService,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            Log.i(TAG, "HCE service reset after credential change (sync)");
        } catch (Exception e) {
            Log.e(TAG, "HCE reset failed: " + e.getClass().getSimpleName());
        }
    }

    /** @return true only when the credential was written in full and read back. */
    public static boolean install(Context context, String payload) {
        // Writes are collected during parsing so that no storage call happens until the whole
        // payload has been validated.
        List<Write> writes = new ArrayList<>();
        byte[] uid;
        try {
            JSONObject root = new JSONObject(payload);
            // A UID such as "04a1" decodes to 2 bytes and so fails the 7-byte check below.
            uid = fromHex(root.getString("uid"));
            if (uid.length != UID_SIZE) {
                throw new IllegalArgumentException("uid is not 7 bytes");
            }

            JSONArray apps = root.getJSONArray("apps");
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                byte[] aid = fromHex(app.getString("aid"));
                // An AID such as "00000a" passes, while "000000" or the 2-byte "0a0b" is rejected,
                // which fails the whole payload.
                if (aid.length != AID_SIZE || isAllZero(aid)) {
                    throw new IllegalArgumentException("invalid aid");
                }
                JSONObject raw = new JSONObject(app.getString("raw"));
                Iterator<String> keys = raw.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values are hex-decoded before the prefix check, so a non-hex value under an
                    // ignored key still rejects the payload.
                    byte[] value = fromHex(raw.getString(key));
                    if (key.startsWith("KEY_")) {
                        // A key like "KEY_2" becomes a key write at index 2 of this AID, and
                        // "FILE_0" becomes a file write at index 0.
                        writes.add(new Write(aid, true, parseIndex(key, "KEY_"), value));
                    } else if (key.startsWith("FILE_")) {
                        writes.add(new Write(aid, false, parseIndex(key, "FILE_"), value));
                    }
                    // Any other key is ignored.
                }
            }
        } catch (Exception e) {
            // A malformed payload returns here before the store is cleared and without toggling
            // the HCE service.
            Log.e(TAG, "Ignoring malformed credential payload: " + e.getClass().getSimpleName());
            return false;
        }

        Context appCtx = context.getApplicationContext();
        AndroidHCEStorage storage = new AndroidHCEStorage(appCtx);
        boolean installed = false;
        try {
            storage.clearApplications();
            // The device UID record is written first.
            storage.saveFile(DEVICE_RECORD_AID, -1, uid);
            for (Write write : writes) {
                if (write.isKey) {
                    storage.setKey(write.aid, write.index, write.value);
                } else {
                    storage.saveFile(write.aid, write.index, write.value);
                }
            }
            // Only a write that was committed and reads back in full counts as a success.
            installed = flushStore(appCtx) && readsBack(storage, uid, writes);
            if (installed) {
                Log.i(TAG, "Installed watch credential: " + writes.size() + " field(s) + uid");
            } else {
                Log.e(TAG, "Watch credential did not stick");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to install watch credential: " + e.getClass().getSimpleName());
        }

        // Do not leave a partially written credential behind.
        if (!installed) {
            try {
                storage.clearApplications();
                flushStore(appCtx);
            } catch (Exception e) {
                Log.e(TAG, "Failed to clear partial credential: " + e.getClass().getSimpleName());
            }
        }

        refreshHceServiceAfterChange(appCtx);
        return installed;
    }

    /**
     * Checks that the UID record and every written field read back unchanged and that the
     * stored applications are exactly the written ones.
     */
    private static boolean readsBack(AndroidHCEStorage storage, byte[] uid, List<Write> writes) {
        // The UID is compared byte for byte; a null read-back or any differing byte fails the
        // whole check.
        if (!Arrays.equals(uid, storage.readFile(DEVICE_RECORD_AID, -1))) {
            return false;
        }

        // granted holds the lower-case hex of every AID that received at least one field, so an
        // app entry with no KEY_ or FILE_ fields is absent.
        Set<String> granted = new HashSet<>();
        for (Write write : writes) {
            granted.add(toHex(write.aid));
            byte[] back = write.isKey
                    ? storage.getKey(write.aid, write.index)
                    : storage.readFile(write.aid, write.index);
            if (!Arrays.equals(write.value, back)) {
                return false;
            }
        }

        Set<String> stored = new HashSet<>();
        for (HCECardInfo application : storage.listStoredApplications()) {
            // Stored IDs are lower-cased with Locale.ROOT to match toHex's lower-case output
            // before the sets are compared.
            stored.add(application.getAppId().toLowerCase(Locale.ROOT));
        }

        // Set equality means the store must hold exactly the granted AIDs; one extra or one
        // missing application fails the install.
        return stored.equals(granted);
    }

    /**
     * One pending field write: isKey selects setKey over saveFile, and index is the number after
     * the KEY_ or FILE_ prefix.
     */
    private static final class Write {
        final byte[] aid;
        final boolean isKey;
        final int index;
        final byte[] value;

        Write(byte[] aid, boolean isKey, int index, byte[] value) {
            this.aid = aid;
            this.isKey = isKey;
            this.index = index;
            this.value = value;
        }
    }

    private static boolean isAllZero(byte[] bytes) {
        for (byte b : bytes) {
            if (b != 0) return false;
        }
        return true;
    }

    /**
     * Formats each byte as two lower-case hex digits taken as unsigned, so {0x0a, (byte) 0xff}
     * becomes "0aff".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }

    /**
     * "FILE_12" gives 12, "FILE_" or "FILE_x" throws NumberFormatException, and "KEY_-1" is
     * rejected as negative.
     */
    private static int parseIndex(String key, String prefix) {
        int index = Integer.parseInt(key.substring(prefix.length()));
        if (index < 0) throw new IllegalArgumentException("negative field index");
        return index;
    }

    private static byte[] fromHex(String value) {
        int len = value.length();
        // Odd lengths are rejected first, so the loop can always read the pair at i and i + 1; an
        // empty string yields an empty array.
        if (len % 2 != 0) throw new IllegalArgumentException("odd-length hex");
        byte[] result = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            int hi = Character.digit(value.charAt(i), 16);
            int lo = Character.digit(value.charAt(i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("non-hex character");
            // "Fa" gives 15 * 16 + 10 = 250, stored as the byte -6; Character.digit accepts either
            // letter case.
            result[i / 2] = (byte) ((hi << 4) + lo);
        }
        return result;
    }

}
