package com.calrovik.doorman.shared.sdp

/**
 * One SDP attribute line.
 *
 * Flag attributes (`a=sendrecv`) carry a null [value]; valued attributes
 * (`a=fmtp:0 cng=1`) keep the remainder after the first colon verbatim.
 */
data class SdpAttribute(val name: String, val value: String? = null) {

    /** Renders this attribute back as an SDP line fragment (without the `a=`). */
    override fun toString(): String = if (value == null) name else "$name:$value"
}
