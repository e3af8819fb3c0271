package com.calrovik.redshift;

/** The paired app's answer to a state command. */
interface IPairedAppStateCallback {
    void onSuccess(String result);
    void onError(String message);
}
