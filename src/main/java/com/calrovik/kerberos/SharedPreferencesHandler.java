/*
 * Keeps one shared wrapper over a private preferences file that holds the shortcut list as a JSON
 * array string and a no-shortcuts flag. A change listener, registered at construction, switches
 * the activity between NoShortcutsFragment and ShortcutsFragment when the flag changes. It also
 * passes newly stored shortcuts to the one registered ShortcutsChangeListener. The first
 * getInstance call must pass the activity. onDestroy unregisters the listener and clears the
 * singleton, so the next getInstance call builds a new one.
 */
package com.calrovik.kerberos;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.calrovik.kerberos.enums.StringKeys;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPreferencesHandler {
    private final WearActivity mainActivity;
    private final SharedPreferences sharedPreferences;
    private static SharedPreferencesHandler instance;
    private static final String TAG = "SharedPreferencesHandler";
    private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener;
    private ShortcutsChangeListener shortcutsChangeListener;
    /**
     * Returned when no shortcuts are stored; it is not a JSON array, so parsing it fails.
     */
    public static String DEFAULT_STRING = "No Data";

    private SharedPreferencesHandler(WearActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.sharedPreferences = mainActivity.getSharedPreferences(StringKeys.SHORTCUTSKEY.getValue(), Context.MODE_PRIVATE);
        setListener();
    }

    /**
     * Get an instance of the SharedPreferencesHandler.
     * @return the instance of the SharedPreferencesHandler.
     */
    public static SharedPreferencesHandler getInstance(WearActivity mainActivity) {
        // The argument is used only when no instance exists; later calls get the existing instance
        // whatever they pass.
        if (instance == null) {
            instance = new SharedPreferencesHandler(mainActivity);
        }
        return instance;
    }

    /**
     * Set a preference listener that switches the shown fragment when shortcut availability changes
     * and notifies the shortcut change listener when the shortcuts change.
     * Register the listener.
     */
    private void setListener() {
        sharedPreferenceChangeListener = (sharedPreferences, key) -> {
            if (key != null && key.equals(StringKeys.NO_SHORTCUTS_AVAILABLE.getValue())) {
                Fragment fragment;
                // A missing flag counts as no shortcuts, and the change listener is dropped then,
                // so shortcut updates are not forwarded until a new listener registers.
                if (sharedPreferences.getBoolean(key, true)) {
                    shortcutsChangeListener = null;
                    fragment = NoShortcutsFragment.newInstance(true);
                } else {
                    fragment = ShortcutsFragment.newInstance(true);
                }
                mainActivity.performFragmentTransaction(fragment);
                // Returning skips the shortcuts check, since each callback reports a single key.
                return;
            }
            // Updates are forwarded only while a listener is registered; stored text that does not
            // parse as a JSON array is logged and skipped.
            if (key != null && key.equals(StringKeys.SHORTCUTSKEY.getValue()) && shortcutsChangeListener != null) {
                try {
                    notifyShortcutChangeListener(new JSONArray(sharedPreferences.getString(key, DEFAULT_STRING)));
                } catch (JSONException error) {
                    Log.e(TAG, "Error while parsing commands JSON.", error);
                }
            }
        };
        sharedPreferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
    }

    /**
     * @return the stored shortcuts.
     */
    public String getShortcuts() {
        return sharedPreferences.getString(StringKeys.SHORTCUTSKEY.getValue(), DEFAULT_STRING);
    }

    /**
     * Joins each shortcut's broadcast UUID with "; ", so two shortcuts with UUIDs a and b give "a;
     * b". An empty list gives "", and so does unparsable data, including the default string, or
     * any shortcut without a UUID.
     */
    public String getUUIDsAsString() {
        try {
            JSONArray shortcutsArray = new JSONArray(getShortcuts());
            StringBuilder uuidsString = new StringBuilder();
            for (int i = 0; i < shortcutsArray.length(); i++) {
                uuidsString.append(shortcutsArray.getJSONObject(i).getString(StringKeys.BROADCAST_UUID.getValue()));
                if (i != shortcutsArray.length() - 1) {
                    uuidsString.append("; ");
                }
            }
            return uuidsString.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * @return true if no shortcuts are available.
     */
    public boolean noShortcutsAvailable() {
        return sharedPreferences.getBoolean(StringKeys.NO_SHORTCUTS_AVAILABLE.getValue(), true);
    }

    /**
     * Only one listener is kept; registering replaces the previous one.
     */
    public void registerShortcutChangeListener(ShortcutsChangeListener shortcutsChangeListener) {
        this.shortcutsChangeListener = shortcutsChangeListener;
    }

    private void notifyShortcutChangeListener(JSONArray newShortcuts) {
        shortcutsChangeListener.shortcutsChanged(newShortcuts);
    }

    public void onDestroy() {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        instance = null;
    }

}
