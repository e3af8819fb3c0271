package com.calrovik.kerberos

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.calrovik.kerberos.enums.ErrorKey
import com.calrovik.miniservercommunicator.AuthenticationException
import com.calrovik.miniservercommunicator.CommandRejectedException
import com.calrovik.miniservercommunicator.CommandValidationException
import com.calrovik.miniservercommunicator.EncryptionException
import com.calrovik.miniservercommunicator.HttpException
import com.calrovik.miniservercommunicator.MiniserverCommunicator
import com.calrovik.miniservercommunicator.MiniserverConnection
import com.calrovik.miniservercommunicator.MiniserverSession
import com.calrovik.miniservercommunicator.MiniserverSocket
import com.calrovik.miniservercommunicator.NoCandidateReachableException
import com.calrovik.miniservercommunicator.ResolutionException
import com.calrovik.miniservercommunicator.ResponseFormatException
import com.calrovik.miniservercommunicator.StaticClientIdentity
import com.calrovik.miniservercommunicator.TlsRequiredException
import com.calrovik.miniservercommunicator.TransportException
import com.calrovik.miniservercommunicator.logging.RedactingLogger
import com.calrovik.miniservercommunicator.logging.platformLogger
import com.calrovik.miniservercommunicator.model.Credentials
import com.calrovik.miniservercommunicator.model.FirmwareVersion
import com.calrovik.miniservercommunicator.model.Permission
import com.calrovik.miniservercommunicator.model.PermissionSet
import com.calrovik.miniservercommunicator.resolution.ConnectionCandidate
import com.calrovik.miniservercommunicator.resolution.TlsRequirement
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertificateException
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Phone-side execution of Wear commands, built on the shared
 * `miniserver-communicator`: it connects to the paired Miniserver directly from
 * the credentials stored on the phone.
 *
 * Keeps ONE warm [MiniserverSession] per paired Miniserver and reuses it across
 * commands. The outcome of each command is checked, the warm session is dropped on
 * an authentication rejection or an error (so the next command reconnects), and
 * nothing is retried here.
 */
object WearCommandSender {

    private const val CLIENT_PREFERENCES = "calrovik.miniservercommunicator"
    private const val CLIENT_UUID_KEY = "clientUuid"
    private const val TAG = "WearCommandSender"
    private const val UNAUTHORIZED = 401
    private const val NOT_FOUND = 404

    private val PERMISSIONS: PermissionSet = PermissionSet.of(Permission.APP)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mainHandler = Handler(Looper.getMainLooper())

    /** A stateless, one-shot command execution result. */
    fun interface Callback {
        fun onFinished(failure: WearCommandFailure?)
    }

    // Warm-session state. sessionLock serialises command sends, so they never
    // interleave on the connection.
    private val sessionLock = Mutex()
    private var communication: MiniserverCommunicator? = null
    private var session: MiniserverSession? = null
    private var connection: MiniserverConnection? = null
    /**
     * The session fields form the pool key of the warm session and are only read or written while
     * sessionLock is held.
     */
    private var sessionSerial: String? = null
    private var sessionUser: String? = null
    private var sessionCredential: String? = null
    private var sessionTlsProven: String? = null
    private var sessionAddresses: String? = null

    // Oldest Miniserver firmware that is accepted.
    private val MINIMUM_FIRMWARE = FirmwareVersion(8, 4, 4, 10)

