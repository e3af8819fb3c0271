package com.calrovik.kerberos.additional;

import android.util.Log;

import org.json.JSONArray;

import unnamed.BasePlugin;
import unnamed.Callback;
import unnamed.DebugLogger;
import unnamed.LoggerTask;
import unnamed.PluginResult;
import unnamed.PluginTask;

/**
 * Cordova plugin: appends to, clears and shares the persisted native debug log.
 */
public final class DebugShare extends BasePlugin {

    private static final String TAG = "DebugShare";
    private static final String CMD_APPEND_BATCH = "appendBatch";
    private static final String CMD_CLEAR_LOGS = "clearLogs";
    private static final String CMD_SHARE_DEBUG_LOG = "shareDebugLog";

    @Override
    public final boolean execute(String action, JSONArray args, Callback callbackContext) {
        switch (action) {
            case CMD_APPEND_BATCH: {
                final DebugLogger logger = getNativeLogger();
                final JSONArray entries = args.optJSONArray(0);
                // A missing or empty batch posts nothing but is still acknowledged, so the
                // caller's callback always completes.
                if (entries != null && entries.length() != 0) {
                    logger.handler.post(new PluginTask(logger, entries, (byte) 20));
                }
                callbackContext.sendPluginResult(new PluginResult(2));
                return true;
            }
            case CMD_CLEAR_LOGS: {
                final DebugLogger logger = getNativeLogger();
                // A closed logger gets no clear task, yet the call still reports the same result.
                if (!logger.closed) {
                    logger.handler.post(new LoggerTask(logger, (byte) 3));
                }
                callbackContext.sendPluginResult(new PluginResult(2));
                return true;
            }
            case DebugShare.CMD_SHARE_DEBUG_LOG: {
                // The callback is handed to the task on Cordova's thread pool, and nothing is sent
                // from here.
                cordova.executor.execute(new PluginTask(this, callbackContext, (byte) 7));
                return true;
            }
            default:
                return false;
        }

    }

    @Override
    public final void initialize() {
        final DebugLogger logger = getNativeLogger();
        Log.i(DebugShare.TAG, "Native logger initialized.");
        // Only log-start work is skipped for a closed logger; the log line above is written either
        // way.
        if (logger.closed) return;
        logger.handler.post(new LoggerTask(logger, (byte) 0));
    }

    public final DebugLogger getNativeLogger() {
        return DebugLogger.INSTANCE.get(this.cordova.activity);
    }
}
