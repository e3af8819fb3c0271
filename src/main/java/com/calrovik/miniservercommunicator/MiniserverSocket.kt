package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.channel.KeyExchangeRejectedException
import com.calrovik.miniservercommunicator.channel.PublicKeyProvider
import com.calrovik.miniservercommunicator.channel.WebSocketCommandChannel
import com.calrovik.miniservercommunicator.channel.socket.SocketCloseReason
import com.calrovik.miniservercommunicator.crypto.MiniserverProtocolCrypto
import com.calrovik.miniservercommunicator.events.SocketEvent
import com.calrovik.miniservercommunicator.logging.MiniserverLogger
import com.calrovik.miniservercommunicator.logging.NoopLogger
import com.calrovik.miniservercommunicator.logging.debug
import com.calrovik.miniservercommunicator.logging.error
import com.calrovik.miniservercommunicator.logging.uncaughtExceptionHandler
import com.calrovik.miniservercommunicator.model.Credentials
import com.calrovik.miniservercommunicator.model.MiniserverFeature
import com.calrovik.miniservercommunicator.model.PermissionSet
import com.calrovik.miniservercommunicator.model.SocketState
import com.calrovik.miniservercommunicator.pipeline.CommandPipeline
import com.calrovik.miniservercommunicator.resolution.ConnectionCandidate
import com.calrovik.miniservercommunicator.session.AuthBinding
import com.calrovik.miniservercommunicator.session.StoredToken
import com.calrovik.miniservercommunicator.session.TokenLifecycleManager
import com.calrovik.miniservercommunicator.transport.SocketConnection
import io.ktor.util.date.getTimeMillis
import kotlin.comparisons.maxOf
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformWhile

/**
 * Live, authenticated WebSocket connection to a Miniserver.
 *
 * Commands run through the socket-bound [session] travel over this socket. Closing the socket
 * closes the underlying connection and releases the socket's coroutine scope.
 */
