package com.calrovik.doorman.shared.call

import com.calrovik.doorman.shared.api.AudioCodecType
import com.calrovik.doorman.shared.api.AudioOutput
import com.calrovik.doorman.shared.api.CallOptions
import com.calrovik.doorman.shared.api.CallState
import com.calrovik.doorman.shared.api.EndReason
import com.calrovik.doorman.shared.api.LegacyStateMapping
import com.calrovik.doorman.shared.audio.AudioErrorCode
import com.calrovik.doorman.shared.audio.AudioSessionConfig
import com.calrovik.doorman.shared.audio.AudioStartException
import com.calrovik.doorman.shared.audio.PlatformAudioSession
import com.calrovik.doorman.shared.auth.DigestAuthenticator
import com.calrovik.doorman.shared.auth.DigestChallengeParser
import com.calrovik.doorman.shared.auth.CalrovikAuth
import com.calrovik.doorman.shared.codec.AudioCodec
import com.calrovik.doorman.shared.codec.AudioCodecs
import com.calrovik.doorman.shared.rtp.RtpPorts
import com.calrovik.doorman.shared.rtp.RtpSocketPair
import com.calrovik.doorman.shared.sdp.SdpAnswerNegotiator
import com.calrovik.doorman.shared.sdp.SdpCodec
import com.calrovik.doorman.shared.sdp.SdpMessage
import com.calrovik.doorman.shared.sdp.SdpOfferBuilder
import com.calrovik.doorman.shared.sip.SipMethod
import com.calrovik.doorman.shared.sip.SipRequest
import com.calrovik.doorman.shared.sip.SipRequestFactory
import com.calrovik.doorman.shared.sip.SipResponse
import com.calrovik.doorman.shared.sip.SipUri
import com.calrovik.doorman.shared.sip.dialog.AckRetransmitter
import com.calrovik.doorman.shared.sip.dialog.Dialog
import com.calrovik.doorman.shared.sip.dialog.DialogRequestBuilder
import com.calrovik.doorman.shared.sip.transaction.InviteClientTransaction
import com.calrovik.doorman.shared.sip.transaction.NonInviteClientTransaction
import com.calrovik.doorman.shared.sip.transaction.SipTimers
import com.calrovik.doorman.shared.sip.transaction.TransactionLayer
import com.calrovik.doorman.shared.sip.transaction.TransactionListener
import com.calrovik.doorman.shared.sip.transaction.TransactionOutcome
import com.calrovik.doorman.shared.transport.CallTransport
import com.calrovik.doorman.shared.transport.IpFamily
import com.calrovik.doorman.shared.transport.NetworkDiagnostics
import com.calrovik.doorman.shared.transport.PlatformCallTransport
import com.calrovik.doorman.shared.transport.UdpSocket
import com.calrovik.doorman.shared.transport.isIpv6LinkLocal
import com.calrovik.doorman.shared.util.SipLog
import com.calrovik.doorman.shared.util.newCallId
import com.calrovik.doorman.shared.util.newTag

import java.util.concurrent.CancellationException

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs one outgoing SIP call end to end: INVITE (with Calrovik and digest
 * authentication), ringing, the RTP audio of [MediaSession], and every way
 * the call can stop (remote BYE, CANCEL, our own hang-up, a SIP error, or a
 * transport failure).
 *
 * The engine owns the transaction layer, the dialog, the media session and
 * the sockets; [state] reports every transition.
 *
 * The IP family is decided once from the target; sockets, SDP and every
 * later destination follow that decision.
 */
