package com.calrovik.miniservercommunicator.channel.socket

import com.calrovik.miniservercommunicator.inWholeSecondsRoundedUp
import kotlin.time.Duration

/**
 * Retry decision fed into [ReconnectBackoff.nextDelay]: retry on the regular schedule, retry
 * after a minimum delay, or stop.
 */
sealed class ReconnectAdvice {
    /** Retry on the regular backoff schedule, with no extra minimum wait. */
    data object Immediately : ReconnectAdvice() {
        /**
         * Fixed text so log output shows just the object's name.
         */
        override fun toString(): String = "Immediately"
    }

    /** Retry, but wait at least [delay] before trying to reconnect. */
    data class After(val delay: Duration) : ReconnectAdvice() {
        /** [delay] in whole seconds, rounded **up** (any sub-second wait becomes 1 rather than 0). */
        val delaySeconds: Long get() = delay.inWholeSecondsRoundedUp()
    }

    /** Give up — do not reconnect automatically; [ReconnectBackoff.nextDelay] returns `null`. */
    data object Never : ReconnectAdvice() {
        /**
         * Fixed text so log output shows just the object's name.
         */
        override fun toString(): String = "Never"
    }
}
