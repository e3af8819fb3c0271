package com.calrovik.miniservercommunicator.cordova

import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject

import unnamed.BaseUrlLocator
import unnamed.Candidate
import unnamed.Connection
import unnamed.Connector
import unnamed.Credential
import unnamed.HostnameLocator
import unnamed.IpV4Locator
import unnamed.IpV6Locator
import unnamed.NotFoundException
import unnamed.Permission
import unnamed.Permissions
import unnamed.Provenance
import unnamed.ReachabilityPing
import unnamed.Resolver
import unnamed.Sdk
import unnamed.SdkConfig
import unnamed.SdkConfigBuilder
import unnamed.SecureRandomProvider
import unnamed.SerialNumberLocator
import unnamed.Session
import unnamed.Transport
import unnamed.WatchRecord
import unnamed.c12
import unnamed.c6
import unnamed.dj0
import unnamed.k30
import unnamed.x11

/**
 * Cordova plugin exposing the Miniserver communicator SDK to JavaScript.
 *
 * Connections, sessions and reachability watches are kept in id-keyed registries;
 * every call result is serialized to JSON for the JS side.
 */
class MiniserverCommunicatorPlugin : CordovaPlugin() {

    @Volatile
    var container: Sdk? = null

    // Lives for the plugin's lifetime; cancelled in onDestroy().
    val scope = CoroutineScope(x11.e() + k30.a)

    // Parent of all bridged calls; replaced in onReset() so in-flight calls are cancelled.
    @Volatile
    var callJob: CompletableJob = c12(scope.coroutineContext[Job])

    val connections = ConcurrentHashMap<String, Connection>()
    val sessions = ConcurrentHashMap<String, Session>()
    // Active reachability watches and their pings, keyed by watchId. Both maps are
    // only mutated together under `lock`.
    val watchers = ConcurrentHashMap<String, WatchRecord>()
    val reachabilityJobs = ConcurrentHashMap<String, ReachabilityPing>()
    val lock = Any()

    // ── lifecycle ─────────────────────────────────────────────────────────

    override fun execute(action: String, data: JSONArray, callbackContext: CallbackContext): Boolean {
        when (action) {
            "resolve" -> launchCall(callbackContext) {
                // optString gives "" for a missing argument instead of throwing.
                resolve(data.optString(0))
            }
            "connect" -> launchCall(callbackContext) {
                connect(data.getString(0), data.getJSONArray(1).toStringList())
            }
            "closeConnection" -> launchCall(callbackContext) {
                // Closing an unknown id still reports success.
                connections.remove(data.getString(0))?.close()
                JSONObject.NULL
            }
            "authenticateWithPassword" -> launchCall(callbackContext) {
                createSession(
                    newId = data.getString(1),
                    connectionId = data.getString(0),
                    credential = Credential(username = data.getString(2), passwordHash = data.getString(3), scheme = data.getInt(4)),
                    permissions = data.getJSONArray(5).toStringList(),
                )
            }
            "authenticateWithToken" -> launchCall(callbackContext) {
                createSession(
                    newId = data.getString(1),
                    connectionId = data.getString(0),
                    credential = Credential(username = data.getString(2), tokenHashHex = data.getString(3)),
                    permissions = data.getJSONArray(4).toStringList(),
                )
            }
            "logout" -> launchCall(callbackContext) {
                logout(data.getString(0))
            }
            "execute" -> launchCall(callbackContext) {
                executeCommand(data.getString(0), data.getString(1))
            }
            "watchReachability" -> {
                val watchId = data.getString(0)
                val candidateBaseUrls = data.getJSONArray(1).toStringList()
                val aliveness = ReachabilityPing()
                val record = WatchRecord(callbackContext)
                // Started lazily: only once the watchId has been claimed below.
                val watchJob = scope.launch(start = CoroutineStart.LAZY) {
                    try {
                        aliveness.watch(candidateBaseUrls, callbackContext)
                    } finally {
                        // This runs on normal end and on cancellation. If stopWatch already
                        // detached the watch, detachWatch returns null and the ping is not stopped
                        // a second time here.
                        detachWatch(watchId, record)?.stop()
                        completeWatchOnce(record)
                    }
                }
                record.job = watchJob
                // Check and insert happen under one lock, so two concurrent calls with the same
                // watchId cannot both register, and watchers and reachabilityJobs never disagree
                // about an id.
                val existing = synchronized(lock) {
                    if (watchers.containsKey(watchId)) true
                    else { watchers[watchId] = record; reachabilityJobs[watchId] = aliveness; false }
                }
                // The lazy job never ran, so its finally block will not settle the callback. It
                // has to be completed here, or the JS callback would stay open.
                if (existing) {                         // duplicate watchId: nothing is registered
                    aliveness.stop()
                    watchJob.cancel()
                    completeWatchOnce(record)
                } else if (!watchJob.start()) {         // could not start: release the reservation
                    detachWatch(watchId, record)?.stop()
                    completeWatchOnce(record)
                }
            }
            "stopWatch" -> {
                stopWatch(data.getString(0))
                callbackContext.success()
            }
            "close" -> launchCall(callbackContext) {
                closeAll()
                JSONObject.NULL
            }

            else -> return false
        }
        return true
    }

