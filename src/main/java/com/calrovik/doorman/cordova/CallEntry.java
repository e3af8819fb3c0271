/*
 * Holds one call's page callback, fixed at creation, together with a control handle assigned
 * later; the handle is volatile so other threads see it once it is set.
 */
package com.calrovik.doorman.cordova;

import org.apache.cordova.CallbackContext;

import com.calrovik.doorman.shared.api.CallControl;

/** One call the page started: its callback and, once startCall returned, its control handle. */
public final class CallEntry {
    public final CallbackContext callback;
    public volatile CallControl handle;

    public CallEntry(CallbackContext callback) {
        this.callback = callback;
    }
}
