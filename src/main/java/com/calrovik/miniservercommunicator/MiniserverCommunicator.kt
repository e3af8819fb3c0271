package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.crypto.MiniserverCryptoPrimitives
import com.calrovik.miniservercommunicator.crypto.defaultCryptoPrimitives
import com.calrovik.miniservercommunicator.logging.MiniserverLogger
import com.calrovik.miniservercommunicator.logging.NoopLogger
import com.calrovik.miniservercommunicator.reachability.MiniserverReachabilityMonitor
import com.calrovik.miniservercommunicator.resolution.CloudDnsClient
import com.calrovik.miniservercommunicator.resolution.MiniserverResolver
import com.calrovik.miniservercommunicator.session.InMemoryTokenStore
import com.calrovik.miniservercommunicator.session.TokenStore
import com.calrovik.miniservercommunicator.transport.HttpMiniserverTransport
import com.calrovik.miniservercommunicator.transport.KtorWebSocketTransport
import com.calrovik.miniservercommunicator.transport.MiniserverSocketTransport
import com.calrovik.miniservercommunicator.transport.MiniserverTransport

import io.ktor.util.date.getTimeMillis

import kotlin.coroutines.CoroutineContext
import kotlin.time.TimeSource

import kotlinx.coroutines.Dispatchers

/**
 * Entry point for talking to a Calrovik Miniserver.
 *
 * Provides a [resolver] for locating a Miniserver, a [connector] for opening a
 * [MiniserverConnection], and fresh reachability monitors via [reachabilityMonitor].
 *
 * The constructor is `private`; instances are created only through [create].
 */
public class MiniserverCommunicator private constructor(internal val config: CommunicatorConfig) {

    /** The transport owned for the engine's lifetime, used for resolution probes. */
    private val resolutionTransport: MiniserverTransport = config.transportFactory()

    /** Resolves Miniserver sites via Cloud DNS over the resolution transport. */
    public val resolver: MiniserverResolver =
        MiniserverResolver(CloudDnsClient(resolutionTransport, config.cloudDnsBaseUrl, config.logger))

    /** Opens a [MiniserverConnection] using this communicator's configuration. */
    public val connector: MiniserverConnector = MiniserverConnector(config)

    /**
     * Create a reachability monitor. Each call returns a fresh monitor over its own transport,
     * so it does not share the resolution transport.
     */
    public fun reachabilityMonitor(): MiniserverReachabilityMonitor {
        // Each call invokes the factory again, so every monitor gets a new transport. close() on
        // this communicator never closes these transports.
        val transport = config.transportFactory()
        return MiniserverReachabilityMonitor(transport, logger = config.logger)
    }

    /**
     * Close the engine's resolution transport.
     */
    public fun close() {
        // Only the transport created at construction is closed. Transports made for reachability
        // monitors, and anything the connector opens, are not touched here.
        resolutionTransport.close()
    }

    /** Configuration builder for [MiniserverCommunicator], applied by [create]. */
    public class Builder {
        /** Logger (default no-op). */
        public var logger: MiniserverLogger = NoopLogger
        /** The client identity (default: defaultClientIdentity()). */
        public var clientIdentity: ClientIdentity = defaultClientIdentity()
        /** Token store (default in-memory). */
        public var tokenStore: TokenStore = InMemoryTokenStore()
        /** Cryptographic primitives (default: defaultCryptoPrimitives()). */
        public var cryptoPrimitives: MiniserverCryptoPrimitives = defaultCryptoPrimitives()
        /** HTTP transport factory (default: HttpMiniserverTransport). */
        public var transportFactory: () -> MiniserverTransport = { HttpMiniserverTransport() }
        /** Websocket transport factory (default: KtorWebSocketTransport). */
        public var socketTransportFactory: () -> MiniserverSocketTransport = { KtorWebSocketTransport() }
        /** Cloud DNS base URL (the setting [CloudDnsClient.BASE_URL_PROPERTY] points it elsewhere). */
        public var cloudDnsBaseUrl: String = System.getProperty(CloudDnsClient.BASE_URL_PROPERTY) ?: "https://dns.cloud.example"
        /** Unix epoch seconds clock (default: system clock). */
        public var clockUnixSeconds: () -> Long = { getTimeMillis() / 1000L }

        /**
         * Internal, so only code in this module can change it; public callers always get
         * Dispatchers.Default.
         */
        internal var socketCoroutineContext: CoroutineContext = Dispatchers.Default
        /**
         * A monotonic source is unaffected by wall-clock changes, unlike clockUnixSeconds, which
         * follows the system clock.
         */
        internal var socketTimeSource: TimeSource = TimeSource.Monotonic
    }

    public companion object {
        /** Current library version. */
        public const val VERSION: String = "0.3.1"

        /** Create a [MiniserverCommunicator] via the configuration DSL. */
        public fun create(configure: Builder.() -> Unit = {}): MiniserverCommunicator {
            val builder = Builder()
            // The DSL runs once, before any value is read, so assignments inside it replace the
            // defaults.
            builder.configure()
            // Builder values are copied here once. The factories are stored, not invoked, so each
            // transport is created later when needed.
            val config = CommunicatorConfig(
                logger = builder.logger,
                clientIdentity = builder.clientIdentity,
                tokenStore = builder.tokenStore,
                cryptoPrimitives = builder.cryptoPrimitives,
                transportFactory = builder.transportFactory,
                cloudDnsBaseUrl = builder.cloudDnsBaseUrl,
                clockUnixSeconds = builder.clockUnixSeconds,
                socketTransportFactory = builder.socketTransportFactory,
                socketCoroutineContext = builder.socketCoroutineContext,
                socketTimeSource = builder.socketTimeSource,
            )
            // The constructor calls transportFactory once for the resolution transport, so a
            // throwing factory makes create fail.
            return MiniserverCommunicator(config)
        }
    }
}
