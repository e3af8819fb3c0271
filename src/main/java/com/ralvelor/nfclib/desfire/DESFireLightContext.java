/*
 * Keeps one shared logger for DESFire Light code in a single, eagerly created instance; getLogger
 * returns null until setLogger has been called.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.interfaces.ILogger;

/* package */
/**
 * Singleton that holds the logger for DESFire Light
 */
class DESFireLightContext {
    private static final DESFireLightContext ourInstance = new DESFireLightContext();
    private ILogger mLogger;

    /**
     * Private so that getInstance always hands out the same instance.
     */
    private DESFireLightContext() {}

    public static DESFireLightContext getInstance() {
        return ourInstance;
    }

    public ILogger getLogger() {
        return mLogger;
    }

    public void setLogger(ILogger mLogger) {
        this.mLogger = mLogger;
    }
}
