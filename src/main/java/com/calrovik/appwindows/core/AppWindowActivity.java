/*
 * A secondary window slot activity: it takes its window id from the intent that launched it, and
 * when the coordinator knows that window and has a URL for it, it loads that URL instead of the
 * one it is given.
 */
package com.calrovik.appwindows.core;

import com.calrovik.appwindows.android.AppWindowsAndroid;
import com.calrovik.kerberos.MainActivity;

/**
 * An extra window slot: a MainActivity whose window is the one its intent names, loading that window's URL.
 */
public class AppWindowActivity extends MainActivity {

    @Override
    public String windowId() {
        // This holds the short id that WindowRegistry.intentFor puts in the intent (for example
        // "w2"), not the full window URL.
        return getIntent().getStringExtra("lxWindowId");
    }

    @Override
    public ActivityRole activityRole() {
        return ActivityRole.SECONDARY;
    }

    @Override
    public void loadUrl(String url) {
        String windowId = AppWindowsAndroid.windowIdOf(this);
        AppWindowCoordinator coordinator = AppWindowsAndroid.coordinatorOrNull();
        WindowInfo info = windowId != null && coordinator != null ? coordinator.windowInfo(windowId) : null;
        // Falls back to the given URL when the window has no id, no coordinator is installed, the
        // window is unknown, or it has no URL.
        super.loadUrl(info != null && info.url != null ? info.url : url);
    }
}
