/*
 * Bridges Cordova actions from the web view to a bound service reached through an event
 * subscription, and sends events back to the page as DOM CustomEvents. execute maps each action
 * string to a service call, and most actions go through runInScope, which runs on the main-thread
 * scope, calls ensureEventSubscription, wraps subscription.api in EventHorizonService and runs the
 * block. ensureEventSubscription checks the device and permission, then under subscriptionMutex
 * reuses a live subscription or replaces it. Lifecycle hooks subscribe on initialize and resume,
 * report foreground state on start and stop, and release everything on destroy. handlePoliteIntent
 * instead answers a callback stored in pendingIntents directly with raw binder transactions.
 */
package com.calrovik.event_horizon_client

import android.content.pm.PackageManager
import android.os.Parcel
import android.util.Log
import com.calrovik.redshift.EventHorizonClient.Subscription
import com.calrovik.redshift.IPairedAppStateCallback
import com.calrovik.redshift.IPoliteIntentCallback
import com.calrovik.redshift.TechReportInfo
import com.calrovik.redshift.isHorizonDevice
import com.calrovik.redshift.subscribeToEvents
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaArgs
import org.apache.cordova.CordovaPlugin
import org.json.JSONObject

class EventHorizonClient : CordovaPlugin() {

    /**
     * Main dispatcher runs every block and service call on the main thread. SupervisorJob keeps
     * one failed launch from cancelling the others. The handler only logs exceptions that escape,
     * such as those from notifyForegroundState or the lifecycle launches, since runInScope catches
     * its own.
     */
    val scope = CoroutineScope(
        Dispatchers.Main + SupervisorJob() + CoroutineExceptionHandler { _, throwable ->
            Log.e("EventHorizonClient", "Unhandled coroutine exception", throwable)
        }
    )

    /**
     * Caches only a granted result: once true it is never reset, while false is checked again on
     * every call.
     */
    @Volatile var permissionGranted: Boolean = false

    @Volatile var workerJob: Job? = null

    @Volatile var retryJob: Job? = null

    /** Holds the active event subscription handle while the app is running. */
    @Volatile var subscription: Subscription? = null

    val subscriptionMutex = Mutex()

    /**
     * Holds at most one callback per key, so a second put for the same key replaces the first;
     * execute only reads and removes entries.
     */
    @Volatile internal var pendingIntents: LinkedHashMap<PoliteIntentKey, IPoliteIntentCallback> = LinkedHashMap()

    /**
     * Passed to subscribeToEvents and, through its pairingCallback, to readyForPairing; it holds a
     * reference back to this plugin.
     */
    val eventListener = HorizonEventListener(this)

