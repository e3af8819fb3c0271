package com.calrovik.kerberos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.calrovik.kerberos.enums.StringKeys;
import com.calrovik.kerberos.moods.LastMoods;
import com.calrovik.kerberos.nfc.WatchKeyState;
import com.calrovik.kerberos.nfc.WatchKeyStore;
import com.calrovik.kerberos.nfc.WearCredentialInstaller;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Updates the data of shortcutslist on update broadcasted by phone
 *  or forwards message results as local broadcast
 *
 */

public class ListenerService extends WearableListenerService {

    // Wearable message paths of the NFC credential pairing exchange.
    private static final String PATH_PUBKEY_REQUEST = "/wearkey/pubkey-request";
    private static final String PATH_PUBKEY = "/wearkey/pubkey";
    private static final String PATH_UNSUPPORTED = "/wearkey/unsupported";
    private static final String PATH_STATE_REQUEST = "/wearkey/state-request";
    private static final String PATH_STATE = "/wearkey/state";

    // Bounded wait for a reply to be sent; a timeout is caught in send().
    private static final long SEND_TIMEOUT_MS = 5000;

    // receives the event of the response in OnDataChanged, parses the Json and saves it in the shared prefs
    @Override
    public void onDataChanged(@NonNull DataEventBuffer dataEvents) {

        for (DataEvent event : dataEvents) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {

                DataItem item = event.getDataItem();
                // Only /syncData items are handled; other paths and non-change events are ignored.
                if (item.getUri().getPath().compareTo("/syncData") == 0) {
                    DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();

                    handleDataReceived(dataMap);
                }
            }
        }
    }

    /**
     * Handle received data and store in shared preferences
     *
     * @param dataMap data map from data changed
     */
    private void handleDataReceived(@NonNull DataMap dataMap) {

        // Any sync data arriving ends the pending list timeout, even if parsing fails below.
        ShortcutsListAdapter.removeTimeoutCallback();

        String shortcutsJson = dataMap.getString("shortcuts");
        String msInfoObj = dataMap.getString("msInfoObj");

        try {

            // Invalid msInfoObj JSON throws before anything is written, so prefs, sync mark and
            // Miniserver info all keep their old values.
            JSONArray msinfo = new JSONArray(msInfoObj);
            // create shared preferences object
            SharedPreferences mPrefs = getSharedPreferences(StringKeys.SHORTCUTSKEY.getValue(), MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = mPrefs.edit();

            // A missing shortcuts entry counts as an empty list, which sets NO_SHORTCUTS_AVAILABLE
            // to true.
            JSONArray shortcutsArray =
                    (shortcutsJson != null)? new JSONArray(shortcutsJson) : new JSONArray();
            JSONArray returnShortcutsArray = new JSONArray();

            for (int i = 0; i < shortcutsArray.length(); ++i){
                JSONObject jsonObject = shortcutsArray.getJSONObject(i);

                // Entries without "cmds" are dropped. If every entry is dropped, the list counts
                // as empty.
                if (jsonObject.has("cmds")){
                    returnShortcutsArray.put(jsonObject);
                }
            }

            // Removed first, so that an unchanged list is written anew and the shown list rebuilt (ending a Synchronise tap).
            mPrefs.edit().remove(StringKeys.SHORTCUTSKEY.getValue()).apply();
            boolean noShortcuts = returnShortcutsArray.length() == 0;
            prefsEditor.putBoolean(StringKeys.NO_SHORTCUTS_AVAILABLE.getValue(), noShortcuts);
            prefsEditor.putString(StringKeys.SHORTCUTSKEY.getValue(), returnShortcutsArray.toString());
            prefsEditor.apply();

            // data is now fresh again
            LastMoods.markSynced(this);
            WatchMiniserverInfoStore.set(msinfo, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // NFC credential pairing messages are answered to the sender and
        // consumed here; all other messages are broadcast as MESSAGE_RESULT.
        if (PATH_PUBKEY_REQUEST.equals(messageEvent.getPath())) {
            String reason = WatchKeyState.unsupportedReason(this);
            // The public key is only read when no unsupported reason was reported.
            String pub = (reason == null) ? WatchKeyStore.getPublicKeyBase64(this) : null;
            if (pub != null) {
                send(messageEvent.getSourceNodeId(), PATH_PUBKEY, pub);
            } else {
                // Not ready to pair - tell the phone the reason
                send(messageEvent.getSourceNodeId(), PATH_UNSUPPORTED,
                        (reason != null) ? reason : "unsupported-os");
            }
            return;
        }
        if (PATH_STATE_REQUEST.equals(messageEvent.getPath())) {
            sendState(messageEvent);
            return;
        }
        if ("/credential".equals(messageEvent.getPath())) {
            // Only a successfully installed credential counts as ready.
            String plain = WatchKeyStore.decrypt(
                    this, new String(messageEvent.getData(), StandardCharsets.UTF_8));
            // A null decrypt result skips install and reports ok as false.
            boolean ok = plain != null && WearCredentialInstaller.install(this, plain);
            send(messageEvent.getSourceNodeId(), PATH_STATE,
                    WatchKeyState.toJson(this, messageEvent.getPath(), ok));
            return;
        }
        if ("/revoke".equals(messageEvent.getPath())) {
            boolean ok = WearCredentialInstaller.revoke(this);
            send(messageEvent.getSourceNodeId(), PATH_STATE,
                    WatchKeyState.toJson(this, messageEvent.getPath(), null, !ok));
            return;
        }

        // stop the timeout for answering the message on phone side ...
        MessageSender.getInstance(this).removeTimeoutCallback();

        // Decoded with the default charset, unlike the UTF-8 used for pairing payloads.
        String message = new String(messageEvent.getData());

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent(StringKeys.MESSAGE_RESULT.getValue());
        intent.putExtra(StringKeys.MESSAGE_DATA.getValue(), message);
        localBroadcastManager.sendBroadcast(intent);
    }

    /** build and push the current {@link WatchKeyState} to the sender node. */
    private void sendState(MessageEvent messageEvent) {
        send(messageEvent.getSourceNodeId(), PATH_STATE,
                WatchKeyState.toJson(this, messageEvent.getPath(), null));
    }

    /**
     * Best-effort UTF-8 send with a hard bound. A failed or timed-out send
     * is logged and dropped instead of crashing the service.
     */
    private void send(String nodeId, String path, String message) {
        try {
            // Tasks.await blocks. That is allowed here because listener service callbacks do not
            // run on the main thread.
            Tasks.await(
                    Wearable.getMessageClient(this).sendMessage(
                            nodeId, path, message.getBytes(StandardCharsets.UTF_8)),
                    SEND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.w("CalrovikWearHCE", "Reply " + path + " not sent: " + e.getClass().getSimpleName());
        }
    }
}
