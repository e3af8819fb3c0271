package com.calrovik.kerberos.additional;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

import com.calrovik.kerberos.helper.SecurePreferences;

/**
 * Init hook that copies legacy HCE entries from the encrypted {@code NFC} store into
 * {@code nfc_hce} at startup. Idempotent via a {@code nfc_hce_migration/legacy_migrated_v1} flag;
 * bails out (no flag written) if nothing can be decrypted or the write fails, so the next launch
 * retries.
 */
public final class NfcHceMigration extends CordovaPlugin {
    private static final String MIGRATION_STORE_NAME = "nfc_hce_migration";
    private static final String MIGRATION_DONE_KEY = "legacy_migrated_v1";
    private static final String TAG = "NfcHceMigration";

    /**
     * Copies the decrypted legacy entries into {@code nfc_hce}. {@code NFC_UID} is stored as a JSON
     * entry under {@code 00}; every other key is lower-cased and never overwrites an existing value.
     */
    public static void migrateLegacyStore(Context applicationContext) throws JSONException {
        final SharedPreferences migrationPrefs = applicationContext.getSharedPreferences(
                NfcHceMigration.MIGRATION_STORE_NAME, Context.MODE_PRIVATE);
        // Once this flag is set, the migration never runs again, even if new legacy entries appear
        // later.
        if (migrationPrefs.getBoolean(NfcHceMigration.MIGRATION_DONE_KEY, false)) {
            return;
        }

        final Map<String, ?> rawLegacy = applicationContext.getSharedPreferences("NFC",
                Context.MODE_PRIVATE).getAll();
        if (rawLegacy.isEmpty()) {
            // No legacy entries — nothing to migrate.
            return;
        }

        Map<String, String> decrypted;
        try {
            decrypted = new SecurePreferences(applicationContext, "NFC").readAll();
        } catch (Exception error) {
            Log.w(NfcHceMigration.TAG, "Could not decrypt legacy NFC store: " + error.getMessage());
            // A decryption failure is treated like decrypting nothing, so the empty check below
            // returns without the flag and the next launch retries.
            decrypted = Collections.emptyMap();
        }

        if (decrypted.isEmpty()) {
            Log.w(NfcHceMigration.TAG, "Legacy store has " + rawLegacy.size()
                    + " entries, none decryptable — will retry");
            return;
        }
        // Partial decryption still proceeds and sets the flag, so entries that could not be
        // decrypted are never retried.
        if (decrypted.size() < rawLegacy.size()) {
            Log.w(NfcHceMigration.TAG, "Only " + decrypted.size() + " of "
                    + rawLegacy.size() + " legacy entries decrypted");
        }

        final SharedPreferences nativePrefs = applicationContext.getSharedPreferences(
                "nfc_hce", Context.MODE_PRIVATE);
        final SharedPreferences.Editor nativeEditor = nativePrefs.edit();
        final List<String> keysToDelete = new ArrayList<>();
        final List<String> keysSkipped = new ArrayList<>();
        for (Map.Entry<String, String> entry : decrypted.entrySet()) {
            final String rawKey = entry.getKey();
            final String value = entry.getValue();
            // NFC_UID is written under 00 as JSON, replacing any existing 00 value, and is listed
            // as "uid" in the log.
            if (Objects.equals(rawKey, "NFC_UID")) {
                final JSONObject scheme = new JSONObject()
                        .put("FILE_-1", value.toLowerCase(Locale.ROOT));
                nativeEditor.putString("00", scheme.toString());
                keysToDelete.add("uid");
                continue;
            }
            final String normalized = rawKey.toLowerCase(Locale.ROOT);
            // Only keys already stored are checked, so two legacy keys that differ only in case
            // are both put, and the later one in iteration order wins.
            if (nativePrefs.contains(normalized)) {
                // Keep the value already present in nfc_hce.
                keysSkipped.add(normalized);
                continue;
            }
            nativeEditor.putString(normalized, value);
            keysToDelete.add(normalized);
        }
        // commit writes synchronously and reports failure. On failure no flag is written, so the
        // next launch retries.
        if (!nativeEditor.commit()) {
            Log.w(NfcHceMigration.TAG, "Writing nfc_hce failed — will retry");
            return;
        }
        Log.d(NfcHceMigration.TAG, "Migrated " + keysToDelete.size() + "/" + decrypted.size()
                + " legacy HCE entries into nfc_hce (wrote " + keysToDelete
                + ", kept existing " + keysSkipped + ")");
        // The flag is written only after the nfc_hce commit has succeeded.
        migrationPrefs.edit().putBoolean(NfcHceMigration.MIGRATION_DONE_KEY, true).commit();
    }

    @Override
    public final void pluginInitialize() {
        // Any failure, including a JSONException, is logged and never stops plugin initialization.
        try {
            final Context applicationContext = this.cordova.getActivity().getApplicationContext();
            migrateLegacyStore(applicationContext);
        } catch (Exception error) {
            Log.w(NfcHceMigration.TAG, "Legacy HCE migration skipped: " + error.getMessage());
        }
    }
}
