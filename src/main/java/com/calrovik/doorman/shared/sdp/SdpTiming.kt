/*
 * Start and stop times printed as "start stop"; UNBOUNDED has both at zero.
 */
package com.calrovik.doorman.shared.sdp

/** `t=`. */
public data class SdpTiming(val start: Long = 0, val stop: Long = 0) {
    public companion object {
        public val UNBOUNDED: SdpTiming = SdpTiming()
    }

    override fun toString(): String = "$start $stop"
}
