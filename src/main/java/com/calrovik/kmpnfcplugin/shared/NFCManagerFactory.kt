package com.calrovik.kmpnfcplugin.shared

import android.app.Activity

/**
 * Factory for creating a platform-specific [NFCManager] instance.
 */
object NFCManagerFactory {
    /**
     * Creates an Android [NFCManager] bound to the given activity, without an NXP license key.
     */
    fun create(activity: Any? = null): NFCManager = create(activity, "")

    /**
     * Creates an Android [NFCManager] bound to the given activity.
     *
     * @param activity Must be an [Activity].
     * @param nxpLicenseKey NXP license key handed to the manager.
     */
    fun create(activity: Any?, nxpLicenseKey: String): NFCManager = NFCManager(activity as Activity, nxpLicenseKey)
}
