package com.calrovik.kerberos.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.LocaleUtil;

public class AppLink extends CordovaPlugin {

    public Context appContext;

    public static boolean canHandleUri(Context context, Uri uri) {
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            // These schemes count as handleable without querying the package manager. The check is
            // a prefix match, so "https" also passes. The uri must have a scheme.
            if (uri.getScheme().startsWith("http") || uri.getScheme().startsWith("mailto")) {
                return true;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

            // Otherwise the result is true only if at least one activity resolves ACTION_VIEW for
            // the uri.
            return activities.size() > 0;

        }
        return false;
    }

    @Override
    public final boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.i("AppLink", "received action " + action);
        appContext = cordova.getActivity().getApplicationContext();
        // Argument 0 is read before the action is checked, so a missing argument throws even for
        // unknown actions.
        final String url = args.getString(0);

        if ("openAppWithUrl".equalsIgnoreCase(action)) {

            final Uri uri = Uri.parse(url);
            // Computed before launching. The callback reports this value, not whether the launch
            // itself succeeded.
            boolean result = canHandleUri(appContext, uri);
            Context context = appContext;
            if (uri.getScheme().startsWith("http")) {
                Uri httpUri = Uri.parse("http://");

                PackageManager packageManager = context.getPackageManager();

                List<String> packages = new ArrayList<>();

                Intent activityIntent = new Intent(Intent.ACTION_VIEW, httpUri);
                ResolveInfo defaultViewHandlerInfo = packageManager.resolveActivity(activityIntent, 0);
                if (defaultViewHandlerInfo != null) {
                    String defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
                    // The list holds at most one entry, the default browser, so only that package
                    // is checked for Custom Tabs support.
                    packages = new ArrayList<>(packages.size() + 1);
                    packages.add(defaultViewHandlerPackageName);
                }

                // Use the default browser's package if it supports Custom Tabs
                String packageNameToUse = null;
                Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
                final int l = packages.size();
                for (int i = 0; i < l; i++) {
                    final String packageName = packages.get(i);
                    serviceIntent.setPackage(packageName);
                    ResolveInfo resolveInfo = packageManager.resolveService(serviceIntent, 0);
                    if (resolveInfo != null) {
                        packageNameToUse = packageName;
                        break;
                    }
                }

                if (packageNameToUse == null) {
                    Log.w("CustomTabsClient", "Unable to find any Custom Tabs packages, you may need to add a <queries> element to your manifest. See the docs for CustomTabsClient#getPackageName.");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // NEW_TASK is required because the activity is started from the application
                    // context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Intent customTabsIntent = new Intent(Intent.ACTION_VIEW);
                    if (!customTabsIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
                        Bundle b = new Bundle();
                        // A null session binder still marks the intent as a Custom Tabs launch
                        // without a bound session.
                        b.putBinder("android.support.customtabs.extra.SESSION", null);
                        customTabsIntent.putExtras(b);
                    }

                    customTabsIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                    customTabsIntent.putExtras(new Bundle());
                    customTabsIntent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);

                    String locale = LocaleUtil.currentLanguageTag();
                    if (!TextUtils.isEmpty(locale)) {
                        Bundle headers;
                        if (customTabsIntent.hasExtra("com.android.browser.headers")) {
                            headers = customTabsIntent.getBundleExtra("com.android.browser.headers");
                        } else {
                            headers = new Bundle();
                        }

                        if (!headers.containsKey("Accept-Language")) {
                            // Accept-Language is added from the app locale, only when it is
                            // non-empty and not already set.
                            headers.putString("Accept-Language", locale);
                            customTabsIntent.putExtra("com.android.browser.headers", headers);
                        }
                    }

                    customTabsIntent.setPackage(packageNameToUse);
                    // Started from the Cordova activity, so no NEW_TASK flag is needed here.
                    cordova.getActivity().startActivity(customTabsIntent.setData(uri), null);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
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

        // Returning false tells Cordova the action is not handled by this plugin.
        return false;
    }
}
