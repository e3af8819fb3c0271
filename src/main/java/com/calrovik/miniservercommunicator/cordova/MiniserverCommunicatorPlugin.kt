/*
 * Bridges JavaScript calls to the Miniserver SDK. `execute` dispatches on the action name, and
 * most actions run through `launchCall` on an IO coroutine under `callJob`, which answers the
 * callback with JSON or a typed error payload. Connections and sessions are stored under ids the
 * caller supplies, so `connect` must come before an authenticate action, and authentication must
 * come before `execute` or `logout`. Reachability watches keep their callback open and stream
 * results until one is reachable, `stopWatch` runs, or teardown happens; `completeWatchOnce`
 * settles each callback once. The SDK container is created lazily by `requireContainer` and
 * discarded by `closeAll`, which both `onReset` and `onDestroy` call.
 */
package com.calrovik.miniservercommunicator.cordova

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject

import com.calrovik.miniservercommunicator.AuthenticationException
import com.calrovik.miniservercommunicator.HttpException
import com.calrovik.miniservercommunicator.MiniserverCommunicator
import com.calrovik.miniservercommunicator.MiniserverConnection
import com.calrovik.miniservercommunicator.MiniserverLockedException
import com.calrovik.miniservercommunicator.MiniserverSession
import com.calrovik.miniservercommunicator.logging.AndroidLogcatLogger
import com.calrovik.miniservercommunicator.model.Credentials
import com.calrovik.miniservercommunicator.model.Permission
import com.calrovik.miniservercommunicator.model.PermissionSet
import com.calrovik.miniservercommunicator.reachability.MiniserverReachabilityMonitor
import com.calrovik.miniservercommunicator.resolution.ConnectionCandidate
import com.calrovik.miniservercommunicator.resolution.MiniserverLocator

/**
 * Cordova plugin exposing the Miniserver communicator SDK to JavaScript.
 *
 * Connections, sessions and reachability watches are kept in id-keyed registries;
 * every call result is serialized to JSON for the JS side.
 */
class MiniserverCommunicatorPlugin : CordovaPlugin() {

    /**
     * Volatile so the unsynchronized fast-path read in requireContainer sees a fully published
     * instance; it is null until first use and again after closeAll.
     */
    @Volatile
    var container: MiniserverCommunicator? = null

    // Lives for the plugin's lifetime; cancelled in onDestroy().
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Parent of all bridged calls; replaced in onReset() so in-flight calls are cancelled.
    @Volatile
    var callJob: CompletableJob = SupervisorJob(scope.coroutineContext[Job])

    /**
     * Keyed by the id the JS side passes to connect; a put overwrites any earlier entry under that
     * id.
     */
    val connections = ConcurrentHashMap<String, MiniserverConnection>()
    /**
     * Entries leave this map only through logout or closeAll; closeConnection does not touch it.
     */
    val sessions = ConcurrentHashMap<String, MiniserverSession>()
    // Active reachability watches and their pings, keyed by watchId. Both maps are
    // only mutated together under `lock`.
    val watchers = ConcurrentHashMap<String, WatchRecord>()
    /**
     * Holds the monitor owned by each registered watch, which is disposed when the watch is
     * detached or stopped.
     */
    val reachabilityJobs = ConcurrentHashMap<String, MiniserverReachabilityMonitor>()
    /**
     * Guards the watchers/reachabilityJobs pair, so that check-then-insert and the paired removals
     * happen atomically.
     */
    val lock = Any()

    // ── lifecycle ─────────────────────────────────────────────────────────

