/*
 * Android Cordova plugin that runs audio server searches through a finder obtained in
 * pluginInitialize and keeps each running search in a map keyed by the caller's search id. The
 * "search" action registers an entry, takes one hold on a reference-counted Wi-Fi multicast lock
 * and starts a job with an empty server-type list, passing a SearchHandler built from this plugin,
 * the callback and the id. "cancelSearch" and cancelAll end entries through removeSearch, which
 * gives back one hold per entry it actually removed. onReset and onDestroy both cancel everything
 * and stop the finder.
 */
package com.calrovik.miniserverfinder.cordova;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

import com.calrovik.miniserverfinder.shared.AudioServerDiscovery;
import com.calrovik.miniserverfinder.shared.CallbackMiniserverFinder;
import com.calrovik.miniserverfinder.shared.SearchHandle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;

public class AudioServerFinderPlugin extends CordovaPlugin implements SearchRegistry {

    /**
     * While a multicast lock exists, every entry here matches exactly one outstanding hold on it.
     * The handler is given this plugin as its SearchRegistry.
     */
    public final ConcurrentHashMap<String, MiniserverSearch> searches = new ConcurrentHashMap<>();
    public CallbackMiniserverFinder finder;
    public WifiManager.MulticastLock multicastLock;

    @Override
    public final void pluginInitialize() {
        finder = AudioServerDiscovery.audioServerFinder();
        WifiManager wm = (WifiManager) cordova.getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            // Stays null when no WifiManager is available, which is why every acquire and release
            // is guarded.
            multicastLock = wm.createMulticastLock("audioserverfinder");
            // With reference counting the lock is only let go after as many releases as acquires:
            // two searches acquire twice and the lock stays held until both are removed.
            multicastLock.setReferenceCounted(true);
        }
    }

    @Override
    public final void onReset() {
        cancelAll();
    }

    @Override
    public final void onDestroy() {
        cancelAll();
    }

    public final void cancelAll() {
        // Removal goes key by key through removeSearch, so a key already removed by another thread
        // returns null and releases nothing.
        for (String key : searches.keySet()) {
            MiniserverSearch search = removeSearch(key);
            if (search != null && search.job != null) {
                search.job.cancel();
            }
        }
        finder.stop();
    }

    @Override
    public final boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "search": {
                String searchId = args.getString(0);
                // Defaults to 10000 ms when the second argument is absent or not a number.
                long timeoutMs = args.optLong(1, 10000);

                MiniserverSearch search = new MiniserverSearch(callbackContext);
                // Taken before the put so that either the replacement branch or removeSearch can
                // give back exactly one hold for this entry.
                if (multicastLock != null) multicastLock.acquire();
                MiniserverSearch replaced = searches.put(searchId, search);
                // Reusing an id: the old entry left the map by replacement, so its hold is
                // released here, its job cancelled and its callback closed with NO_RESULT and
                // keepCallback false.
                if (replaced != null) {
                    if (multicastLock != null) multicastLock.release();
                    if (replaced.job != null) replaced.job.cancel();
                    PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                    result.setKeepCallback(false);
                    replaced.callback.sendPluginResult(result);
                }

                SearchHandler handler = new SearchHandler(this, callbackContext, searchId);
                SearchHandle job;
                // A timeout of 0 or below is rejected: removeSearch drops the entry and the hold
                // just taken, the caller gets an error, and the job becomes a handle whose cancel
                // does nothing.
                if (timeoutMs < 1L) {
                    String message = "timeoutMs must be at least 1, got: " + timeoutMs;
                    removeSearch(searchId);
                    callbackContext.error(message);
                    job = () -> { };
                } else {
                    job = finder.search(timeoutMs, Collections.emptyList(), handler);
                }
                // Set only after the job has started; until then the entry's job is null, which
                // every cancel path checks for.
                search.job = job;
                return true;
            }
            case "cancelSearch": {
                // A missing id still answers success, with nothing cancelled.
                String searchId = args.optString(0, null);
                if (searchId != null) {
                    MiniserverSearch search = removeSearch(searchId);
                    if (search != null) {
                        if (search.job != null) search.job.cancel();
                        PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                        result.setKeepCallback(false);
                        search.callback.sendPluginResult(result);
                    }
                }
                callbackContext.success();
                return true;
            }
            case "stop": {
                // Each running search then completes, which takes it out of the map and releases
                // its lock.
                finder.stop();
                callbackContext.success();
                return true;
            }
            default:
                return false;
        }
    }

    public final MiniserverSearch removeSearch(String searchId) {
        MiniserverSearch search = searches.remove(searchId);
        if (search != null && multicastLock != null) {
            multicastLock.release();
        }
        return search;
    }
}
