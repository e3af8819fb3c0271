package com.calrovik.doorman.shared.sdp

/**
 * Address-type tokens for `o=` and `c=`. The offer builder writes IP6 only for an IPv6 family and
 * falls back to IP4 for everything else.
 */
const val SDP_ADDRTYPE_IP4 = "IP4"
const val SDP_ADDRTYPE_IP6 = "IP6"
/**
 * Network-type token written into `o=` and `c=` of every offer built by SdpOfferBuilder.
 */
const val SDP_NETWORK_TYPE = "IN"
/**
 * Plain RTP profile. The offer builder always uses it for its single audio section, so it never
 * offers RTP/SAVP.
 */
const val SDP_PROTO_RTP_AVP = "RTP/AVP"

/**
 * A parsed SDP offer or answer. [toString] yields the serialized wire SDP.
 */
data class SdpMessage(
    /** Protocol version (RFC 4566 §5.1). */
    val version: Int = 0,
    /** `o=` origin (§5.2). */
    val origin: SdpOrigin,
    /** `s=` session name; "-" means none (§5.3). */
    val sessionName: String = "-",
    /** Session-level `c=` (§5.7), inherited by media sections without their own. */
    val connection: SdpConnection? = null,
    /** `t=` active window; defaults to the unbounded, always-active timing (§5.9). */
    val timing: SdpTiming = SdpTiming.UNBOUNDED,
    /** All `m=` sections, in order. */
    val mediaDescriptions: List<SdpMedia> = emptyList(),
    /** Session-level `a=` attributes, in order (§5.13). */
    val attributes: List<SdpAttribute> = emptyList(),
) {
    /** Every audio `m=` section, disabled ones included. */
    fun audioMedia(): List<SdpMedia> = mediaDescriptions.filter { it.isAudio }

    /** The first non-disabled audio section, if any. */
    fun firstActiveAudio(): SdpMedia? = mediaDescriptions.firstOrNull { it.isAudio && it.isActive }

    /** First value of a session-level attribute, case-insensitively, or null. */
    fun attribute(name: String): String? =
        attributes.firstOrNull { it.name.equals(name, ignoreCase = true) }?.value

    /** Session-level direction; defaults to `sendrecv`. */
    fun direction(): SdpDirection = attributes.firstDirection() ?: SdpDirection.SENDRECV

    /** Direction for [media]: its own attribute wins, else the session level. */
    fun effectiveDirection(media: SdpMedia): SdpDirection =
        media.attributes.firstDirection() ?: attributes.firstDirection() ?: SdpDirection.SENDRECV

    /** Connection address for [media]: its own `c=` wins, else the session `c=`. */
    fun connectionFor(media: SdpMedia): SdpConnection? = media.connection ?: connection

    /** Serialized form. */
    override fun toString(): String = SdpCodec.serialize(this)
}

/** First value-less attribute whose name parses as a direction, or null. */
fun List<SdpAttribute>.firstDirection(): SdpDirection? =
    firstNotNullOfOrNull { attr -> if (attr.value == null) SdpDirection.parse(attr.name) else null }
