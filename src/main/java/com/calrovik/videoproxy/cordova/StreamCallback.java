/*
 * Checks that its stream is still the plug-in's current one, then wraps the value by kind: frames
 * become base64 text with the callback kept, and an error becomes a final result that also clears
 * the plug-in's stream state.
 */
package com.calrovik.videoproxy.cordova;

import android.util.Base64;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/**
 * Hands one stream's results from the shared VideoProxy to the page, as the VideoProxy plug-in
 * does: kind 0 takes each frame (JPEG bytes) and sends it base64 with the callback kept, kind 1
 * takes the error (a JSON object as text) and ends the callback. Results of a stream that was
 * stopped or replaced since are dropped.
 */
public final class StreamCallback implements Function1<Object, Unit> {

    private final byte kind;
    private final String url;
    private final VideoProxyPlugin plugin;
    private final CallbackContext callbackContext;

    public StreamCallback(byte kind, String url, VideoProxyPlugin plugin, CallbackContext callbackContext) {
        this.kind = kind;
        this.url = url;
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }

    @Override
    public Unit invoke(Object value) {
        // Both must match: a new request replaces pendingCallback or streamUrl, so a frame from
        // the old stream that arrives late is dropped.
        if (plugin.pendingCallback != callbackContext || !url.equals(plugin.streamUrl)) {
            return Unit.INSTANCE;
        }
        PluginResult result;
        if (kind == 0) {
            // Base64.DEFAULT breaks the output into lines of 76 characters.
            result = new PluginResult(PluginResult.Status.OK, Base64.encodeToString((byte[]) value, Base64.DEFAULT));
            result.setKeepCallback(true);
        } else {
            // The stream has ended: nothing is left for stopStream to finish.
            plugin.pendingCallback = null;
            plugin.streamUrl = null;
            result = new PluginResult(PluginResult.Status.ERROR, (String) value);
        }
        callbackContext.sendPluginResult(result);
        return Unit.INSTANCE;
    }
}
