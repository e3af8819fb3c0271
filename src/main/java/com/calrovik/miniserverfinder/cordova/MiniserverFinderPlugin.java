/*
 * Android Cordova plugin for Miniserver searches in which every plugin instance in the process
 * shares one finder, created on first initialization, while each instance keeps its own map of
 * running searches keyed by search id. The class-wide lock guards the shared finder, the instance
 * set and every searches map, so one instance can inspect the others before stopping shared
 * discovery. Each registered search holds one count on the instance's reference-counted multicast
 * lock, and the removal paths give back one count per removed entry, always after leaving the
 * lock. Callbacks are cancelled and answered outside the lock as well.
 */
package com.calrovik.miniserverfinder.cordova;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calrovik.miniserverfinder.shared.CallbackMiniserverFinder;
import com.calrovik.miniserverfinder.shared.SearchHandle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;

/**
 * sharedFinder is one finder for all instances in the process. The weak set lets instances that
 * never reach onDestroy() be collected. Shared discovery is stopped only when no other instance has
 * searches.
 */
public class MiniserverFinderPlugin extends CordovaPlugin implements SearchRegistry {

    public static final Object lock = new Object();
    public static CallbackMiniserverFinder sharedFinder;
    public static final Set<MiniserverFinderPlugin> instances =
            Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * A plain HashMap, so every read and write, including reads by other instances in
     * hasOtherActiveSearches, happens inside synchronized(lock).
     */
    public final HashMap<String, MiniserverSearch> searches = new HashMap<>();
    public CallbackMiniserverFinder finder;
    public WifiManager.MulticastLock multicastLock;

    @Override
    public final void pluginInitialize() {
        // Only the first instance to initialize creates sharedFinder; later ones reuse it, and
        // registering in instances under the same lock makes this instance visible to
        // hasOtherActiveSearches.
        synchronized (lock) {
            if (sharedFinder == null) {
                sharedFinder = new CallbackMiniserverFinder();
            }
            finder = sharedFinder;
            instances.add(this);
        }
        WifiManager wm = (WifiManager) cordova.getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            multicastLock = wm.createMulticastLock("miniserverfinder");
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
        // Done after cancelAll, so the instance leaves the set with an empty map.
        synchronized (lock) { instances.remove(this); }
    }

    public final void cancelAll() {
        List<MiniserverSearch> allSearches;
        synchronized (lock) {
            // Snapshot and clear inside the lock so that other instances checking
            // hasOtherActiveSearches already see this map as empty.
            allSearches = new ArrayList<>(searches.values());
            searches.clear();
            for (MiniserverSearch search : allSearches) {
                if (search.job != null) search.job.cancel();
            }
            if (!hasOtherActiveSearches()) {
                finder.stop();
            }
        }
        // Holds are released after leaving the lock, one per cleared entry: three cleared searches
        // give three releases.
        releaseLocks(allSearches.size());
    }

    /** Must be called inside synchronized(lock). */
    public final boolean hasOtherActiveSearches() {
        for (MiniserverFinderPlugin other : instances) {
            if (other != this && !other.searches.isEmpty()) return true;
        }
        return false;
    }

    /**
     * Does nothing when no multicast lock was created; a count of 0 releases nothing.
     */
    public final void releaseLocks(int count) {
        if (multicastLock != null) {
            for (int i = 0; i < count; i++) {
                multicastLock.release();
            }
        }
    }

