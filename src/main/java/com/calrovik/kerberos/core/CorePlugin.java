/*
 * Answers four JavaScript actions from the activity: it hides or shows the system bars, reports
 * whether notifications are enabled, gives the bottom system-bar inset in density-independent
 * pixels, and returns the app's language tag. Work that touches views or the window is posted to
 * the UI thread and the callback is completed there, so execute returns before those answers
 * arrive. The plugin also owns a MemoryWarningMonitor held in edgeInsetsWatcher: it is created and
 * started in pluginInitialize, paused and resumed with the activity, and stopped and cleared on
 * destroy. The system bars are shown again on start-up and on every page reset.
 */
package com.calrovik.kerberos.core;

import android.app.LocaleManager;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;
import java.util.Objects;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.calrovik.kerberos.core.memory.MemoryWarningMonitor;
import com.calrovik.kerberos.core.systembars.SystemBarsController;

import kotlin.text.StringsKt;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin exposing core utilities: app language, system bars, bottom safe-area padding
 * and notification state.
 */

public final class CorePlugin extends CordovaPlugin {
    /**
     * Null before pluginInitialize and after onDestroy; the lifecycle hooks check for null before
     * using it.
     */
    public MemoryWarningMonitor edgeInsetsWatcher;
    public OnApplyWindowInsetsListener insetsListener;
    /**
     * Created lazily on the UI thread by the first hideSystemBars call and reused after that.
     */
    private SystemBarsController systemBarsController;

    /**
     * Handles {@code getAppLanguage}, {@code hideSystemBars}, {@code getBottomSafeAreaPadding}
     * and {@code areNotificationsEnabled}.
     *
     */
    @Override
    public final boolean execute(String action, JSONArray args, CallbackContext callback) throws JSONException {
        // Evaluated for every action but read only by getBottomSafeAreaPadding; it needs the
        // AndroidEdgeToEdge preference and Android 13 or later, otherwise the padding is reported
        // as 0.
        final boolean edgeToEdgeEnabled = (this.preferences.getBoolean("AndroidEdgeToEdge", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU);

        // A null action falls through to the default branch and is reported as invalid.
        switch (action != null ? action : "") {
            case "hideSystemBars":
                final JSONArray values = args;
                // A missing or JSON-null first argument means hide; a value that JSON cannot read
                // as a boolean makes getBoolean throw JSONException out of execute.
                final boolean hide = values.isNull(0) || values.getBoolean(0);
                this.cordova.getActivity().runOnUiThread(() -> {
                    if (systemBarsController == null) {
                        systemBarsController = new SystemBarsController(cordova.getActivity());
                    }
                    systemBarsController.hideSystemBars(hide);
                    callback.success();
                });
                return true;
            case "areNotificationsEnabled":
                final boolean enabled = NotificationManagerCompat.from(this.cordova.getActivity()).areNotificationsEnabled();
                callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, enabled));
                return true;
            case "getBottomSafeAreaPadding":
                if (!edgeToEdgeEnabled) {
                    callback.success("0");
                    return true;
                }
                // Padding is measured on the UI thread unless the major version is at least 140.
                boolean versionSupported = false;
                try {
                    final PackageInfo packageInfo = this.cordova.getActivity().getPackageManager().getPackageInfo(this.cordova.getActivity().getPackageName(), 0);
                    if (packageInfo != null) {
                        final String appVersion = packageInfo.versionName;
                        if (appVersion != null) {
                            // The segment before the first dot, or the whole string if there is
                            // none, is parsed as an integer: "141.2.0" gives 141 and skips
                            // measuring, "139.0" gives 139 and measures, and "beta" gives null and
                            // measures.
                            final Integer versionSegment = StringsKt.toIntOrNull(StringsKt.substringBefore(appVersion, ".", appVersion));
                            versionSupported = versionSegment != null && versionSegment >= 140;
                        }
                    }
                } catch (Exception error) {
                    // An unreadable version is treated like an old one.
                }
                if (!versionSupported) {
                    this.cordova.getActivity().runOnUiThread(() -> {
                        final WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(webView.getView());
                        final int bottom = insets == null ? 0 : insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                        final float density = cordova.getActivity().getResources().getDisplayMetrics().density;
                        // Insets come in physical pixels, so they are divided by the density and
                        // rounded: 126 px at density 2.625 gives 48. With no root insets the
                        // answer is 0.
                        callback.success(String.valueOf(Math.round(bottom / density)));
                    });
                    return true;
                }
                callback.success("0");
                return true;
            case "getAppLanguage":
                @androidx.annotation.Nullable Locale systemLocale = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    final LocaleManager localeManager = this.cordova.getActivity().getSystemService(LocaleManager.class);
                    final @androidx.annotation.Nullable LocaleList appLocales = (localeManager != null ? localeManager.getApplicationLocales() : null);
                    if (appLocales != null && !appLocales.isEmpty()) {
                        systemLocale = appLocales.get(0);
                    }
                }
                // App-specific locales set through LocaleManager on Android 13 and later win over
                // the process default, and only the first one is used: a list of [de-DE, en]
                // answers "de-DE".
                final String languageCode = (systemLocale != null ? systemLocale : Locale.getDefault()).toLanguageTag();
                callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, languageCode));
                return true;
            default:
                break;
        }

        callback.error("Invalid action: " + action);
        return false;
    }

    @Override
    public final void pluginInitialize() {
        // Window changes are posted to the UI thread here, as they are in onReset.
        this.cordova.getActivity().runOnUiThread(this::resetSystemBars);
        final MemoryWarningMonitor watcher = new MemoryWarningMonitor(Objects.requireNonNull(this.cordova), Objects.requireNonNull(this.webView));
        // The callbacks are registered on the Application and are unregistered only in onDestroy.
        // The first watcher run comes after 10 seconds; start keeps the task from being posted twice.
        watcher.start();
        // Assigned only after start, so the lifecycle hooks see either null or a started monitor.
        this.edgeInsetsWatcher = watcher;
    }

    /** A new page starts with the system bars shown. */
    private void resetSystemBars() {
        // Only shows the bars again; systemBarsController is kept as it is.
        WindowCompat.getInsetsController(cordova.getActivity().getWindow(), cordova.getActivity().getWindow().getDecorView())
                .show(WindowInsetsCompat.Type.systemBars());
    }

    @Override
    public final void onReset() {
        this.cordova.getActivity().runOnUiThread(this::resetSystemBars);
    }

    @Override
    public final void onPause(boolean multitasking) {
        final MemoryWarningMonitor watcher = this.edgeInsetsWatcher;
        if (watcher != null) {
            // Pausing lets onResume post the task again.
            watcher.pausePolling();
        }
    }

    @Override
    public final void onResume(boolean multitasking) {
        final MemoryWarningMonitor watcher = this.edgeInsetsWatcher;
        // resumePolling keeps a resume from scheduling a second copy of the task.
        if (watcher != null) {
            watcher.resumePolling();
        }
    }

    @Override
    public final void onDestroy() {
        final MemoryWarningMonitor watcher = this.edgeInsetsWatcher;
        if (watcher != null) {
            watcher.stop();
        }
        // Clearing the field turns later onPause or onResume calls into no-ops.
        this.edgeInsetsWatcher = null;
    }

}