    /**
     * Returns true for every known action at once, before the launched work finishes; the real
     * result arrives later through callbackContext. Arguments are read inside the coroutine, so a
     * missing getX argument throws there and becomes an error, while optX falls back to "" or 0.
     * toByte keeps the low eight bits, so 300 becomes 44.
     */
    override fun execute(action: String?, args: CordovaArgs, callbackContext: CallbackContext): Boolean {
        Log.d("EventHorizonClient", "execute: action=$action")
        when (action) {
            "miniserverConnectionSucceeded" -> { Log.d("EventHorizonClient", "miniserverConnectionSucceeded"); runInScope(callbackContext) { it.miniserverConnectionSucceeded(); callbackContext.success() } }
            "miniserverConnectionFailed"    -> runInScope(callbackContext) { it.miniserverConnectionFailed(args.optString(0)); callbackContext.success() }

            "requestPairingInfo"       -> { Log.d("EventHorizonClient", "requestPairingInfo");       runInScope(callbackContext) { it.requestPairingInfo(); callbackContext.success() } }
            "getCurrentPairingInfo"    -> { Log.d("EventHorizonClient", "getCurrentPairingInfo");    runInScope(callbackContext) { callbackContext.success(it.getCurrentPairingInfo()?.toJson()) } }
            "showAdvancedSettings"     -> { Log.d("EventHorizonClient", "showAdvancedSettings");     runInScope(callbackContext) { it.showAdvancedSettings(); callbackContext.success() } }
            "openAdminApp"             -> { Log.d("EventHorizonClient", "openAdminApp");             runInScope(callbackContext) { it.openAdminApp(); callbackContext.success() } }
            "readyForPairing"          -> { Log.d("EventHorizonClient", "readyForPairing");          runInScope(callbackContext) { it.readyForPairing(eventListener.pairingCallback); callbackContext.success() } }
            "unlock"                   -> { Log.d("EventHorizonClient", "unlock");                   runInScope(callbackContext) { it.unlock(); callbackContext.success() } }
            "lock"                     -> { Log.d("EventHorizonClient", "lock");                     runInScope(callbackContext) { it.lock(); callbackContext.success() } }
            "requestReboot"            -> { Log.d("EventHorizonClient", "requestReboot");            runInScope(callbackContext) { it.requestReboot(); callbackContext.success() } }
            "getDeviceBrightness"      -> { Log.d("EventHorizonClient", "getDeviceBrightness");      runInScope(callbackContext) { callbackContext.success(it.getDeviceBrightness()) } }
            "getAudioVolume"           -> runInScope(callbackContext) { callbackContext.success(it.getAudioVolume(args.optInt(0).toByte())) }
            "setConnectedParametersBitmap" -> runInScope(callbackContext) { it.setConnectedParametersBitmap(args.getInt(0)); callbackContext.success() }
            "setDarkMode"                  -> runInScope(callbackContext) { it.setDarkMode(args.getBoolean(0)); callbackContext.success() }
            "setAdaptiveBrightness"        -> runInScope(callbackContext) { it.setAdaptiveBrightness(args.getBoolean(0)); callbackContext.success() }

            "handlePoliteIntent" -> {
                // Runs synchronously on the calling thread, not in scope, and needs no event
                // subscription. Any failure, including a wrong argument, is reported
                // through callbackContext.error.
                try {
                    // A missing index makes getString throw, and the catch below turns that into
                    // an error.
                    val intentKeyStr = args.getString(0) ?: throw IllegalArgumentException("Missing argument: intentKey")
                    val handleTypeStr = args.getString(1)
                    val intentEnum = PoliteIntentKey.fromIntentName(intentKeyStr)
                    val handleEnum = PoliteIntentHandleType.fromHandleType(handleTypeStr)
                    Log.d("EventHorizonClient", "handlePoliteIntent: intentKey=$intentEnum, handleType=$handleEnum")
                    // When there is no entry, the request fails and nothing is removed.
                    val pending = pendingIntents[intentEnum]
                    if (pending != null) {
                        // Handle ordinal 0 sends transaction code 1 and ordinal 1 sends code 2.
                        // Each carries only the interface token, and flag 0 makes the call wait
                        // for the reply. readException rethrows an exception raised on the remote
                        // side, so it reaches the catch.
                        when (handleEnum.ordinal) {
                            0 -> {
                                val proxy = pending.asBinder()
                                val data = Parcel.obtain()
                                val reply = Parcel.obtain()
                                try {
                                    data.writeInterfaceToken("com.calrovik.redshift.IPoliteIntentCallback")
                                    proxy.transact(1, data, reply, 0)
                                    reply.readException()
                                } finally {
                                    // Recycling in finally returns both parcels to the pool even
                                    // when transact or readException throws.
                                    reply.recycle()
                                    data.recycle()
                                }
                            }
                            1 -> {
                                val proxy = pending.asBinder()
                                val data = Parcel.obtain()
                                val reply = Parcel.obtain()
                                try {
                                    data.writeInterfaceToken("com.calrovik.redshift.IPoliteIntentCallback")
                                    proxy.transact(2, data, reply, 0)
                                    reply.readException()
                                } finally {
                                    reply.recycle()
                                    data.recycle()
                                }
                            }
                            else -> throw NoWhenBranchMatchedException()
                        }
                        // Removal happens only after a successful transaction, so if transact
                        // throws, the entry stays and the same key can be handled again.
                        callbackContext.success()
                        pendingIntents.remove(intentEnum)
                    } else {
                        callbackContext.error("No pending polite intent for key $intentEnum")
                    }
                } catch (e: Throwable) {
                    Log.e("EventHorizonClient", "handlePoliteIntent failed", e)
                    callbackContext.error(e.message ?: "handlePoliteIntent failed")
                }
            }

            "onFatalError" -> runInScope(callbackContext) { it.onFatalError(args.optString(0)); callbackContext.success() }

            "sendTechReport" -> { Log.d("EventHorizonClient", "sendTechReport");  runInScope(callbackContext) { it.sendTechReport(TechReportInfo().apply { description = args.optString(0) }); callbackContext.success() } }

            "getInitialInfo" -> { Log.d("EventHorizonClient", "getInitialInfo"); runInScope(callbackContext) { callbackContext.success(it.getInitialInfo()) } }

            "sendPairedAppStateCmd" -> { Log.d("EventHorizonClient", "sendPairedAppStateCmd"); runInScope(callbackContext) {
                // The paired app's answer is the command's result.
                it.sendPairedAppStateCmd(args.getString(0), object : IPairedAppStateCallback.Stub() {
                    // The command completes only when the paired app calls back; the block itself
                    // reports nothing.
                    override fun onSuccess(result: String?) = callbackContext.success(result)
                    override fun onError(message: String?) = callbackContext.error(message)
                })
            } }

            "setDeviceBrightness" -> { runInScope(callbackContext) { it.setDeviceBrightness(args.getInt(0)); callbackContext.success() } }
            "setAudioVolume"      -> { runInScope(callbackContext) { it.setAudioVolume(args.optInt(1).toByte(), args.getInt(0)); callbackContext.success() } }

            "promptTechReport" -> {
                Log.d("EventHorizonClient", "promptTechReport")
                // optString gives "" for a missing argument, and takeIf turns that into null, so
                // promptTechReport never receives an empty reason.
                val reason = args.optString(0)?.takeIf { it.isNotEmpty() }
                runInScope(callbackContext) { it.promptTechReport(reason); callbackContext.success() }
            }

            "notifyBootPhase" -> runInScope(callbackContext) { it.notifyBootPhase(args.getInt(0).toByte()); callbackContext.success() }
            else -> return false
        }
        return true
    }