    override fun onDestroy() {
        // Watches are stopped and connections closed while their jobs can still run their finally
        // blocks, and only then is scope cancelled.
        closeAll()
        scope.cancel()
    }

    /** Cancels every in-flight call and tears down all registries. */
    override fun onReset() {
        callJob.cancel()
        // A fresh parent is installed before closeAll, so calls launched afterwards are not born
        // cancelled.
        callJob = c12(scope.coroutineContext[Job])
        closeAll()
    }

    fun launchCall(callbackContext: CallbackContext, block: suspend () -> Any) {
        // The job is read once, so the call stays a child of the callJob that was current at
        // launch, and onReset can cancel it.
        val job = callJob
        CoroutineScope(job + k30.a).launch {
            val result = try {
                block()
            } catch (e: NotFoundException) {
                callbackContext.error(errorJson(null, "NOT_FOUND", e.message ?: "error"))
                return@launch
            }
            // JSONObject.NULL is not a JSONObject, so void actions succeed with no payload.
            if (result is JSONObject) callbackContext.success(result) else callbackContext.success()
        }
    }

    /** Removes the watch only if it is still registered with [record]; returns its ping. */
    fun detachWatch(watchId: String, record: WatchRecord): ReachabilityPing? =
        synchronized(lock) {
            // Removes only if the id still maps to this same record. After stopWatch frees an id,
            // a new watch may claim it while the old job's finally block is still running, and
            // this check keeps that late cleanup from detaching the newer watch.
            if (watchers.remove(watchId, record)) reachabilityJobs.remove(watchId) else null
        }

    fun stopWatch(watchId: String) {
        val (registered, ping) = synchronized(lock) {
            val r = watchers.remove(watchId)
            r to reachabilityJobs.remove(watchId)
        }
        if (registered != null) {
            // The callback is settled before the cancel, so the job's finally block finds it
            // completed and sends nothing more. An unknown id changes nothing.
            completeWatchOnce(registered)
            registered.job.cancel()
        }
        ping?.stop()
    }

    /** Full teardown of every registry and of the SDK container. */
    fun closeAll() {
        // This iterates over a snapshot because stopWatch removes entries from watchers during the
        // loop.
        for (watchId in watchers.keys.toList()) {
            stopWatch(watchId)
        }
        sessions.clear()
        connections.values.forEach { it.close() }
        connections.clear()
        // The transport is shut down before the container is dropped. The next requireContainer
        // builds a new Sdk.
        container?.let { (it.transport as Transport).shutdown() }
        container = null
    }

    /**
     * Double-checked creation. The volatile read skips the lock once built, and the second read
     * under the lock stops two threads from building two Sdk instances.
     */
    fun requireContainer(): Sdk {
        val current = container
        if (current != null) return current
        synchronized(this) {
            var created = container
            if (created == null) {
                val configure: (SdkConfigBuilder) -> Unit = { builder -> builder.context = cordova.context }
                val builder = SdkConfigBuilder()
                builder.dispatcher = dj0.r
                builder.logger = c6.a
                val clock = { System.currentTimeMillis() }
                // Touches the shared SecureRandom so it is initialized before the SDK is built.
                @Suppress("UNUSED_VARIABLE")
                val secureRandom: SecureRandom = SecureRandomProvider.instance
                val infoLog = { message: String -> println(message) }
                val errorLog = { message: String -> System.err.println(message) }
                configure(builder)
                created = Sdk(SdkConfig(builder.dispatcher, builder.logger, clock, infoLog, errorLog))
                container = created
            }
            return created
        }
    }

    suspend fun resolve(input: String): JSONObject {
        val resolution = (requireContainer().resolver as Resolver).resolve(input)
        val locatorKind = when (resolution.locator) {
            is IpV4Locator -> "ipV4"
            is IpV6Locator -> "ipV6"
            is HostnameLocator -> "hostname"
            is SerialNumberLocator -> "serialNumber"
            is BaseUrlLocator -> "baseUrl"
        }
        // IPv6 hosts are bracketed only when a port follows, e.g. host fe80::1 with port 8080
        // gives "[fe80::1]:8080". Without a port, the host is used alone.
        val locatorText = when (val target = resolution.locator) {
            is IpV4Locator -> target.port?.let { "${target.host}:$it" } ?: target.host
            is IpV6Locator -> target.port?.let { "[${target.host}]:$it" } ?: target.host
            is HostnameLocator -> target.port?.let { "${target.host}:$it" } ?: target.host
            is SerialNumberLocator -> target.serialNumber
            is BaseUrlLocator -> target.baseUrl
        }
        val all = JSONArray()
        for (candidate in resolution.candidates) {
            all.put(JSONObject()
                .put("baseUrl", candidate.baseUrl)
                .put("provenance", candidate.provenance.name)
                .put("isTls", candidate.isTls))
        }
        return JSONObject()
            .put("locatorKind", locatorKind)
            .put("locatorText", locatorText)
            .put("candidates", all)
            .put("warnings", JSONArray(resolution.warnings))
    }

