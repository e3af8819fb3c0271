package com.calrovik.kerberos.utility;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.wearable.Asset;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConnection;
import unnamed.ArgumentChecks;
import unnamed.ByteArrayOutput;
import unnamed.DataApi;
import unnamed.DataItemValue;
import unnamed.DataMapConverter;
import unnamed.DataMapEntry;
import unnamed.DataMapMessage;
import unnamed.DataPutRequest;
import unnamed.ExecutorHolder;
import unnamed.MacMatcher;
import unnamed.MainThreadExecutor;
import unnamed.MessageBuilder;
import unnamed.NullChecks;
import unnamed.PendingResultBridge;
import unnamed.ProtoCharsets;
import unnamed.ProtoMessage;
import unnamed.ProtoSchema;
import unnamed.ProtoWriter;
import unnamed.PutDataCall;
import unnamed.ResultConverters;
import unnamed.SchemaRegistry;
import unnamed.ShortcutComparator;
import unnamed.SyncTask;
import unnamed.TaskCallbacks;
import unnamed.TaskSource;
import unnamed.TextConcat;
import unnamed.WearApiOptions;
import unnamed.WearDataClient;

/**
 * Bridges the platform's dynamic launcher shortcuts and the wearable. It reads shortcuts back as
 * JSON, and it pushes the command shortcuts plus the credentials of their Miniservers to the watch
 * as one data item.
 */
public class LxShortcutManager {
    public final Context context;
    public final ShortcutManager shortcutManager;
    public final WearDataClient syncClient;

    public LxShortcutManager(Context context) {
        this.context = context;
        this.shortcutManager = context.getSystemService(ShortcutManager.class);
        this.syncClient = new WearDataClient(context, WearApiOptions.defaultOptions);
    }

