package com.calrovik.redshift

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Binds to a fixed host service either for one call (withClient/connect) or for a long-lived
 * subscription that re-registers on each reconnect.
 */
object EventHorizonClient {
    private const val TAG = "EventHorizonClient"
    const val HOST_PACKAGE = "com.calrovik.horizonadminapp"
    const val SERVICE_CLASS = "$HOST_PACKAGE.EventHorizon"

    /** Checks that the host package exists, is enabled, and resolves the target service intent. */
    fun isServiceAvailable(context: Context): Boolean {
        val pm = context.applicationContext.packageManager
        val serviceIntent = Intent().apply { component = ComponentName(HOST_PACKAGE, SERVICE_CLASS) }
        // getApplicationInfo throws when the package is not installed; runCatching maps that, like
        // a disabled package, to false.
        val pkgEnabled = runCatching { pm.getApplicationInfo(HOST_PACKAGE, 0).enabled }.getOrDefault(false)
        if (!pkgEnabled) {
            Log.w(TAG, "isServiceAvailable=false: host package '$HOST_PACKAGE' missing or disabled")
            return false
        }
        // A null from resolveService means the service is not declared or not visible to this app.
        val resolves = runCatching { pm.resolveService(serviceIntent, 0) != null }.getOrDefault(false)
        if (!resolves) {
            Log.w(TAG, "isServiceAvailable=false: service '$SERVICE_CLASS' did not resolve")
        }
        return resolves
    }