    /**
     * Execute a Calrovik command against the Miniserver with serial [mac], reusing the
     * warm session for that Miniserver (an empty [mac] uses a one-shot connection).
     * Calls [callback] on the main thread with a failure, or `null` on success. When
     * [secondCommand] is non-empty it is sent after [command] succeeded, in the same
     * session.
     */
    @JvmStatic
    fun send(
        context: Context,
        mac: String,
        username: String,
        token: String?,
        password: String?,
        localUrl: String?,
        remoteUrl: String?,
        command: String,
        secondCommand: String?,
        callback: Callback,
    ) {
        val appContext = context.applicationContext
        // SupervisorJob keeps one failed or cancelled send from cancelling the scope, so later
        // sends still launch; the work runs on the IO dispatcher, off the main thread.
        scope.launch {
            // Holding the lock across the whole exchange means a second send waits until both
            // commands of the first have been answered and its session has been kept or dropped.
            sessionLock.withLock {
                val hasMac = mac.isNotEmpty()
                var freshConnection: MiniserverConnection? = null
                // The command currently being executed, for the failure log.
                var executing = command
                try {
                    val session =
                        if (!hasMac) {
                            val opened =
                                open(appContext, mac, username, token, password, localUrl, remoteUrl)
                            freshConnection = opened.first
                            opened.second
                        } else {
                            session(appContext, mac, username, token, password, localUrl, remoteUrl)
                        }

                    val first = session.executeRaw(command)
                    if (!first.isSuccess) {
                        Log.w(
                            TAG,
                            "cmd FAILED: ${RedactingLogger.redact(command)} mac=${maskedSerial(mac)} " +
                                "code=${first.code}",
                        )
                        // Only a 401 makes the warm session unusable; any other rejection code
                        // leaves it in the pool for the next command.
                        if (first.code == UNAUTHORIZED && hasMac) dropSession()
                        answer(callback, rejected(first.code))
                        return@withLock
                    }
                    if (secondCommand.isNullOrEmpty()) {
                        Log.d(TAG, "cmd OK: ${RedactingLogger.redact(command)} mac=${maskedSerial(mac)}")
                        answer(callback, null)
                        return@withLock
                    }

                    executing = secondCommand
                    // The second command only runs once the first has succeeded, and on the same
                    // session.
                    val second = session.executeRaw(secondCommand)
                    if (!second.isSuccess) {
                        Log.w(
                            TAG,
                            "cmd FAILED: ${RedactingLogger.redact(secondCommand)} " +
                                "mac=${maskedSerial(mac)} code=${second.code}",
                        )
                        if (second.code == UNAUTHORIZED && hasMac) dropSession()
                        answer(callback, rejected(second.code))
                        return@withLock
                    }
                    Log.d(TAG, "cmd OK: ${RedactingLogger.redact(command)} mac=${maskedSerial(mac)}")
                    answer(callback, null)
                } catch (error: CancellationException) {
                    // Cancellation is rethrown rather than reported, so a cancelled send never
                    // invokes the callback and never drops the session.
                    throw error
                } catch (error: Throwable) {
                    // Drop the warm session so the next command reconnects from fresh.
                    if (hasMac) dropSession()
                    Log.w(
                        TAG,
                        "cmd FAILED: ${RedactingLogger.redact(executing)} mac=${maskedSerial(mac)} " +
                            "ex=${error.javaClass.simpleName}",
                    )
                    answer(callback, failureFor(error))
                } finally {
                    // Tear down a one-shot connection only once the command (inside the
                    // lock) is done; a pooled connection is closed when its session drops.
                    freshConnection?.close()
                }
            }
        }
    }

    /**
     * Execute [command] with the credentials and addresses stored for [mac]. Reports a
     * failure through [callback] when nothing is stored for [mac].
     */
    @JvmStatic
    fun sendStored(
        context: Context,
        mac: String,
        command: String,
        callback: Callback,
    ) {
        val info = WatchMiniserverInfoStore.get(mac, context.applicationContext)
        if (info == null) {
            answer(callback, failureFor(MissingCredentialsException()))
            return
        }
        send(
            context,
            mac,
            info.optString(WatchMiniserverInfoStore.kMiniserverInfoTypeUsername),
            info.optString(WatchMiniserverInfoStore.kMiniserverInfoTypeToken),
            info.optString(WatchMiniserverInfoStore.kMiniserverInfoTypePassword),
            info.optString(WatchMiniserverInfoStore.kMiniserverInfoTypeLocalUrl),
            info.optString(WatchMiniserverInfoStore.kMiniserverInfoTypeRemoteUrl),
            command,
            null,
            callback,
        )
    }

