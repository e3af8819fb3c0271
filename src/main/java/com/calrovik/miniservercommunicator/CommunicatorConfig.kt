package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.crypto.MiniserverCryptoPrimitives
import com.calrovik.miniservercommunicator.logging.MiniserverLogger
import com.calrovik.miniservercommunicator.session.TokenStore
import com.calrovik.miniservercommunicator.transport.KtorWebSocketTransport
import com.calrovik.miniservercommunicator.transport.MiniserverSocketTransport
import com.calrovik.miniservercommunicator.transport.MiniserverTransport
import kotlin.coroutines.CoroutineContext
import kotlin.time.TimeSource
import kotlinx.coroutines.Dispatchers

/**
 * Dependency bundle for creating a Miniserver communicator.
 */
class CommunicatorConfig internal constructor(
    val logger: MiniserverLogger,
    val clientIdentity: ClientIdentity,
    val tokenStore: TokenStore,
    val cryptoPrimitives: MiniserverCryptoPrimitives,
    val transportFactory: () -> MiniserverTransport,
    val cloudDnsBaseUrl: String,
    val clockUnixSeconds: () -> Long,
    val socketTransportFactory: () -> MiniserverSocketTransport = {
        KtorWebSocketTransport()
    },
    val socketCoroutineContext: CoroutineContext = Dispatchers.Default,
    val socketTimeSource: TimeSource = TimeSource.Monotonic,
)
