package com.calrovik.kerberos.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CallbackResult;
import unnamed.PluginBase;
import unnamed.ResultCallback;
import com.calrovik.kerberos.helper.SecurePreferences;

/**
 * Plugin storing string settings in the "SettingsStore" secure preferences, one preference per
 * key.
 */
public class SettingsStore extends PluginBase {

    public static SecurePreferences settingsSecureStore = null;

    /**
     * Executes the request.
     *
     * @param action the action to execute.
     * @param args the arguments of the action.
     * @param callbackContext the callback used to report the result.
     *
     * @return whether the action was valid.
     */
    @Override
    public final boolean execute(String action, JSONArray args, ResultCallback callbackContext) throws JSONException {
        Context context = activityHolder.activity.getApplicationContext();
        // Created lazily on the first call and shared statically by all instances.
        if (settingsSecureStore == null) {
            settingsSecureStore = new SecurePreferences(context, "SettingsStore");
        }
        if (action.equals("set")) {
            JSONObject data = args.getJSONObject(0);
            // Writes every key of the object; getString turns non-string values into text. Keys
            // not sent are left untouched.
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String itemValue = data.getString(key);
                settingsSecureStore.putValue(key, itemValue);
            }
            callbackContext.success();
            return true;
        } else if (action.equals("get")) {
            String key = args.getString(0);
            Log.i("SettingsStore", "read " + key);
            // Passes getValue's result through unchanged, including for a key never set.
            String value = settingsSecureStore.getValue(key);
            callbackContext.sendResult(new CallbackResult(2, value));
            return true;
        } else if (action.equals("delete")) {
            String key = args.getString(0);
            Log.i("SettingsStore", "delete " + key);
            SecurePreferences secureStore = settingsSecureStore;
            ((SharedPreferences) secureStore.preferences).edit().remove(secureStore.encodeKey(key)).apply();
            callbackContext.success();
            return true;
        }
        return false;
    }
}
