/*
 * Callback for one keyguard dismiss request, holding the intent to process afterwards. Success,
 * error and cancellation each forward that same intent, so it is processed even when the keyguard
 * stays locked.
 */
package com.calrovik.kerberos.utility;

import android.app.KeyguardManager;
import android.content.Intent;

/**
 * Hands a new intent to {@link UrlStart#checkIntent} once the request to dismiss the keyguard has
 * ended, whichever way it ended.
 */
public class KeyguardDismissHandler extends KeyguardManager.KeyguardDismissCallback {
    private final Intent intent;

    public KeyguardDismissHandler(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void onDismissSucceeded() {
        UrlStart.checkIntent(intent);
    }

    @Override
    public void onDismissError() {
        UrlStart.checkIntent(intent);
    }

    @Override
    public void onDismissCancelled() {
        UrlStart.checkIntent(intent);
    }
}
