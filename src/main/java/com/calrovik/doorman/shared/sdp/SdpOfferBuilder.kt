package com.calrovik.doorman.shared.sdp

import com.calrovik.doorman.shared.api.AudioCodecType
import com.calrovik.doorman.shared.transport.IpFamily

/**
 * RTP clock rate advertised in `a=rtpmap`; every codec is offered at 8 kHz.
 */
val AudioCodecType.sdpClockRate: Int get() = 8000

/**
 * Builds the outbound audio-only offer (RFC 4566). Produces an [SdpMessage],
 * which serialises via `message.toString()`. One `RTP/AVP` audio description,
 * offered codecs in caller order (numeric payload types, `a=rtpmap` per codec),
 * an `a=ptime`, and `a=sendrecv`.
 *
 * Stateless aside from its format config; the caller supplies the RTP
 * [rtpPort] and the [sessionId].
 *
 * @param sessionName `s=` value (default [DEFAULT_SESSION_NAME]).
 * @param originUsername `o=` username, "-" for none.
 * @param ptimeMs packetisation interval advertised as `a=ptime`, in ms;
 *        default [DEFAULT_PTIME_MS].
 */
class SdpOfferBuilder(
    private val sessionName: String = DEFAULT_SESSION_NAME,
    private val originUsername: String = DEFAULT_ORIGIN_USERNAME,
    private val ptimeMs: Int = DEFAULT_PTIME_MS,
) {
    companion object {
        /** Default `s=` value. */
        const val DEFAULT_SESSION_NAME = "Doorman"

        /** Default `o=` username; "-" means none. */
        const val DEFAULT_ORIGIN_USERNAME = "-"

        /**
         * Default `a=ptime` in ms.
         */
        const val DEFAULT_PTIME_MS = 20
    }

    /**
     * Assemble the audio-only offer.
     *
     * @param localAddress advertised media IP (IPv4, IPv6 literal, or IPv6 in
     *        brackets).
     * @param rtpPort RTP port, 1..65535.
     * @param codecs payload types in caller order, deduplicated. Must be
     *        non-empty.
     * @param sessionId `o=` sess-id and sess-version.
     */
    fun build(
        localAddress: String,
        rtpPort: Int,
        codecs: List<AudioCodecType>,
        sessionId: Long,
    ): SdpMessage {
        // Accept a bracketed IPv6 literal, store bare.
        val address = localAddress.trim().removeSurrounding("[", "]")
        // Checked after trimming and bracket removal, so blank input and "[]" are both rejected.
        require(address.isNotEmpty()) { "Local address must not be empty" }
        require(rtpPort in 1..65535) { "RTP port out of range: $rtpPort" }
        // Duplicates would repeat a payload type in `m=` and in the rtpmaps. distinct keeps first
        // occurrences, so caller order survives; for example, [A, B, A] offers [A, B].
        val offered = codecs.distinct()
        // Checked after deduplication. An empty list would give an `m=` line with no formats.
        require(offered.isNotEmpty()) { "At least one codec must be offered" }

        val family = IpFamily.ofLiteral(address)
        // Any family other than V6 is advertised as IP4, and the same type is used in both `o=`
        // and `c=`.
        val addrType = if (family == IpFamily.V6) SDP_ADDRTYPE_IP6 else SDP_ADDRTYPE_IP4

        // One rtpmap per offered codec, in the same order as formats. For example, payload type 0
        // with encoding name PCMU gives `0 PCMU/8000`.
        val rtpmaps: List<SdpAttribute> = offered.map { codec ->
            SdpAttribute(
                name = "rtpmap",
                value = "${codec.payloadType} ${codec.encodingName}/${codec.sdpClockRate}",
            )
        }

        // Attribute order is fixed: all rtpmaps first, then ptime, then the sendrecv direction
        // flag.
        val mediaAttrs = buildList {
            addAll(rtpmaps)
            add(SdpAttribute("ptime", ptimeMs.toString()))
            add(SdpAttribute(SdpDirection.SENDRECV.attributeName))
        }

        // The media section carries no `c=` of its own, so connectionFor resolves it to this
        // session-level connection.
        return SdpMessage(
            // RFC 4566 §5.1: fixed version 0.
            version = 0,
            // RFC 4566 §5.2 origin; sess-version == sess-id.
            origin = SdpOrigin(originUsername, sessionId.toString(), sessionId.toString(), addrType, address),
            // RFC 4566 §5.3.
            sessionName = sessionName,
            // RFC 4566 §5.7: session-level connection, inherited by the stream.
            connection = SdpConnection(SDP_NETWORK_TYPE, addrType, address),
            // RFC 4566 §5.9: t=0 0 — active indefinitely.
            timing = SdpTiming.UNBOUNDED,
            mediaDescriptions = listOf(
                SdpMedia(
                    media = "audio",
                    // 0 would mean the stream is disabled.
                    port = rtpPort,
                    // RTP/AVP: plain RTP profile.
                    protocol = SDP_PROTO_RTP_AVP,
                    // Payload-type numbers in caller order.
                    formats = offered.map { it.payloadType },
                    attributes = mediaAttrs,
                ),
            ),
        )
    }
}
