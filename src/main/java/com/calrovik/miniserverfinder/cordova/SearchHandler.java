/*
 * Receives one search's listener calls and turns each into a page result on the callback. onUpdate
 * sends only servers that are new or changed since they were last sent, tracked in a map;
 * onCompleted and onError first take the search out of the registry, then send the final result.
 */
package com.calrovik.miniserverfinder.cordova;

import com.calrovik.miniserverfinder.shared.Miniserver;
import com.calrovik.miniserverfinder.shared.MiniserverSearchListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes one search's results to the page: each server as it is found or changes
 * ({"type":"found","serial","name","url"}, callback kept), then {"type":"completed"} or the error.
 * Completion and error take the search out of its plug-in's map.
 */
public class SearchHandler implements MiniserverSearchListener {
    private final SearchRegistry plugin;
    private final CallbackContext callback;
    private final String searchId;
    /** What was last sent for each server, by serial (or URL when the serial is empty). */
    private final Map<String, Miniserver> sent = new HashMap<>();

    public SearchHandler(SearchRegistry plugin, CallbackContext callback, String searchId) {
        this.plugin = plugin;
        this.callback = callback;
        this.searchId = searchId;
    }

    /**
     * Synchronized so that concurrent updates check and record sent together and cannot report one
     * server twice.
     */
    @Override
    public synchronized void onUpdate(List<Miniserver> servers) {
        for (Miniserver server : servers) {
            // Two servers without a serial at the same URL share one key and count as one.
            String key = server.getSerial().isEmpty() ? server.getUrl() : server.getSerial();
            // put returns the previous entry: when it equals the new server nothing changed and
            // nothing is sent, while a first sighting (null) or a changed entry is sent.
            if (server.equals(sent.put(key, server))) {
                continue;
            }
            try {
                JSONObject found = new JSONObject();
                found.put("type", "found");
                found.put("serial", server.getSerial());
                found.put("name", server.getName());
                found.put("url", server.getUrl());
                PluginResult result = new PluginResult(PluginResult.Status.OK, found);
                // Keeping the callback lets later found results and the final result reach the
                // page.
                result.setKeepCallback(true);
                callback.sendPluginResult(result);
            } catch (JSONException ignored) {
                // Only a non-finite number makes put throw; none is put here.
            }
        }
    }

    @Override
    public void onCompleted() {
        plugin.removeSearch(searchId);
        MiniserverFinderPlugin.sendCompleted(callback);
    }

    @Override
    public void onError(String message) {
        plugin.removeSearch(searchId);
        callback.error(message);
    }
}
