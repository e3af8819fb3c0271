package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.channel.socket.SocketCloseReason
import com.calrovik.miniservercommunicator.logging.debug
import com.calrovik.miniservercommunicator.model.Credentials
import com.calrovik.miniservercommunicator.model.LoginCodeResend
import com.calrovik.miniservercommunicator.model.MfaFactor
import com.calrovik.miniservercommunicator.model.PermissionSet
import com.calrovik.miniservercommunicator.model.SocketState
import com.calrovik.miniservercommunicator.model.TotpSetup
import com.calrovik.miniservercommunicator.resolution.ConnectionCandidate
import com.calrovik.miniservercommunicator.resolution.MiniserverCapabilities
import com.calrovik.miniservercommunicator.session.StoredToken
import com.calrovik.miniservercommunicator.session.TokenLifecycleManager
import com.calrovik.miniservercommunicator.transport.RetryAfter
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * One open conversation with one specific Miniserver - a candidate that has just answered.
 */
public class MiniserverConnection internal constructor(
    endpoint: ProbedEndpoint,
    private val candidates: List<ConnectionCandidate>,
    private val findEndpoint: (suspend (List<ConnectionCandidate>, String) -> ProbedEndpoint)?,
    private val config: CommunicatorConfig,
) {
    /**
     * How this Miniserver is currently reached.
     */
    @Volatile
    private var route: Route = Route.open(endpoint, config)

    /**
     * The candidate the current route was opened for.
     */
    public val candidate: ConnectionCandidate get() = route.candidate

    /**
     * Which Miniserver this address belongs to, and what it offers.
     */
    public val capabilities: MiniserverCapabilities get() = route.capabilities

    /**
     * The address commands and the socket use.
     */
    public val baseUrl: String get() = route.baseUrl

    public val isTls: Boolean get() = route.candidate.isTls

    /**
     * The route source handed to sessions: it reports back how the current route behaves.
     */
    private val routes = object : RouteSource {
        // Reads the volatile route on each access, so sessions see a move as soon as it happens.
        override val current: Route get() = route

        override suspend fun routeForCommand(): Route = this@MiniserverConnection.routeForCommand()

        override fun answered(route: Route) = this@MiniserverConnection.answered(route)

        override fun failed(route: Route) {
            // Failures reported for a route that has since been replaced do not mark the current
            // one suspect.
            if (route == this@MiniserverConnection.route) suspect = true
        }

        override fun locked(route: Route, lock: MiniserverLockedException) =
            noteLock(route, lock)
    }

    @Volatile
    private var answeredAt: Long = config.clockUnixSeconds()

    /**
     * Set by failures and access locks on the current route. It forces a check before the next
     * command regardless of the quiet time.
     */
    @Volatile
    private var suspect = false

    @Volatile
    private var closed = false

    /**
     * Counts finished checks so that callers waiting on routeCheck can tell that one completed
     * while they waited.
     */
    @Volatile
    private var checksDone = 0L

    /**
     * Only read and written while routeCheck is held, which is why it is not volatile.
     */
    private var lastCheckFailure: Throwable? = null

    /**
     * Serialises route checks, so concurrent commands on a quiet route trigger at most one probe
     * at a time.
     */
    private val routeCheck = Mutex()

    /**
     * Where the Miniserver must not be knocked on yet, and for how long.
     */
    @Volatile
    private var addressBlock: AddressBlock? = null

    /**
     * The window is kept so a repeated failure can double it in stillBlocked.
     */
    private class AddressBlock(val route: Route, val window: Duration, val untilUnixSeconds: Long)

    /**
     * Which serial the endpoint answered with at the probe.
     */
    private val serialNumber: String? = endpoint.capabilities.serialNumber

    /**
     * The sockets running over this address. After [close] it is `null`: no new socket may open
     * and every one that still arrives is closed.
     */
    private val openSockets =
        MutableStateFlow<Set<MiniserverSocket>?>(emptySet())

    /** Wraps a token in a session that uses this connection's routes. */
    private fun session(
        credentials: Credentials,
        permissions: PermissionSet,
        token: StoredToken,
    ): MiniserverSession =
        MiniserverSession(routes, credentials, permissions, token, config.logger)

    /** Acquires a token over the current route and wraps it in a session. */
    @Throws(
        MiniserverCommunicatorException::class,
        IllegalArgumentException::class,
        IllegalStateException::class,
    )
    public suspend fun authenticate(
        credentials: Credentials,
        permissions: PermissionSet,
    ): MiniserverSession {
        // routeForCommand may check the route or move to another one. answered then restarts the
        // quiet period for the route actually used.
        val route = routeForCommand()
        val token = route.lifecycle.acquire(credentials, permissions)
        answered(route)
        return session(credentials, permissions, token)
    }

    /**
     * Asks the Miniserver to send a login code over [method].
     */
    @Throws(
        MiniserverCommunicatorException::class,
        IllegalArgumentException::class,
        IllegalStateException::class,
    )
    public suspend fun requestLoginCode(
        credentials: Credentials.UserPassword,
        permissions: PermissionSet,
        method: String,
    ): MiniserverSession {
        val route = routeForCommand()
        val token = route.lifecycle.requestLoginCode(credentials, permissions, method)
        answered(route)
        return session(credentials, permissions, token)
    }

    /**
     * Completes with a session after the user has supplied the login code.
     */
    @JvmOverloads
    @Throws(
        MiniserverCommunicatorException::class,
        IllegalArgumentException::class,
        IllegalStateException::class,
    )
    public suspend fun authenticateWithLoginCode(
        credentials: Credentials.UserPassword,
        permissions: PermissionSet,
        loginCode: String,
        method: String = "default",
    ): MiniserverSession {
        val route = routeForCommand()
        val token = route.lifecycle.acquireWithLoginCode(credentials, permissions, loginCode, method)
        answered(route)
        return session(credentials, permissions, token)
    }

    /**
     * Resends the currently pending login code for this access.
     */
    @Throws(
        MiniserverCommunicatorException::class,
        IllegalArgumentException::class,
        IllegalStateException::class,
    )
    public suspend fun resendLoginCode(credentials: Credentials.UserPassword): LoginCodeResend {
        val route = routeForCommand()
        val resend = route.lifecycle.resendLoginCode(credentials)
        answered(route)
        return resend
    }

    /** Acquires a token for setting up a second factor. */
    @Throws(
        MiniserverCommunicatorException::class,
        IllegalArgumentException::class,
        IllegalStateException::class,
    )
    public suspend fun authenticateForMfaSetup(
        credentials: Credentials.UserPassword,
        permissions: PermissionSet,
    ): MiniserverSession {
        val route = routeForCommand()
        val token = route.lifecycle.acquireForMfaSetup(credentials, permissions)
        answered(route)
        return session(credentials, permissions, token)
    }

    /**
     * Asks the Miniserver to begin a TOTP setup for [setupTicket].
     */
    @Throws(
        MiniserverCommunicatorException::class,
        IllegalArgumentException::class,
        IllegalStateException::class,
    )
    public suspend fun beginTotpSetup(setupTicket: String): TotpSetup {
        val route = routeForCommand()
        val setup = route.lifecycle.beginTotpSetup(setupTicket)
        answered(route)
        return setup
    }

    /** Confirms the TOTP setup with [code]. */
    @Throws(
        MiniserverCommunicatorException::class,
        IllegalArgumentException::class,
        IllegalStateException::class,
        IOException::class,
    )
    public suspend fun confirmTotpSetup(
        username: String,
        setupTicket: String,
        code: String,
    ): List<MfaFactor> = confirm(username, setupTicket, code, null)

    /** Confirms the TOTP setup with [code] and names the factor [name]. */
    @Throws(
        MiniserverCommunicatorException::class,
        IllegalArgumentException::class,
        IllegalStateException::class,
        IOException::class,
    )
    public suspend fun confirmTotpSetup(
        username: String,
        setupTicket: String,
        code: String,
        name: String?,
    ): List<MfaFactor> = confirm(username, setupTicket, code, name)

    @Throws(MiniserverCommunicatorException::class, IOException::class)
    private suspend fun confirm(
        username: String,
        setupTicket: String,
        code: String,
        name: String?,
    ): List<MfaFactor> {
        val route = routeForCommand()
        // answered runs only if confirmTotpSetup returned, so a failure leaves the quiet timer
        // untouched.
        return route.lifecycle.confirmTotpSetup(username, setupTicket, code, name).also {
            answered(route)
        }
    }

    @JvmOverloads
    @Throws(
        MiniserverCommunicatorException::class,
        IllegalArgumentException::class,
        IllegalStateException::class,
        UnsupportedOperationException::class,
    )
    public suspend fun openSocket(
        credentials: Credentials,
        permissions: PermissionSet,
        options: SocketOptions = SocketOptions(),
    ): MiniserverSocket =
        openSocketWith(credentials, permissions, options) { it.acquire(credentials, permissions) }

    /**
     * Opens a socket whose token is acquired with a login code.
     */
    @JvmOverloads
    @Throws(
        MiniserverCommunicatorException::class,
        IllegalArgumentException::class,
        IllegalStateException::class,
        UnsupportedOperationException::class,
        IOException::class,
    )
    public suspend fun openSocketWithLoginCode(
        credentials: Credentials.UserPassword,
        permissions: PermissionSet,
        loginCode: String,
        method: String = "default",
        options: SocketOptions = SocketOptions(),
    ): MiniserverSocket {
        // These checks run before openSocketWith, so input they reject fails before any route
        // check or socket open.
        TokenLifecycleManager.checkedUsername(credentials)
        TokenLifecycleManager.loginCodeDigits(loginCode)
        TokenLifecycleManager.checkedMethod(method)
        return openSocketWith(
            credentials,
            permissions,
            options,
        ) { it.acquireWithLoginCode(credentials, permissions, loginCode, method) }
    }

    /**
     * Opens a socket whose handshake requests a login code.
     */
    @JvmOverloads
    @Throws(
        MiniserverCommunicatorException::class,
        IllegalArgumentException::class,
        IllegalStateException::class,
        UnsupportedOperationException::class,
    )
    public suspend fun openSocketRequestingLoginCode(
        credentials: Credentials.UserPassword,
        permissions: PermissionSet,
        method: String,
        options: SocketOptions = SocketOptions(),
    ): MiniserverSocket {
        // These checks run before openSocketWith, so input they reject fails before any route
        // check or socket open.
        TokenLifecycleManager.checkedUsername(credentials)
        TokenLifecycleManager.checkedMethod(method)
        return openSocketWith(
            credentials,
            permissions,
            options,
        ) { it.requestLoginCode(credentials, permissions, method) }
    }

    private suspend fun openSocketWith(
        credentials: Credentials,
        permissions: PermissionSet,
        options: SocketOptions,
        acquire: suspend (TokenLifecycleManager) -> StoredToken,
    ): MiniserverSocket {
        // Early exit before any network work. The set is checked again after the open, because
        // close can still run in between.
        if (openSockets.value == null) throw connectionClosed()
        val route = routeForCommand()
        val socket = try {
            MiniserverSocket.open(route, config, credentials, permissions, options, acquire)
        } catch (e: MiniserverLockedException) {
            // The Miniserver refused this socket itself.
            noteLock(route, e)
            throw e
        } catch (e: SocketClosedException) {
            // Only close reasons that mean the route is lost count against it.
            if (e.reason.getMeansRouteLost()) routes.failed(route)
            throw e
        } catch (e: TransportException) {
            // A route that is already blocked is not probed again. The failure doubles its block
            // window instead.
            if (addressBlock?.route == route) throw stillBlocked(route, e)
            // A failed open may hide a lock: ask this route once more whether it refuses this client.
            val locked = lockBehindFailedOpen(route, e)
            // The original transport failure is kept as suppressed, so it is not lost behind the
            // lock.
            if (locked != null) {
                locked.addSuppressed(e)
                noteLock(route, locked)
                throw locked
            }
            // Otherwise the failure counts against this route.
            routes.failed(route)
            throw e
        }
        answered(route)
        // `close` sets the set to `null`; a socket that arrives after that is closed.
        val added = openSockets.updateAndGet { it?.plus(socket) }
        if (added == null) {
            // `close` has already run - the socket must not live on.
            socket.close()
            throw connectionClosed()
        }
        // Forget the socket once it closes and note what its close says about the route.
        socket.watchState { state ->
            if (state is SocketState.Closed) {
                openSockets.update { it?.minus(socket) }
                // A socket lost to transport failure or a timeout marks the route suspect, so the
                // next command checks it first.
                if (state.reason.getMeansRouteLost()) routes.failed(route)
                // A socket lock blocks this address.
                (state.reason as? SocketCloseReason.Locked)?.let { lock ->
                    if (lock.kind == MiniserverLockKind.SOCKET_LOCKED) {
                        blockAddress(route, lock.retryAfter)
                    }
                }
            }
        }
        return socket
    }

    /**
     * Asks [route] once more, within [CHECK_TIMEOUT], whether it refuses this client after a
     * socket failed to open. Returns the lock it answered with, or `null`.
     */
    private suspend fun lockBehindFailedOpen(
        route: Route,
        failure: TransportException,
    ): MiniserverLockedException? {
        // A socket open that failed by timing out is not probed again, so no second wait is added
        // to the first.
        if (failure.cause is TimeoutCancellationException) return null
        val lock = try {
            // Both a successful probe and a timeout (`null`) mean no lock was seen. Only a
            // MiniserverLockedException yields a lock.
            withTimeoutOrNull(CHECK_TIMEOUT) { route.probe(config) }
            return null
        } catch (e: CancellationException) {
            throw e
        } catch (e: MiniserverLockedException) {
            e
        } catch (e: Throwable) {
            return null
        }
        debug(config.logger, "${route.baseUrl} refused the socket: ${lock.message}")
        return lock
    }

    private fun connectionClosed(): SocketClosedException =
        SocketClosedException(SocketCloseReason.ClientRequested, "The connection to $baseUrl is closed")

    /**
     * Whether this close reason makes the route suspect.
     */
    private fun SocketCloseReason.getMeansRouteLost(): Boolean =
        this is SocketCloseReason.TransportFailure ||
            this == SocketCloseReason.KeepaliveTimeout ||
            this == SocketCloseReason.ResponseTimeout

    /**
     * Notes that [route] answered.
     */
    private fun answered(route: Route) {
        // An answer over a replaced route does not refresh the current route's timer.
        if (route == this.route) {
            answeredAt = config.clockUnixSeconds()
            suspect = false
        }
        // An answer from the blocked route lifts its block.
        if (addressBlock?.route == route) addressBlock = null
    }

    private fun noteLock(route: Route, lock: MiniserverLockedException) {
        when (lock.kind) {
            // Only the current route becomes suspect.
            MiniserverLockKind.ACCESS_LOCKED -> if (route == this.route) suspect = true
            // The Miniserver asks for a quiet period on this address.
            MiniserverLockKind.SOCKET_LOCKED -> blockAddress(route, lock.retryAfter)
            // That is not about the address.
            MiniserverLockKind.RATE_LIMITED -> Unit
        }
    }

    private fun blockAddress(route: Route, retryAfter: Duration?) {
        val window = retryAfter ?: SocketCloseReason.LOCKED_FALLBACK_DELAY
        addressBlock = AddressBlock(
            route,
            window,
            config.clockUnixSeconds() + window.inWholeSecondsRoundedUp(),
        )
    }

    /**
     * The lock to report while [route] is still blocked, or `null`.
     */
    private fun heldOff(route: Route): MiniserverLockedException? {
        val block = addressBlock?.takeIf { it.route == route } ?: return null
        // For example, if the block ends at 1000 and the clock reads 990, the remaining time is 10
        // s. At 1000 or later the block no longer holds.
        val remaining = block.untilUnixSeconds - config.clockUnixSeconds()
        if (remaining <= 0) return null
        return MiniserverLockedException(
            MiniserverLock(MiniserverLockKind.SOCKET_LOCKED, remaining.seconds),
            statusCode = 4020,
            message = "The Miniserver blocked this client's address at ${route.baseUrl} " +
                "— nothing was sent; trying again makes sense in $remaining s",
        )
    }

    private fun stillBlocked(route: Route, cause: Throwable?): MiniserverLockedException {
        val window = addressBlock?.takeIf { it.route == route }?.window
            ?: SocketCloseReason.LOCKED_FALLBACK_DELAY
        // Double the block window, up to RetryAfter.MAX.
        val doubled = (window * 2).coerceAtMost(RetryAfter.MAX)
        blockAddress(route, doubled)
        return MiniserverLockedException(
            MiniserverLock(MiniserverLockKind.SOCKET_LOCKED, doubled),
            statusCode = 4020,
            message = "${route.baseUrl} still does not answer after the Miniserver blocked this " +
                "client's address — holding off for $doubled",
            cause = cause,
        )
    }

    /**
     * Checks a route that has just been quiet for long, before anything is sent over it.
     */
    private suspend fun routeForCommand(): Route {
        val current = route
        // A blocked route fails without anything being sent.
        if (!closed) heldOff(current)?.let { throw it }
        // Fast path without the lock: a route that answered within QUIET_SECONDS and is not
        // suspect is used unchecked.
        if (closed || !needsCheck()) return current
        // The check count is read before waiting on the lock. If it has changed by the time the
        // lock is held, another caller finished a check in the meantime.
        val answered = checksDone
        return routeCheck.withLock {
            val checked = route
            // Another caller may have checked or moved the route while this one waited.
            if (closed || !needsCheck()) return@withLock checked
            // A check finished meanwhile: share its outcome instead of checking again.
            if (checksDone != answered) {
                // Waiting callers get the same failure object the check produced, rather than
                // starting a check of their own.
                lastCheckFailure?.let { throw it }
                return@withLock checked
            }
            val result = try {
                // A cancelled check is rethrown without being recorded. checksDone stays
                // unchanged, so the next waiter runs its own check.
                Result.success(checkOrMove(checked))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            lastCheckFailure = result.exceptionOrNull()
            checksDone++
            result.getOrThrow()
        }
    }

    private suspend fun checkOrMove(route: Route): Route =
        when (val check = check(route)) {
            RouteCheck.Answered -> {
                answered(route)
                route
            }
            // Another Miniserver answers at this address.
            RouteCheck.OtherMiniserver -> moveFrom(route)
            RouteCheck.NoAnswer -> {
                val block = addressBlock
                if (block?.route == route) {
                    // The route is blocked: only another route helps.
                    try {
                        // moveFrom returns the same route when it cannot look elsewhere. For a
                        // blocked route that still counts as blocked.
                        moveFrom(route).also { found ->
                            if (found == route) throw stillBlocked(
                                route,
                                null,
                            )
                        }
                    } catch (e: NoCandidateReachableException) {
                        throw stillBlocked(route, e)
                    } catch (e: MiniserverLockedException) {
                        throw stillBlocked(route, e)
                    }
                } else {
                    moveFrom(route)
                }
            }
            is RouteCheck.Locked -> {
                val locked = check.exception
                // Socket locks and rate limits are not fixed by another route, so they are noted
                // and thrown without a move.
                if (locked.kind != MiniserverLockKind.ACCESS_LOCKED) {
                    noteLock(route, locked)
                    throw locked
                }
                // Try another route before giving up with the lock.
                val moved = try {
                    moveFrom(route)
                } catch (e: CancellationException) {
                    throw e
                } catch (discarded: Exception) {
                    locked.addSuppressed(discarded)
                    throw locked
                }
                // Getting the same route back means no other route could be verified, so the lock
                // stands.
                if (moved != route) moved else throw locked
            }
        }

    private fun needsCheck(): Boolean =
        suspect || config.clockUnixSeconds() - answeredAt >= QUIET_SECONDS

    /**
     * The outcome of a route check.
     */
    private sealed interface RouteCheck {
        /** The expected Miniserver answered. */
        data object Answered : RouteCheck

        /** Somebody else is sitting behind this address, not the expected Miniserver. */
        data object OtherMiniserver : RouteCheck

        /** Nothing answered in time. */
        data object NoAnswer : RouteCheck

        /**
         * The Miniserver answered, but refused this client.
         */
        class Locked(val exception: MiniserverLockedException) : RouteCheck
    }

    private suspend fun check(route: Route): RouteCheck {
        val capabilities = try {
            withTimeoutOrNull(CHECK_TIMEOUT) { route.probe(config) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: MiniserverLockedException) {
            debug(config.logger, "${route.baseUrl} answered the check locked: ${e.message}")
            return RouteCheck.Locked(e)
        } catch (e: Throwable) {
            debug(
                config.logger,
                "${route.baseUrl} did not answer the check: ${e.message ?: e::class.simpleName}",
            )
            return RouteCheck.NoAnswer
        }

        return when {
            // `null` here means the probe hit CHECK_TIMEOUT.
            capabilities == null -> RouteCheck.NoAnswer
            // A different serial, including a `null` serial against a known one, counts as another
            // Miniserver.
            capabilities.serialNumber == serialNumber -> RouteCheck.Answered
            else -> RouteCheck.OtherMiniserver
        }
    }

    private suspend fun moveFrom(stale: Route): Route {
        val findEndpoint = findEndpoint
        val serial = serialNumber
        // Without a finder or a known serial, no other endpoint can be confirmed as the same
        // Miniserver, so the stale route is kept.
        if (findEndpoint == null || serial == null) {
            debug(
                config.logger,
                "${stale.baseUrl} did not answer the check; no other route can be verified",
            )
            return stale
        }
        debug(
            config.logger,
            "${stale.baseUrl} no longer answers as $serial - looking for another route",
        )

        val endpoint = findEndpoint(candidates, serial)
        val moved = Route.open(endpoint, config)
        // The new route is published before answered, so answered recognises it as current and
        // resets the quiet timer and suspect flag.
        route = moved
        answered(moved)
        // The stale route is closed only after the new one is current, so callers reading the
        // route never get the closed one.
        stale.close()
        // `close` may have run while the route moved.
        if (closed) {
            moved.close()
            error("Connection was closed while it moved to another route")
        }
        debug(config.logger, "Moved from ${stale.baseUrl} to ${moved.baseUrl}")
        return moved
    }

    /**
     * Closes this connection and its sockets for good. There is no reconnect.
     */
    public fun close() {
        closed = true
        // Empty first, then close: a socket arriving afterwards finds the set at `null` and is closed.
        val sockets = generateSequence { openSockets.value }.firstOrNull {
            openSockets.compareAndSet(it, null)
        }
        // close is not suspending, so sockets are closed without waiting for them to finish.
        sockets?.forEach { it.closeInBackground() }
        route.close()
    }

    private companion object {
        /**
         * Idle seconds after which the next command checks the route first.
         */
        const val QUIET_SECONDS = 15L

        /**
         * How long a route check may take.
         */
        val CHECK_TIMEOUT = 2.seconds
    }
}