    /**
     * Open a dedicated connection and socket to the Miniserver stored for [mac], using
     * its stored token, without touching the warm-session pool. Returns `null` when
     * nothing or no token is stored. The caller owns and closes the connection.
     */
    suspend fun openSocket(
        context: Context,
        mac: String,
    ): Pair<MiniserverConnection, MiniserverSocket>? {
        val appContext = context.applicationContext
        val info = WatchMiniserverInfoStore.get(mac, appContext) ?: return null

        val token = info.optString(WatchMiniserverInfoStore.kMiniserverInfoTypeToken)
        // Unlike send, this path never falls back to a password; without a stored token it returns
        // null.
        if (token.isEmpty()) return null
        val username = info.optString(WatchMiniserverInfoStore.kMiniserverInfoTypeUsername)
        val credentials = credentials(username = username, token = token, password = null)

        val localUrl = info.optString(WatchMiniserverInfoStore.kMiniserverInfoTypeLocalUrl)
        val remoteUrl = info.optString(WatchMiniserverInfoStore.kMiniserverInfoTypeRemoteUrl)
        val connection = connect(appContext, mac, localUrl, remoteUrl)
        // On success the caller owns the connection; on failure it is closed here before the error
        // propagates.
        return try {
            connection to connection.openSocket(credentials, PERMISSIONS)
        } catch (error: Throwable) {
            connection.close()
            throw error
        }
    }

    /* ---------------- warm session pool ---------------- */

    private suspend fun session(
        context: Context,
        mac: String,
        username: String,
        token: String?,
        password: String?,
        localUrl: String?,
        remoteUrl: String?,
    ): MiniserverSession {
        // Token wins over password, matching the order in credentials(), so the pool key records
        // the credential that was actually used.
        val credential = if (!token.isNullOrEmpty()) token else password
        val procuredTlsProven = storedTlsProven(context, mac)
        // The stored addresses are part of the pool key.
        val addresses = "${localUrl.orEmpty()}\u0000${remoteUrl.orEmpty()}"

        // Read into a local because the property is a var and cannot be smart-cast.
        val warm = session
        // Any change of serial, user, credential, TLS record or addresses reopens the session
        // instead of reusing it.
        if (warm != null &&
            sessionSerial == mac &&
            sessionUser == username &&
            sessionCredential == credential &&
            sessionTlsProven == procuredTlsProven &&
            sessionAddresses == addresses
        ) {
            return warm
        }

        // The pool is cleared before opening; if open() throws, it stays empty, because the fields
        // below are only set after a successful open.
        dropSession()
        val (freshConnection, freshSession) =
            open(context, mac, username, token, password, localUrl, remoteUrl)
        connection = freshConnection
        session = freshSession
        sessionSerial = mac
        sessionUser = username
        sessionCredential = credential
        sessionTlsProven = procuredTlsProven
        sessionAddresses = addresses
        return freshSession
    }

    /** Open a new connection to the Miniserver and authenticate one session. */
    private suspend fun open(
        context: Context,
        mac: String,
        username: String,
        token: String?,
        password: String?,
        localUrl: String?,
        remoteUrl: String?,
    ): Pair<MiniserverConnection, MiniserverSession> {
        val credentials = credentials(username, token, password)
        val connection = connect(context, mac, localUrl, remoteUrl)
        return try {
            connection to connection.authenticate(credentials, PERMISSIONS)
        } catch (error: Throwable) {
            connection.close()
            throw error
        }
    }

    private fun credentials(
        username: String,
        token: String?,
        password: String?,
    ): Credentials =
        when {
            // This throws IllegalStateException, which failureFor reports as ErrorKey.Other.
            username.isEmpty() -> error("No username stored for this Miniserver")
            !token.isNullOrEmpty() -> Credentials.ExistingToken(username, token)
            !password.isNullOrEmpty() -> Credentials.UserPassword(username, password)
            else -> throw MissingCredentialsException()
        }

    /**
     * Connect to the Miniserver at [serial]: resolve the stored local and remote addresses
     * into connection candidates, dial the first reachable one under the stored TLS
     * procurement record, and check the serial and firmware of the connected Miniserver.
     */
    private suspend fun connect(
        context: Context,
        serial: String,
        localUrl: String?,
        remoteUrl: String?,
    ): MiniserverConnection {
        val tlsProof = MiniserverTlsProof.parse(storedTlsProven(context, serial))
        val client = client(context)
        val candidates =
            resolveCandidates(
                communicator = client,
                serial = serial,
                localUrl = localUrl,
                remoteUrl = remoteUrl,
                tlsProof = tlsProof,
            )
        // `null` requirement: ordinary default validation, for a Miniserver without a
        // procurement record.
        val candidateConnector = client.connector
        val connection =
            candidateConnector.connectFirstReachable(
                candidates,
                tlsProof?.connectRequirement(serial),
            )
        return try {
            // Pin the connected Miniserver to the serial the phone stored, so a
            // command is never sent to a different device.
            val connected = connection.capabilities.serialNumber
            // An empty serial skips the pin; otherwise a Miniserver that reports no serial is
            // refused like one that reports another.
            if (serial.isNotEmpty() && (connected == null || !sameSerial(connected, serial))) {
                throw SerialMismatchException(serial)
            }
            // Refuse a Miniserver whose reported firmware is older than the minimum.
            val firmware = connection.capabilities.firmwareVersion
            // A Miniserver that reports no firmware version is accepted.
            if (firmware != null &&
                (firmware < MINIMUM_FIRMWARE)
            ) {
                throw OutdatedFirmwareException()
            }
            connection
        } catch (error: Throwable) {
            connection.close()
            throw error
        }
    }

