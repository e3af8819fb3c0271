/*
 * EventHorizon wraps an IHorizonContract and forwards every call to it unchanged, and it also
 * caches the service's contract version so callers can check which features the service supports.
 * The top-level Context extensions check access in a fixed order: the service must be available,
 * the permission must be declared, and then it must be granted. Only after those checks do they
 * open a connection through EventHorizonClient and hand the caller a new EventHorizon around the
 * connection. subscribeToEvents builds on subscribeEventHorizon to register an event callback once
 * connected. Access failures are logged and then thrown, not returned as a value.
 */
package com.calrovik.redshift

import android.content.Context
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import androidx.core.content.ContextCompat

/**
 * Typed wrapper that delegates every call to the given [IHorizonContract].
 */
class EventHorizon(
    private val api: IHorizonContract
) : IHorizonContract {
    /**
     * Asks the service once, on first use, and keeps the answer for the wrapper's lifetime. Any
     * exception from getContractVersion gives VERSION_UNVERSIONED (0), so every
     * supportsContractVersion check with a minimum above 0 then returns false.
     */
    private val serviceContractVersion: Int by lazy {
        runCatching { api.getContractVersion() }.getOrDefault(VERSION_UNVERSIONED)
    }

    /**
     * The EventHorizon contract version this client was built against.
     *
     * Use [supportsContractVersion] to check what the service supports.
     */
    val clientContractVersion: Int
        get() = 7

    /**
     * Compares against the cached service version, not clientContractVersion. For example, if the
     * service reports 5, VERSION_UNLOCK (5) passes but VERSION_GET_CURRENT_PAIRING_INFO (6) fails.
     */
    fun supportsContractVersion(minVersion: Int): Boolean =
        serviceContractVersion >= minVersion

    override fun asBinder(): IBinder =
        api.asBinder()

    override fun requestReboot() =
        api.requestReboot()

    override fun onFatalError(errorMessage: String) =
        api.onFatalError(errorMessage)

    /**
     * Unlike serviceContractVersion, this goes to the service on every call and lets any exception
     * reach the caller.
     */
    @Throws(RemoteException::class)
    override fun getContractVersion(): Int =
        api.getContractVersion()

    override fun sendPairedAppStateCmd(pairedAppStateCmd: String, callback: IPairedAppStateCallback) =
        api.sendPairedAppStateCmd(pairedAppStateCmd, callback)

    override fun readyForPairing(callback: IReadyForPairingCallback) =
        api.readyForPairing(callback)

    override fun requestPairingInfo() =
        api.requestPairingInfo()

    override fun setConnectedParametersBitmap(bitmap: Int) =
        api.setConnectedParametersBitmap(bitmap)

    override fun miniserverConnectionFailed(error: String) =
        api.miniserverConnectionFailed(error)

    override fun miniserverConnectionSucceeded() =
        api.miniserverConnectionSucceeded()

    override fun registerForEvents(callback: IEventCallback) =
        api.registerForEvents(callback)

    @Throws(RemoteException::class)
    override fun unregisterForEvents() =
        api.unregisterForEvents()

    override fun getAudioVolume(mode: Byte): Int =
        api.getAudioVolume(mode)

    @Throws(RemoteException::class)
    override fun getModelName(): String =
        api.getModelName()

    override fun showAdvancedSettings() =
        api.showAdvancedSettings()

    override fun sendTechReport(info: TechReportInfo) =
        api.sendTechReport(info)

    override fun openAdminApp() =
        api.openAdminApp()

    override fun setAudioVolume(mode: Byte, volume: Int) =
        api.setAudioVolume(mode, volume)

    override fun setDarkMode(enabled: Boolean) =
        api.setDarkMode(enabled)

    override fun unlock() =
        api.unlock()

    override fun lock() =
        api.lock()

    override fun notifyForegroundState(isForeground: Boolean) =
        api.notifyForegroundState(isForeground)

    override fun getDeviceBrightness(): Int =
        api.getDeviceBrightness()

    override fun setDeviceBrightness(brightnessPercent: Int) =
        api.setDeviceBrightness(brightnessPercent)

    @Throws(RemoteException::class)
    override fun getAdaptiveBrightness(): Boolean =
        api.getAdaptiveBrightness()

    override fun setAdaptiveBrightness(enabled: Boolean) =
        api.setAdaptiveBrightness(enabled)

    override fun promptTechReport(description: String?) =
        api.promptTechReport(description)

    override fun requestPairingInfoWithCallback(callback: IReadyForPairingCallback) =
        api.requestPairingInfoWithCallback(callback)

    override fun getCurrentPairingInfo(): KerberosPairingInfo? =
        api.getCurrentPairingInfo()

    override fun notifyBootPhase(phase: Byte) =
        api.notifyBootPhase(phase)

    /**
     * Minimum service versions to pass to supportsContractVersion; each is compared with >=, so a
     * service at a higher version also passes.
     */
    companion object {
        const val VERSION_UNVERSIONED: Int = 0x00
        const val VERSION_REQUEST_REBOOT: Int = 0x01
        const val VERSION_PAIRED_APP_STATE_CMD: Int = 0x03
        const val VERSION_REQUEST_PAIRING_INFO_CALLBACK: Int = 0x04
        const val VERSION_UNLOCK: Int = 0x05
        const val VERSION_GET_CURRENT_PAIRING_INFO: Int = 0x06
        const val VERSION_NOTIFY_BOOT_PHASE: Int = 0x07
    }
}

