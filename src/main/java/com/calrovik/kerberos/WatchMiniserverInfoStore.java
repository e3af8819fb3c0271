/*
 * Stores connection info for each miniserver in SecurePreferences as one JSON string, keyed by its
 * MAC address. set writes each array entry under its mac field and get parses the string back;
 * both first open the preferences file lazily.
 */
package com.calrovik.kerberos;

import android.content.Context;

import com.calrovik.kerberos.helper.SecurePreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchMiniserverInfoStore {

    /**
     * Opened once with the first context passed in and reused by all later calls.
     */
    private static SecurePreferences preferences;

    public static String kMiniserverInfoTypeMac = "mac";
    public static String kMiniserverInfoTypeConfigVersion = "configVersion";
    public static String kMiniserverInfoTypeUsername = "username";
    public static String kMiniserverInfoTypePassword = "password";
    public static String kMiniserverInfoTypeToken = "token";
    public static String kMiniserverInfoTypeLocalUrl = "localUrl";
    public static String kMiniserverInfoTypeRemoteUrl = "remoteUrl";
    public static String kMiniserverInfoTypeTlsProven = "tlsProven";
    public static String kMiniserverInfoTypePublicKey = "publicKey";


    public static void set(JSONArray miniservers, Context context) throws JSONException {
        loadPreferences(context);

        for (int i = 0; i < miniservers.length(); i++) {

            JSONObject info = miniservers.getJSONObject(i);
            // getString throws JSONException when an entry has no mac, which ends the loop with
            // the earlier entries already saved.
            String mac = info.getString(kMiniserverInfoTypeMac);

            // A repeated MAC overwrites the info stored before.
            preferences.put(mac, info.toString());
        }
    }

    public static JSONObject get(String mac, Context context) {
        loadPreferences(context);

        String infoString = preferences.getString(mac);
        try {
            // Returns null both for an unknown MAC and for stored text that cannot be parsed.
            return infoString != null ? new JSONObject(infoString) : null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void loadPreferences(Context context) {
        if (preferences == null) {
            preferences = new SecurePreferences(context, "MiniserverInfoStore");
        }
    }
}
