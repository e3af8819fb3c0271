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

import unnamed.LaunchedSearchJob;
import unnamed.MiniserverDiscoveryCoroutine;
import unnamed.MiniserverSearch;
import unnamed.NoOpSearchJob;
import unnamed.SearchHandler;
import unnamed.SearchJob;
import unnamed.ServerFinder;
import unnamed.cj;
import unnamed.dg1;
import unnamed.ez1;
import unnamed.jv;
import unnamed.q23;
import unnamed.vu2;

/**
 * sharedFinder is one finder for all instances in the process. The weak set lets instances that
 * never reach h() be collected. Shared discovery is stopped only when no other instance has
 * searches.
 */
public class MiniserverFinderPlugin extends jv {

    public static final Object lock = new Object();
    public static ServerFinder sharedFinder;
    public static final Set<MiniserverFinderPlugin> instances =
            Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * This is a plain HashMap read by other instances through hasOtherActiveSearches, so every
     * access holds lock.
     */
    public final HashMap<String, MiniserverSearch> searches = new HashMap<>();
    public ServerFinder finder;
    public WifiManager.MulticastLock multicastLock;

    @Override
    public final void q() {
        synchronized (lock) {
            if (sharedFinder == null) {
                sharedFinder = new ServerFinder((byte) 14);
            }
            finder = sharedFinder;
            instances.add(this);
        }
        WifiManager wm = (WifiManager) b_2.a.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            multicastLock = wm.createMulticastLock("miniserverfinder");
            multicastLock.setReferenceCounted(true);
        }
    }

    @Override
    public final void m() {
        cancelAll();
    }

    @Override
    public final void h() {
        cancelAll();
        synchronized (lock) { instances.remove(this); }
    }

    /**
     * Searches are cancelled under lock, but the multicast lock is released outside it. The count
     * equals the entries removed, one acquire each.
     */
    public final void cancelAll() {
        List<MiniserverSearch> allSearches;
        synchronized (lock) {
            allSearches = new ArrayList<>(searches.values());
            searches.clear();
            for (MiniserverSearch search : allSearches) {
                if (search.job != null) search.job.cancel();
            }
            if (!hasOtherActiveSearches()) {
                finder.stopDiscovery();
            }
        }
        releaseLocks(allSearches.size());
    }

    /** Must be called inside synchronized(lock). */
    public final boolean hasOtherActiveSearches() {
        // Reads other instances' maps, which is why those maps are only touched under the shared
        // lock.
        for (MiniserverFinderPlugin other : instances) {
            if (other != this && !other.searches.isEmpty()) return true;
        }
        return false;
    }

    public final void releaseLocks(int count) {
        if (multicastLock != null) {
            for (int i = 0; i < count; i++) {
                multicastLock.release();
            }
        }
    }

    @Override
    public final boolean c(String action, JSONArray args, q23 callbackContext) throws JSONException {
        switch (action) {
            case "search": {
                final String searchId = args.getString(0);
                final long timeoutMs = args.optLong(1, 10000);
                final List<String> serverTypes = new ArrayList<>();
                final JSONArray types = args.optJSONArray(2);
                if (types != null) {
                    for (int i = 0; i < types.length(); i++) {
                        serverTypes.add(types.getString(i));
                    }
                }

                final MiniserverSearch search = new MiniserverSearch(callbackContext);
                // The acquire happens before the entry is published. It belongs to the new entry
                // and is released when that entry leaves the map.
                if (multicastLock != null) multicastLock.acquire();

                MiniserverSearch replaced;
                SearchJob oldJob = null;
                synchronized (lock) {
                    replaced = searches.put(searchId, search);
                    if (replaced != null) oldJob = replaced.job;
                }

                // The replaced entry's acquire is released here, and its job is cancelled outside
                // lock.
                if (replaced != null) {
                    releaseLocks(1);
                    if (oldJob != null) oldJob.cancel();
                    dg1 result = new dg1(1);
                    result.c = false;
                    replaced.callback.e(result);
                }

                SearchHandler handler = new SearchHandler(this, callbackContext, searchId, (byte) 19);
                final SearchJob jobHandle;
                // A timeout of 0 or below is rejected. removeSearch gives back the acquire taken
                // above.
                if (timeoutMs < 1L) {
                    String message = "timeoutMs must be at least 1, got: " + timeoutMs;
                    removeSearch(searchId);
                    callbackContext.c(message);
                    jobHandle = new NoOpSearchJob((byte) 5);
                } else {
                    ez1 launched = vu2.z((cj) finder.scope, null,
                            new MiniserverDiscoveryCoroutine(finder, timeoutMs, serverTypes, handler, null), 3);
                    jobHandle = new LaunchedSearchJob(launched, (byte) 11);
                }
                // The search may have been replaced or cancelled while the job was being started.
                boolean stale;
                // Setting job and checking membership in one block pairs with cancelSearch and
                // cancelAll reading job under lock. Either they see the job and cancel it, or this
                // check finds the entry gone or replaced and cancels it.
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
                        SearchJob job;
                        synchronized (lock) { job = search.job; }
                        if (job != null) job.cancel();
                        dg1 result = new dg1(1);
                        result.c = false;
                        search.callback.e(result);
                    }
                }
                callbackContext.f();
                return true;
            }
            case "stop": {
                List<MiniserverSearch> removed = null;
                synchronized (lock) {
                    // When another instance still has searches, the shared discovery must keep
                    // running. In that case only this instance's searches are cancelled, and each
                    // gets a "completed" message.
                    if (!hasOtherActiveSearches()) {
                        finder.stopDiscovery();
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
                callbackContext.f();
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * The map change happens under lock, and the release happens after it.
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
     * If the JSON cannot be built, f() is still called, so the callback is not left without a
     * call.
     */
    public static void sendCompleted(q23 callback) {
        try {
            JSONObject completed = new JSONObject();
            completed.put("type", "completed");
            callback.e(new dg1(2, completed));
        } catch (JSONException ignored) {
            callback.f();
        }
    }
}
