package com.calrovik.redshift

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat

private const val TAG = "EventHorizon"

/** Permission required by the Event Horizon service to access the API. */
const val EVENT_HORIZON_PERMISSION = "com.calrovik.permission.EVENT_HORIZON"

/** True if [EVENT_HORIZON_PERMISSION] is granted to this app. */
fun Context.hasEventHorizonPermissionGranted(): Boolean =
    ContextCompat.checkSelfPermission(this, EVENT_HORIZON_PERMISSION) == PackageManager.PERMISSION_GRANTED

/** True if the app manifest declares [EVENT_HORIZON_PERMISSION]. */
fun Context.hasEventHorizonPermissionDeclaredInManifest(): Boolean {
    return try {
        val info = packageManager.getPackageInfo(
            packageName, PackageManager.GET_PERMISSIONS
        )
        // requestedPermissions is null when the manifest requests no permissions; comparing with
        // true turns that into false.
        info.requestedPermissions?.contains(EVENT_HORIZON_PERMISSION) == true
    } catch (_: Throwable) {
        false
    }
}

/**
 * Only checks that the service is reachable, not that this app declares or holds the permission.
 */
fun Context.isHorizonDevice(): Boolean = EventHorizonClient.isServiceAvailable(this)

/** Ensures service available, app declares permission in manifest, and permission is granted; throws otherwise. */
private fun Context.requireEventHorizonAccess() {
    if (!EventHorizonClient.isServiceAvailable(this)) {
        Log.e(TAG, "Access check failed: EventHorizon service not available")
        throw EventHorizonClient.ConnectionFailed(
            "EventHorizon service is not available (host not installed/disabled or service not exported)."
        )
    }
    // Checked before the grant because a permission missing from the manifest is never granted, so
    // this gives the more specific error.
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

suspend fun Context.withEventHorizon(block: suspend (EventHorizon) -> Unit) {
    Log.d(TAG, "withEventHorizon: start")
    // Throws before any client is created, so a failed check opens no connection.
    requireEventHorizonAccess()
    EventHorizonClient.withClient(this) { grpc -> block(EventHorizon(grpc)) }
    // Logged only when the block returns normally.
    Log.d(TAG, "withEventHorizon: end")
}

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
        eh.registerForEvents(callback)
    }