    /**
     * Checking the device before launching avoids a coroutine on other devices. If subscribing
     * fails, the notification is dropped without any report.
     */
    fun notifyForegroundState(isForeground: Boolean) {
        if (!isHorizonDevice()) {
            Log.d("EventHorizonClient", "notifyForegroundState: not a Horizon device, skipping")
            return
        }
        scope.launch {
            if (ensureEventSubscription()) {
                subscription?.api?.let(::EventHorizonService)?.notifyForegroundState(isForeground)
            }
        }
    }

    // -------------------------------------------------------------------------
    // Lifecycle hooks
    // -------------------------------------------------------------------------

    override fun pluginInitialize() {
        Log.d("EventHorizonClient", "pluginInitialize")
        // Subscribing early lets events reach the page before any action is called.
        scope.launch { ensureEventSubscription() }
    }

    override fun onStart() {
        Log.d("EventHorizonClient", "onStart")
        notifyForegroundState(true)
    }

    override fun onStop() {
        Log.d("EventHorizonClient", "onStop")
        notifyForegroundState(false)
    }

    override fun onResume(multitasking: Boolean) {
        Log.d("EventHorizonClient", "onResume")
        // Calling this on every resume replaces a subscription whose binder died while the app was
        // in the background.
        scope.launch { ensureEventSubscription() }
    }

    override fun onDestroy() {
        Log.d("EventHorizonClient", "onDestroy")
        // The subscription is closed before the scope is cancelled; after cancel, running
        // coroutines are cancelled and later launches do not run their bodies.
        subscription?.close()
        subscription = null
        scope.cancel()
    }

