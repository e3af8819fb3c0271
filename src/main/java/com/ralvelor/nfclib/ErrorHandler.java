package com.ralvelor.nfclib;

public class ErrorHandler {

    public static void handle(String message) {
        DebugLog.logError(message);
    }

    public static void raise(String message) {
        DebugLog.logError(message);
    }

    public static void handleError(String message) {
        DebugLog.logError(message);
    }
}
