package com.calrovik.doorman.shared.sdp

import com.calrovik.doorman.shared.api.AudioCodecType

/**
 * The result of a successful offer/answer codec negotiation.
 *
 * @property codec  our [AudioCodecType] for the accepted format.
 * @property payloadType  The negotiated RTP payload type number.
 * @property remoteAddress  Where RTP must be sent: the answer's connection address.
 * @property remoteRtpPort  The answer's `m=audio <remoteRtpPort>`.
 * @property remoteRtcpPort  The port we must send RTCP to: `a=rtcp:` when
 *                           present, otherwise [remoteRtpPort] + 1.
 * @property direction  The negotiated media direction.
 */
data class NegotiatedMedia(
    val codec: AudioCodecType,
    val payloadType: Int,
    val remoteAddress: String,
    val remoteRtpPort: Int,
    val remoteRtcpPort: Int,
    val direction: SdpDirection
)
