/*
 * Forwards SIP stack log entries to the page as JSON objects of type "log", with a lower-case
 * level and the message plus any cause, through a callback that stays open. Both the level
 * threshold and the listener can be changed at any time; entries below the threshold, or arriving
 * with no listener, are dropped.
 */
package com.calrovik.doorman.cordova;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

import com.calrovik.doorman.shared.util.SipLogLevel;
import com.calrovik.doorman.shared.util.SipLogger;

/**
 * The SIP stack's log sink for the page: entries at or above {@link #level} (a
 * {@link SipLogLevel} ordinal) go to the onLog callback, which stays open.
 */
public final class LogSink implements SipLogger {
    /** A level above every {@link SipLogLevel}: nothing is passed on. */
    public static final int OFF_LEVEL = Integer.MAX_VALUE;

    public volatile int level;
    public volatile CallbackContext listener;

    @Override
    public void log(SipLogLevel logLevel, String message, Throwable cause) {
        // The listener is read once, so a concurrent change cannot swap it between the check and
        // the send.
        final CallbackContext target = listener;
        // With level OFF_LEVEL every ordinal is lower, so everything is dropped; with level 0
        // everything passes.
        if (target == null || logLevel.ordinal() < level) {
            return;
        }
        try {
            JSONObject entry = new JSONObject();
            entry.put("type", "log");
            entry.put("level", logLevel.name().toLowerCase(java.util.Locale.ROOT));
            entry.put("message", cause == null ? message : message + ": " + cause);
            PluginResult result = new PluginResult(PluginResult.Status.OK, entry);
            // Keeps the onLog callback open for later entries.
            result.setKeepCallback(true);
            target.sendPluginResult(result);
        } catch (JSONException e) {
            // An entry that cannot be built is dropped.
        }
    }
}
