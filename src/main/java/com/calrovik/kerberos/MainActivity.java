package com.calrovik.kerberos;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.calrovik.appwindows.android.AppWindowsAndroid;
import com.calrovik.appwindows.core.ActivityRole;
import com.calrovik.appwindows.core.WindowHandle;
import com.calrovik.appwindows.core.WindowOwner;
import com.calrovik.redshift.EventHorizonKt;

import java.lang.reflect.Field;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;

/**
 * Builds the web view host, its plugin registry, message bridge and WebView settings on first
 * creation, then loads the launch URL.
 */
public class MainActivity extends CordovaActivity implements WindowOwner, WindowHandle {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window the coordinator refuses has finished its activity.
        if (AppWindowsAndroid.admitActivity(this, savedInstanceState) == 2) {
            return;
        }

        // Edge-to-edge is on only when the preference is set and the device runs API 33 or higher.
        boolean canEdgeToEdge = preferences.getBoolean("AndroidEdgeToEdge", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        try {
            // Writes the decision into the field CordovaActivity declares; if that field
            // cannot be found or set, the trace is printed and the base class keeps its own value.
            Field field = CordovaActivity.class.getDeclaredField("canEdgeToEdge");
            field.setAccessible(true);
            field.setBoolean(this, canEdgeToEdge);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        if (canEdgeToEdge) {
            boolean isHorizon = false;
            // Any failure in the device check, even an Error, is logged and counted as not a
            // Horizon device, so the cutout mode is still applied.
            try {
                isHorizon = EventHorizonKt.isHorizonDevice(this);
            } catch (Throwable t) {
                Log.w("MainActivity", "isHorizonDevice check failed", t);
            }
            if (!isHorizon) {
                // The attributes are changed and then set back, since editing the returned object
                // alone does not update the window.
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = 3; // LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                getWindow().setAttributes(attributes);
            }
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A launch extra can push the task to the background at once; setup still runs and the
            // URL still loads.
            if (extras.getBoolean("cdvStartInBackground", false)) {
                moveTaskToBack(true);
            }
        }

        // The launch URL is read before setup and loaded at the end, also when appView already
        // existed. CordovaActivity.loadUrl sets up the web view host, its plug-ins (CoreAndroid
        // among them), the message bridge and the web view settings only when no appView exists
        // yet, then reads KeepRunning (defaulting to true) on every creation and loads the URL.
        // Its setup also routes the volume keys to the music stream when DefaultVolumeStream is
        // "media".
        String url = launchUrl;
        loadUrl(url);
    }

    /** The launcher's window is the main one. */
    @Override
    public String windowId() {
        return "main";
    }

    @Override
    public ActivityRole activityRole() {
        return ActivityRole.PRIMARY;
    }

    /** The web view engine is the Horizon one: its web view stays visible to Chromium when locked. */
    @Override
    protected CordovaWebViewEngine makeWebViewEngine() {
        return new HorizonWebViewEngine(this, preferences);
    }
}
