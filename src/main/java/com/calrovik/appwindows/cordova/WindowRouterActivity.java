/*
 * Routes the intent that opened this activity: AppWindowsAndroid.routeIntent gets it first, and
 * when it returns false the intent's action, data and extras are copied onto the package's launch
 * intent, which is started instead. Whatever happens, a thrown error included, the activity
 * finishes without a transition.
 */
package com.calrovik.appwindows.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.calrovik.appwindows.android.AppWindowsAndroid;

import com.calrovik.appwindows.core.TransitionHelper;

/**
 * Invisible front door: routes the opening intent, then finishes with the transition disabled.
 * A failed routing finishes as well.
 */
public class WindowRouterActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        try {
            if (!AppWindowsAndroid.routeIntent(this, getIntent())) {
                // Not routed: forward the intent to the app's launch activity.
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (intent == null) {
                    Log.e("WindowRouter", "no launch intent: the intent is dropped");
                } else {
                    intent.setAction(getIntent().getAction())
                        .setData(getIntent().getData())
                        .putExtras(getIntent())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        } catch (Throwable throwable) {
            Log.e("WindowRouter", "routing failed", throwable);
        } finally {
            // Finishing in the finally block keeps the router from staying open after a failed
            // routing or a dropped intent.
            finish();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                TransitionHelper.disableTransition(this);
            } else {
                // Zero for both animation resources means no enter and no exit animation on older
                // versions.
                overridePendingTransition(0, 0);
            }
        }
    }
}
