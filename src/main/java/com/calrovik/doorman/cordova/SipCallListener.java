/*
 * Sends each state snapshot of one call to that call's startCall callback as JSON. Intermediate
 * snapshots keep the callback open; the ended one closes it and removes the call's entry from the
 * plug-in's calls map.
 */
package com.calrovik.doorman.cordova;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

import com.calrovik.doorman.shared.api.CallListener;
import com.calrovik.doorman.shared.api.CallStateSnapshot;

/**
 * Streams a call's state snapshots to the page's startCall callback, keeping the callback open
 * until the call has ended; the ended call's entry is then dropped from the plug-in.
 */
public final class SipCallListener implements CallListener {
    private final SipPlugin plugin;
    private final String callId;
    private final CallbackContext callback;

    public SipCallListener(SipPlugin plugin, String callId, CallbackContext callback) {
        this.plugin = plugin;
        this.callId = callId;
        this.callback = callback;
    }

    @Override
    public void onState(CallStateSnapshot snapshot) {
        final boolean ended = snapshot.isEnded();
        if (ended) {
            final CallEntry entry = plugin.calls.get(callId);
            // The entry is removed only if it still belongs to this callback, so a newer call
            // under the same id is kept.
            if (entry != null && entry.callback == callback) {
                plugin.calls.remove(callId, entry);
            }
        }
        try {
            PluginResult result = new PluginResult(PluginResult.Status.OK, SipPlugin.stateToJson(snapshot));
            // The ended snapshot is the last result, and the callback closes with it.
            result.setKeepCallback(!ended);
            callback.sendPluginResult(result);
        } catch (JSONException e) {
            // A snapshot that cannot be turned into JSON is reported as an error, which also
            // closes the callback.
            callback.error(e.getMessage());
        }
    }
}
