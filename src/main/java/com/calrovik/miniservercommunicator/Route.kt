package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.channel.HttpCommandChannel
import com.calrovik.miniservercommunicator.channel.PublicKeyProvider
import com.calrovik.miniservercommunicator.crypto.MiniserverProtocolCrypto
import com.calrovik.miniservercommunicator.pipeline.CommandPipeline
import com.calrovik.miniservercommunicator.resolution.ConnectionCandidate
import com.calrovik.miniservercommunicator.resolution.MiniserverCapabilities
import com.calrovik.miniservercommunicator.session.TokenLifecycleManager
import com.calrovik.miniservercommunicator.transport.MiniserverTransport

/**
 * An opened route to a Miniserver: the probed endpoint together with its [CommandPipeline], the
 * [TokenLifecycleManager] bound to that pipeline, the protocol crypto and the public-key provider.
 */
public class Route internal constructor(
    val candidate: ConnectionCandidate,
    val capabilities: MiniserverCapabilities,
    val transport: MiniserverTransport,
    val pipeline: CommandPipeline,
    val lifecycle: TokenLifecycleManager,
    val crypto: MiniserverProtocolCrypto,
    val publicKeys: PublicKeyProvider,
    /** Whether this route was reached by TLS (`https://`) rather than plain `http://`. */
    val isTls: Boolean = candidate.isTls,
    /** Releases this route's underlying resources. */
    private val onClose: () -> Unit,
) {
    /** The base URL of this route's candidate. */
    val baseUrl: String get() = candidate.baseUrl

    /**
     * Runs the onClose given at construction. For routes built by open, this closes only the HTTP
     * command channel, not the transport.
     */
    fun close() = onClose()

    /**
     * Rebuilds this route over the given [CommandPipeline] and its [TokenLifecycleManager],
     * keeping the same candidate, capabilities, transport, crypto and public-key provider.
     */
    fun overSocket(
        pipeline: CommandPipeline,
        lifecycle: TokenLifecycleManager,
        onClose: () -> Unit,
    ): Route = Route(candidate, capabilities, transport, pipeline, lifecycle, crypto, publicKeys, isTls, onClose)

    /**
     * open builds every route component itself; overSocket later replaces only the pipeline, the
     * lifecycle and the close action.
     */
    companion object {
        /**
         * Builds the HTTP route from a [ProbedEndpoint] and shared config: protocol crypto, the
         * public-key provider, an HTTP command channel behind a pipeline, and the token lifecycle
         * manager bound to them.
         */
        fun open(
            endpoint: ProbedEndpoint,
            config: CommunicatorConfig,
        ): Route {
            // One crypto and one public-key provider are created per open and shared by the
            // channel, the lifecycle and any route derived through overSocket.
            val crypto = MiniserverProtocolCrypto(config.cryptoPrimitives)
            val publicKeys = PublicKeyProvider(endpoint.transport, config.logger)
            val channel =
                HttpCommandChannel(
                    baseUrl = endpoint.candidate.baseUrl,
                    transport = endpoint.transport,
                    crypto = crypto,
                    publicKeys = publicKeys,
                    logger = config.logger,
                )
            // The lifecycle is bound to this pipeline, not to the raw channel, so its commands go
            // through the same pipeline as the route's.
            val pipeline = CommandPipeline(channel, config.logger)
            // baseUrl and isTls come from the same candidate as the channel's, so the lifecycle
            // matches the route it belongs to.
            val lifecycle =
                TokenLifecycleManager(
                    pipeline = pipeline,
                    crypto = crypto,
                    clientIdentity = config.clientIdentity,
                    tokenStore = config.tokenStore,
                    capabilities = endpoint.capabilities,
                    endpoint = endpoint.candidate.baseUrl,
                    transportIsTls = endpoint.candidate.isTls,
                    clockUnixSeconds = config.clockUnixSeconds,
                    logger = config.logger,
                )
            // isTls keeps its default, candidate.isTls. Closing the route closes the channel
            // created above.
            return Route(
                candidate = endpoint.candidate,
                capabilities = endpoint.capabilities,
                transport = endpoint.transport,
                pipeline = pipeline,
                lifecycle = lifecycle,
                crypto = crypto,
                publicKeys = publicKeys,
                onClose = channel::close,
            )
        }
    }
}
