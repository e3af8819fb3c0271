package com.ralvelor.nfclib;

import android.util.Log;

/**
 * The library's diagnostic log: every message goes to the Android log under one tag.
 */
public class DebugLog {

    private static final String TAG = "NxpNfcLib";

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

    public static String appendAndBuild(String text, StringBuilder builder) {
        return builder.append(text).toString();
    }
}