    /** The stored TLS-procurement record for [serial] (empty when none is stored). */
    private fun storedTlsProven(
        context: Context,
        serial: String,
    ): String {
        // Without a serial there is no stored record to look up.
        if (serial.isEmpty()) return ""
        return WatchMiniserverInfoStore.get(serial, context)
            ?.optString("tlsProven")
            .orEmpty()
    }

    /**
     * Resolve the stored local/remote addresses into connection candidates, each under
     * the TLS requirement the procurement record gives for its reach. An address that
     * fails to resolve is skipped; when none resolves, the last error is thrown.
     */
    private suspend fun resolveCandidates(
        communicator: MiniserverCommunicator,
        serial: String,
        localUrl: String?,
        remoteUrl: String?,
        tlsProof: MiniserverTlsProof?,
    ): List<ConnectionCandidate> {
        val addresses =
            listOfNotNull(
                localUrl?.takeIf { it.isNotEmpty() }?.let { it to TlsRequirement.Reach.LOCAL },
                remoteUrl?.takeIf { it.isNotEmpty() }?.let { it to TlsRequirement.Reach.REMOTE },
            )
        // Also an IllegalStateException, reported as ErrorKey.Other.
        if (addresses.isEmpty()) error("No local or remote address stored for this Miniserver")

        // Candidates are collected in address order.
        val candidates = ArrayList<ConnectionCandidate>()
        var lastError: Throwable? = null
        // Local comes before remote, so candidates keep that order when handed to
        // connectFirstReachable.
        for ((address, reach) in addresses) {
            try {
                val resolved =
                    communicator.resolver.resolve(
                        address,
                        tlsProof?.requirement(serial, reach),
                    )
                candidates.addAll(resolved.candidates)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                lastError = error
                Log.w(TAG, "Could not resolve a stored address: ${error.javaClass.simpleName}")
            }
        }
        // With no resolution error to rethrow, the NoCandidateReachableException has no cause, so
        // unreachable() reports it as ErrorKey.Timeout.
        if (candidates.isEmpty()) throw lastError ?: NoCandidateReachableException(
            listOf("no address could be resolved"),
        )
        return candidates
    }

    private fun dropSession() {
        // The connection is captured before the fields are cleared and closed last, so the pool is
        // already empty even if close() throws.
        val connection = this.connection
        session = null
        this.connection = null
        sessionSerial = null
        sessionUser = null
        sessionCredential = null
        sessionAddresses = null
        sessionTlsProven = null
        connection?.close()
    }

    /**
     * openSocket calls connect outside sessionLock, so this lock keeps concurrent callers from
     * creating two communicators.
     */
    @Synchronized
    private fun client(context: Context): MiniserverCommunicator =
        communication
            ?: MiniserverCommunicator
                .create {
                    logger = RedactingLogger(platformLogger())
                    clientIdentity =
                        StaticClientIdentity(
                            installationUuid(context),
                            "WearCalrovik/${context.packageName}",
                        )
                }.also { communication = it }

    private fun installationUuid(context: Context): String {
        val preferences = context.getSharedPreferences(CLIENT_PREFERENCES, Context.MODE_PRIVATE)
        // The UUID is created once and persisted, so the client identity stays the same across
        // launches; apply() writes it asynchronously.
        preferences.getString(CLIENT_UUID_KEY, null)?.let { return it }
        return UUID.randomUUID().toString().also { uuid ->
            preferences.edit().putString(CLIENT_UUID_KEY, uuid).apply()
        }
    }

