package com.calrovik.miniservercommunicator.session

import com.calrovik.miniservercommunicator.model.CalrovikEpoch
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * Pure refresh scheduling: the delay math, free of a clock, a store or a transport. All instants
 * are Unix seconds, durations real time.
 */
public object TokenRefreshSchedule {
    /** Floor for a scheduled refresh delay. */
    public val MIN_DELAY: Duration = 5.seconds

    /** Ceiling for a scheduled refresh sleep. */
    public val MAX_DELAY: Duration = 7.days

    /** App tokens get re-issued this long before they expire, not at the midpoint. */
    public val APP_TOKEN_LEAD: Duration = 1.days

    /** First retry backoff after a failed refresh; each further failure doubles it up to [MAX_RETRY_DELAY]. */
    public val FIRST_RETRY_DELAY: Duration = 5.seconds

    /** Upper bound on the retry backoff. */
    public val MAX_RETRY_DELAY: Duration = 5.minutes

    /**
     * How long from "now" to the next proactive refresh, or null when no expiry is known.
     * App tokens wake [APP_TOKEN_LEAD] before expiry, or halfway through when the lifetime is
     * not longer than twice the lead; other tokens wake halfway through.
     */
    public fun dueIn(token: StoredToken, isAppToken: Boolean, nowUnixSeconds: Long): Duration? {
        val validUntilCalrovik = token.validUntilCalrovikSeconds ?: return null
        // An already-expired token gives a negative duration, which dueIn returns without
        // clamping.
        val expiresIn = (CalrovikEpoch.toUnixSeconds(validUntilCalrovik) - nowUnixSeconds).seconds
        // An app token with 10 days left wakes in 9 days. With exactly 2 days left it is not above
        // twice the lead, so it wakes in 1 day.
        return if (isAppToken && expiresIn > APP_TOKEN_LEAD * 2) expiresIn - APP_TOKEN_LEAD else expiresIn / 2
    }

    /** Backoff before retry number [failures] (1 = first failure); clamped to [MAX_RETRY_DELAY]. */
    public fun retryDelay(failures: Int): Duration {
        var delay = FIRST_RETRY_DELAY
        // A failure count of 1 or less gives 5 seconds. Delays run 5, 10, 20, 40, 80 and 160
        // seconds, then 320 is capped to 300 from failure 7.
        repeat(failures - 1) {
            delay = delay * 2
            if (delay >= MAX_RETRY_DELAY) return MAX_RETRY_DELAY
        }
        return delay
    }
}
