package com.calrovik.doorman.shared.sdp

import com.calrovik.doorman.shared.api.AudioCodecType
import com.calrovik.doorman.shared.util.SipLog

/**
 * Reconciles our SDP offer with the remote SDP answer: finds the shared audio
 * codec, extracts where RTP must be sent, and reports the negotiated direction.
 */
object SdpAnswerNegotiator {

    /**
     * Negotiates an audio stream from [offer] (ours) and [answer] (theirs).
     *
     * For each active audio media section in the answer, in the answer's own
     * preference order, the first format we can also speak wins. A format's
     * encoding name is taken from the answer's `a=rtpmap:` line, or else from
     * ours, and matched against our codecs by name; a format the answer does
     * not map may also match one of our codecs on the same payload-type number.
     *
     * @throws SdpNegotiationException when no codecs were offered, the answer
     *         declines the audio (`m=audio 0 …`) or offers no codec we can also
     *         speak, or lacks a usable connection address.
     */
    @Throws(SdpNegotiationException::class)
    fun negotiate(
        offer: SdpMessage,
        answer: SdpMessage,
        offeredCodecs: List<AudioCodecType>
    ): NegotiatedMedia {
        if (offeredCodecs.isEmpty()) throw SdpNegotiationException("No codecs were offered")

        val answerAudio = answer.audioMedia()
        if (answerAudio.isEmpty()) {
            throw SdpNegotiationException("Answer has no m=audio media description")
        }
        // Walk all active audio sections and take the first one that yields a
        // viable, addressable stream.
        val candidates = answerAudio.filter { it.isActive }
        if (candidates.isEmpty()) {
            throw SdpNegotiationException("Answer declined the audio stream (m=audio port 0)")
        }
        // Our first audio section's rtpmaps supply encoding names for payload types the answer
        // lists without mapping; if our offer has no audio section this map is empty.
        val offeredRtpmaps = offer.audioMedia().firstOrNull()?.rtpmaps().orEmpty()

        for (media in candidates) {
            // A section with no shared format is skipped. The method throws "No common codec" only
            // after every active section has failed to match.
            val match = selectFormat(media, offeredRtpmaps, offeredCodecs) ?: continue
            // The address is checked only after a format matched. A matched section without a
            // usable address throws at once rather than trying the next section.
            val address = answer.connectionFor(media)?.unicastAddress
                ?: throw SdpNegotiationException("Answer has no connection address for the audio stream")
            if (address.isEmpty()) {
                throw SdpNegotiationException("Answer has an empty connection address")
            }
            val rtpPort = media.port
            // Without `a=rtcp:`, RTCP goes to the next port up, e.g. RTP 49170 gives RTCP 49171.
            val rtcpPort = media.rtcpPort() ?: (rtpPort + 1)
            val direction = answer.effectiveDirection(media)

            SipLog.debug { "SDP negotiated ${match.codec.encodingName} pt=${match.payloadType} to $address:$rtpPort (rtcp $rtcpPort, $direction)" }
            return NegotiatedMedia(
                codec = match.codec,
                payloadType = match.payloadType,
                remoteAddress = address,
                remoteRtpPort = rtpPort,
                remoteRtcpPort = rtcpPort,
                direction = direction
            )
        }

        throw SdpNegotiationException(
            "No common codec: answer offers ${describeFormats(candidates)}, we offered " +
                offeredCodecs.joinToString(", ") { "${it.encodingName}/${it.payloadType}" }
        )
    }

    private class Match(val codec: AudioCodecType, val payloadType: Int)

    /** First format in [media]'s preference order that we also offered. */
    private fun selectFormat(
        media: SdpMedia,
        offeredRtpmaps: Map<Int, RtpMap>,
        offeredCodecs: List<AudioCodecType>
    ): Match? {
        val answerRtpmaps = media.rtpmaps()
        /**
         * The answer's format order is its preference order, so the first format that matches
         * wins.
         */
        for (pt in media.formats) {
            val answerEncoding = answerRtpmaps[pt]?.encodingName
                ?: offeredRtpmaps[pt]?.encodingName

            if (answerEncoding != null) {
                offeredCodecs.firstOrNull {
                    // Encoding names compare case-insensitively, so "pcmu" matches "PCMU".
                    it.encodingName.equals(answerEncoding, ignoreCase = true)
                }?.let { return Match(it, pt) }

                // The answer maps this payload type to something we don't
                // speak; it cannot mean anything else on this number.
                if (pt in answerRtpmaps) continue
            }

            // Payload type without a usable mapping: match one of our codecs
            // offered on the same number.
            offeredCodecs.firstOrNull { it.payloadType == pt }?.let { return Match(it, pt) }
        }
        return null
    }

    private fun describeFormats(media: List<SdpMedia>): String {
        return media.joinToString("; ") { m ->
            val rtpmaps = m.rtpmaps()
            // Formats without an rtpmap are shown by number only. A section with no formats reads
            // "<no formats>".
            m.formats.joinToString(", ") { pt -> rtpmaps[pt]?.let { "${it.encodingName}/$pt" } ?: "$pt" }
                .ifEmpty { "<no formats>" }
        }
    }
}