    /**
     * "504F94A01234" becomes "…1234"; a serial of four characters or fewer is logged as is.
     */
    private fun maskedSerial(mac: String): String = if (mac.length > 4) "…${mac.takeLast(4)}" else mac

    /** Compare two serials by their hex digits only, ignoring case and separators. */
    private fun sameSerial(
        lhs: String,
        rhs: String,
    ): Boolean {
        // "50:4f:94:a0:12:34" and "504F94A01234" both normalise to "504F94A01234"; characters
        // outside 0-9 and A-F are dropped.
        fun normalised(value: String): String =
            value
                .uppercase()
                .filter { it.isDigit() || it in 'A'..'F' }
        return normalised(lhs) == normalised(rhs)
    }

    /** Map a command answer with a failure code to a [WearCommandFailure]. */
    private fun rejected(code: Int): WearCommandFailure =
        when (code) {
            UNAUTHORIZED -> WearCommandFailure(ErrorKey.AuthenticationFailed, code, null)
            NOT_FOUND -> WearCommandFailure(ErrorKey.FunctionNotAvailable, code, null)
            else -> WearCommandFailure(ErrorKey.NotExecutedWithCode, code, null)
        }

    /** Classify a thrown command error into a [WearCommandFailure]. */
    private fun failureFor(error: Throwable): WearCommandFailure =
        when (error) {
            is SerialMismatchException -> WearCommandFailure(ErrorKey.MacNotAvailable, null, error.expected)
            is MissingCredentialsException -> WearCommandFailure(ErrorKey.MacNotAvailable, null, null)
            is OutdatedFirmwareException -> WearCommandFailure(ErrorKey.OutdatedFirmware, null, null)
            is AuthenticationException -> WearCommandFailure(ErrorKey.AuthenticationFailed, error.status?.code, null)
            is HttpException ->
                if (error.statusCode == UNAUTHORIZED) {
                    WearCommandFailure(ErrorKey.AuthenticationFailed, error.statusCode, null)
                } else {
                    WearCommandFailure(ErrorKey.NotExecutedWithCode, error.statusCode, null)
                }
            is CommandRejectedException -> rejected(error.status?.code ?: -1)
            is NoCandidateReachableException, is TlsRequiredException, is TransportException ->
                unreachable(
                    error,
                )
            is ResponseFormatException, is EncryptionException -> WearCommandFailure(
                ErrorKey.InvalidResponse, null, error.message,
            )
            is ResolutionException, is CommandValidationException -> WearCommandFailure(ErrorKey.Other, null, null)
            else -> WearCommandFailure(ErrorKey.Other, null, null)
        }

    /**
     * Classify an unreachable-or-broken-transport failure by its cause chain: a socket
     * timeout anywhere means [ErrorKey.Timeout], otherwise the first unknown-host or
     * certificate/SSL cause decides.
     */
    private fun unreachable(error: Throwable): WearCommandFailure {
        // Timeout is checked along the whole cause chain first, so a timeout wrapped in an
        // SSLException still reports ErrorKey.Timeout.
        if (generateSequence(error) { it.cause }.any { it is SocketTimeoutException }) {
            return WearCommandFailure(ErrorKey.Timeout, null, null)
        }
        var cause: Throwable? = error
        while (cause != null) {
            val key =
                when (cause) {
                    is UnknownHostException -> ErrorKey.NoNetworkConnectivity
                    is CertificateException, is SSLException -> ErrorKey.CertificateError
                    else -> null
                }
            // The first recognised cause, walking from the outer error inward, decides the key.
            if (key != null) return WearCommandFailure(key, null, null)
            cause = cause.cause
        }
        // With no recognisable cause, report a timeout.
        return WearCommandFailure(ErrorKey.Timeout, null, null)
    }

    private fun answer(callback: Callback, failure: WearCommandFailure?) {
        // Every result is delivered on the main thread, whichever thread produced it.
        mainHandler.post { callback.onFinished(failure) }
    }

    private class MissingCredentialsException :
        Exception("No token and no password stored for this Miniserver")

    private class OutdatedFirmwareException :
        Exception("Miniserver firmware is older than $MINIMUM_FIRMWARE")

    private class SerialMismatchException(
        val expected: String,
    ) : Exception("The Miniserver at the stored address reports a different serial")
}
