/*
 * Cordova plugin that opens a URL in another app or checks whether one could. execute takes the
 * URL from the first argument, and canHandleUri judges it. The outcome goes to the callback as
 * success or error, with the URL as the payload. http URLs open in a Custom Tabs browser when one
 * is found.
 */
package com.calrovik.kerberos.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.List;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AppLink extends CordovaPlugin {

    public Context appContext;

    /**
     * Schemes starting with http (so https too) or mailto count as handleable without a query.
     * Others need at least one activity that resolves a view intent. The result is false when
     * there is no PackageManager.
     */
    public static boolean canHandleUri(Context context, Uri uri) {
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            if (uri.getScheme().startsWith("http") || uri.getScheme().startsWith("mailto")) {
                return true;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

            return activities.size() > 0;

        }
        return false;
    }

    @Override
    public final boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.i("AppLink", "received action " + action);
        // This is set on every call and used as the launch context, which is why the plain
        // launches add FLAG_ACTIVITY_NEW_TASK.
        appContext = cordova.getActivity().getApplicationContext();
        // Both actions need a URL at index 0; if it is missing, getString throws JSONException out
        // of execute.
        final String url = args.getString(0);

        if ("openAppWithUrl".equalsIgnoreCase(action)) {

            final Uri uri = Uri.parse(url);
            // Computed before launching. The callback reports this value; a non-http launch that
            // finds no activity also reports an error.
            boolean result = canHandleUri(appContext, uri);
            Context context = appContext;
            if (uri.getScheme().startsWith("http")) {
                // Use the default browser's package if it supports Custom Tabs
                String packageNameToUse = CustomTabsClient.getPackageName(context, null);

                // A null package name means no Custom Tabs browser was found, so the URL falls
                // back to a plain view intent.
                if (packageNameToUse == null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    customTabsIntent.intent.setPackage(packageNameToUse);
                    // The URL is launched from the Cordova activity rather than the application
                    // context, so this path sets no new-task flag.
                    customTabsIntent.launchUrl(cordova.getActivity(), uri);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Only this branch can turn result to false after launching; the http branch
                    // reports the precomputed value.
                    result = false;
                }
            }
            if (result) {
                callbackContext.success(url);
            } else {
                callbackContext.error(url);
            }
            return true;
        } else if ("canOpenAppWithUrl".equalsIgnoreCase(action)) {
            final Uri uri = Uri.parse(url);
            boolean result = canHandleUri(appContext, uri);
            if (result) {
                callbackContext.success(url);
            } else {
                callbackContext.error(url);
            }
            return true;
        }

        // Returning false tells Cordova that the action is not handled by this plugin.
        return false;
    }
}
