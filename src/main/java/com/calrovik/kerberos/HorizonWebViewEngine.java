package com.calrovik.kerberos;

import android.content.Context;

import java.util.Objects;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * System web view engine backed by a {@link HorizonWebView}.
 */

public class HorizonWebViewEngine extends SystemWebViewEngine {
    public HorizonWebViewEngine(Context context, CordovaPreferences config) {
        // A null context throws here, before the HorizonWebView or the engine is constructed.
        super(new HorizonWebView(Objects.requireNonNull(context), null), config);
    }
}