internal class CallEngine(
    private val targetText: String,
    private val options: CallOptions,
    private val audioSession: PlatformAudioSession,
    private val scope: CoroutineScope,
    private val timers: SipTimers = SipTimers.Default,
    private val transport: CallTransport = PlatformCallTransport,
) {
    private val _state = MutableStateFlow<CallState>(CallState.Idle)

    /** The call's state, as a hot flow that always holds exactly one value. */
    val state: StateFlow<CallState> = _state.asStateFlow()

    /**
     * The outcome to report when the engine tears a call down on its own
     * (an abort); null for a plain user hang-up.
     */
    private var abortReason: CallState.Ended? = null

    private var ackRetransmitter: AckRetransmitter? = null

    /** The background start of the audio device, launched with the media session. */
    private var audioStartJob: Job? = null

    /** Set once the audio device has started for a call that is still running. */
    private var audioStarted = false
    private var byeSent = false

    /** A hang-up while connecting; the CANCEL goes out with the first provisional response. */
    private var cancelPending = false
    private var currentInvite: SipRequest? = null
    private var dialog: Dialog? = null
    private lateinit var dialogBuilder: DialogRequestBuilder

    /**
     * Only finish() sets this flag, and every terminal or teardown path checks it.
     */
    private var ended = false
    private lateinit var factory: SipRequestFactory
    private var hangupRequested = false

    /** The live INVITE client transaction, kept for the CANCEL path. */
    private var inviteTransaction: InviteClientTransaction? = null

    private var localOffer: SdpMessage? = null
    private var mediaSession: MediaSession? = null

    private var rtpSockets: RtpSocketPair? = null

    /** The local IP stamped into SDP and Contact — family-correct literal. */
    private var advertisedAddress: String = ""

    /** The family decided from the target and used everywhere. */
    private var plannedFamily: IpFamily = IpFamily.V4

    /** The target host and its one resolved address. */
    private var targetHost: String = ""
    private var remoteAddress: String = ""
    private var sipSocket: UdpSocket? = null
    private var transactionLayer: TransactionLayer? = null

    /** The codecs offered in the SDP; the answer is negotiated against them. */
    private var negotiableCodecs: List<AudioCodecType> = emptyList()
    /**
     * The Call-ID and local tag stay fixed for the whole call, across authentication retries.
     */
    private val callId: String = newCallId("doorman")
    private val localTag: String = newTag()
    private var cseq: Long = 1L

    /**
     * Completed by finish(...) and nothing else.
     */
    private val callEnded: CompletableJob = Job()

    internal fun mediaStats(): MediaStats? = mediaSession?.stats()

    /**
     * Each step ends the call itself when it fails and returns null or false, so an early return
     * never leaves the call without a terminal state.
     */
    suspend fun run() {
        try {
            val uri = parseTarget() ?: return
            val family = resolveFamily(uri) ?: return
            val remote = resolveRemoteAddress(uri, family) ?: return
            val local = resolveLocalAddress(uri, remote, family) ?: return
            // hangup() may have ended the call while the addresses were
            // resolved; opening sockets now would only leak them.
            if (ended) return
            if (!openSockets(uri, family, local)) return
            placeCall(uri)
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Throwable) {
            SipLog.error(cause) { "Unexpected call failure" }
            val terminal = CallState.Ended(EndReason.InternalError, message = cause.message ?: cause.toString())
            // The teardown can fail too. It is caught so finish(terminal) still reports the
            // original failure; if the teardown already finished, this later finish is ignored.
            try {
                abortCall(terminal, "unexpected failure: ${cause.message ?: cause.toString()}")
            } catch (teardown: CancellationException) {
                throw teardown
            } catch (teardown: Throwable) {
                SipLog.error(teardown) { "Tearing down after the unexpected failure failed as well" }
            }
            finish(terminal)
        } finally {
            cleanup()
        }
    }

    /**
     * hang-up follows the call's progress. A confirmed dialog gets a BYE, Ringing gets a CANCEL,
     * Connecting defers the CANCEL to the first provisional, and any other state ends locally.
     */
    suspend fun hangup() {
        if (ended || hangupRequested) return
        hangupRequested = true
        val active = dialog
        if (active != null && active.isConfirmed) {
            SipLog.debug { "Hang-up: sending BYE for the confirmed dialog" }
            sendBye(active)
            return
        }
        if (_state.value is CallState.Ringing) {
            SipLog.debug { "Hang-up while ringing: sending CANCEL" }
            sendCancel()
            return
        }
        if (_state.value is CallState.Connecting) {
            // Nothing to cancel on the wire yet: CANCEL with the first provisional.
            cancelPending = true
        } else {
            // From Idle this ends the call before sockets exist; run() then stops at its ended
            // check.
            finish(CallState.Ended(EndReason.HangupLocal))
        }
    }

    /**
     * The value takes effect only on a running media session. Before one exists it is only logged.
     */
    fun setMuted(muted: Boolean) {
        val session = mediaSession
        SipLog.info { "mute set: muted=$muted" + if (session == null) " (no media session yet)" else "" }
        session?.muted = muted
    }

    /**
     * Before a media session exists these levels are only logged. The session starts with the
     * levels from options.
     */
    fun setLevels(micLevel: Float, speakerLevel: Float) {
        val session = mediaSession
        SipLog.info {
            "levels set: mic=${micLevel.formatLevel()} spk=${speakerLevel.formatLevel()}" +
                if (session == null) " (no media session yet)" else ""
        }
        if (session != null) {
            session.micLevel = micLevel
            session.speakerLevel = speakerLevel
        }
    }

    fun setAudioOutput(output: AudioOutput) {
        audioSession.setAudioOutput(output)
    }

    fun setInputDevice(deviceId: String?) {
        audioSession.setInputDevice(deviceId)
    }

    fun setOutputDevice(deviceId: String?) {
        audioSession.setOutputDevice(deviceId)
    }

    private fun parseTarget(): SipUri? {
        // A parse exception becomes an InvalidTarget end with 416 instead of propagating.
        val parsed = runCatching { SipUri.parse(targetText) }.getOrNull()
        if (parsed == null) {
            finish(CallState.Ended(EndReason.InvalidTarget, 416, message = "Cannot parse SIP target '$targetText'"))
            return null
        }
        // This UA speaks SIP over UDP only, so an explicit transport=tcp
        // is refused with a clear reason.
        if (parsed.transportParam?.lowercase() == "tcp") {
            finish(
                CallState.Ended(
                    EndReason.InvalidTarget,
                    message = "transport=tcp is not supported; this UA speaks SIP over UDP",
                ),
            )
            return null
        }
        return parsed
    }

    // --- addressing & plumbing ----------------------------------------------

    /**
     * The single family decision for the whole call: a literal target
     * carries its own family (IPv6 link-local is unsupported — SDP cannot
     * carry a zone id); a hostname defaults to IPv4.
     */
    private fun resolveFamily(target: SipUri): IpFamily? {
        // A null family means a hostname, which is planned as IPv4.
        val family = IpFamily.ofLiteral(target.host) ?: IpFamily.V4
        if (family == IpFamily.V6 && isIpv6LinkLocal(target.host)) {
            finish(
                CallState.Ended(
                    EndReason.InvalidTarget,
                    message = "IPv6 link-local targets are not supported (SDP cannot carry a zone id)",
                ),
            )
            return null
        }
        return family
    }

    /** Resolve the target exactly once and check the result matches the planned family. */
    private suspend fun resolveRemoteAddress(target: SipUri, family: IpFamily): String? {
        val address = transport.resolveAddress(target.host, family)
        if (address == null) {
            finish(CallState.Ended(EndReason.NetworkError, message = "No ${family.label} address for ${target.host}"))
            return null
        }
        // A mixed-family call must never reach a socket.
        val resolved = IpFamily.ofLiteral(address)
        if (resolved != null && resolved != family) {
            finish(
                CallState.Ended(
                    EndReason.NetworkError,
                    message =
                    "Resolved ${target.host} to the ${resolved.label} address $address, " +
                        "but this call is planned as ${family.label}",
                ),
            )
            return null
        }
        // These fields are written only after both checks pass, so a failed resolution leaves them
        // empty.
        plannedFamily = family
        targetHost = target.host
        remoteAddress = address
        return address
    }

    /**
     * The address for a destination this call contacts: the target reuses
     * its one resolution, any other host resolves in the planned family.
     */
    private suspend fun transportAddressFor(host: String): String? = if (host == targetHost) {
        remoteAddress
    } else {
        transport.resolveAddress(host, plannedFamily)
    }

    /**
     * The family-correct local egress address towards the target's effective
     * port. A hostname answer is normalized through the per-family resolve,
     * and the family is checked here. Returns `null` after finishing with a
     * clear error otherwise.
     */
    private suspend fun resolveLocalAddress(target: SipUri, remoteAddress: String, family: IpFamily): String? {
        val port = target.effectivePort()
        val local = transport.localAddressFor(remoteAddress, port, family)
        if (local == null) {
            finish(
                CallState.Ended(
                    EndReason.NetworkError,
                    message = "Cannot determine a local address to reach ${target.host}",
                ),
            )
            return null
        }
        // Normalize a hostname answer through the per-family resolve; a
        // literal is left untouched.
        val normalized = if (IpFamily.ofLiteral(local) != null) {
            local
        } else {
            transport.resolveAddress(local, family) ?: local
        }
        val resolved = IpFamily.ofLiteral(normalized)
        if (resolved != null && resolved != family) {
            finish(
                CallState.Ended(
                    EndReason.NetworkError,
                    message =
                    "The local address $normalized for ${target.host} is not " +
                        "${family.label}; refusing to advertise a mixed-family call",
                ),
            )
            return null
        }
        // A link-local address cannot be advertised in SDP, so the call ends rather than offering
        // it.
        if (family == IpFamily.V6 && isIpv6LinkLocal(normalized)) {
            finish(
                CallState.Ended(
                    EndReason.NetworkError,
                    message = "Only a link-local IPv6 address is available for ${target.host}",
                ),
            )
            return null
        }
        return normalized
    }

    /**
     * Bind the SIP socket and the RTP pair on the wildcard address of the
     * planned family, then set up the request factory and transaction layer.
     */
    private suspend fun openSockets(target: SipUri, family: IpFamily, localAddress: String): Boolean = try {
        advertisedAddress = localAddress
        // Binding the wildcard of the planned family keeps the SIP and RTP sockets in that family.
        // The specific local address is only advertised.
        val bindAddress = if (family == IpFamily.V6) "::" else "0.0.0.0"
        val socket = transport.openSocket(family, bindAddress, options.localPort)
        sipSocket = socket
        val rtp = RtpPorts.allocatePair(
            family = family,
            localAddress = bindAddress,
            preferredBase = options.rtpPortBase,
            portRange = options.rtpPortRange,
            bind = transport::openSocket,
        )
        rtpSockets = rtp

        // An unparsable fromUri falls back to a fixed URI instead of failing the call.
        val fromUri = runCatching { SipUri.parse(options.fromUri) }.getOrNull()
            ?: SipUri.parse("sip:smarthome@intercom.example")
        factory = SipRequestFactory(
            localAddress = advertisedAddress,
            localPort = socket.localPort,
            userAgent = options.userAgent,
            fromUri = fromUri,
        )
        dialogBuilder = DialogRequestBuilder(factory)

        // Both handlers are set before start(), so they are in place before the layer runs.
        val layer = TransactionLayer(socket, scope, timers).apply {
            onRequest = { request, host, port -> onInboundRequest(request, host, port) }
            // A retransmitted 2xx no longer matches the finished INVITE transaction and reaches
            // the retransmitter, which re-sends the remembered ACK. The field is read when the
            // response arrives, so assigning it after start() is enough.
            onUnmatchedResponse = { response -> ackRetransmitter?.onResponse(response) }
            start()
        }
        transactionLayer = layer
        ackRetransmitter = AckRetransmitter { message, host, port ->
            layer.sendMessage(message, host, port)
        }
        true
    } catch (cause: CancellationException) {
        throw cause
    } catch (cause: Throwable) {
        finish(
            CallState.Ended(
                EndReason.NetworkError,
                message = "Cannot open sockets for ${target.host}: ${NetworkDiagnostics.explain(cause, target.host)}",
            ),
        )
        false
    }

    // --- call setup -----------------------------------------------------------------------

    private suspend fun placeCall(target: SipUri) {
        val layer = transactionLayer ?: return
        val rtp = rtpSockets ?: return
        // Offer only codecs this build can actually encode and decode.
        val codecs = options.codecs.filter { AudioCodecs.isSupported(it) }
        options.codecs.filterNot { AudioCodecs.isSupported(it) }.forEach { unsupported ->
            SipLog.warn { "Not offering ${unsupported.encodingName}: no encoder is available yet" }
        }
        if (codecs.isEmpty()) {
            finish(
                CallState.Ended(
                    EndReason.InternalError,
                    message =
                    "None of the requested codecs are supported: " +
                        options.codecs.joinToString { it.encodingName },
                ),
            )
            return
        }
        // The session version is the CSeq at offer time plus SESSION_ID_SEED: 1 + 1_000_000 =
        // 1_000_001.
        val offer = SdpOfferBuilder().build(
            localAddress = advertisedAddress,
            rtpPort = rtp.rtp.localPort,
            codecs = codecs,
            sessionId = cseq + SESSION_ID_SEED,
        )
        localOffer = offer
        negotiableCodecs = codecs
        if (ended) return
        transition(CallState.Connecting)

        var authHeaders: List<Pair<String, String>> = buildInviteHeaders()
        var attempt = 0
        if (ended) return
        var invite = factory.createInvite(target, callId, localTag, cseq, SdpCodec.serializeToBytes(offer), authHeaders)
        currentInvite = invite
        var outcome = runInviteTransaction(invite, target)

        while (true) {
            val response = when (outcome) {
                is TransactionOutcome.Completed -> outcome.response
                TransactionOutcome.TimedOut -> {
                    finish(
                        if (hangupRequested) {
                            // Our CANCEL went unanswered: the local hang-up is
                            // what the user must see, not "no answer".
                            CallState.Ended(
                                EndReason.HangupLocal,
                                message = "No response to CANCEL from ${target.host}",
                            )
                        } else {
                            CallState.Ended(
                                EndReason.Timeout,
                                sipCode = 408,
                                message = "No answer from ${target.host}",
                            )
                        },
                    )
                    return
                }
                is TransactionOutcome.TransportFailed -> {
                    finish(
                        CallState.Ended(
                            EndReason.NetworkError,
                            message = NetworkDiagnostics.explain(outcome.cause, target.host),
                        ),
                    )
                    return
                }
            }
            if (response.isSuccess) {
                onSuccessResponse(invite, response, target)
                return
            }
            // 401 and 407 are retried at most MAX_AUTH_RETRIES times, so at most three INVITEs go
            // out. With no usable credentials the headers are empty and the response falls through
            // to the status mapping below.
            if ((response.statusCode == 401 || response.statusCode == 407) && attempt < MAX_AUTH_RETRIES) {
                val retryHeaders = buildAuthHeaders(response, invite, target)
                if (retryHeaders.isNotEmpty()) {
                    attempt++
                    // A new attempt takes the next CSeq; the Call-ID stays the same.
                    cseq += 1
                    // The digest headers are rebuilt from the base list each time, so a retry
                    // never carries the previous attempt's Authorization.
                    authHeaders = buildInviteHeaders() + retryHeaders
                    if (ended) return // teardown raced the authorization build
                    // The same offer is re-sent unchanged, with the same session version.
                    invite = factory.createInvite(target, callId, localTag, cseq, SdpCodec.serializeToBytes(localOffer!!), authHeaders)
                    // The CANCEL path builds from currentInvite, so it must always point at the
                    // attempt in flight after an authentication retry.
                    currentInvite = invite
                    outcome = runInviteTransaction(invite, target)
                    continue
                }
            }
            // 487 to a CANCEL is the normal completion of
            // "ringing → local hang-up": report it as a local hang-up.
            if (hangupRequested && response.statusCode == 487) {
                finish(
                    CallState.Ended(
                        EndReason.HangupLocal,
                        sipCode = 487,
                        sipReason = response.reasonPhrase,
                    ),
                )
                return
            }
            finish(
                CallState.Ended(
                    LegacyStateMapping.endReasonForStatus(response.statusCode),
                    sipCode = response.statusCode,
                    sipReason = response.reasonPhrase,
                ),
            )
            return
        }
    }

    private suspend fun runInviteTransaction(invite: SipRequest, target: SipUri): TransactionOutcome {
        val layer = transactionLayer ?: return TransactionOutcome.TimedOut
        // Every INVITE goes to the single resolved target address at the URI's effective port.
        val transport = layer.transportTo(remoteAddress, target.effectivePort())
        val transaction = InviteClientTransaction(
            request = invite,
            transport = transport,
            scope = scope,
            timers = timers,
            listener = object : TransactionListener {
                override suspend fun onProvisional(response: SipResponse) = onProvisionalResponse(response)
            },
        )
        inviteTransaction = transaction
        layer.registerInvite(transaction)
        val outcome = transaction.start().await()
        // The transaction is unregistered after its final outcome. A retry registers a fresh
        // transaction.
        layer.unregister(transaction.branch, SipMethod.INVITE)
        return outcome
    }

    // --- in-call responses ----------------------------------------------------------------

    private suspend fun onProvisionalResponse(response: SipResponse) {
        if (ended) return
        // A 100 carries nothing actionable for this state machine and must
        // not move the UI.
        if (response.statusCode == 100) return
        // The state moves to Ringing first, the same state in which a direct hang-up would send
        // its CANCEL.
        if (cancelPending) {
            // The user hung up while connecting; now that a provisional has
            // arrived, cancel for real.
            cancelPending = false
            transition(CallState.Ringing())
            SipLog.debug { "First provisional after a hang-up: sending the deferred CANCEL" }
            sendCancel()
            return
        }
        // Only an SDP-bearing provisional can carry early media.
        val canPlayMedia = response.body.isNotEmpty()
        if (canPlayMedia && mediaSession == null) {
            if (!startMedia(response)) return
        }
        // A late provisional must not demote a call the 2xx already moved
        // to Connected.
        if (_state.value !is CallState.Connected) {
            transition(CallState.Ringing(earlyMedia = mediaSession != null))
        }
    }

    private suspend fun onSuccessResponse(invite: SipRequest, response: SipResponse, target: SipUri) {
        val layer = transactionLayer ?: return
        val established = Dialog.fromResponse(invite, response)
        dialog = established
        // The ACK carries the CSeq number of the INVITE that was answered, which differs from 1
        // after an authentication retry.
        val ack = dialogBuilder.createAck(established, inviteCSeq = invite.cseq?.number ?: cseq)
        // Send the ACK once, then let the retransmitter answer every
        // retransmitted 2xx with it.
        val ackDestination = dialogBuilder.destinationFor(established)
        // The dialog's destination can be another host than the target. It is resolved in the
        // planned family; only the target itself reuses its single resolution.
        val ackTarget = transportAddressFor(ackDestination.first)
        if (ackTarget == null) {
            finish(
                CallState.Ended(
                    EndReason.NetworkError,
                    message = "No ${plannedFamily.label} address for ${ackDestination.first} to ACK the call",
                ),
            )
            return
        }
        layer.sendMessage(ack, ackTarget, ackDestination.second)
        // The ACK is remembered under the INVITE's CSeq number, so each retransmitted 2xx is
        // answered with this same ACK.
        ackRetransmitter?.remember(ack, invite.cseq?.number ?: cseq, ackTarget, ackDestination.second)

        // The hang-up or abort arrived while the INVITE was still pending and the far end answered
        // anyway. The dialog exists now, so it can only be released with a BYE after the ACK. An
        // abort's stored reason is kept as the outcome.
        if (hangupRequested) {
            // The call was answered after teardown was requested: the ACK is
            // out, now end the dialog with a BYE.
            SipLog.debug { "The 2xx arrived after teardown was requested: sending BYE" }
            val terminal = abortReason ?: LOCAL_HANGUP
            sendBye(established, terminal)
            awaitCallEnd()
            return
        }

        // Early media may already have created the session from a provisional. The 2xx then reuses
        // it, so media is never started twice. A false result means startMedia has already aborted
        // the call.
        if (mediaSession == null && !startMedia(response)) return
        // Wait for the audio device before declaring the call connected.
        awaitAudioStartOrCallEnd()
        if (!ended && !byeSent) transition(CallState.Connected(codec = mediaSession?.negotiatedCodecName ?: "unknown"))
        // This keeps placeCall, and with it run(), suspended until the call has a terminal state.
        // The finally block in run() therefore releases the sockets only after the call is over.
        awaitCallEnd()
    }

    private suspend fun awaitCallEnd() {
        // This returns immediately when the state is already Ended.
        state.first { it is CallState.Ended }
    }

    private suspend fun awaitAudioStartOrCallEnd() {
        val job = audioStartJob ?: return
        if (job.isCompleted || ended) return
        SipLog.debug { "2xx ACKed; waiting for the audio device before reporting Connected" }
        select<Unit> {
            job.onJoin {}
            callEnded.onJoin {}
        }
    }

    // --- media ----------------------------------------------------------------------------

    private suspend fun startMedia(response: SipResponse): Boolean {
        val offer = localOffer ?: return false
        val rtp = rtpSockets ?: return false
        // Any parse or negotiation failure is treated as a rejection with 488. The call is torn
        // down with BYE or CANCEL, depending on how far it got.
        val negotiated = try {
            val answer = SdpCodec.parse(response.body)
            SdpAnswerNegotiator.negotiate(offer, answer, offeredCodecs = negotiableCodecs)
        } catch (cause: Throwable) {
            abortCall(
                CallState.Ended(
                    EndReason.Rejected,
                    sipCode = 488,
                    message = "No compatible media: ${cause.message}",
                ),
                "the SDP answer offers no compatible media",
            )
            return false
        }
        val encoder = try {
            AudioCodecs.create(negotiated.codec)
        } catch (cause: Throwable) {
            abortCall(
                CallState.Ended(EndReason.Rejected, sipCode = 488, message = cause.message),
                "the negotiated codec cannot be created",
            )
            return false
        }
        // The decoder is a second instance created from the same codec; encoding and decoding
        // never share one.
        val decoder = AudioCodecs.create(negotiated.codec)
        // The media address must resolve in the family this call runs in
        // before any RTP packet leaves.
        val mediaTarget = transportAddressFor(negotiated.remoteAddress)
        if (mediaTarget == null) {
            abortCall(
                CallState.Ended(
                    EndReason.NetworkError,
                    message = "No ${plannedFamily.label} address for the media target ${negotiated.remoteAddress}",
                ),
                "the media target has no address of the planned family",
            )
            return false
        }
        val session = MediaSession(
            codec = encoder,
            decoder = decoder,
            rtpSocket = rtp.rtp,
            remoteHost = mediaTarget,
            remoteRtpPort = negotiated.remoteRtpPort,
            scope = scope,
            micLevel = options.micLevel,
            speakerLevel = options.speakerLevel,
            onAudioFailure = ::onAudioFailure,
            platformDiagnostics = { audioSession.diagnostics() },
        )
        session.start()
        mediaSession = session
        SipLog.info { "media levels: mic=${session.micLevel.formatLevel()} spk=${session.speakerLevel.formatLevel()} output=${options.audioOutput}" }
        // The audio device starts in the background so signalling is not
        // held up; the caller waits for it after the ACK.
        audioStartJob = scope.launch { startAudio(encoder, session) }
        return true
    }

    private suspend fun startAudio(encoder: AudioCodec, session: MediaSession) {
        try {
            SipLog.debug { "Starting the audio device for ${encoder.encodingName}" }
            withTimeout(AUDIO_START_TIMEOUT) {
                audioSession.start(
                    config = AudioSessionConfig(
                        sampleRate = encoder.sampleRate,
                        frameSamples = encoder.frameSamples,
                        audioOutput = options.audioOutput,
                        inputDeviceId = options.inputDeviceId,
                        outputDeviceId = options.outputDeviceId,
                    ),
                    io = session,
                )
            }
        } catch (_: TimeoutCancellationException) {
            SipLog.warn { "The audio device did not start within $AUDIO_START_TIMEOUT" }
            endForAudioFailure(
                AudioStartException(
                    AudioErrorCode.MicUnavailable,
                    "The audio device did not start within $AUDIO_START_TIMEOUT",
                ),
            )
            return
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Throwable) {
            endForAudioFailure(cause)
            return
        }
        // The call ended while the device was starting. The device is stopped again and the call
        // is not touched.
        if (!ended) {
            audioStarted = true
            SipLog.debug { "Audio device started" }
        } else {
            SipLog.debug { "Audio device came up after the call ended; stopping it again" }
            runCatching { audioSession.stop() }
        }
    }

    private suspend fun endForAudioFailure(cause: Throwable) {
        val code = (cause as? AudioStartException)?.code
        // Only a denied permission is reported as such; every other start failure, timeouts
        // included, becomes MicUnavailable.
        val reason = if (code == AudioErrorCode.MicPermissionDenied) {
            EndReason.MicPermissionDenied
        } else {
            EndReason.MicUnavailable
        }
        val terminal = CallState.Ended(reason, message = cause.message)
        SipLog.warn(cause) { "Audio device failed to start (${terminal.reason})" }
        try {
            abortCall(terminal, "the audio device could not start")
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Throwable) {
            // A failing teardown must not mask the audio failure: report
            // the original terminal.
            SipLog.error(cause) { "Tearing the call down after the audio failure itself failed" }
            finish(terminal)
        }
    }

    /** Audio failed underneath a running call. */
    private fun onAudioFailure(code: AudioErrorCode, message: String) {
        // The callback cannot suspend, while abortCall does, so the teardown runs in its own
        // coroutine.
        scope.launch {
            val reason = when (code) {
                AudioErrorCode.MicPermissionDenied -> EndReason.MicPermissionDenied
                AudioErrorCode.MicUnavailable -> EndReason.MicUnavailable
                else -> EndReason.AudioInterrupted
            }
            val ended = CallState.Ended(reason, message = message)
            abortCall(ended, "audio failed mid-call ($code)")
        }
    }

    /**
     * A call that cannot continue cleanly must release the remote peer:
     * established dialog → BYE with the real terminal reason; still
     * ringing → CANCEL; nothing on the wire yet → local end only.
     */
    private suspend fun abortCall(terminal: CallState.Ended, why: String) {
        if (ended || hangupRequested) {
            // A teardown already owns the wire: do not overwrite its
            // outcome or start a second signalling transaction.
            SipLog.debug { "Not tearing down for ${terminal.reason} ($why): the call is already ending" }
            return
        }
        // Setting this makes a later hangup() a no-op, and a second abortCall returns at the check
        // above. The first teardown owns the outcome.
        hangupRequested = true
        // A 2xx that arrives after this abort reads the reason back, so its BYE reports the real
        // cause rather than a plain local hang-up.
        abortReason = terminal
        val established = dialog?.takeIf { it.isConfirmed }
        when {
            established != null -> {
                SipLog.warn { "Sending BYE: $why (${terminal.reason})" }
                sendBye(established, terminal)
            }
            // Idle and Connecting have no confirmed dialog and are not Ringing, so they end
            // locally without any message on the wire.
            _state.value !is CallState.Ringing -> {
                // Nothing established yet: there is nothing to cancel on
                // the wire, so the call ends locally.
                SipLog.warn { "Ending locally: $why (${terminal.reason}); nothing on the wire to cancel yet" }
                finish(terminal)
            }
            else -> {
                SipLog.warn { "Sending CANCEL: $why (${terminal.reason})" }
                // Stop early media before the CANCEL goes out.
                mediaSession?.stop()
                sendCancel()
                // Finishing right after the CANCEL reports the abort's reason. The 487 that later
                // answers the INVITE then finds the call ended and is ignored.
                finish(terminal)
            }
        }
    }

    // Hang-up / CANCEL / BYE.

    private suspend fun sendCancel() {
        val layer = transactionLayer ?: return
        val invite = currentInvite ?: return
        // The CANCEL is built from the latest INVITE and goes to the same address and port, as it
        // must match that INVITE's transaction.
        val cancel = factory.createCancel(invite)
        val transaction = NonInviteClientTransaction(
            request = cancel,
            transport = layer.transportTo(remoteAddress, invite.requestUri.effectivePort()),
            scope = scope,
            timers = timers,
        )
        layer.registerNonInvite(transaction, SipMethod.CANCEL)
        // The CANCEL's own response is not awaited. The INVITE's final response, normally 487,
        // decides the outcome.
        transaction.start()
        // The canceled INVITE keeps running for its final response (normally 487); it is
        // abandoned only if none comes within CANCEL_GRACE.
        val inviteTransaction = inviteTransaction ?: return
        scope.launch(block = cancelGrace(inviteTransaction))
    }

    /**
     * Send BYE on [activeDialog], wait briefly for its response, then report
     * [terminal]: LOCAL_HANGUP for a user hang-up, or the real outcome when
     * the engine aborts a confirmed call. The `byeSent` guard collapses a
     * racing hang-up and abort into a single BYE.
     */
    private suspend fun sendBye(activeDialog: Dialog, terminal: CallState.Ended = LOCAL_HANGUP) {
        // The flag is set before the first suspension point. A hang-up and an abort racing each
        // other therefore produce a single BYE, and the second caller returns here.
        if (byeSent) {
            SipLog.debug { "BYE already sent; not sending another for ${terminal.reason}" }
            return
        }
        byeSent = true
        val layer = transactionLayer ?: return
        // The incremented dialog is stored back so any later in-dialog request continues from the
        // new CSeq.
        val (incremented, localCSeq) = activeDialog.withNextCSeq()
        dialog = incremented
        val bye = dialogBuilder.createBye(incremented, localCSeq)
        val destination = dialogBuilder.destinationFor(incremented)
        val byeTarget = transportAddressFor(destination.first)
        if (byeTarget == null) {
            finish(
                CallState.Ended(
                    EndReason.NetworkError,
                    message = "No ${plannedFamily.label} address for ${destination.first} to send BYE",
                ),
            )
            return
        }
        val transaction = NonInviteClientTransaction(bye, layer.transportTo(byeTarget, destination.second), scope, timers)
        layer.registerNonInvite(transaction, SipMethod.BYE)
        val pending = transaction.start()
        // Give the BYE a short grace period for its response; the call ends
        // either way.
        withTimeoutOrNull(BYE_GRACE) { pending.await() }
        finish(terminal)
    }

    // Inbound dispatch.

    private suspend fun onInboundRequest(request: SipRequest, fromHost: String, fromPort: Int) {
        val layer = transactionLayer ?: return
        when (request.method) {
            SipMethod.BYE -> {
                // Only the Call-ID is compared; a BYE for any other call gets 481 and leaves this
                // one running.
                if (request.callId != callId) {
                    layer.sendMessage(
                        message = factory.createResponse(request, statusCode = 481, reason = "Call/Transaction Does Not Exist"),
                        host = fromHost,
                        port = fromPort,
                    )
                    return
                }
                // The 200 goes out before the call is marked ended.
                layer.sendMessage(factory.createResponse(request, statusCode = 200, reason = "OK"), fromHost, fromPort)
                finish(CallState.Ended(EndReason.HangupRemote, sipCode = 200))
            }
            SipMethod.OPTIONS -> layer.sendMessage(factory.createResponse(request, statusCode = 200, reason = "OK"), fromHost, fromPort)
            SipMethod.ACK -> Unit // an ACK is never answered
            else -> layer.sendMessage(
                message = factory.createResponse(request, statusCode = 405, reason = "Method Not Allowed"),
                host = fromHost,
                port = fromPort,
            )
        }
    }

    // --- authentication -------------------------------------------------------------------

    private fun buildInviteHeaders(): List<Pair<String, String>> = buildList {
        // The always-on headers go on every INVITE. The intercom password headers are added only
        // for a non-empty password.
        addAll(CalrovikAuth.alwaysOnHeaders)
        options.credentials.intercomPassword?.takeIf { it.isNotEmpty() }?.let { addAll(CalrovikAuth.headers(it)) }
    }

    private fun buildAuthHeaders(response: SipResponse, invite: SipRequest, target: SipUri): List<Pair<String, String>> {
        // Without a password no digest is built, so the caller ends the call on the 401 or 407
        // itself.
        val password = options.credentials.password ?: return emptyList()
        // When no username is configured, the user part of fromUri is used. If neither exists, no
        // retry happens.
        val username = options.credentials.username
            ?: runCatching { SipUri.parse(options.fromUri).user }.getOrNull()
            ?: return emptyList()
        val authenticator = DigestAuthenticator()
        val challenge = DigestChallengeParser
            .fromResponse(response)
            .let(authenticator::selectChallenges)
        // Each selected challenge yields one header; an empty selection means no retry.
        return challenge.map { selected ->
            val header = authenticator.authorize(
                challenge = selected,
                username = username,
                password = password,
                method = "INVITE",
                digestUri = target.toString(),
            )
            header.name to header.value
        }
    }

    // --- state & teardown -----------------------------------------------------------------

    private fun transition(state: CallState) {
        // Passing a terminal state here throws; terminal states only go through finish().
        require(state !is CallState.Ended) { "terminal states go through finish()" }
        // No state may follow a terminal one.
        if (ended) {
            SipLog.debug { "Ignoring transition to $state: the call has already ended" }
            return
        }
        _state.value = state
    }

    /**
     * Report the single terminal state and complete [callEnded]. The first
     * terminal state wins; later ones are ignored.
     */
    private fun finish(state: CallState.Ended) {
        if (ended) {
            SipLog.debug { "Already ended; ignoring a second terminal state ${state.reason}" }
            return
        }
        ended = true
        SipLog.info {
            val detail = if (state.sipReason != null) " sipReason=\"${state.sipReason}\"" else ""
            val error = if (state.message != null) " message=\"${state.message}\"" else ""
            "call ended: reason=${state.reason} code=${state.sipCode ?: "-"}$detail$error"
        }
        // The state is published before callEnded completes, so a waiter on either sees Ended.
        _state.value = state
        callEnded.complete()
    }

    /**
     * Stop media and audio, then tear down the transaction layer, the INVITE
     * timers, both sockets and the ACK retransmitter after the call ended.
     */
    private suspend fun cleanup() {
        // cleanup() guarantees every run ends with a terminal state, even one that returned
        // without reporting.
        if (!ended) {
            finish(
                CallState.Ended(
                    EndReason.InternalError,
                    message = "Call ended unexpectedly",
                ),
            )
        }
        // Media stops before the sockets close, so no RTP is sent on a closed socket.
        mediaSession?.stop()
        // The audio device is stopped only if its start was ever launched; a failure while
        // stopping is ignored.
        if (audioStartJob != null) {
            runCatching { audioSession.stop() }
        }
        // The transaction layer stops before the SIP socket it reads from is closed.
        transactionLayer?.stop()
        inviteTransaction?.cancelTimers()
        rtpSockets?.close()
        sipSocket?.close()
        ackRetransmitter?.clear()
    }

    companion object {
        /** How many times an INVITE is retried with digest credentials. */
        const val MAX_AUTH_RETRIES = 2

        /** Offset added to the CSeq for the SDP session version. */
        const val SESSION_ID_SEED = 1_000_000L

        /** How long a BYE waits for its response before the call is reported ended. */
        val BYE_GRACE = 2.seconds

        /** Grace period for a CANCEL. */
        val CANCEL_GRACE = 2.seconds

        /** How long the audio device may take to start once media is running. */
        val AUDIO_START_TIMEOUT = 30.seconds

        /** The outcome reported for a user-initiated hang-up. */
        val LOCAL_HANGUP = CallState.Ended(EndReason.HangupLocal, sipCode = 200)
    }
}
