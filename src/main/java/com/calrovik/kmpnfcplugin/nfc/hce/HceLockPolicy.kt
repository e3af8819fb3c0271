package com.calrovik.kmpnfcplugin.nfc.hce

import android.app.KeyguardManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.PowerManager

/**
 * Process-shared policy for when the HCE service may answer reader requests.
 *
 * Two concerns live here:
 *  - whether dispatched commands are answered at all (the user toggle or screen state), and
 *  - whether managed provisioning/learning may run at all – independent of the toggle.
 */
object HceLockPolicy {

    const val KEY_ALLOW_WHILE_LOCKED = "allow_while_locked"

    private const val PREFS = "nfc_hce_settings"

    @Volatile
    private var watch: Boolean? = null

    /**
     * True while the card-show/learn flow explicitly opened the device area for a learn-card SELECT.
     */
    @Volatile
    var learnPresenting: Boolean = false

    fun isAllowedWhileLocked(context: Context): Boolean = isAllowedWhileLocked(prefs(context), isWatch(context))

    /**
     * A watch never honours the toggle. An unset preference counts as allowed.
     */
    internal fun isAllowedWhileLocked(prefs: SharedPreferences, isWatch: Boolean = false): Boolean =
        !isWatch && prefs.getBoolean(KEY_ALLOW_WHILE_LOCKED, true) // Watches must require visible unlock.

    fun setAllowedWhileLocked(context: Context, allowed: Boolean) = setAllowedWhileLocked(prefs(context), allowed)

    internal fun setAllowedWhileLocked(prefs: SharedPreferences, allowed: Boolean) {
        prefs.edit().putBoolean(KEY_ALLOW_WHILE_LOCKED, allowed).apply()
    }

    fun allowsManagement(context: Context): Boolean {
        // The learn flow bypasses both lock and screen checks.
        if (learnPresenting) return true
        val keyguard = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        val power = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
        // A missing keyguard counts as locked and a missing power service as screen off, so
        // management is denied when state can't be read.
        return allowsManagement(false, keyguard?.isKeyguardLocked ?: true, power?.isInteractive != true)
    }

    fun shouldRefuse(context: Context): Boolean {
        val watch = isWatch(context)
        if (isAllowedWhileLocked(prefs(context), watch)) return false
        val keyguard = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        val power = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
        // Unlike allowsManagement, a missing service counts as unlocked and screen on here, but a
        // missing keyguard on a watch counts as not secure, which refuses.
        return shouldRefuse(
            allowedWhileLocked = false,
            keyguardLocked = keyguard?.isKeyguardLocked ?: false,
            screenOff = power?.isInteractive == false,
            isWatch = watch,
            deviceSecure = keyguard?.isDeviceSecure ?: false,
        )
    }

    /**
     * Caches the watch feature lookup on first use; concurrent first calls compute the same value,
     * so the unsynchronised write is harmless.
     */
    private fun isWatch(context: Context) = watch ?: context.packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH)
        .also { watch = it }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Management primitives are allowed only while the learn flow is presenting or the device is
     * unlocked and interactive, independently of the user's general HCE availability toggle.
     */
    internal fun allowsManagement(learnPresenting: Boolean, keyguardLocked: Boolean, screenOff: Boolean): Boolean =
        learnPresenting || (!keyguardLocked && !screenOff)

    internal fun shouldRefuse(
        allowedWhileLocked: Boolean,
        keyguardLocked: Boolean,
        screenOff: Boolean,
        isWatch: Boolean = false,
        deviceSecure: Boolean = true,
    ): Boolean {
        if (allowedWhileLocked) return false
        // On a watch, screen state is ignored: it refuses while locked or when no secure lock is
        // set up. On other devices, it refuses while locked or with the screen off.
        return if (isWatch) keyguardLocked || !deviceSecure else keyguardLocked || screenOff
    }
}
