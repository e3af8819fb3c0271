package com.calrovik.miniservercommunicator.channel

import com.calrovik.miniservercommunicator.AuthenticationException
import com.calrovik.miniservercommunicator.EncryptionException
import com.calrovik.miniservercommunicator.MiniserverCommunicatorException
import com.calrovik.miniservercommunicator.MiniserverLocks
import com.calrovik.miniservercommunicator.ResponseFormatException
import com.calrovik.miniservercommunicator.SocketClosedException
import com.calrovik.miniservercommunicator.SocketOptions
import com.calrovik.miniservercommunicator.channel.socket.BinaryFrameDecoder
import com.calrovik.miniservercommunicator.channel.socket.DecodedFrame
import com.calrovik.miniservercommunicator.channel.socket.Keepalive
import com.calrovik.miniservercommunicator.channel.socket.ReconnectAdvice
import com.calrovik.miniservercommunicator.channel.socket.SocketCipherState
import com.calrovik.miniservercommunicator.channel.socket.SocketCloseReason
import com.calrovik.miniservercommunicator.channel.socket.closeFrameLabel
import com.calrovik.miniservercommunicator.channel.socket.SocketMessage
import com.calrovik.miniservercommunicator.channel.socket.SocketRequestQueue
import com.calrovik.miniservercommunicator.command.SystemCommands
import com.calrovik.miniservercommunicator.crypto.MiniserverProtocolCrypto
import com.calrovik.miniservercommunicator.events.EventTableDecoder
import com.calrovik.miniservercommunicator.events.SocketEvent
import com.calrovik.miniservercommunicator.logging.MiniserverLogger
import com.calrovik.miniservercommunicator.logging.NoopLogger
import com.calrovik.miniservercommunicator.logging.RedactingLogger
import com.calrovik.miniservercommunicator.logging.debug
import com.calrovik.miniservercommunicator.logging.warn
import com.calrovik.miniservercommunicator.model.SocketState
import com.calrovik.miniservercommunicator.pipeline.LLEnvelopeParser
import com.calrovik.miniservercommunicator.pipeline.asStringOrNull
import com.calrovik.miniservercommunicator.pipeline.lenientJson
import com.calrovik.miniservercommunicator.transport.SocketCloseInfo
import com.calrovik.miniservercommunicator.transport.SocketConnection
import com.calrovik.miniservercommunicator.transport.SocketFrame

import io.ktor.http.encodeURLParameter

import java.util.concurrent.CancellationException

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeMark
import kotlin.time.TimeSource

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * [CommandChannel] over the Miniserver's WebSocket: it correlates requests with responses,
 * runs the keepalive, rotates the session's encryption salt and publishes a [SocketState]
 * together with the event tables the socket receives.
 */
