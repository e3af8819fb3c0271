/*
 * Static helpers that send text to the Android log under one fixed tag, at debug, warning or error
 * level, chosen only by which method is called and never by any check of the message. Methods that
 * take a second argument join it to the message by plain string concatenation with no separator,
 * and one helper builds a string without logging anything.
 */
package com.ralvelor.nfclib;

import android.util.Log;

/**
 * The library's diagnostic log: every message goes to the Android log under one tag.
 */
public class DebugLog {

    /**
     * Every method here logs under this tag, so a logcat filter on it shows the library's whole
     * output, and changing it changes what such filters catch.
     */
    private static final String TAG = "NxpNfcLib";

    /**
     * Debug level, the same call that log, logMessage, debug, report and logDebug make.
     */
    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logMessage(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void report(String message) {
        Log.d(TAG, message);
    }

    /**
     * Warning level, as is warn; every other logging method here uses debug or error.
     */
    public static void logWarning(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void reportError(String message) {
        Log.e(TAG, message);
    }

    public static void reportInvalid(String message) {
        Log.e(TAG, message);
    }

    public static void reportUsageError(String message) {
        Log.e(TAG, message);
    }

    public static void logUsageError(String message) {
        Log.e(TAG, message);
    }

    public static void responseError(String message) {
        Log.e(TAG, message);
    }

    public static void logInvalidParameter(String message) {
        Log.e(TAG, message);
    }

    public static void logException(String message) {
        Log.e(TAG, message);
    }

    public static void logIntegrityError(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void usageError(String message) {
        Log.e(TAG, message);
    }

    public static void reportFailure(String message) {
        Log.e(TAG, message);
    }

    public static void logInternalError(String message) {
        Log.e(TAG, message);
    }

    public static void reportInternalError(String message) {
        Log.e(TAG, message);
    }

    public static void reportParseError(String message) {
        Log.e(TAG, message);
    }

    public static void reportCipherError(String message) {
        Log.e(TAG, message);
    }

    public static void reportIndexError(String message) {
        Log.e(TAG, message);
    }

    public static void reportException(String message) {
        Log.e(TAG, message);
    }

    public static void reportInvalidInput(String message) {
        Log.e(TAG, message);
    }

    public static void reportInvalidParameter(String message) {
        Log.e(TAG, message);
    }

    /**
     * The detail is appended directly, so the message must carry its own spacing: message "Bad
     * length: " with detail "7" logs "Bad length: 7", while "Bad length" would give "Bad length7".
     */
    public static void errorWithDetail(String message, String detail) {
        Log.e(TAG, message + detail);
    }

    public static void logWithDetail(String message, String detail) {
        Log.e(TAG, message + detail);
    }

    public static void reportInvalidWithDetail(String message, String detail) {
        Log.e(TAG, message + detail);
    }

    public static void reportMismatch(String message, String detail) {
        Log.e(TAG, message + detail);
    }

    /**
     * Logs nothing: it appends text to the caller's builder, which keeps the change, and returns
     * the builder's whole content, so a builder holding "ab" with text "c" returns "abc", not "c".
     */
    public static String appendAndBuild(String text, StringBuilder builder) {
        return builder.append(text).toString();
    }

    /**
     * The object goes through string concatenation, so null logs as "null" and anything else
     * through its toString().
     */
    public static void reportTypeError(String message, Object type) {
        Log.e(TAG, message + type);
    }

    public static void reportErrorWithValue(String message, Object value) {
        Log.e(TAG, message + value);
    }
}
