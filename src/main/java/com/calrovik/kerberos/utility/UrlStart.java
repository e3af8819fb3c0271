package com.calrovik.kerberos.utility;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class UrlStart extends CordovaPlugin {
    /**
     * The callback from listen, kept so that the static checkIntent can reach it.
     */
    public static CallbackContext listener = null;
    /**
     * Holds only one URL; a second URL arriving before listen replaces the first.
     */
    public static String pendingUrl = null;

    @Override
    public final void onNewIntent(Intent intent) {
        Log.d("UrlStart", "onNewIntent");
        Activity cordovaActivity = cordova.getActivity();
        KeyguardManager km = (KeyguardManager) cordovaActivity.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // This method does not call checkIntent itself; the intent goes to KeyguardDismissHandler
        // with the request.
        km.requestDismissKeyguard(cordovaActivity, new KeyguardDismissHandler(intent));
    }

    public static void checkIntent(Intent intent) {
        Log.d("UrlStart", "checkIntent: " + intent);
        boolean isNFCHandled = intent.getBooleanExtra("isNFCHandled", false);
        try {
            // An intent with no action makes getAction() return null, and the resulting exception
            // is caught and logged below.
            if (intent.getAction().equals(Intent.ACTION_VIEW) || (!isNFCHandled && intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED))) {
                final String url = intent.getDataString();
                if (url != null && (url.startsWith("calrovik://") || url.startsWith("loxonecmd://") || url.startsWith("lxkerberos://"))){
                    Log.d("UrlStart", "    intent string: " + url);
                    if (listener != null) {
                        PluginResult res = new PluginResult(PluginResult.Status.OK, url);
                        // setKeepCallback lets the same JavaScript callback receive later URLs.
                        res.setKeepCallback(true);
                        listener.sendPluginResult(res);
                    } else {
                        Log.d("UrlStart", "cache url start, no listener yet!");
                        pendingUrl = url;
                    }
                    // Clearing the data means a later check of this same intent, as from listen,
                    // finds no URL.
                    intent.setData(null);
                }
            }
        } catch (Exception e) {
            Log.e("UrlStart", e.toString());
        }
    }

    @Override
    public final boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Log.d("UrlStart", "execute");
        if ("listen".equalsIgnoreCase(action)) {
            Log.d("UrlStart", "listen");
            listener = callbackContext;

            Intent intent = cordova.getActivity().getIntent();
            // all parsing is done in checkIntent()
            checkIntent(intent);
            if (pendingUrl != null) {
                PluginResult res = new PluginResult(PluginResult.Status.OK, pendingUrl);
                res.setKeepCallback(true);
                listener.sendPluginResult(res);
                pendingUrl = null;
            }

            return true;
        }
        return false;
    }
}