    override fun execute(action: String, data: JSONArray, callbackContext: CallbackContext): Boolean {
        // Each recognized action returns true at once and answers later through callbackContext;
        // an unknown action returns false so that Cordova reports it.
        when (action) {
            "resolve" -> launchCall(callbackContext) {
                // optString tolerates a missing argument instead of throwing.
                resolve(data.optString(0))
            }
            "connect" -> launchCall(callbackContext) {
                // Arguments are the connection id and an array of base URLs, which are handed to
                // the connector as candidates.
                connect(data.getString(0), data.getJSONArray(1).toStringList())
            }
            "closeConnection" -> launchCall(callbackContext) {
                // An unknown or already-closed id also answers success rather than NOT_FOUND,
                // because a null remove result just skips close.
                connections.remove(data.getString(0))?.close()
                JSONObject.NULL
            }
            "authenticateWithPassword" -> launchCall(callbackContext) {
                // Arguments are connectionId at 0, the new session id at 1, the username at 2, the
                // password hash at 3, and permission names at 5.
                createSession(
                    newId = data.getString(1),
                    connectionId = data.getString(0),
                    credential = Credentials.PasswordHash(username = data.getString(2), passwordHash = data.getString(3)),
                    permissions = data.getJSONArray(5).toStringList(),
                )
            }
            "authenticateWithToken" -> launchCall(callbackContext) {
                // Same as the password action, except that permission names are read from index 4.
                createSession(
                    newId = data.getString(1),
                    connectionId = data.getString(0),
                    credential = Credentials.TokenHash(username = data.getString(2), tokenHash = data.getString(3)),
                    permissions = data.getJSONArray(4).toStringList(),
                )
            }
            "logout" -> launchCall(callbackContext) {
                logout(data.getString(0))
            }
            "execute" -> launchCall(callbackContext) {
                // Arguments are the session id and the command text; failures are answered by
                // launchCall.
                executeCommand(data.getString(0), data.getString(1))
            }
            "watchReachability" -> {
                // Runs on the calling thread instead of through launchCall, so the watch is a
                // child of scope rather than callJob; onReset reaches it only through closeAll's
                // stopWatch.
                val watchId = data.getString(0)
                val candidateBaseUrls = data.getJSONArray(1).toStringList()
                val aliveness = requireContainer().reachabilityMonitor()
                val record = WatchRecord(callbackContext)
                // Started lazily: only once the watchId has been claimed below.
                val watchJob = scope.launch(start = CoroutineStart.LAZY) {
                    // The finally block runs when the watch returns after a reachable result, on
                    // cancellation, or on error. detachWatch removes only this record, so a newer
                    // watch that reuses the id is left alone.
                    try {
                        aliveness.watch(candidateBaseUrls, callbackContext)
                    } finally {
                        detachWatch(watchId, record)?.dispose()
                        completeWatchOnce(record)
                    }
                }
                record.job = watchJob
                // The claim is made under lock, so two concurrent calls with the same watchId
                // cannot both register.
                val existing = synchronized(lock) {
                    if (watchers.containsKey(watchId)) true
                    else { watchers[watchId] = record; reachabilityJobs[watchId] = aliveness; false }
                }
                // The lazy job was never started, so cancelling it means its body and finally
                // never run; disposal and the final callback must happen here.
                if (existing) {                         // duplicate watchId: nothing is registered
                    aliveness.dispose()
                    watchJob.cancel()
                    completeWatchOnce(record)
                } else if (!watchJob.start()) {         // could not start: release the reservation
                    detachWatch(watchId, record)?.dispose()
                    completeWatchOnce(record)
                }
            }
            "stopWatch" -> {
                // Answered synchronously, and an unknown id is accepted without error.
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

    /**
     * Teardown runs before the scope is cancelled; cancelling scope also cancels callJob and its
     * calls, because callJob is parented on scope's job.
     */
    override fun onDestroy() {
        closeAll()
        scope.cancel()
    }

    /** Cancels every in-flight call and tears down all registries. */
    override fun onReset() {
        // Cancels only the calls launched under the old job.
        callJob.cancel()
        // The new job is parented on scope's job again, so calls made after the reset launch
        // normally.
        callJob = SupervisorJob(scope.coroutineContext[Job])
        closeAll()
    }

    fun launchCall(callbackContext: CallbackContext, block: suspend () -> Any) {
        // The field is read once; the call belongs to the job that was current at that moment, and
        // a later onReset cancels exactly that set.
        val job = callJob
        CoroutineScope(job + Dispatchers.IO).launch {
            val result = try {
                block()
            } catch (e: NotFoundException) {
                callbackContext.error(errorJson(null, "NOT_FOUND", e.message ?: "error"))
                return@launch
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Every other failure answers the call too, typed by what went wrong.
                callbackContext.error(failureJson(e))
                return@launch
            }
            // Only a JSONObject result carries a payload; JSONObject.NULL is not a JSONObject, so
            // actions returning it answer with an empty success.
            if (result is JSONObject) callbackContext.success(result) else callbackContext.success()
        }
    }

    /** Removes the watch only if it is still registered with [record]; returns its ping. */
    fun detachWatch(watchId: String, record: WatchRecord): MiniserverReachabilityMonitor? =
        synchronized(lock) {
            // remove(key, value) succeeds only while the id maps to this exact record; the monitor
            // is returned so the caller can dispose it outside the lock.
            if (watchers.remove(watchId, record)) reachabilityJobs.remove(watchId) else null
        }

    fun stopWatch(watchId: String) {
        // Both entries are removed under lock, while settling, cancelling and disposal happen
        // outside it.
        val (registered, ping) = synchronized(lock) {
            val r = watchers.remove(watchId)
            r to reachabilityJobs.remove(watchId)
        }
        if (registered != null) {
            // The callback is settled before the cancel; when the job's finally block runs later,
            // detachWatch finds nothing and the compareAndSet turns the second completion into a
            // no-op.
            completeWatchOnce(registered)
            registered.job.cancel()
        }
        ping?.dispose()
    }

    /** Full teardown of every registry and of the SDK container. */
    fun closeAll() {
        // Iterates over a snapshot of the keys because stopWatch removes entries during the loop.
        for (watchId in watchers.keys.toList()) {
            stopWatch(watchId)
        }
        // Sessions are dropped without calling logout.
        sessions.clear()
        connections.values.forEach { it.close() }
        connections.clear()
        container?.close()
        // The next requireContainer call builds a fresh container.
        container = null
    }

    fun requireContainer(): MiniserverCommunicator {
        // Double-checked locking: the volatile fast path avoids locking, and the recheck inside
        // synchronized(this) ensures only one container is created.
        val current = container
        if (current != null) return current
        synchronized(this) {
            var created = container
            if (created == null) {
                created = MiniserverCommunicator.create {
                    logger = AndroidLogcatLogger
                    // Converts milliseconds to whole seconds by truncation, so 1_700_000_123_456
                    // ms becomes 1_700_000_123.
                    clockUnixSeconds = { System.currentTimeMillis() / 1000L }
                }
                container = created
            }
            return created
        }
    }

    suspend fun resolve(input: String): JSONObject {
        val resolution = requireContainer().resolver.resolve(input)
        // Both when expressions have no else branch, so each must cover every locator kind.
        val locatorKind = when (resolution.locator) {
            is MiniserverLocator.IpV4 -> "ipV4"
            is MiniserverLocator.IpV6 -> "ipV6"
            is MiniserverLocator.Hostname -> "hostname"
            is MiniserverLocator.SerialNumber -> "serialNumber"
            is MiniserverLocator.BaseUrl -> "baseUrl"
        }
        // An IPv6 address with a port is bracketed, so address fe80::1 with port 8080 gives
        // "[fe80::1]:8080"; without a port the bare address is used.
        val locatorText = when (val target = resolution.locator) {
            is MiniserverLocator.IpV4 -> target.port?.let { "${target.address}:$it" } ?: target.address
            is MiniserverLocator.IpV6 -> target.port?.let { "[${target.address}]:$it" } ?: target.address
            is MiniserverLocator.Hostname -> target.port?.let { "${target.host}:$it" } ?: target.host
            is MiniserverLocator.SerialNumber -> target.serial
            is MiniserverLocator.BaseUrl -> target.url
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
        // Every URL is tagged DIRECT_INPUT, whatever its source on the JS side.
        val candidates = baseUrls.map { ConnectionCandidate(it, ConnectionCandidate.Provenance.DIRECT_INPUT) }
        val connection = requireContainer().connector.connectFirstReachable(candidates)
        // Registered only after connectFirstReachable returns; a thrown failure leaves the map
        // unchanged.
        connections[connectionId] = connection
        val capabilities = connection.capabilities
        // supportsTls is true only when httpsStatus equals 1; null or any other value gives false.
        return JSONObject()
            .put("connectionId", connectionId)
            .put("baseUrl", connection.baseUrl)
            .put("isTls", connection.isTls)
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
        credential: Credentials,
        permissions: ArrayList<String>,
    ): JSONObject {
        // throwNotFound returns Nothing, so the elvis expression yields a non-null connection.
        val connection = connections[connectionId] ?: throwNotFound("connection", connectionId)
        // ORs the bit masks together. Names are matched after uppercase(Locale.ROOT), so the
        // device locale cannot change the match, and duplicates are harmless. An unknown name
        // throws IllegalArgumentException, which failureJson reports under that class name.
        val bits = permissions.fold(0L) { acc, p ->
            acc or requireNotNull(Permission.entries.find { it.name == p.uppercase(Locale.ROOT) }) { "Unknown permission '$p'" }.bitMask
        }
        // An empty list folds to 0 and maps to EMPTY instead of fromMask(0).
        val rights = if (bits == 0L) PermissionSet.EMPTY else PermissionSet.fromMask(bits)

        val acquired = connection.authenticate(credential, rights)
        // Registered only after authenticate succeeds, overwriting any session already stored
        // under newId.
        sessions[newId] = acquired

        val user = acquired.token
        return JSONObject()
            .put("sessionId", newId)
            .put("username", user.username)
            .put("token", user.token)
            .put("rights", JSONArray(user.rights?.getPermissions()?.map { it.name } ?: emptyList<String>()))
            .put("rightsText", user.rights?.toLabelText() ?: JSONObject.NULL)
            // Miniserver times count seconds from 2009-01-01 00:00:00 UTC.
            .put("validUntilUnixSeconds", user.validUntilCalrovikSeconds?.let { it + 1_230_768_000L } ?: JSONObject.NULL)
            .put("unsecurePassword", user.unsecurePassword ?: JSONObject.NULL)
    }

    suspend fun executeCommand(sessionId: String, command: String): JSONObject {
        // The session stays registered after each command; value is sent as text for the JS side
        // to parse.
        val session = sessions[sessionId] ?: throwNotFound("session", sessionId)
        val result = session.execute(command)
        return JSONObject()
            .put("code", result.code)
            .put("control", result.control ?: JSONObject.NULL)
            .put("valueJson", result.value?.toString() ?: JSONObject.NULL)
    }

    suspend fun logout(sessionId: String): Any {
        // The session is removed before logout, so the id is gone even if logout throws and the
        // error is reported.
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
            // The compareAndSet ensures that stopWatch, the watch's finally block and the
            // duplicate path together send at most one final result.
            if (!w.completed.compareAndSet(false, true)) return
            val result = PluginResult(PluginResult.Status.OK)
            // A final result without keepCallback lets Cordova release the callback.
            result.setKeepCallback(false)
            w.callback.sendPluginResult(result)
        }

        @JvmStatic
        fun JSONArray.toStringList(): ArrayList<String> = ArrayList<String>().apply { for (i in 0 until length()) add(getString(i)) }

        /** Error payload for a failed call: the lock, HTTP status or authentication reason it carries. */
        @JvmStatic
        fun failureJson(e: Throwable): JSONObject = when (e) {
            is MiniserverLockedException -> errorJson(e.statusCode, "LOCKED", e.message ?: "locked")
            is AuthenticationException -> errorJson(e.response?.code, e.reason.name, e.message ?: "error")
            is HttpException -> errorJson(e.statusCode, "HTTP", e.message ?: "error")
            else -> errorJson(null, e::class.simpleName ?: "ERROR", e.message ?: e.toString())
        }

        /** Error payload for the JS side: {code, message[, status]}. */
        @JvmStatic
        fun errorJson(status: Int?, code: String, message: String): JSONObject {
            // status is added only when non-null, so the JS side must check whether it is present.
            val json = JSONObject().put("code", code).put("message", message)
            if (status != null) {
                json.put("status", status.toInt())
            }
            return json
        }
    }
}

/**
 * Probes [targets] and streams each result to [callback], keeping it open, until one answers;
 * the caller settles the callback when this returns.
 */
suspend fun MiniserverReachabilityMonitor.watch(targets: List<String>, callback: CallbackContext) {
    // filterNotNull skips empty values of lastResult. transformWhile emits every unreachable
    // result and then the first reachable one before stopping, so the reachable result is sent
    // before this function returns.
    start(targets)
    lastResult.filterNotNull().transformWhile { emit(it); !it.reachable }.collect { result ->
        val json = JSONObject()
            .put("reachable", result.reachable)
            .put("targetUrl", result.targetUrl ?: JSONObject.NULL)
            .put("responseCode", result.responseCode ?: JSONObject.NULL)
            .put("error", result.error ?: JSONObject.NULL)
            .put("lockKind", result.lockKind?.name ?: JSONObject.NULL)
            .put("retryAfterSeconds", result.retryAfterSeconds ?: JSONObject.NULL)
        val message = PluginResult(PluginResult.Status.OK, json)
        // Keeps the callback open for further results and for the final completion sent by
        // completeWatchOnce.
        message.keepCallback = true
        callback.sendPluginResult(message)
    }
}