    internal fun dispatchEvent(name: EventHorizonClientWindowEvent, detailJson: String?) {
        // JSONObject.quote escapes the event name into a JavaScript string literal, but detailJson
        // is inserted as is and must be a valid expression; null becomes the literal null. A
        // description of X gives the event type "EventHorizonClient.X".
        val js = "window.dispatchEvent(new CustomEvent(${JSONObject.quote("EventHorizonClient." + name.description)}, { detail: ${detailJson ?: "null"} }));"
        // loadUrl is posted to the UI thread; the !! throws if the plugin has no Cordova
        // interface.
        cordova!!.activity.runOnUiThread { webView.loadUrl("javascript:$js") }
    }

    // -------------------------------------------------------------------------
    // Subscription management
    // -------------------------------------------------------------------------
    fun isHorizonDevice(): Boolean {
        return try {
            // A missing context or any exception yields false, so callers treat the device as
            // unsupported.
            cordova?.activity?.applicationContext?.isHorizonDevice() ?: false
        } catch (_: Throwable) { false }
    }

    fun hasEventPermission(): Boolean {
        // Without Cordova this returns false and leaves the cached flag unchanged.
        val c = (cordova ?: return false).activity
        if (permissionGranted) return true
        permissionGranted = c.checkSelfPermission("com.calrovik.permission.EVENT_HORIZON") == PackageManager.PERMISSION_GRANTED
        return permissionGranted
    }

    /**
     * Ensures we have a subscription to Calrovik Event Horizon events.
     * Returns true if already subscribed or successfully subscribed; false on failure.
     */
    suspend fun ensureEventSubscription(): Boolean {
        // The context is taken before the device and permission checks, which run without the
        // lock; only the inspect-and-replace below is serialised.
        val c = cordova?.activity?.applicationContext ?: return false
        if (!isHorizonDevice()) {
            Log.d("EventHorizonClient", "ensureEventSubscription: not a Horizon device, skipping")
            return false
        }
        if (!hasEventPermission()) {
            Log.w("EventHorizonClient", "ensureEventSubscription: missing permission ${"com.calrovik.permission.EVENT_HORIZON"}")
            return false
        }

        subscriptionMutex.withLock {
            // Fast path: already have a subscription and the bridge is alive
            subscription?.let { existing ->
                val java = existing.api?.let(::EventHorizonService)
                // A service without a binder counts as alive, so only a missing service or a binder
                // that reports itself dead triggers a resubscribe.
                val alive = java != null && java.asBinder()?.isBinderAlive != false // no binder: treated as alive
                // A return from inside withLock still releases the mutex.
                if (alive) return true
                // If binder died, drop and resubscribe
                Log.w("EventHorizonClient", "ensureEventSubscription: existing subscription is dead, re-subscribing")
                // Errors while closing are ignored so that resubscribing still happens.
                try { existing.close() } catch (_: Throwable) {}
                subscription = null
            }

            return try {
                // On failure subscription stays null, so runInScope then reports the service as
                // unavailable.
                val sub = c.subscribeToEvents(eventListener)
                subscription = sub
                Log.d("EventHorizonClient", "ensureEventSubscription: subscribed")
                true
            } catch (e: Throwable) {
                Log.e("EventHorizonClient", "ensureEventSubscription: failed to subscribe to events", e)
                subscription = null
                false
            }
        }
    }

    /**
     * The Boolean from ensureEventSubscription is ignored; the block runs only if subscription is
     * non-null afterwards. Any throwable, from subscribing, from reading arguments or from the
     * service call, is sent to callbackContext.error, using its message or else its toString.
     */
    fun runInScope(callbackContext: CallbackContext, block: suspend (EventHorizonService) -> Unit) {
        scope.launch {
            try {
                ensureEventSubscription()
                val service = subscription?.api?.let(::EventHorizonService)
                    ?: throw IllegalStateException("Event Horizon service unavailable")
                block(service)
            } catch (e: Throwable) {
                callbackContext.error(e.message ?: e.toString())
            }
        }
    }
}