public class MiniserverSocket internal constructor(
    /** The socket-bound session: its commands ride this WebSocket. */
    public val session: MiniserverSession,
    internal val channel: WebSocketCommandChannel,
    private val scope: CoroutineScope,
    clockUnixSeconds: () -> Long,
    internal val logger: MiniserverLogger = NoopLogger,
) {
    /**
     * Both coroutines are children of the socket's scope, and so end when that scope is cancelled.
     */
    init {
        // Keep the bearer token fresh while the socket lives.
        val tokenRefresh = scope.launch { session.keepTokenFresh(clockUnixSeconds) }
        // Tie the scope's lifetime to the channel's: once the connection is gone for any reason,
        // release the scope.
        scope.launch { releaseScopeAfterClose(coroutineContext.job, tokenRefresh) }
    }

    /** The socket's connection state. */
    public val state: StateFlow<SocketState> get() = channel.state

    /** Whether this socket's coroutine scope is still active. Goes `false` once the channel has
     *  closed and its scope has been released. */
    internal fun isScopeActive(): Boolean = scope.isActive

    /**
     * Waits for the channel to close, stops the token loop, gives the scope's other coroutines
     * a bounded moment to finish, then cancels the scope.
     */
    private suspend fun releaseScopeAfterClose(self: Job, tokenRefresh: Job) {
        channel.closed.await()
        // The drain below joins every other child, so the token loop is stopped first rather than
        // holding the drain until its timeout.
        tokenRefresh.cancel()
        // If the children are still running after five seconds, the drain gives up and the cancel
        // below stops them.
        withTimeoutOrNull(SCOPE_DRAIN_TIMEOUT) {
            while (true) {
                // The drain coroutine is itself a child of the scope, so it is left out; joining
                // it would wait on itself forever. The list is re-read after each join because the
                // joined children may have launched new ones.
                val others = scope.coroutineContext.job.children.filter { it !== self }.toList()
                if (others.isEmpty()) break
                others.joinAll()
            }
        }
        scope.cancel()
    }

    /** The stream of received state-change messages. */
    public val events: SharedFlow<SocketEvent> get() = channel.events

    /** Batched state-change events, per binary table message. */
    public val eventTables: SharedFlow<List<SocketEvent>> get() = channel.eventTables

    /**
     * Registers [onTable] for each batched state-change table as it arrives, calling it on the
     * socket's own coroutine. Subscription ends on [Cancellable.cancel].
     */
    public fun watchEventTables(onTable: (List<SocketEvent>) -> Unit): Cancellable {
        // A scope that has already closed cannot take a launch.
        if (!scope.isActive) return Cancellable {}
        val job = scope.launch {
            // The collector is a child of the watch, so cancelling the watch stops it too.
            val collector = launch { eventTables.collect { onTable(it) } }
            // Once the channel is no longer working, end this watch.
            state.first { !it.isWorking }
            // The collector is stopped explicitly. The watch's own job then completes because it
            // has no children left.
            collector.cancel()
        }
        return Cancellable { job.cancel() }
    }

    /**
     * Registers [onState] for each connection-state change, calling it on the socket's own
     * coroutine. Subscription ends on [Cancellable.cancel].
     */
    public fun watchState(onState: (SocketState) -> Unit): Cancellable {
        // A scope that has already closed cannot take a launch; the watcher is still told the
        // current state.
        if (!scope.isActive) {
            // CancellationException is rethrown so cancellation is never swallowed. Any other
            // throwable is only logged.
            try { onState(state.value) } catch (e: CancellationException) { throw e } catch (e: Throwable) {
                logger.error("watchState callback threw; the watch goes on", e)
            }
            return Cancellable {}
        }
        // A throwing callback is logged so the watch survives it.
        val job = scope.launch {
            // The update is emitted before the check, so the first non-working state still reaches
            // the callback. After that, collection ends.
            state.transformWhile { update ->
                emit(update)
                update.isWorking
            }.collect { update ->
                try { onState(update) } catch (e: CancellationException) { throw e } catch (e: Throwable) {
                    logger.error("watchState callback threw; the watch goes on", e)
                }
            }
        }
        return Cancellable { job.cancel() }
    }

    /**
     * Opts into the Miniserver's state stream over this socket via
     * `jdev/sps/enablebinstatusupdate`. Throws the lock-out exception when the Miniserver locks
     * the request, otherwise [CommandRejectedException] when it denies it.
     */
    @Throws(MiniserverCommunicatorException::class, IllegalArgumentException::class, IllegalStateException::class)
    public suspend fun enableStatusUpdates() {
        val response = session.executeRaw("jdev/sps/enablebinstatusupdate")
        if (!response.isSuccess) {
            // A lock-out takes precedence. Any other failure code becomes a
            // CommandRejectedException.
            throw MiniserverLocks.lockOf(response, "enablebinstatusupdate")
                ?: CommandRejectedException(response, "enablebinstatusupdate failed with code=${response.code}")
        }
    }

    /** [readStates] with the default timeout. */
    @Throws(MiniserverCommunicatorException::class, IllegalArgumentException::class, IllegalStateException::class)
    public suspend fun readStates(uuids: Set<String>): Map<String, SocketEvent> =
        readStates(uuids, DEFAULT_READ_STATES_TIMEOUT)

    /**
     * Resolves the state UUIDs in [uuids] (compared case-insensitively) to their socket-pushed
     * [SocketEvent]s. Enables status updates and collects until every requested UUID arrived or
     * [timeout] passed, returning what arrived.
     */
    @Throws(MiniserverCommunicatorException::class, IllegalArgumentException::class, IllegalStateException::class)
    public suspend fun readStates(uuids: Set<String>, timeout: Duration): Map<String, SocketEvent> {
        // Lowercasing also removes duplicates: {"AB", "ab"} becomes one entry. Keys of the
        // returned map are lowercase.
        val requested = uuids.mapTo(HashSet()) { it.lowercase() }
        // An empty request returns without enabling status updates.
        if (requested.isEmpty()) return emptyMap()
        val collected = LinkedHashMap<String, SocketEvent>()
        // The collector starts UNDISPATCHED so its subscription is armed before the updates are
        // enabled — a dump can never beat the subscriber.
        return coroutineScope {
            val collection = async(start = CoroutineStart.UNDISPATCHED) {
                // On timeout the result is null and is ignored. Whatever arrived so far is
                // returned.
                withTimeoutOrNull(timeout) {
                    events.first { event ->
                        val uuid = event.uuid?.lowercase() ?: return@first false
                        // Events for UUIDs that were not requested are ignored. A repeated UUID
                        // overwrites its entry, so the latest event wins.
                        if (uuid in requested) collected[uuid] = event
                        // Only requested UUIDs are stored, so equal sizes mean every requested
                        // UUID has arrived.
                        collected.size == requested.size
                    }
                }
            }
            // If this throws, coroutineScope cancels the collection and the exception propagates
            // to the caller.
            enableStatusUpdates()
            collection.await()
            collected.toMap()
        }
    }

    /** Closes the socket. */
    @Throws(MiniserverCommunicatorException::class, IllegalArgumentException::class, IllegalStateException::class)
    public suspend fun close() {
        channel.closeWith(SocketCloseReason.ClientRequested)
    }

    /** Closes the channel without waiting — for cleanup that must not suspend. */
    internal fun closeInBackground() {
        // This call does not suspend, so it can be used where a suspending close cannot.
        channel.close()
    }

    public companion object {
        private const val KEY_EXCHANGE_ATTEMPTS = 2

        /** Subprotocol the Miniserver requires on the WebSocket upgrade. */
        internal const val SUBPROTOCOL = "remotecontrol"

        private val SCOPE_DRAIN_TIMEOUT = 5.seconds

        private val DEFAULT_READ_STATES_TIMEOUT = 3.seconds

        /**
         * Dials the socket for an already-resolved [route], performs the encrypted handshake
         * and acquires the connection-bound token (see [openOn]). The scope lives and dies
         * with the socket — cancelled on every failure path.
         */
        public suspend fun open(
            route: Route,
            config: CommunicatorConfig,
            credentials: Credentials,
            permissions: PermissionSet,
            options: SocketOptions,
            acquire: suspend (TokenLifecycleManager) -> StoredToken,
        ): MiniserverSocket {
            // Reject a Miniserver whose known firmware lacks socket token auth up front. Unknown
            // firmware is let through.
            route.capabilities.firmwareVersion?.let { firmware ->
                if (!firmware.supports(MiniserverFeature.WEBSOCKET_TOKEN_AUTH)) {
                    throw AuthenticationException(
                        reason = AuthenticationException.Reason.OTHER,
                        message = "Miniserver sockets require firmware ≥ ${MiniserverFeature.WEBSOCKET_TOKEN_AUTH.availableSince}, " +
                            "connected is $firmware",
                    )
                }
            }
            // One scope backs the whole socket; the socket owns its lifetime.
            val scope = CoroutineScope(
                SupervisorJob() +
                    config.logger.uncaughtExceptionHandler("a Miniserver socket") +
                    config.socketCoroutineContext,
            )
            try {
                // Every failure below must release the scope.
                return openOn(scope, route, config, credentials, permissions, options, acquire)
            } catch (thrown: Throwable) {
                // The scope is cancelled on every failure, cancellation included, and the same
                // throwable is rethrown.
                scope.cancel()
                throw thrown
            }
        }

        /** [open]'s body, after the scope exists: opens the channel, acquires the
         *  connection-bound token over it and builds the socket-bound session. */
        private suspend fun openOn(
            scope: CoroutineScope,
            route: Route,
            config: CommunicatorConfig,
            credentials: Credentials,
            permissions: PermissionSet,
            options: SocketOptions,
            acquire: suspend (TokenLifecycleManager) -> StoredToken,
        ): MiniserverSocket {
            val lowestCandidate = route.candidate
            val transport = config.socketTransportFactory()
            val lowestCrypto = route.crypto
            val lowestPublicKeys = route.publicKeys
            val channel = openAndExchangeKeys(
                candidate = lowestCandidate,
                config = config,
                crypto = lowestCrypto,
                publicKeys = lowestPublicKeys,
                options = options,
                scope = scope,
                openConnection = { openTransport(transport, lowestCandidate, options) },
            )
            val pipeline = CommandPipeline(channel, config.logger)
            val manager = TokenLifecycleManager(
                pipeline = pipeline,
                crypto = route.crypto,
                clientIdentity = config.clientIdentity,
                tokenStore = config.tokenStore,
                capabilities = route.capabilities,
                endpoint = lowestCandidate.baseUrl,
                transportIsTls = route.isTls,
                clockUnixSeconds = config.clockUnixSeconds,
                logger = config.logger,
                authBinding = AuthBinding.CONNECTION_BOUND,
                connectionSalt = channel::oneTimeSalt,
                backgroundScope = scope,
                replacedTokenKillGuard = { kill -> runLifecycle(channel, kill) },
                // The longer of the token-request and response timeouts.
                tokenRequestTimeout = maxOf(TokenLifecycleManager.TOKEN_REQUEST_TIMEOUT, options.responseTimeout),
            )

            // Acquire the connection-bound token over the open channel; a failure closes it.
            val token = channel.failClosing { acquire(manager) }
            // This step runs only once a token is held. A failure here also closes the channel.
            channel.failClosing { markAuthenticated(channel) }
            config.logger.debug("Miniserver socket to ${lowestCandidate.baseUrl} is open for ${token.username}")

            // The session is bound to this socket: its commands run over this pipeline.
            val session = MiniserverSession(
                route = PinnedRoute(route.overSocket(pipeline, manager, channel::close)),
                credentials = credentials,
                initialPermissions = permissions,
                initialToken = token,
                logger = config.logger,
                socketBinding = SocketBinding(channel, scope),
                timeSource = config.socketTimeSource,
            )

            // The constructor launches the token loop and the scope release, so from here on the
            // socket, not open, owns the scope.
            return MiniserverSocket(session, channel, scope, config.clockUnixSeconds, config.logger)
        }

        private suspend fun openAndExchangeKeys(
            candidate: ConnectionCandidate,
            config: CommunicatorConfig,
            crypto: MiniserverProtocolCrypto,
            publicKeys: PublicKeyProvider,
            options: SocketOptions,
            scope: CoroutineScope,
            openConnection: suspend () -> SocketConnection,
        ): WebSocketCommandChannel {
            var attempt = 1
            while (true) {
                val baseUrl = candidate.baseUrl
                // Each attempt opens a new connection and channel. failClosing has already closed
                // the rejected one before the catch runs.
                val channel = WebSocketCommandChannel(
                    baseUrl = baseUrl,
                    connection = openConnection(),
                    crypto = crypto,
                    publicKeys = publicKeys,
                    options = options,
                    scope = scope,
                    timeSource = config.socketTimeSource,
                    logger = config.logger,
                )
                channel.start()
                try {
                    // A failed exchange closes the channel before the error surfaces.
                    channel.failClosing { openAndExchangeKeys(channel) }
                    return channel
                } catch (rejection: KeyExchangeRejectedException) {
                    // The cached key is dropped before the attempt check, so even the final
                    // rejection leaves no stale key behind.
                    publicKeys.invalidate(baseUrl)
                    // With KEY_EXCHANGE_ATTEMPTS = 2 there are at most two connections. The second
                    // one uses a freshly fetched public key. Any failure other than a rejection
                    // leaves the loop at once.
                    if (attempt >= KEY_EXCHANGE_ATTEMPTS) {
                        throw EncryptionException(
                            message = "Socket key exchange was rejected again with a refetched public key",
                            cause = rejection,
                        )
                    }
                    config.logger.debug("Socket key exchange got 401 — refetching the public key and retrying once")
                    attempt++
                }
            }
        }

        /**
         * Runs [block]; on failure closes the channel with a close reason matching the failure,
         * then rethrows — a block or lock-out close as the matching exception.
         */
        private suspend fun <T> WebSocketCommandChannel.failClosing(block: suspend () -> T): T {
            // A successful block returns straight from here. Only a failure, including a
            // CancellationException, reaches the code below as a value.
            val failure = try {
                return block()
            } catch (thrown: Throwable) {
                thrown
            }
            val reason = when (failure) {
                is SocketClosedException -> failure.reason
                is MiniserverLockedException ->
                    SocketCloseReason.Locked(failure.retryAfter, failure.kind)
                is AuthenticationException -> SocketCloseReason.AuthFailed(failure.reason)
                is KeyExchangeRejectedException ->
                    SocketCloseReason.AuthFailed(AuthenticationException.Reason.OTHER)
                is CancellationException -> SocketCloseReason.ClientRequested
                else -> SocketCloseReason.TransportFailure(failure.message ?: failure::class.simpleName.orEmpty())
            }
            // NonCancellable lets the close still run when the failure is the caller's own
            // cancellation. Otherwise the suspending close would abort at once and the connection
            // would stay open.
            withContext(NonCancellable) { closeWith(reason) }
            // A block or lock-out close surfaces as the exception the caller branches on.
            val closedReason = (failure as? SocketClosedException)?.reason
            // Only a SocketClosedException carrying Blocked or Locked is turned into another
            // exception. Every other failure is rethrown unchanged below.
            if (closedReason is SocketCloseReason.Blocked) {
                val secondsRemaining = closedReason.secondsRemaining
                throw AuthenticationException(
                    reason = AuthenticationException.Reason.BLOCKED,
                    message = "The Miniserver blocked this client" +
                        (secondsRemaining?.let { " for another $it s" }.orEmpty()),
                    cause = failure,
                    blockedFor = secondsRemaining?.seconds,
                )
            }
            if (closedReason is SocketCloseReason.Locked) {
                // When the Locked reason carries no close code, 4020 is used.
                throw MiniserverLockedException(
                    closedReason.lock,
                    closedReason.closeCode ?: 4020,
                    message = "The Miniserver locked this client out while the socket opened" +
                        (closedReason.retryAfter?.let { " — retry after $it" }.orEmpty()),
                    cause = failure,
                )
            }
            throw failure
        }

        /**
         * Builds the WebSocket URL for [candidate]: `wss` for TLS, `ws` otherwise, plus a
         * millisecond `_=` parameter that keeps the URL unique across reconnects.
         */
        public fun socketUrl(candidate: ConnectionCandidate): String {
            val host = candidate.baseUrl.substringAfter("://").trimEnd('/')
            val scheme = if (candidate.isTls) "wss" else "ws"
            return "$scheme://$host/ws/rfc6455?_=${getTimeMillis()}"
        }
    }
}