    suspend fun connect(connectionId: String, baseUrls: ArrayList<String>): JSONObject {
        val candidates = baseUrls.map { Candidate(it, Provenance.DIRECT_INPUT) }
        val connection = (requireContainer().connector as Connector).connect(candidates)
        // The connection is registered only once connect returns. A failed attempt leaves the
        // registry unchanged.
        connections[connectionId] = connection
        val capabilities = connection.details.capabilities
        return JSONObject()
            .put("connectionId", connectionId)
            .put("baseUrl", connection.details.endpoint.baseUrl)
            .put("isTls", connection.details.endpoint.isTls)
            .put("capabilities", JSONObject()
                .put("serialNumber", capabilities.serialNumber ?: JSONObject.NULL)
                .put("firmwareVersion", capabilities.firmwareVersion?.toString() ?: JSONObject.NULL)
                .put("httpsStatus", capabilities.httpsStatus ?: JSONObject.NULL)
                .put("isLocal", capabilities.isLocal ?: JSONObject.NULL)
                .put("supportsTls", capabilities.httpsStatus == 1))
    }

    /** Authenticates on connection [connectionId] and registers the session under [newId]. */
    suspend fun createSession(
        newId: String,
        connectionId: String,
        credential: Credential,
        permissions: ArrayList<String>,
    ): JSONObject {
        val connection = connections[connectionId] ?: throwNotFound("connection", connectionId)
        // Names match case-insensitively, so ["app", "Web"] ORs the bits of APP and WEB. An
        // unknown name throws before any authentication happens. An empty list gives
        // Permissions.NONE.
        val bits = permissions.fold(0L) { acc, p ->
            acc or requireNotNull(Permission.entries.find { it.name == p.uppercase(Locale.ROOT) }) { "Unknown permission '$p'" }.bit.toLong()
        }
        val rights = if (bits == 0L) Permissions.NONE else Permissions(bits)

        val acquired = connection.authenticate(credential, rights)
        // The session is stored only after authenticate succeeds. Reusing newId replaces the
        // earlier entry.
        sessions[newId] = acquired

        val user = acquired.info
        return JSONObject()
            .put("sessionId", newId)
            .put("username", user.username)
            .put("token", user.token)
            .put("rights", JSONArray(user.permissions?.toList()?.map { it.name } ?: emptyList<String>()))
            .put("rightsText", user.permissions?.toText() ?: JSONObject.NULL)
            // Miniserver times count seconds from 2009-01-01 00:00:00 UTC.
            .put("validUntilUnixSeconds", user.validUntil?.let { it.toLong() + 1_230_768_000L } ?: JSONObject.NULL)
            .put("unsecurePassword", user.unsecurePassword ?: JSONObject.NULL)
    }

    suspend fun executeCommand(sessionId: String, command: String): JSONObject {
        val session = sessions[sessionId] ?: throwNotFound("session", sessionId)
        val result = session.execute(command)
        return JSONObject()
            .put("code", result.code)
            .put("control", result.control ?: JSONObject.NULL)
            .put("valueJson", result.value?.toString() ?: JSONObject.NULL)
    }

    suspend fun logout(sessionId: String): Any {
        // The session is removed before logout, so the id is gone even if logout throws.
        val session = sessions.remove(sessionId) ?: throwNotFound("session", sessionId)
        session.logout()
        return JSONObject.NULL
    }

    // ── helpers ───────────────────────────────────────────────────────────

    companion object {
        /** Lookup miss in one of the id-keyed registries. */
        @JvmStatic
        fun throwNotFound(kind: String, id: String): Nothing =
            throw NotFoundException("No $kind with id '$id' — it was never opened or is already closed")

        /** Settles a watch's callback exactly once with a final OK result. */
        @JvmStatic
        fun completeWatchOnce(w: WatchRecord) {
            // Whichever of the finally block, stopWatch or the duplicate path gets here first
            // sends the result. Later calls return without touching the callback.
            if (!w.completed.compareAndSet(false, true)) return
            val result = PluginResult(PluginResult.Status.OK)
            // A final result without keep-callback releases the JS callback that watch results
            // were streamed to.
            result.setKeepCallback(false)
            w.callback.sendPluginResult(result)
        }

        @JvmStatic
        fun JSONArray.toStringList(): ArrayList<String> = ArrayList<String>().apply { for (i in 0 until length()) add(getString(i)) }

        /** Error payload for the JS side: {code, message[, status]}. */
        @JvmStatic
        fun errorJson(status: Int?, code: String, message: String): JSONObject {
            val json = JSONObject().put("code", code).put("message", message)
            if (status != null) {
                json.put("status", status.toInt())
            }
            return json
        }
    }
}