private const val TAG = "EventHorizon"

/** Permission required by the Event Horizon service to access the API. */
const val EVENT_HORIZON_PERMISSION = "com.calrovik.permission.EVENT_HORIZON"

/** True if [EVENT_HORIZON_PERMISSION] is granted to this app. */
fun Context.hasEventHorizonPermissionGranted(): Boolean =
    ContextCompat.checkSelfPermission(this, EVENT_HORIZON_PERMISSION) == PackageManager.PERMISSION_GRANTED

/** True if the app manifest declares [EVENT_HORIZON_PERMISSION]. */
fun Context.hasEventHorizonPermissionDeclaredInManifest(): Boolean {
    // Any Throwable from the package lookup is treated as "not declared", which makes
    // requireEventHorizonAccess throw a SecurityException.
    return try {
        val info = packageManager.getPackageInfo(
            packageName, PackageManager.GET_PERMISSIONS
        )
        // requestedPermissions is null when the app requests no permissions; comparing with ==
        // true turns that case into false.
        info.requestedPermissions?.contains(EVENT_HORIZON_PERMISSION) == true
    } catch (_: Throwable) {
        false
    }
}

/**
 * Checks only that the service is available; it does not check the permission, so a true result
 * does not mean withEventHorizon will succeed.
 */
fun Context.isHorizonDevice(): Boolean = EventHorizonClient.isServiceAvailable(this)

/** Ensures service available, app declares permission in manifest, and permission is granted; throws otherwise. */
private fun Context.requireEventHorizonAccess() {
    // Availability is checked first, so a missing service is reported as ConnectionFailed instead
    // of a permission error. Declaration is checked before grant because a permission the manifest
    // never declares cannot be granted, and the earlier check gives the clearer message.
    if (!EventHorizonClient.isServiceAvailable(this)) {
        Log.e(TAG, "Access check failed: EventHorizon service not available")
        throw EventHorizonClient.ConnectionFailed(
            "EventHorizon service is not available (host not installed/disabled or service not exported)."
        )
    }
    if (!hasEventHorizonPermissionDeclaredInManifest()) {
        Log.e(TAG, "Access check failed: $EVENT_HORIZON_PERMISSION not declared in client manifest")
        throw SecurityException(
            "Client app must declare $EVENT_HORIZON_PERMISSION in AndroidManifest.xml (<uses-permission ... />)."
        )
    }
    if (!hasEventHorizonPermissionGranted()) {
        Log.e(TAG, "Access check failed: $EVENT_HORIZON_PERMISSION not granted (check app signature)")
        throw SecurityException(
            "Permission $EVENT_HORIZON_PERMISSION is not granted. This permission is protected by knownCerts/knownSigner: ensure the client app is signed with an allowed certificate."
        )
    }
    Log.d(TAG, "Access check passed")
}

/**
 * The access checks throw before any connection is attempted. The closing log line runs only if
 * withClient and the block complete without throwing.
 */
suspend fun Context.withEventHorizon(block: suspend (EventHorizon) -> Unit) {
    Log.d(TAG, "withEventHorizon: start")
    requireEventHorizonAccess()
    EventHorizonClient.withClient(this) { grpc -> block(EventHorizon(grpc)) }
    Log.d(TAG, "withEventHorizon: end")
}

/**
 * The access checks run once, here; onConnected gets a new EventHorizon wrapper whenever
 * EventHorizonClient calls it. The returned Subscription is the caller's to keep.
 */
suspend fun Context.subscribeEventHorizon(onConnected: suspend (EventHorizon) -> Unit): EventHorizonClient.Subscription {
    Log.d(TAG, "subscribeEventHorizon: start")
    requireEventHorizonAccess()
    val sub = EventHorizonClient.subscribe(this) { grpc -> onConnected(EventHorizon(grpc)) }
    Log.d(TAG, "subscribeEventHorizon: subscribed")
    return sub
}

suspend fun Context.subscribeToEvents(callback: IEventCallback): EventHorizonClient.Subscription =
    subscribeEventHorizon { eh ->
        Log.d(TAG, "subscribeToEvents: registering callback")
        // Registration happens inside onConnected, so it takes place when a connection is
        // provided, not when subscribeToEvents returns.
        eh.registerForEvents(callback)
    }
