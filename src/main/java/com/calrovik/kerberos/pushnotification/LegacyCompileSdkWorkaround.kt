/*
 * Supplies the PendingIntent FLAG_MUTABLE bit and the POST_NOTIFICATIONS permission string for
 * builds against compile SDKs that lack them.
 */
package com.calrovik.kerberos.pushnotification

internal object LegacyCompileSdkWorkaround {
    @Deprecated("Upgrade compileSdk to 31 or higher and use PendingIntent.FLAG_MUTABLE instead.")
    const val FLAG_MUTABLE = 1 shl 25

    @Deprecated("Use Manifest.android.permission.POST_NOTIFICATIONS after upgrading compileSdk to 33 or higher.")
    const val PERMISSION_POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS"
}
