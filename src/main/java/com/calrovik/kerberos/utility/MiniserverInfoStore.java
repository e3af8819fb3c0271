package com.calrovik.kerberos.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CallbackResult;
import unnamed.PluginBase;
import unnamed.ResultCallback;
import com.calrovik.kerberos.helper.SecurePreferences;

/**
 * Plugin that keeps one JSON entry per Miniserver MAC in the "MiniserverInfoStore" secure
 * preferences. The same store also holds generic values under keys prefixed "Gen:".
 */
public class MiniserverInfoStore extends PluginBase {
    /**
     * Created lazily by whichever of loadMiniserver or execute runs first, and shared by all
     * instances.
     */
    public static SecurePreferences miniserverSecureStore = null;

    /**
     * Returns the stored entry for mac, or null when none is stored or the stored text is not
     * valid JSON.
     */
    public static JSONObject loadMiniserver(Context context, String mac) {
        // get JSON String from SecureSharedPreferences object
        SecurePreferences secureStore = miniserverSecureStore;
        if (secureStore == null) {
            secureStore = new SecurePreferences(context, "MiniserverInfoStore");
            miniserverSecureStore = secureStore;
        }
        String jsonString = secureStore.getValue(mac);

        // if JSON String has been retrieved, convert it to JSON and return it
        if (jsonString != null) {
            try {
                return new JSONObject(jsonString);
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Unknown actions return false. Every known action reports through callbackContext and returns
     * true.
     */
    @Override
    public final boolean execute(String action, JSONArray args, ResultCallback callbackContext) throws JSONException {
        Context context = activityHolder.activity.getApplicationContext();
        if (miniserverSecureStore == null) {
            miniserverSecureStore = new SecurePreferences(context, "MiniserverInfoStore");
        }
        switch (action) {
            case "update": {
                JSONObject argsObject = args.getJSONObject(0);
                String mac = argsObject.optString("mac");
                Log.i("MiniserverInfoStore", "update for " + mac);
                String username = argsObject.optString("username");
                String password = argsObject.optString("password");
                String token = argsObject.optString("token");
                String publicKey = argsObject.optString("publicKey");
                String configVersion = argsObject.optString("configVersion");
                // optString yields "" for absent keys, so the emptiness test covers missing fields
                // too. At least one of password or token must be present.
                if (mac.isEmpty() || username.isEmpty() || ((password.isEmpty()) && (token.isEmpty())) || publicKey.isEmpty() || configVersion.isEmpty()) {
                    callbackContext.error("mac, username, password/token, pubKey or configVersion is null!");
                    return true;
                }
                String urlLocal = argsObject.optString("localUrl");
                String urlRemote = argsObject.optString("remoteUrl");
                String localSecuredDetails = argsObject.optString("localSecuredDetails");
                String remoteSecuredDetails = argsObject.optString("remoteSecuredDetails");
                String deviceSpecificData = argsObject.optString("deviceSpecificData");
                String existingData = miniserverSecureStore.getValue(mac);
                JSONObject secureStoreEntryObject;
                // Merges into any existing entry, so optional fields not sent this time keep their
                // previous values.
                if (existingData == null || existingData.isEmpty()) {
                    secureStoreEntryObject = new JSONObject();
                } else {
                    secureStoreEntryObject = new JSONObject(existingData);
                }

                secureStoreEntryObject.put("mac", mac);
                secureStoreEntryObject.put("username", username);
                // Password and token are always overwritten, even with "". buildMiniserverEntry
                // sends the token whenever it is non-empty.
                secureStoreEntryObject.put("password", password);
                secureStoreEntryObject.put("token", token);
                secureStoreEntryObject.put("publicKey", publicKey);
                secureStoreEntryObject.put("configVersion", configVersion);

                // Optional fields are only written when non-empty, so an empty value never clears
                // a stored one.
                if (!urlLocal.isEmpty())
                    secureStoreEntryObject.put("localUrl", urlLocal);
                if (!urlRemote.isEmpty())
                    secureStoreEntryObject.put("remoteUrl", urlRemote);
                if (!localSecuredDetails.isEmpty())
                    secureStoreEntryObject.put("localSecuredDetails", localSecuredDetails);
                if (!remoteSecuredDetails.isEmpty())
                    secureStoreEntryObject.put("remoteSecuredDetails", remoteSecuredDetails);
                if (!deviceSpecificData.isEmpty())
                    secureStoreEntryObject.put("deviceSpecificData", deviceSpecificData);

                String secureStoreEntry = secureStoreEntryObject.toString();
                miniserverSecureStore.putValue(mac, secureStoreEntry);
                callbackContext.success();
                return true;
            }
            case "read": {
                String mac = args.getString(0);
                Log.i("MiniserverInfoStore", "read " + mac);
                String secureStoreEntry = miniserverSecureStore.getValue(mac);
                JSONObject secureStoreEntryObject;
                try {
                    // A missing or unparsable entry is answered with an empty object rather than
                    // an error.
                    secureStoreEntryObject = new JSONObject(secureStoreEntry);
                } catch (Exception ignored) {
                    secureStoreEntryObject = new JSONObject();
                }
                callbackContext.sendResult(new CallbackResult(2, secureStoreEntryObject));
                return true;
            }
            case "clear": {
                String mac = args.getString(0);
                Log.i("MiniserverInfoStore", "clear " + mac);
                SecurePreferences secureStore = miniserverSecureStore;
                ((SharedPreferences) secureStore.preferences).edit().remove(secureStore.encodeKey(mac)).apply();
                callbackContext.success();
                return true;
            }

            case "saveToSecureStore": {
                String key = args.getString(0);
                String value = args.optString(1);
                Log.i("MiniserverInfoStore", "saveToSecureStore for " + key);
                if (key.isEmpty()) {
                    callbackContext.error("key must not be null!");
                    return true;
                }
                // The "Gen:" prefix keeps generic values apart from the MAC-keyed entries in the
                // same store.
                miniserverSecureStore.putValue("Gen:" + key, value);
                callbackContext.success();
                return true;
            }
            case "getFromSecureStore": {
                String key = args.getString(0);
                Log.i("MiniserverInfoStore", "getFromSecureStore " + key);
                String value = miniserverSecureStore.getValue("Gen:" + key);
                // A missing value and an empty one get the same answer.
                if (value == null || value.equals("")) {
                    callbackContext.sendResult(new CallbackResult(10));
                } else {
                    callbackContext.sendResult(new CallbackResult(2, value));
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