    @Override
    public final boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "search": {
                final String searchId = args.getString(0);
                final long timeoutMs = args.optLong(1, 10000);
                // Optional third argument; when it is absent or not an array the list stays empty
                // and is passed to the finder as is.
                final List<String> serverTypes = new ArrayList<>();
                final JSONArray types = args.optJSONArray(2);
                if (types != null) {
                    for (int i = 0; i < types.length(); i++) {
                        serverTypes.add(types.getString(i));
                    }
                }

                final MiniserverSearch search = new MiniserverSearch(callbackContext);
                // Balanced later by exactly one release, either in the replacement branch or in
                // removeSearch.
                if (multicastLock != null) multicastLock.acquire();

                MiniserverSearch replaced;
                SearchHandle oldJob = null;
                // Only the map swap and reading the old job happen under the lock; cancelling and
                // answering the old callback happen outside it.
                synchronized (lock) {
                    replaced = searches.put(searchId, search);
                    if (replaced != null) oldJob = replaced.job;
                }

                if (replaced != null) {
                    releaseLocks(1);
                    if (oldJob != null) oldJob.cancel();
                    PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                    result.setKeepCallback(false);
                    replaced.callback.sendPluginResult(result);
                }

                SearchHandler handler = new SearchHandler(this, callbackContext, searchId);
                final SearchHandle jobHandle;
                // A timeout of 0 or below is rejected: removeSearch drops the entry and its hold,
                // the caller gets an error, and the job becomes a handle whose cancel does
                // nothing.
                if (timeoutMs < 1L) {
                    String message = "timeoutMs must be at least 1, got: " + timeoutMs;
                    removeSearch(searchId);
                    callbackContext.error(message);
                    jobHandle = () -> { };
                } else {
                    jobHandle = finder.search(timeoutMs, serverTypes, handler);
                }
                // The search may have been replaced or cancelled while the job was being started.
                boolean stale;
                // Writing job under the lock pairs with cancelSearch reading it under the lock. If
                // the entry at searchId is no longer this search, no other path can reach this job
                // any more, so it is cancelled here; for a rejected timeout the entry is already
                // gone and the no-op handle is cancelled.
                synchronized (lock) {
                    search.job = jobHandle;
                    stale = searches.get(searchId) != search;
                }
                if (stale) jobHandle.cancel();
                return true;
            }
            case "cancelSearch": {
                String searchId = args.optString(0, null);
                if (searchId != null) {
                    MiniserverSearch search = removeSearch(searchId);
                    if (search != null) {
                        SearchHandle job;
                        // Read under the lock because "search" writes this field under the lock.
                        synchronized (lock) { job = search.job; }
                        if (job != null) job.cancel();
                        PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                        result.setKeepCallback(false);
                        search.callback.sendPluginResult(result);
                    }
                }
                callbackContext.success();
                return true;
            }
            case "stop": {
                List<MiniserverSearch> removed = null;
                // With no other instance searching, the shared finder is stopped and this
                // instance's entries stay in its map. Otherwise the shared finder keeps running
                // for the other instances, and only this instance's searches are cleared and
                // cancelled; their holds are released and each callback receives a completed event
                // once outside the lock.
                synchronized (lock) {
                    if (!hasOtherActiveSearches()) {
                        finder.stop();
                    } else {
                        removed = new ArrayList<>(searches.values());
                        searches.clear();
                        for (MiniserverSearch s : removed) {
                            if (s.job != null) s.job.cancel();
                        }
                    }
                }
                if (removed != null) {
                    releaseLocks(removed.size());
                    for (MiniserverSearch s : removed) {
                        sendCompleted(s.callback);
                    }
                }
                callbackContext.success();
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Returns null and releases nothing for an unknown id, so a second removal of the same id
     * never releases twice.
     */
    public final MiniserverSearch removeSearch(String searchId) {
        MiniserverSearch search;
        synchronized (lock) {
            search = searches.remove(searchId);
        }
        if (search != null) {
            releaseLocks(1);
        }
        return search;
    }

    /**
     * If the JSON cannot be built, success() is still called, so the callback is not left without a
     * call.
     */
    public static void sendCompleted(CallbackContext callback) {
        // Sends an OK result holding type "completed" without keepCallback, so it is the last
        // result for that callback.
        try {
            JSONObject completed = new JSONObject();
            completed.put("type", "completed");
            callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, completed));
        } catch (JSONException ignored) {
            callback.success();
        }
    }
}