    /**
     * Builds the wearable's entry for one stored Miniserver. Returns null when nothing is stored
     * under ms. Returns an empty object when acc already holds an entry with the same MAC, so
     * callers must test for both.
     */
    public final JSONObject buildMiniserverEntry(String ms, ArrayList<JSONObject> acc) {
        JSONObject secureStoreEntry = MiniserverInfoStore.loadMiniserver(context, ms);
        if (secureStoreEntry == null) return null;
        JSONObject wearMsEntry = new JSONObject();
        try {
            String actualMac = secureStoreEntry.getString("mac");
            // Deduplicates by MAC, so several shortcuts on one Miniserver yield a single entry.
            if (acc.stream().noneMatch(new MacMatcher(actualMac))) {
                wearMsEntry.put("mac", secureStoreEntry.getString("mac"))
                        .put("configVersion", secureStoreEntry.getString("configVersion"))
                        .put("localUrl", secureStoreEntry.getString("localUrl"))
                        .put("remoteUrl", secureStoreEntry.getString("remoteUrl"))
                        .put("username", secureStoreEntry.getString("username"))
                        .put("publicKey", secureStoreEntry.getString("publicKey"));
                // Only one credential is sent: the token when it is non-empty, otherwise the
                // password.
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
     * Returns the dynamic shortcuts in ShortcutComparator order, in the JSON shape that setItems
     * accepts. Each has uuid, title, subtitle and an optional serialNumber. A "position" shortcut
     * adds url; any other type adds cmds and an optional url.
     */
    public final JSONArray getShortcuts() throws JSONException {
        JSONArray res = new JSONArray();
        List<ShortcutInfo> pinnedShortcuts = shortcutManager.getDynamicShortcuts();
        pinnedShortcuts.sort(new ShortcutComparator((byte) 1));
        for (ShortcutInfo ci : pinnedShortcuts) {
            JSONObject newScI = new JSONObject();
            BaseBundle shorcutExtras = ci.getExtras();
            String serialNumber = shorcutExtras.getString("serialNumber");
            String title = shorcutExtras.getString("title");
            String subtitle = shorcutExtras.getString("subtitle");
            if (shorcutExtras.getString("type").equals("position")) {
                String uri =
                        shorcutExtras.getString("url");
                newScI.put("url", uri);
            } else {
                String commands = shorcutExtras.getString("cmds");
                // setItems stored the commands joined with ";", so splitting restores the array,
                // e.g. "on;off" gives ["on","off"]. A command that itself contains ";" comes back
                // as more elements.
                JSONArray cmdsJSA = new JSONArray(commands.split(";"));
                String url = shorcutExtras.getString("url");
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

    /**
     * Sends only the shortcuts that carry commands, plus one entry per Miniserver they use, to the
     * wearable as a single data item at the path /syncData.
     */
    public final void syncShortcuts(JSONArray data) {
        // keep only the shortcuts that carry commands
        JSONArray commandsList = new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject shortcut = data.getJSONObject(i);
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
                    // "{}" marks a Miniserver that already has an entry in msInfoObj.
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
        Parcelable.Creator<DataPutRequest> creator = DataPutRequest.CREATOR;
        if (TextUtils.isEmpty(path)) {
            ArgumentChecks.failIllegalArgument("An empty path was supplied.");
            return;
        }
        Uri uri = new Uri.Builder().scheme("wear").path(path).build();
        NullChecks.checkNotNull(uri, "uri must not be null");
        DataPutRequest putDataRequest = new DataPutRequest(uri, new Bundle(), null, 1800000L);
        HashMap<String, Object> dataMap = new HashMap<>();
        // The timestamp makes every payload differ from the previous one, even when the shortcuts
        // and entries are unchanged.
        dataMap.put("ts", System.currentTimeMillis());
        // Both lists are sent as JSON strings, not as nested data maps.
        dataMap.put("shortcuts", commandsList.toString());
        dataMap.put("msInfoObj", msInfoObj.toString());
        //convert the dataMap to bytes and add to putDataRequest
        final ArrayList<Asset> arrayList = new ArrayList<>();
        MessageBuilder dataMapBuilder = DataMapMessage.newBuilder();
        // A HashMap has no fixed iteration order. Sorting the keys (msInfoObj, shortcuts, ts)
        // makes the same content always serialize to the same bytes.
        TreeSet<String> set = new TreeSet<>(dataMap.keySet());
        ArrayList<DataMapEntry> list2 = new ArrayList<>();
        for (String key : set) {
            Object item = dataMap.get(key);
            MessageBuilder entryBuilder = DataMapEntry.newBuilder();
            entryBuilder.prepareWrite();
            DataMapEntry.setKey((DataMapEntry) entryBuilder.instance, key);
            // arrayList collects any Asset produced during conversion; its index becomes the asset
            // key attached below.
            final DataItemValue asData = DataMapConverter.toItem(arrayList, item);
            entryBuilder.prepareWrite();
            DataMapEntry.setValue((DataMapEntry) entryBuilder.instance, asData);
            list2.add((DataMapEntry) entryBuilder.build());
        }
        dataMapBuilder.prepareWrite();
        DataMapMessage.addEntries((DataMapMessage) dataMapBuilder.instance, list2);
        ProtoMessage dalPayload = (DataMapMessage) dataMapBuilder.build();
        byte[] byteArray;
        try {
            // The buffer is sized exactly to the computed size, and the check after writing
            // rejects a short write.
            int size = dalPayload.serializedSize();
            byteArray = new byte[size];
            ByteArrayOutput output = new ByteArrayOutput(byteArray, size);
            ProtoSchema schema = SchemaRegistry.instance.schemaFor(DataMapMessage.class);
            ProtoWriter writer = output.writer;
            // Reuses a writer already linked to this output, otherwise creates one and links it
            // both ways.
            if (writer == null) {
                writer = new ProtoWriter();
                Charset utf8 = ProtoCharsets.utf8;
                writer.output = output;
                output.writer = writer;
            }
            schema.writeTo(dalPayload, writer);
            if (size - output.position != 0) {
                throw new IllegalStateException("Did not write as much data as expected.");
            }
        } catch (IOException e) {
            // When serialization fails nothing is sent.
            TaskCallbacks.reportError(TextConcat.join("Serializing ", DataMapMessage.class.getName(),
                    " to a byte array threw an IOException (should never happen)."), e);
            return;
        }
        putDataRequest.data = byteArray;
        // attach the collected assets
        int k = arrayList.size();
        int j = 0;
        while (j < k) {
            // Asset keys are the decimal indices "0", "1", … in the order the assets were
            // collected.
            String key = Integer.toString(j);
            Asset asset = arrayList.get(j);
            if (key == null) {
                ArgumentChecks.failNullArgument("asset key cannot be null: ".concat(String.valueOf(asset)));
                return;
            }
            if (asset == null) {
                ArgumentChecks.failNullArgument("asset cannot be null: key=".concat(key));
                return;
            }
            if (Log.isLoggable("DataMap", 3)) {
                Log.d("DataMap", "asPutDataRequest: adding asset: " + key + " " + String.valueOf(asset));
            }
            putDataRequest.assets.putParcelable(key, asset);
            j++;
        }
        // send data
        WearDataClient syncClient = this.syncClient;
        DataApi baseImplementation = syncClient.dataApi;
        ApiConnection googleApi = syncClient.apiConnection;
        PutDataCall putRequest = new PutDataCall(googleApi, putDataRequest);
        // The call is enqueued before its status listener is attached. The bridge then forwards
        // the result into the task, whose success, failure and cancel listeners run on the main
        // thread.
        googleApi.enqueue(putRequest);
        ResultConverters taskCompletionSource = ResultConverters.putDataConverter;
        TaskSource callbacks = new TaskSource();
        putRequest.addStatusListener(new PendingResultBridge(putRequest, callbacks, taskCompletionSource));
        MainThreadExecutor ok = ExecutorHolder.mainThread;
        TaskCallbacks onSuccess = new TaskCallbacks((byte) 12);
        TaskCallbacks onFailure = new TaskCallbacks((byte) 13);
        TaskCallbacks onCanceled = new TaskCallbacks((byte) 14);
        TaskCallbacks onCompletion = new TaskCallbacks((byte) 15);
        SyncTask controller = callbacks.task;

        controller.addSuccessListener(ok, onSuccess);
        controller.addFailureListener(ok, onFailure);
        controller.addCanceledListener(ok, onCanceled);
        controller.addCompleteListener(onCompletion);
    }
}
