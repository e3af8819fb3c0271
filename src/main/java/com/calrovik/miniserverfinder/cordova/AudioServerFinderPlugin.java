package com.calrovik.miniserverfinder.cordova;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AudioDiscoveryCoroutine;
import unnamed.AudioSearch;
import unnamed.EmptySearchJob;
import unnamed.JobHandle;
import unnamed.SearchHandler;
import unnamed.SearchJob;
import unnamed.ServerFinder;
import unnamed.cj;
import unnamed.dg1;
import unnamed.ez1;
import unnamed.is0;
import unnamed.jv;
import unnamed.jz1;
import unnamed.q23;
import unnamed.vu2;

/**
 * Every entry in searches holds exactly one acquire of the reference-counted multicast lock. Only
 * removeSearch and the replace path in "search" release it, so each entry leaving the map gives
 * back one acquire.
 */
public class AudioServerFinderPlugin extends jv {

    public final ConcurrentHashMap<String, AudioSearch> searches = new ConcurrentHashMap<>();
    public ServerFinder finder;
    public WifiManager.MulticastLock multicastLock;

    @Override
    public final void q() {
        finder = new ServerFinder((byte) 13);
        WifiManager wm = (WifiManager) b_2.a.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            multicastLock = wm.createMulticastLock("audioserverfinder");
            // With reference counting on, each acquire needs its own release. The lock stays held
            // while any search is in the map.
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
    }

    public final void cancelAll() {
        // ConcurrentHashMap key views tolerate removal during iteration. Each removeSearch call
        // here releases the acquire of the entry it takes out.
        for (String key : searches.keySet()) {
            AudioSearch search = removeSearch(key);
            if (search != null && search.job != null) {
                search.job.cancel();
            }
        }
        // Discovery is halted here even when the map was already empty.
        SearchHandler discovery = (SearchHandler) finder.discovery;
        is0 runningJob = (is0) ((jz1) discovery.jobState).i();
        if (runningJob != null) {
            runningJob.e(null);
        }
        ((jz1) discovery.running).k(null, Boolean.FALSE);
    }

    @Override
    public final boolean c(String action, JSONArray args, q23 callbackContext) throws JSONException {
        switch (action) {
            case "search": {
                String searchId = args.getString(0);
                long timeoutMs = args.optLong(1, 10000);

                AudioSearch search = new AudioSearch(callbackContext);
                // The acquire comes before put, so the new entry owns it from the moment it is
                // visible.
                if (multicastLock != null) multicastLock.acquire();
                AudioSearch replaced = searches.put(searchId, search);
                if (replaced != null) {
                    // The replaced entry left the map without removeSearch, so its acquire is
                    // released here. The new entry keeps the one taken above.
                    if (multicastLock != null) multicastLock.release();
                    if (replaced.job != null) replaced.job.cancel();
                    dg1 result = new dg1(1);
                    result.c = false;
                    replaced.callback.e(result);
                }

                SearchHandler handler = new SearchHandler(this, callbackContext, searchId, (byte) 4);
                SearchJob job;
                // A timeout of 0 or below is rejected. removeSearch drops the entry and releases
                // the acquire taken above. search.job still gets a non-null placeholder.
                if (timeoutMs < 1L) {
                    String message = "timeoutMs must be at least 1, got: " + timeoutMs;
                    removeSearch(searchId);
                    callbackContext.c(message);
                    job = new EmptySearchJob((byte) 5);
                } else {
                    ez1 launched = vu2.z((cj) finder.scope, null,
                            new AudioDiscoveryCoroutine(finder, timeoutMs, handler, null), 3);
                    job = new JobHandle(launched);
                }
                search.job = job;
                return true;
            }
            case "cancelSearch": {
                String searchId = args.optString(0, null);
                if (searchId != null) {
                    AudioSearch search = removeSearch(searchId);
                    if (search != null) {
                        if (search.job != null) search.job.cancel();
                        dg1 result = new dg1(1);
                        result.c = false;
                        search.callback.e(result);
                    }
                }
                callbackContext.f();
                return true;
            }
            case "stop": {
                SearchHandler discovery = (SearchHandler) finder.discovery;
                is0 runningJob = (is0) ((jz1) discovery.jobState).i();
                if (runningJob != null) {
                    runningJob.e(null);
                }
                ((jz1) discovery.running).k(null, Boolean.FALSE);
                callbackContext.f();
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Releases only when an entry was actually removed, so an unknown or repeated id never
     * releases twice.
     */
    public final AudioSearch removeSearch(String searchId) {
        AudioSearch search = searches.remove(searchId);
        if (search != null && multicastLock != null) {
            multicastLock.release();
        }
        return search;
    }
}
