/*
 * Wearable listener that matches a message's path, without its leading slash, against two
 * capability values. The sync path builds an LxShortcutManager and sends either the last synced
 * items or, when none were recorded, the current shortcuts. The other path starts MainActivity in
 * a new task, and any other path is ignored.
 */
package com.calrovik.kerberos.utility;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.calrovik.kerberos.MainActivity;
import com.calrovik.kerberos.enums.Capabilities;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The phone's listener for the watch's messages: "synchronize" puts the items the page last synced
 * (else the launcher shortcuts) to the watch as /syncData, "new_shortcut" opens the app, where shortcuts are added.
 */
public class PhoneListenerService extends WearableListenerService {

    private static final String TAG = "PhoneListenerService";

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Only the first leading slash is removed, so "/x" and "x" match the same capability
        // value.
        String path = messageEvent.getPath().replaceFirst("^/", "");
        if (Capabilities.SYNC_CAPABILITY.getValue().equals(path)) {
            LxShortcutManager shortcutManager = new LxShortcutManager(this);
            try {
                JSONArray synced = shortcutManager.lastSynced();
                // Only a null from lastSynced falls back to the launcher shortcuts; an empty array
                // is synced as it is.
                shortcutManager.syncShortcuts(synced != null ? synced : shortcutManager.getShortcuts());
            } catch (JSONException e) {
                Log.e(TAG, "Could not read the shortcuts", e);
            }
        } else if (Capabilities.NEW_SHORTCUT_COMMAND.getValue().equals(path)) {
            Intent intent = new Intent(this, MainActivity.class);
            // A service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
