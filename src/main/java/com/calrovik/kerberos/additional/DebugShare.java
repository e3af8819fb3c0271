/*
 * Bridges JavaScript calls to the app's native log: appendBatch hands a JSON array of entries to
 * the NativeLogger, clearLogs empties it, and shareDebugLog exports an archive and opens a share
 * chooser for it. Every path reaches the logger through getNativeLogger, which looks it up from
 * the current activity, and plugin start-up also starts the process logcat capture on it.
 */
package com.calrovik.kerberos.additional;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/**
 * Cordova plugin: appends to, clears and shares the persisted native debug log.
 */
public final class DebugShare extends CordovaPlugin {

    private static final String TAG = "DebugShare";
    private static final String CMD_APPEND_BATCH = "appendBatch";
    private static final String CMD_CLEAR_LOGS = "clearLogs";
    private static final String CMD_SHARE_DEBUG_LOG = "shareDebugLog";
    /**
     * Must equal the authority the FileProvider is declared under, or getUriForFile fails when
     * sharing.
     */
    private static final String DEBUG_LOG_AUTHORITY = "com.calrovik.kerberos.debuglogfileprovider";

    @Override
    public final boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        switch (action) {
            case CMD_APPEND_BATCH: {
                final NativeLogger logger = getNativeLogger();
                final JSONArray entries = args.optJSONArray(0);
                // A missing, non-array or empty first argument skips the append but still answers
                // OK, so the JS side never sees an error for an empty batch.
                if (entries != null && entries.length() != 0) {
                    logger.appendJsBatch(entries);
                }
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                return true;
            }
            case CMD_CLEAR_LOGS: {
                final NativeLogger logger = getNativeLogger();
                logger.clearLogs();
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                return true;
            }
            case DebugShare.CMD_SHARE_DEBUG_LOG: {
                // Exporting and sharing run on Cordova's thread pool, off the thread that calls
                // execute; returning true now leaves the callback open until shareDebugLog answers
                // it.
                cordova.getThreadPool().execute(() -> shareDebugLog(callbackContext));
                return true;
            }
            default:
                return false;
        }

    }

    @Override
    public final void pluginInitialize() {
        final NativeLogger logger = getNativeLogger();
        Log.i(DebugShare.TAG, "Native logger initialized.");
        logger.startProcessLogcat();
    }

    public final NativeLogger getNativeLogger() {
        return NativeLogger.getInstance(this.cordova.getActivity());
    }

    /** Zips the logs and offers logs.zip to the apps that can receive it. */
    private void shareDebugLog(CallbackContext callbackContext) {
        final File archive = getNativeLogger().exportLogsArchive();
        // A null archive means the export failed; the JS error callback gets a fixed message and
        // nothing is shared.
        if (archive == null) {
            callbackContext.error("Could not export debug logs");
            return;
        }
        final Uri uri = FileProvider.getUriForFile(cordova.getActivity(), DEBUG_LOG_AUTHORITY, archive);
        final Intent send = new Intent(Intent.ACTION_SEND).setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cordova.getActivity().startActivity(Intent.createChooser(send, archive.getName()));
        callbackContext.success(uri.toString());
    }
}
