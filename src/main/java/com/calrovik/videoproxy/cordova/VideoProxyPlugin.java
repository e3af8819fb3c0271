/*
 * Android Cordova plugin that forwards a single video stream through a VideoProxy created at
 * initialization, keeping at most one JavaScript callback as pendingCallback for the stream in
 * progress. "startStream" closes any earlier callback with NO_RESULT, records the url and the new
 * callback, and hands the proxy two StreamCallbacks tagged 0 and 1 that share that url, plugin and
 * callback. "imageProcessed" is passed straight to the proxy, while "stopStream", onReset and
 * onDestroy each stop the proxy, clear the url and close the pending callback.
 */
package com.calrovik.videoproxy.cordova;

import com.calrovik.videoproxy.shared.VideoProxy;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class VideoProxyPlugin extends CordovaPlugin {

    public VideoProxy streamer;
    /**
     * Volatile so a write from one thread is seen by any other thread reading these fields; the
     * StreamCallbacks are given this plugin.
     */
    public volatile String streamUrl;
    /**
     * Closing it with NO_RESULT and keepCallback false is the final result Cordova delivers to it.
     */
    public volatile CallbackContext pendingCallback;

    @Override
    public final void pluginInitialize() {
        streamer = new VideoProxy();
    }

    @Override
    public final boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "startStream": {
                // The url and user are required and throw JSONException when missing; the password
                // argument may be left out.
                String url = args.getString(0);
                String user = args.getString(1);
                String password = args.optString(2, "");

                // Cleared before the old callback is called, so stopStream, onReset and onDestroy find nothing
                // left to finish for it.
                CallbackContext prev = pendingCallback;
                pendingCallback = null;
                if (prev != null) {
                    PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
                    r.setKeepCallback(false);
                    prev.sendPluginResult(r);
                }

                streamUrl = url;
                pendingCallback = callbackContext;

                VideoProxy streamer = this.streamer;
                StreamCallback firstCallback = new StreamCallback((byte) 0, url, this, callbackContext);
                StreamCallback secondCallback = new StreamCallback((byte) 1, url, this, callbackContext);
                // startStream cancels the old job and leaves the frame gate as imageProcessed
                // leaves it. The new stream then starts without inheriting the old stream's
                // pending frame.
                streamer.startStream(firstCallback, secondCallback, url, user, password);
                return true;
            }
            case "stopStream": {
                // The proxy is stopped before the pending callback is closed, and this call's own
                // callback gets success whether or not a stream was running.
                streamer.stopStream();
                streamUrl = null;
                CallbackContext prev = pendingCallback;
                pendingCallback = null;
                if (prev != null) {
                    PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
                    r.setKeepCallback(false);
                    prev.sendPluginResult(r);
                }
                callbackContext.success();
                return true;
            }
            case "imageProcessed": {
                // Passed to the proxy without checking whether a stream is running; the caller
                // always gets success.
                this.streamer.imageProcessed();
                callbackContext.success();
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public final void onReset() {
        // Same steps as stopStream, except that there is no action callback to answer.
        streamer.stopStream();
        streamUrl = null;
        CallbackContext prev = pendingCallback;
        pendingCallback = null;
        if (prev != null) {
            PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
            r.setKeepCallback(false);
            prev.sendPluginResult(r);
        }
    }

    /**
     * Same teardown as onReset. The pending callback is finished here too.
     */
    @Override
    public final void onDestroy() {
        streamer.stopStream();
        streamUrl = null;
        CallbackContext prev = pendingCallback;
        pendingCallback = null;
        if (prev != null) {
            PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
            r.setKeepCallback(false);
            prev.sendPluginResult(r);
        }
    }
}
