package com.calrovik.kerberos.core;

import android.app.LocaleManager;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.BasePlugin;
import unnamed.Callback;
import unnamed.EdgeInsetsWatcher;
import unnamed.HideBarsTask;
import unnamed.Ints;
import unnamed.InsetsListener;
import unnamed.NotificationHelper;
import unnamed.PackageUtils;
import unnamed.PluginArgs;
import unnamed.PluginResult;
import unnamed.PluginTask;
import unnamed.ResetTask;
import unnamed.Strings;
import unnamed.WatcherTask;

/**
 * Cordova plugin exposing core utilities: app language, system bars, bottom safe-area padding
 * and notification state.
 */

public final class CorePlugin extends BasePlugin {
    public EdgeInsetsWatcher edgeInsetsWatcher;
    public InsetsListener insetsListener;

    /**
     * Handles {@code getAppLanguage}, {@code hideSystemBars}, {@code getBottomSafeAreaPadding}
     * and {@code areNotificationsEnabled}.
     *
     */
    @Override
    public final boolean execute(String action, PluginArgs args, Callback callback) throws JSONException {
        // Edge-to-edge handling applies only when the AndroidEdgeToEdge preference is set and the
        // device runs API 33 or newer. Otherwise the padding is reported as "0".
        final boolean edgeToEdgeEnabled = (this.preferences.getBoolean("AndroidEdgeToEdge", false) && Build.VERSION.SDK_INT >= 33);

        switch (action != null ? action : "") {
            case "hideSystemBars":
                final JSONArray values = (JSONArray) args.values;
                // A missing or null first argument hides the bars.
                final boolean hide = values.isNull(0) || values.getBoolean(0);
                this.cordova.activity.runOnUiThread(new HideBarsTask((byte)1, this, callback, hide));
                return true;
            case "areNotificationsEnabled":
                final boolean enabled = new NotificationHelper(this.cordova.activity).manager.areNotificationsEnabled();
                callback.sendPluginResult(new PluginResult(enabled));
                return true;
            case "getBottomSafeAreaPadding":
                if (!edgeToEdgeEnabled) {
                    callback.success("0");
                    return true;
                }
                // Padding is measured on the UI thread unless the major version is at least 140.
                boolean versionSupported = false;
                try {
                    final PackageInfo packageInfo = PackageUtils.getPackageInfo(this.cordova.activity);
                    if (packageInfo != null) {
                        final String appVersion = packageInfo.versionName;
                        if (appVersion != null) {
                            // Only the part before the first dot is parsed. For example, "141.2.0"
                            // gives 141 (supported) and "139.9" gives 139. A non-numeric prefix
                            // yields null and counts as unsupported.
                            final Integer versionSegment = Ints.toIntOrNull(Strings.substringBefore(appVersion, "."));
                            versionSupported = versionSegment != null && versionSegment >= 140;
                        }
                    }
                } catch (Exception error) {
                    // An unreadable version is treated like an old one.
                }
                if (!versionSupported) {
                    // The task receives the callback and answers it, so this path sends nothing
                    // itself.
                    this.cordova.activity.runOnUiThread(new PluginTask(this, callback, (byte)5));
                    return true;
                }
                // From major version 140 on, the padding is always reported as "0".
                callback.success("0");
                return true;
            case "getAppLanguage":
                @androidx.annotation.Nullable Locale systemLocale = null;
                if (Build.VERSION.SDK_INT >= 33) {
                    final LocaleManager localeManager = this.cordova.activity.getSystemService(LocaleManager.class);
                    // LocaleManager is queried only on API 33 and newer. A missing manager or an
                    // empty list falls back to the default locale.
                    final @androidx.annotation.Nullable LocaleList appLocales = (localeManager != null ? localeManager.getApplicationLocales() : null);
                    if (appLocales != null && !appLocales.isEmpty()) {
                        systemLocale = appLocales.get(0);
                    }
                }
                // toLanguageTag gives a BCP 47 tag such as "de-AT", not only the language code.
                final String languageCode = (systemLocale != null ? systemLocale : Locale.getDefault()).toLanguageTag();
                callback.sendPluginResult(new PluginResult(2, languageCode));
                return true;
            default:
                break;
        }

        // Unknown or null actions are reported through the callback and also return false to
        // Cordova.
        callback.error("Invalid action: " + action);
        return false;
    }

    @Override
    public final void initialize() {
        this.cordova.activity.runOnUiThread(new ResetTask(this, (byte)7));
        final EdgeInsetsWatcher watcher = new EdgeInsetsWatcher(Objects.requireNonNull(this.cordova), Objects.requireNonNull(this.webView));
        // The callbacks are registered on the Application and are unregistered only in onDestroy.
        this.cordova.activity.getApplication().registerComponentCallbacks(watcher.callbacks);
        // The first watcher run comes after 10 seconds. The running flag keeps the task from being
        // posted twice.
        if (!watcher.running) {
            watcher.running = true;
            final WatcherTask task = watcher.task;
            watcher.handler.postDelayed(task, 10000L);
        }
        this.edgeInsetsWatcher = watcher;
    }

    @Override
    public final void onReset() {
        this.cordova.activity.runOnUiThread(new ResetTask(this, (byte)7));
    }

    @Override
    public final void onPause() {
        final EdgeInsetsWatcher watcher = this.edgeInsetsWatcher;
        if (watcher != null) {
            // Clearing running lets onResume post the task again.
            watcher.running = false;
            watcher.handler.removeCallbacks(watcher.task);
        }
    }

    @Override
    public final void onResume() {
        final EdgeInsetsWatcher watcher = this.edgeInsetsWatcher;
        // The running check keeps a resume from scheduling a second copy of the task.
        if (watcher != null && !watcher.running) {
            watcher.running = true;
            watcher.handler.postDelayed(watcher.task, 10000L);
        }
    }

    @Override
    public final void onDestroy() {
        final EdgeInsetsWatcher watcher = this.edgeInsetsWatcher;
        if (watcher != null) {
            watcher.running = false;
            watcher.handler.removeCallbacks(watcher.task);
            watcher.cordova.activity.getApplication().unregisterComponentCallbacks(watcher.callbacks);
        }
        // Clearing the field makes any later onPause or onResume do nothing.
        this.edgeInsetsWatcher = null;
    }

}