    /**
     * Raised for every bind-level failure, with the underlying exception kept as the cause.
     */
    class ConnectionFailed(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

    /** Executes a block with a connected service and always unbinds afterward. */
    suspend fun <T> withClient(context: Context, block: suspend (IHorizonContract) -> T): T {
        Log.d(TAG, "withClient: connecting")
        /**
         * connect throws before binding when the service is unavailable, so the finally block is
         * reached only with a live binding to release.
         */
        val (api, conn) = connect(context)
        try {
            return block(api)
        } finally {
            Log.d(TAG, "withClient: unbinding")
            // connect() binds through the application context, so unbind through it as well
            runCatching { context.applicationContext.unbindService(conn) }
        }
    }

    /**
     * Connect to the service and register subscriptions via a provided suspend lambda.
     * The binding stays open and the lambda runs again on every (re)connect, so
     * subscriptions survive host process restarts. Call [Subscription.close]
     * (or cancel the awaiting coroutine) to tear down.
     *
     * The block should be idempotent, since it re-runs on each reconnect.
     *
     * Bind failures surface as [ConnectionFailed]; a failure of the block on the first
     * connect is rethrown to the caller. Later reconnects re-run the block automatically.
     */
    suspend fun subscribe(
        context: Context,
        register: suspend (IHorizonContract) -> Unit,
    ): Subscription {
        Log.d(TAG, "subscribe: connecting")
        val appCtx = context.applicationContext
        // Failing here gives a descriptive error instead of a bare false from bindService.
        if (!isServiceAvailable(appCtx)) {
            Log.e(TAG, "subscribe: service unavailable, aborting")
            throw ConnectionFailed("EventHorizon service not available. Is the host installed/enabled and is the service exported?")
        }

        val intent = Intent().apply { component = ComponentName(HOST_PACKAGE, SERVICE_CLASS) }
        // SupervisorJob keeps one failed register launch from cancelling the scope, so later
        // reconnects can still launch. Dispatchers.Default keeps register off the main thread,
        // where the connection callbacks arrive.
        val resubScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val apiRef = AtomicReference<IHorizonContract?>()
        val closed = AtomicBoolean(false)

        return suspendCancellableCoroutine { cont ->
            // Declared before the literal so the inner callbacks that unbind it can
            // reference it.
            lateinit var conn: ServiceConnection
            conn = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    Log.i(TAG, "onServiceConnected: $name")
                    val api = IHorizonContract.Stub.asInterface(service)
                    apiRef.set(api)
                    // Run the registration block here, where it runs on every (re)connect
                    // and survives host process restarts.
                    resubScope.launch {
                        // The continuation is active only until the first resume, so this is true
                        // on the initial connect and false on every reconnect. A reconnect whose
                        // register fails is only logged, and the binding stays open for the next
                        // reconnect.
                        val firstConnect = cont.isActive
                        try {
                            register(api)
                            Log.d(TAG, "subscribe: registered (firstConnect=$firstConnect)")
                        } catch (t: Throwable) {
                            Log.e(TAG, "subscribe: register() failed (firstConnect=$firstConnect)", t)
                            if (firstConnect) {
                                // On a first-connect failure no Subscription exists for the caller
                                // to close, so the scope and the binding are torn down here before
                                // the error is rethrown.
                                resubScope.cancel()
                                runCatching { appCtx.unbindService(conn) }
                                // Cancellation may already have resumed the continuation, and
                                // resuming twice throws.
                                if (cont.isActive) cont.resumeWithException(t)
                            }
                            return@launch
                        }
                        if (firstConnect && cont.isActive) {
                            Log.d(TAG, "subscribe: registered, keeping binding alive")
                            // close is guarded by a compare-and-set, so repeated or concurrent
                            // calls unbind at most once. Clearing apiRef makes Subscription.api
                            // return null after close.
                            cont.resume(Subscription(
                                apiProvider = { apiRef.get() },
                                close = {
                                    if (closed.compareAndSet(false, true)) {
                                        Log.d(TAG, "subscribe: closing subscription, unbinding")
                                        resubScope.cancel()
                                        apiRef.set(null)
                                        runCatching { appCtx.unbindService(conn) }
                                    }
                                }
                            ))
                        }
                    }
                }
                override fun onServiceDisconnected(name: ComponentName) {
                    // Host process crashed or was killed. Drop the stale binder; the OS
                    // re-binds when the host returns, at which point onServiceConnected
                    // hands us a fresh one and we re-register.
                    Log.w(TAG, "onServiceDisconnected: $name (host crashed or was killed); awaiting reconnect")
                    // Subscription.api returns null from here until the next onServiceConnected
                    // stores a fresh binder.
                    apiRef.set(null)
                }
            }
            try {
                // BIND_AUTO_CREATE starts the host service if it is not already running.
                val ok = appCtx.bindService(intent, conn, Context.BIND_AUTO_CREATE)
                if (!ok) {
                    Log.e(TAG, "subscribe: bindService returned false")
                    resubScope.cancel()
                    // No cancellation handler is registered on this path, so nothing tries to
                    // unbind later.
                    cont.resumeWithException(ConnectionFailed("Bind failed (returned false). Host may be missing/disabled, or the service refused binding."))
                } else {
                    // Actively unbind on cancel so the system drops this client's bind ref
                    // (otherwise the connection lingers until process death).
                    cont.invokeOnCancellation {
                        Log.d(TAG, "subscribe: cancelled, unbinding")
                        resubScope.cancel()
                        runCatching { appCtx.unbindService(conn) }
                    }
                }
            } catch (t: Throwable) {
                // Catches SecurityException (missing com.calrovik.permission.EVENT_HORIZON)
                // and any other bind failure instead of letting it crash the caller.
                Log.e(TAG, "subscribe: bindService threw", t)
                resubScope.cancel()
                cont.resumeWithException(
                    ConnectionFailed(
                        if (t is SecurityException)
                            "Bind failed due to missing permission (com.calrovik.permission.EVENT_HORIZON). Declare it in the client manifest and request/grant it at runtime."
                        else
                            "Bind failed (exception).",
                        t
                    )
                )
            }
        }
    }

    /** A registered subscription handle. [api] tracks the current (re)bound instance — it is
     * null while the host is unreachable and fresh again after it re-appears. Subscriptions
     * are re-applied automatically on reconnect by the block passed to [subscribe]. [close]
     * unbinds and stops all reconnection (implements [AutoCloseable]). */
    class Subscription internal constructor(
        private val apiProvider: () -> IHorizonContract?,
        private val close: () -> Unit,
    ) : AutoCloseable {
        /**
         * Reads apiRef on every access, so callers should fetch it per call rather than keep the
         * instance.
         */
        val api: IHorizonContract? get() = apiProvider()
        /**
         * Invokes the constructor lambda; calling close() here would recurse into this override.
         */
        override fun close() = close.invoke()
    }

    suspend fun connect(context: Context): Pair<IHorizonContract, ServiceConnection> {
        val appCtx = context.applicationContext
        if (!isServiceAvailable(appCtx)) {
            Log.e(TAG, "connect: service unavailable, aborting")
            throw ConnectionFailed("EventHorizon service not available. Is the host installed/enabled and is the service exported?")
        }
        val intent = Intent().apply { component = ComponentName(HOST_PACKAGE, SERVICE_CLASS) }
        Log.d(TAG, "connect: binding to $HOST_PACKAGE/$SERVICE_CLASS")
        return suspendCancellableCoroutine { cont ->
            val conn = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    Log.i(TAG, "onServiceConnected: $name")
                    val api = IHorizonContract.Stub.asInterface(service)
                    // onServiceConnected can fire again after a host restart. The isActive check
                    // resumes only once and ignores callbacks after cancellation. The connection
                    // itself is returned so the caller can unbind it.
                    if (cont.isActive) cont.resume(api to this)
                }
                override fun onServiceDisconnected(name: ComponentName) {
                    Log.w(TAG, "onServiceDisconnected: $name (host crashed or was killed)")
                }
            }
            try {
                val ok = appCtx.bindService(intent, conn, Context.BIND_AUTO_CREATE)
                if (!ok) {
                    Log.e(TAG, "connect: bindService returned false")
                    cont.resumeWithException(ConnectionFailed("Bind failed (returned false). Host may be missing/disabled, or the service refused binding."))
                } else {
                    // Actively unbind on cancel so the system drops this client's bind ref
                    // (otherwise the connection lingers until process death).
                    cont.invokeOnCancellation {
                        Log.d(TAG, "connect: cancelled, unbinding")
                        runCatching { appCtx.unbindService(conn) }
                    }
                }
            } catch (t: Throwable) {
                // Catches SecurityException (missing com.calrovik.permission.EVENT_HORIZON)
                // and any other bind failure instead of letting it crash the caller.
                Log.e(TAG, "connect: bindService threw", t)
                cont.resumeWithException(
                    ConnectionFailed(
                        if (t is SecurityException)
                            "Bind failed due to missing permission (com.calrovik.permission.EVENT_HORIZON). Declare it in the client manifest and request/grant it at runtime."
                        else
                            "Bind failed (exception).",
                        t
                    )
                )
            }
        }
    }
}
