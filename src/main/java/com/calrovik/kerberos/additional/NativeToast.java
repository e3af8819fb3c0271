package com.calrovik.kerberos.additional;

import android.widget.Toast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/**
 * Shows a short native Android toast on behalf of the Cordova WebView.
 *
 * <h3>Cordova calling convention</h3>
 * <ul>
 *   <li>{@code action}: the plugin's action name; only {@code "show"} is supported.</li>
 *   <li>{@code args[0]}: {@code String}, the message text.</li>
 * </ul>
 *
 * <h3>Error handling</h3>
 * An empty message is acknowledged without showing anything, so callers do not need to guard.
 */
public final class NativeToast extends CordovaPlugin {
    private static final String CMD_SHOW = "show";

    @Override
    public final boolean execute(String action, JSONArray args, CallbackContext callback) {
        if (!CMD_SHOW.equals(action)) {
            return false;
        }
        // A missing first argument falls back to an empty string, which the next check
        // acknowledges without a toast.
        final String message = args.optString(0, "");
        if (message.isEmpty()) {
            callback.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            return true;
        }
        // The toast is posted to the UI thread, and the callback is answered right away without
        // waiting for it.
        cordova.getActivity().runOnUiThread(() -> Toast.makeText(cordova.getActivity(), message, Toast.LENGTH_SHORT).show());
        callback.sendPluginResult(new PluginResult(PluginResult.Status.OK));
        return true;
    }

}