public class WebSocketCommandChannel internal constructor(
    override val baseUrl: String,
    internal val connection: SocketConnection,
    private val crypto: MiniserverProtocolCrypto,
    private val publicKeys: PublicKeyProvider,
    private val options: SocketOptions,
    private val scope: CoroutineScope,
    private val timeSource: TimeSource = TimeSource.Monotonic,
    internal val logger: MiniserverLogger = NoopLogger,
) : CommandChannel {

    /**
     * Serialises every text write on the connection.
     */
    private val writeLock = Mutex()
    private val decoder = BinaryFrameDecoder()
    /**
     * Completed exactly once. The first reason to complete it wins, and every later close attempt
     * is ignored.
     */
    private val closeReason = CompletableDeferred<SocketCloseReason>()

    private val requests = SocketRequestQueue(
        responseTimeout = options.responseTimeout,
        closeReason = closeReason,
        payloadStallRemaining = ::payloadStallRemaining,
        onResponseTimeout = { closeWith(SocketCloseReason.ResponseTimeout) },
    )
    private val keepalive = Keepalive(
        interval = options.keepaliveInterval,
        timeout = options.keepaliveTimeout,
        isPayloadPending = { decoder.isPayloadPending },
        isPayloadStalled = { payloadStallRemaining()?.isPositive() == false },
        sendKeepalive = ::sendKeepalive,
        onTimeout = { closeWith(SocketCloseReason.KeepaliveTimeout) },
    )

    /** When the last frame arrived; used for payload-stall detection. */
    @Volatile
    private var lastFrameAt: TimeMark = timeSource.markNow()

    /** The one-time salt the key exchange yielded. */
    public val oneTimeSalt: String
        get() = checkNotNull(oneTimeSaltOrNull) { "The socket key exchange has not run yet" }

    /** Completes with the reason the socket closed. */
    public val closed: Deferred<SocketCloseReason>
        get() = closeReason

    @Volatile
    private var oneTimeSaltOrNull: String? = null

    @Volatile
    private var cipher: SocketCipherState? = null

    /**
     * Moves from Connecting to Authenticating (exchangeKeys), then to Open (markAuthenticated),
     * then to Closed (finish).
     */
    internal val mutableState = MutableStateFlow<SocketState>(SocketState.Connecting)
    public val state: StateFlow<SocketState> = mutableState.asStateFlow()

    private val mutableEventTables =
        MutableSharedFlow<List<SocketEvent>>(
            replay = 0,
            extraBufferCapacity = EVENT_TABLE_BUFFER,
            onBufferOverflow = BufferOverflow.SUSPEND,
        )
    private val mutableEvents =
        MutableSharedFlow<SocketEvent>(
            replay = 0,
            extraBufferCapacity = EVENT_BUFFER,
            onBufferOverflow = BufferOverflow.SUSPEND,
        )

    /** Event tables as they arrive; the events of each table also go to [events]. */
    public val eventTables: SharedFlow<List<SocketEvent>> =
        mutableEventTables.asSharedFlow()

    public val events: SharedFlow<SocketEvent> = mutableEvents.asSharedFlow()
    /**
     * Unlimited, so the read loop never suspends when handing tables over.
     */
    private val eventInbox = Channel<List<SocketEvent>>(Channel.UNLIMITED)
    private var readerJob: Job? = null
    private var keepaliveJob: Job? = null
    private var eventReleaseJob: Job? = null
    private var eventDrainJob: Job? = null

    /**
     * Tables received before anyone collects. [MutableSharedFlow] drops emissions when a flow has
     * no subscriber, so tables are held (up to [EVENT_TABLE_BUFFER], oldest dropped first) until
     * the first collector attaches.
     */
    private val eventLock = Mutex()
    /**
     * Becomes null once tables are released to the first collector. From then on, tables are
     * emitted directly.
     */
    private var heldTables: ArrayDeque<List<SocketEvent>>? = ArrayDeque()
    private var droppedHeldTable = false

    /** Reason set by [expectClose]; it takes precedence over reading the server's close code. */
    @Volatile
    private var expectedClose: SocketCloseReason? = null

    /**
     * A recent 401 on an authenticated socket, used to read an ambiguous server close as
     * [SocketCloseReason.AuthFailed] until [until]. The next reply without a 401 clears it
     * ([noteAuthOutcome]).
     */
    private class CloseHint(val reason: SocketCloseReason, val until: TimeMark)

    @Volatile private var authLostHint: CloseHint? = null

    @Volatile
    private var authenticated = false

    /**
     * True while [whileKillingReplacedToken] runs; [replacedKillGraceUntil] keeps the
     * ignore window open for a while after it ends.
     */
    @Volatile
    private var killingReplacedToken = false

    @Volatile
    private var replacedKillGraceUntil: TimeMark? = null

    /** Starts reading frames. Call once. */
    public fun start() {
        // readerJob is only set here, so a second call fails.
        check(readerJob == null) { "Channel already started" }
        eventReleaseJob = scope.launch { releaseHeldTablesToFirstCollector() }
        eventDrainJob = scope.launch { drainEventInbox() }
        readerJob =
            scope.launch {
                try {
                    connection.incoming.collect { frame -> onFrame(frame) }
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (failure: Throwable) {
                    // A failed reader still goes through the close path below.
                    warn(logger, "Miniserver socket reader failed", failure)
                }
                // The incoming flow ended; classify the close once the transport reports it.
                onTransportClosed(connection.closed.await())
            }
    }

    // ── CommandChannel ─────────────────────────────────────────────

    public override suspend fun send(command: String, encryption: EncryptionMode): ChannelResponse =
        send(command, encryption, options.responseTimeout)

    public override suspend fun send(
        command: String,
        encryption: EncryptionMode,
        requestTimeout: Duration,
    ): ChannelResponse {
        require(command.isNotBlank()) { "Command must not be blank" }
        require(requestTimeout.isPositive()) { "A request timeout must be positive" }
        // Fails fast instead of queueing a request that could never be answered.
        if (closeReason.isCompleted) {
            throw SocketClosedException(closeReason.await())
        }
        // The exchange runs on the channel's scope, not the caller's. An exception from it is
        // rethrown by await.
        return scope.async { requests.enqueue { exchange(command, encryption, requestTimeout) } }.await()
    }

    // ── Lifecycle ──────────────────────────────────────────────────

    /**
     * Runs the socket key exchange: sends a fresh session key and IV encrypted with the
     * Miniserver's public key, decrypts the one-time salt of the reply and sets up the
     * session cipher.
     *
     * @throws KeyExchangeRejectedException on a 401.
     */
    public suspend fun exchangeKeys() {
        if (closeReason.isCompleted) {
            throw SocketClosedException(closeReason.await())
        }
        mutableState.value = SocketState.Authenticating
        val publicKey = publicKeys.publicKeyFor(baseUrl)
        val key = crypto.randomHex(32)
        val iv = crypto.randomHex(16)
        // The session key and IV travel together as "key:iv" under the Miniserver's public key.
        val encryptedKey = crypto.rsaPkcs1EncryptToBase64(publicKey, "$key:$iv")

        val response = send(SystemCommands.keyExchange(encryptedKey), EncryptionMode.NONE)
        val envelope = LLEnvelopeParser.parse(response.body)
        // A 401 is checked before isSuccess so it raises its own exception instead of the generic
        // failure.
        if (envelope.code == 401) throw KeyExchangeRejectedException()
        if (!envelope.isSuccess) {
            throw MiniserverLocks.lockOf(envelope, what = "Socket key exchange", tokenFree = true)
                ?: EncryptionException("Socket key exchange failed with code=${envelope.code}")
        }
        val salt =
            envelope.value.asStringOrNull()?.takeIf { it.isNotBlank() }
                ?: throw ResponseFormatException("Socket key exchange returned no salt")

        val decrypted = crypto.aesCbcDecryptFromBase64(salt, key, iv, zeroPadCipherText = true).trim()
        // The salt is stored before the cipher is created. A failed decryption therefore leaves
        // both unset.
        oneTimeSaltOrNull = decrypted
        val initialSalt = crypto.randomHex(2)
        cipher =
            SocketCipherState(
                crypto = crypto,
                keyHex = key,
                ivHex = iv,
                initialSalt = initialSalt,
                rotationInterval = options.saltRotation,
                timeSource = timeSource,
            )
    }

    /** Marks the channel authenticated and open, and starts the keepalive. */
    public suspend fun markAuthenticated() {
        if (closeReason.isCompleted) {
            throw SocketClosedException(closeReason.await())
        }
        authenticated = true
        // The state only moves from Authenticating to Open. If a close already set Closed,
        // SocketClosedException is thrown. Any other state is a misuse and fails with
        // IllegalStateException.
        val transitioned = mutableState.compareAndSet(SocketState.Authenticating, SocketState.Open)
        if (!transitioned) {
            if (!closeReason.isCompleted) error("The socket is ${mutableState.value}, not authenticating")
            throw SocketClosedException(closeReason.await())
        }
        keepaliveJob = scope.launch { keepalive.run() }
        // A close that ran finish between the state change and the launch saw no keepaliveJob to
        // cancel, so this recheck cancels it here.
        if (closeReason.isCompleted) {
            keepaliveJob?.cancel()
            throw SocketClosedException(closeReason.await())
        }
    }

    /** Declares the reason the imminent close will carry. */
    public fun expectClose(reason: SocketCloseReason) {
        expectedClose = reason
    }

    /**
     * Runs [kill] while a server close is not read as a lost session. The ignore window
     * stays open for [CLOSE_HINT_GRACE] after [kill] ends, however it ends.
     */
    public suspend fun <T> whileKillingReplacedToken(kill: suspend () -> T): T {
        killingReplacedToken = true
        try {
            return kill()
        } finally {
            replacedKillGraceUntil = timeSource.markNow() + CLOSE_HINT_GRACE
            killingReplacedToken = false
        }
    }

    /** Tears the socket down with [reason]; only the first reason counts. */
    public suspend fun closeWith(reason: SocketCloseReason) {
        if (!closeReason.complete(reason)) return
        debug(logger, "Closing Miniserver socket to $baseUrl: $reason")
        // The cleanup must run even when the caller's scope is being cancelled.
        withContext(NonCancellable) {
            finish(reason)
            runCatching { connection.close(reason.closeCode ?: SocketCloseInfo.NORMAL_CLOSURE, reason.closeFrameLabel) }
        }
    }

    /** Client-initiated close, fire-and-forget on the channel's scope. */
    public override fun close() {
        scope.launch { closeWith(SocketCloseReason.ClientRequested) }
    }

    private suspend fun onTransportClosed(info: SocketCloseInfo) {
        val reason = expectedClose ?: interpretServerClose(info)
        // If closeWith already completed the reason, it has also run finish, so nothing more
        // happens here.
        if (!closeReason.complete(reason)) return
        debug(logger, "Miniserver socket to $baseUrl closed: code=${info.code} → $reason")
        // Closing the inbox lets the drain loop finish emitting queued tables for up to
        // CLOSE_EVENT_GRACE. finish runs afterwards, so collectors get those events before the
        // Closed state and before finish cancels the drain job.
        eventInbox.close()
        withTimeoutOrNull(CLOSE_EVENT_GRACE) { eventDrainJob?.join() }
        finish(reason)
    }

    private fun interpretServerClose(info: SocketCloseInfo): SocketCloseReason {
        val mapped = SocketCloseReason.fromCloseCode(info.code, info.reason)
        // Close codes 4003–4010 and 4020 carry the server's own verdict; a local auth
        // hint never overrides them.
        val serverCertified =
            (info.code in 4003..4010) || info.code == 4020

        // Outside the token-kill ignore window, a recent local 401 upgrades any other close.
        if (!killingReplacedToken && !(replacedKillGraceUntil?.hasNotPassedNow() ?: false)) {
            // Codes in 4003..4010 and 4020 skip the hint. An expired hint is ignored as well.
            if (!serverCertified) {
                val pending = authLostHint?.takeIf { it.until.hasNotPassedNow() }
                pending?.reason?.let { return it }
            }
            return mapped
        }

        // Inside the ignore window a terminal verdict becomes a plain server close,
        // unless the server blocked the client.
        return if (mapped.reconnectAdvice == ReconnectAdvice.Never &&
            mapped !is SocketCloseReason.Blocked
        ) {
            SocketCloseReason.ServerClosed(info.code, info.reason)
        } else mapped
    }

    internal fun finish(reason: SocketCloseReason) {
        mutableState.value = SocketState.Closed(reason)
        keepaliveJob?.cancel()
        eventReleaseJob?.cancel()
        eventDrainJob?.cancel()
        eventInbox.close()
        readerJob?.cancel()
    }

    // ── Protocol ───────────────────────────────────────────────────

    /** Frames one command, encrypted or not, sends it and waits for its reply. */
    internal suspend fun exchange(
        command: String,
        encryption: EncryptionMode,
        responseTimeout: Duration = options.responseTimeout,
    ): ChannelResponse {
        val plan = frame(command, encryption)
        // The wire path carries the credential in fenc/enc commands; the record keeps it redacted.
        debug(logger, "Sending socket command ($encryption): ${plan.logForm}")
        val delivery = requests.exchange(responseTimeout) { write(plan.wire) }
        try {
            val (body, encrypted) = bodyOf(delivery.message, plan.encryptedResponse)
            val code = llCodeOrNull(body)
            // Commit the proposed salt unless the reply carries a non-success code.
            if (plan.proposedSalt != null && (code == null || code in SUCCESS_CODES)) {
                cipher?.commit(plan.proposedSalt)
            }
            // The check uses the command as given, before framing, so a killtoken command is
            // recognised even when it is sent encrypted.
            noteAuthOutcome(command, code)
            // Socket replies are wrapped as an HTTP-shaped 200 result.
            return ChannelResponse(httpStatus = SYNTHETIC_HTTP_OK, body = body, decrypted = encrypted)
        } finally {
            // Lets the read loop go on with the next frame.
            delivery.consumed.complete(Unit)
        }
    }

    /**
     * Large binary replies can take a while to arrive, so a command-response deadline must not
     * fire while data is still being transferred. A pending payload gets the response timeout
     * plus one second per [MIN_PAYLOAD_BYTES_PER_SECOND] bytes, capped at [MAX_PAYLOAD_GRACE],
     * counted from the last frame.
     */
    private fun payloadStallRemaining(): Duration? {
        // Worked example: a pending payload of 1,048,576 bytes gets 1,048,576 / 16,384 = 64 s of
        // grace. With a 10 s response timeout it is allowed 74 s from the last frame. The 3-minute
        // cap is reached at 2,949,120 bytes. A zero or negative result means the payload has
        // stalled. null means no payload is pending.
        val length = decoder.pendingPayloadLength ?: return null
        val grace =
            (length / MIN_PAYLOAD_BYTES_PER_SECOND.toDouble()).seconds.coerceAtMost(
                MAX_PAYLOAD_GRACE,
            )
        val allowed = options.responseTimeout + grace
        return allowed - lastFrameAt.elapsedNow()
    }

    /**
     * Tracks the authentication state off one exchange. A command the server answered with
     * 401 on an authenticated socket becomes the hint a close-classification upgrade reads,
     * unless it was a token kill.
     */
    private fun noteAuthOutcome(command: String, code: Int?) {
        if (!authenticated) return
        // Any reply without a 401 clears the hint. So does a 401 to a killtoken command. Before
        // markAuthenticated nothing is recorded.
        authLostHint =
            if (code == 401 && !command.startsWith(KILL_TOKEN_PREFIX)) {
                CloseHint(
                    SocketCloseReason.AuthFailed(AuthenticationException.Reason.TOKEN_INVALID),
                    timeSource.markNow() + CLOSE_HINT_GRACE,
                )
            } else null
    }

    /** A keepalive frame whose send failed must not tear the socket down — the probe timeout decides. */
    private suspend fun sendKeepalive() {
        try {
            // Goes through writeLock, so a ping never interleaves with a command write.
            write("keepalive")
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Throwable) {
            debug(logger, "Sending keepalive failed: ${failure.message}")
        }
    }

    /**
     * A body that is not an LL envelope gives null instead of throwing.
     */
    private fun llCodeOrNull(body: String): Int? = runCatching { LLEnvelopeParser.parse(body).code }.getOrNull()

    private suspend fun frame(command: String, encryption: EncryptionMode): Framed {
        // An unencrypted command goes out exactly as given and proposes no salt.
        if (encryption == EncryptionMode.NONE) return Framed(command, proposedSalt = null, encryptedResponse = false)
        val cipher =
            cipher ?: throw EncryptionException("The socket has no session key yet — key exchange first")
        val wrapped = cipher.wrap(command)
        val verb = if (encryption == EncryptionMode.REQUEST_AND_RESPONSE) "fenc" else "enc"
        // fenc encrypts both request and reply; enc encrypts only the request. The cipher text is
        // URL-encoded because base64 can contain '+', '/' and '='.
        val wire = "jdev/sys/$verb/${cipher.encrypt(wrapped.plainText).encodeURLParameter()}"
        return Framed(wire, wrapped.proposedSalt, encryptedResponse = encryption == EncryptionMode.REQUEST_AND_RESPONSE)
    }

    /**
     * Returns the response body and whether it was decrypted. Decryption is tried only when
     * the command asked for an encrypted reply and the body looks like base64 cipher text.
     */
    private suspend fun bodyOf(
        message: SocketMessage,
        encryptedResponse: Boolean,
    ): Pair<String, Boolean> = when (val payload = message.payload) {
        is SocketFrame.Binary -> payload.bytes.decodeToString()
        is SocketFrame.Text -> payload.text
        // A message without a payload yields an empty body.
        null -> ""
    }.let { raw ->
        val trimmed = raw.trim()
        val decrypted =
            if (!encryptedResponse || !trimmed.looksLikeBase64CipherText()) null else decryptResponse(trimmed)
        unescapedQuotesIfNeeded(decrypted ?: trimmed) to (decrypted != null)
    }

    /** @return the decrypted body, or `null` when the text was not cipher text after all. */
    private suspend fun decryptResponse(cipherText: String): String? {
        // cipher is set whenever frame asked for an encrypted reply, and nothing in this class
        // resets it to null.
        val cipher = checkNotNull(cipher)
        return try {
            cipher.decrypt(cipherText)
        } catch (decryption: EncryptionException) {
            // Text that already looks like a plain Miniserver payload passes through;
            // anything else had to decrypt.
            if (cipherText.looksLikeMiniserverPayload()) null else {
                throw EncryptionException("Unable to decrypt Miniserver encrypted socket response", decryption)
            }
        }
    }

    private suspend fun write(text: String) {
        writeLock.withLock { connection.sendText(text) }
    }

    // ── Inbound ────────────────────────────────────────────────────

    internal suspend fun onFrame(frame: SocketFrame) {
        lastFrameAt = timeSource.markNow()
        decoder.decode(frame).forEach { decoded ->
            when (decoded) {
                is DecodedFrame.Message -> onMessage(decoded.message)
                is DecodedFrame.ProtocolError -> {
                    warn(logger, "Miniserver socket protocol error: ${decoded.description}")
                    if (decoded.fatal) {
                        // Launched for the same reason as an out-of-service close: finish cancels
                        // the reader that is running this code.
                        scope.launch {
                            closeWith(SocketCloseReason.TransportFailure("Protocol error: ${decoded.description}"))
                        }
                    }
                }
            }
        }
    }

    private suspend fun onMessage(message: SocketMessage) {
        when (message.type) {
            // Replies to requests
            0, 1 -> {
                val delivery = requests.deliver(message)
                if (delivery != null) {
                    // Hold the read loop until the requester consumed this response,
                    // bounded so a stalled consumer cannot pin the socket.
                    withTimeoutOrNull(CONSUME_GRACE) { delivery.consumed.await() }
                } else {
                    debug(logger, "Dropping a socket response with no request in flight")
                }
            }
            // Out of service
            5 -> scope.launch { closeWith(SocketCloseReason.OutOfService(null)) }
            // Keepalive reply
            6 -> keepalive.acknowledge()
            // Event tables
            else -> {
                val payload = when (val frame = message.payload) {
                    is SocketFrame.Binary -> frame.bytes
                    is SocketFrame.Text -> frame.text.encodeToByteArray()
                    null -> ByteArray(0)
                }
                val tables =
                    try {
                        EventTableDecoder.decode(message.type, payload)
                    } catch (failure: MiniserverCommunicatorException) {
                        warn(logger, "Dropping an undecodable event table (type ${message.type})", failure)
                        // Returns from this message only. The other messages decoded from the same
                        // frame are still handled.
                        return
                    }
                // The drain job emits, so a slow collector cannot stall the read loop.
                if (tables.isNotEmpty()) eventInbox.trySend(tables)
            }
        }
    }

    private suspend fun drainEventInbox() {
        for (tables in eventInbox) emitTable(tables)
    }

    private suspend fun emitTable(tables: List<SocketEvent>) {
        eventLock.withLock {
            val held = heldTables
            if (held == null) {
                emitNow(tables)
                return
            }
            // A collector may attach before the release job takes the lock. The held tables go out
            // first, then this one, keeping the arrival order.
            if (hasEventCollector()) {
                heldTables = null
                held.forEach { emitNow(it) }
                emitNow(tables)
                return
            }
            // With 64 tables held, the 65th drops the oldest. The warning is logged once per
            // channel.
            if (held.size == EVENT_TABLE_BUFFER) {
                held.removeFirst()
                if (!droppedHeldTable) {
                    droppedHeldTable = true
                    warn(logger, "No collector for the socket's events yet; dropping the oldest held event tables")
                }
            }
            held.addLast(tables)
        }
    }

    private fun hasEventCollector(): Boolean =
        mutableEventTables.subscriptionCount.value > 0 ||
            mutableEvents.subscriptionCount.value > 0

    private suspend fun emitNow(tables: List<SocketEvent>) {
        // Both flows suspend when full, so a slow collector backs up the drain job rather than the
        // read loop. Each table is emitted whole before its single events.
        mutableEventTables.emit(tables)
        tables.forEach { mutableEvents.emit(it) }
    }

    private suspend fun releaseHeldTablesToFirstCollector() {
        // Waits for the first subscriber on either flow.
        merge(mutableEventTables.subscriptionCount, mutableEvents.subscriptionCount).first {
            it > 0
        }
        eventLock.withLock {
            // Returns when emitTable has already flushed the held tables, so each table is emitted
            // exactly once.
            val held = heldTables ?: return
            heldTables = null
            held.forEach { emitNow(it) }
        }
    }

    /**
     * Unescapes `\"` only when the body does not already parse as JSON, so a valid
     * response is left alone.
     */
    private fun unescapedQuotesIfNeeded(raw: String): String {
        if ("\\\"" !in raw) return raw
        // Valid JSON is kept as it is. Only when parsing fails is every \" replaced by ".
        return runCatching { lenientJson.parseToJsonElement(raw) }.fold(onSuccess = { raw }) {
            raw.replace("\\\"", "\"")
        }
    }

    /** One command framed for the wire, the salt it proposes and whether its reply comes back encrypted. */
    private class Framed(
        val wire: String,
        val proposedSalt: String?,
        val encryptedResponse: Boolean,
    ) {
        /**
         * The log form of the wire path: fenc/enc payloads carry the session credential under an
         * opaque AES layer, so the wire string is redacted before it can reach a diagnostic sink.
         */
        val logForm: String get() = RedactingLogger.redact(wire)
    }

    private companion object {
        /** Extra buffer of the event-table flow; also the cap on tables held before the first collector. */
        const val EVENT_TABLE_BUFFER: Int = 64
        const val EVENT_BUFFER: Int = 1024

        /** How long an auth-loss hint and the token-kill ignore window last. */
        val CLOSE_HINT_GRACE = 5.seconds
        val MAX_PAYLOAD_GRACE = 3.minutes
        /**
         * 16,384 bytes per second. A slower transfer counts as stalled.
         */
        const val MIN_PAYLOAD_BYTES_PER_SECOND = 16 * 1_024

        /** How long a server close waits for queued events to be emitted. */
        val CLOSE_EVENT_GRACE = 1.seconds

        /** How long the read loop waits for a response's requester before processing anyway. */
        val CONSUME_GRACE = 1.seconds
        const val UNAUTHORIZED = 401
        const val KILL_TOKEN_PREFIX: String = "jdev/sys/killtoken/"

        /** The pseudo-HTTP status every synthesized socket reply carries. */
        const val SYNTHETIC_HTTP_OK = 200
        /**
         * Codes that let a proposed salt be committed.
         */
        val SUCCESS_CODES = 200..299
    }
}
