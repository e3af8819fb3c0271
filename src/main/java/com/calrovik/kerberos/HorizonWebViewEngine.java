package com.calrovik.kerberos;

import android.content.Context;

import java.util.Objects;

import org.apache.cordova.engine.SystemWebViewEngine;

import unnamed.ViewEngineConfig;
import unnamed.WebViewHost;

/**
 * System web view engine backed by a {@link WebViewHost}.
 */

public class HorizonWebViewEngine extends SystemWebViewEngine {
    public HorizonWebViewEngine(Context context, ViewEngineConfig config) {
        // A null context throws here, before the WebViewHost or the engine is constructed.
        super(new WebViewHost(Objects.requireNonNull(context), null), config);
    }
}
