package com.calrovik.redshift;

/** Answer to an intent the service asks the app about (update, reboot, deep sleep): codes 1 and 2. */
interface IPoliteIntentCallback {
    void grant();
    void decline();
}
