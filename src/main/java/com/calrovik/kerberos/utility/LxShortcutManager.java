/*
 * Mirrors the app's dynamic launcher shortcuts to a paired watch over the Wearable data layer and
 * reads them back for the web layer. syncShortcuts saves the full item list in private
 * preferences, which lastSynced reads. It then keeps only the items that carry commands and
 * collects one credential entry per miniserver through buildMiniserverEntry. It sends both, with a
 * timestamp, as one data item at /syncData. getShortcuts rebuilds the setItems JSON shape from the
 * extras that QuickActions writes onto each ShortcutInfo.
 */
package com.calrovik.kerberos.utility;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.BaseBundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LxShortcutManager {
    /**
     * Serves as both the preferences file name and the single key inside it.
     */
    private static final String LAST_SYNCED = "wearLastSynced";
    public final Context context;
    public final ShortcutManager shortcutManager;
    public final DataClient syncClient;

    public LxShortcutManager(Context context) {
        this.context = context;
        this.shortcutManager = context.getSystemService(ShortcutManager.class);
        this.syncClient = Wearable.getDataClient(context);
    }

    /**
     * Looks up the stored record for serial ms and copies only the fields the watch needs. It
     * returns null when no record exists, and an empty object when acc already holds that mac. A
     * JSONException, such as a missing username, is printed, and whatever fields were already put
     * are returned.
     */
    public final JSONObject buildMiniserverEntry(String ms, ArrayList<JSONObject> acc) {
        JSONObject secureStoreEntry = MiniserverInfoStore.loadMiniserver(context, ms);
        if (secureStoreEntry == null) return null;
        JSONObject wearMsEntry = new JSONObject();
        try {
            String actualMac = secureStoreEntry.getString("mac");
            // Deduplicates by mac, so three shortcuts on the same miniserver yield one entry.
            if (acc.stream().noneMatch(entry -> actualMac.equals(entry.optString("mac")))) {
                wearMsEntry.put("mac", secureStoreEntry.getString("mac"))
                        .put("configVersion", secureStoreEntry.getString("configVersion"))
                        .put("localUrl", secureStoreEntry.opt("localUrl"))
                        .put("remoteUrl", secureStoreEntry.opt("remoteUrl"))
                        .put("username", secureStoreEntry.getString("username"))
                        .put("publicKey", secureStoreEntry.getString("publicKey"));
                // Exactly one credential goes to the watch: the token when it is non-empty,
                // otherwise the password.
                if (!secureStoreEntry.get("token").equals("")) {
                    wearMsEntry.put("token", secureStoreEntry.getString("token"));
                } else {
                    wearMsEntry.put("password", secureStoreEntry.getString("password"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wearMsEntry;
    }

    /**
     * Returns the dynamic shortcuts in rank order, in the JSON shape that setItems
     * accepts. Each has uuid, title, subtitle and an optional serialNumber. A "position" shortcut
     * adds url; any other type adds cmds and an optional url.
     */
    public final JSONArray getShortcuts() throws JSONException {
        JSONArray res = new JSONArray();
        // Copied into a mutable list so it can be sorted in ascending rank.
        List<ShortcutInfo> dynamicShortcuts = new ArrayList<>(shortcutManager.getDynamicShortcuts());
        dynamicShortcuts.sort(Comparator.comparingInt(ShortcutInfo::getRank));
        for (ShortcutInfo ci : dynamicShortcuts) {
            JSONObject newScI = new JSONObject();
            BaseBundle shortcutExtras = ci.getExtras();
            String serialNumber = shortcutExtras.getString("serialNumber");
            String title = shortcutExtras.getString("title");
            String subtitle = shortcutExtras.getString("subtitle");
            if (shortcutExtras.getString("type").equals("position")) {
                String uri =
                        shortcutExtras.getString("url");
                newScI.put("url", uri);
            } else {
                String commands = shortcutExtras.getString("cmds");
                // cmds is stored as one ';'-joined string; for example "on;off" becomes
                // ["on","off"].
                JSONArray cmdsJSA = new JSONArray(commands.split(";"));
                String url = shortcutExtras.getString("url");
                if (url != null) {
                    newScI.put("url", url);
                }
                newScI.put("cmds", cmdsJSA);
            }
            newScI.put("uuid", ci.getId())
                    .put("title", title)
                    .put("subtitle", subtitle);
            if (serialNumber != null) {
                newScI.put("serialNumber", serialNumber);
            }
            res.put(newScI);
        }
        return res;
    }

    /** The items syncShortcuts last sent to the watch, or null when it never sent any. */
    public final JSONArray lastSynced() throws JSONException {
        // This is the raw array text that syncShortcuts wrote, so any later edits to the shortcuts
        // are not reflected.
        String synced = context.getSharedPreferences(LAST_SYNCED, Context.MODE_PRIVATE).getString(LAST_SYNCED, null);
        return synced == null ? null : new JSONArray(synced);
    }

    public final void syncShortcuts(JSONArray data) {
        // Kept, so that the watch's own synchronize gets the same items (lastSynced).
        context.getSharedPreferences(LAST_SYNCED, Context.MODE_PRIVATE).edit().putString(LAST_SYNCED, data.toString()).apply();
        // keep only the shortcuts that carry commands
        JSONArray commandsList = new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject shortcut = data.getJSONObject(i);
                // Position shortcuts have no cmds and are dropped here, so only command shortcuts
                // reach the watch.
                if (shortcut.has("cmds")) {
                    commandsList.put(shortcut);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // retrieve info for every miniserver in commandsList
        ArrayList<JSONObject> msInfoObj = new ArrayList<>();
        try {
            for (int i = 0; i < commandsList.length(); i++) {
                JSONObject shortcut = commandsList.getJSONObject(i);
                JSONArray cmds = shortcut.optJSONArray("cmds");
                String serialNumber = shortcut.optString("serialNumber");
                if (cmds != null) {
                    JSONObject wearMsEntry = buildMiniserverEntry(serialNumber, msInfoObj);
                    // Skips serials with no stored record (null) and macs already collected
                    // ("{}").
                    if (wearMsEntry != null && !wearMsEntry.toString().equals("{}")) {
                        msInfoObj.add(wearMsEntry);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Code to send shortcuts & miniservers to the wearable
        // convert data to DataMap
        String path = "/syncData";
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
        DataMap dataMap = putDataMapRequest.getDataMap();
        // The changing timestamp makes each request differ from the previous data item, so the
        // data layer registers a change even when the shortcut list is identical.
        dataMap.putLong("ts", System.currentTimeMillis());
        dataMap.putString("shortcuts", commandsList.toString());
        // ArrayList.toString joins each element's JSON text with ", " inside brackets, which still
        // parses as a JSON array.
        dataMap.putString("msInfoObj", msInfoObj.toString());
        PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
        // send data; success and failure are reported on the main thread
        Task<DataItem> task = syncClient.putDataItem(putDataRequest);
        task.addOnSuccessListener(item -> Log.d("LxShortcutManager", "shortcuts synced to " + item.getUri()));
        task.addOnFailureListener(e -> Log.e("LxShortcutManager", "could not sync shortcuts", e));
    }
}
