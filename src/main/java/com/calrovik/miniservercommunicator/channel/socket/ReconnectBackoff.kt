package com.calrovik.miniservercommunicator.channel.socket

import kotlin.math.pow
import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeMark
import kotlin.time.TimeSource

/**
 * Computes the delay before each reconnect attempt, optionally honouring a minimum wait.
 *
 * Exponential backoff starting at [initialDelay], multiplied by [multiplier] per consecutive
 * failed attempt, capped at [maxDelay], with symmetric random [jitter] around each delay.
 *
 * One rule layers on top: a connection that stayed up for at least [stableAfter] resets the
 * attempt count before the next delay is computed.
 */
class ReconnectBackoff(
    val initialDelay: Duration,
    val maxDelay: Duration,
    val multiplier: Double,
    val jitter: Double,
    val stableAfter: Duration,
    private val random: Random,
    private val timeSource: TimeSource,
) {
    /**
     * Uses the default random source and the monotonic clock; the primary constructor takes both
     * explicitly.
     */
    constructor(
        initialDelay: Duration,
        maxDelay: Duration,
        multiplier: Double,
        jitter: Double,
        stableAfter: Duration,
    ) : this(initialDelay, maxDelay, multiplier, jitter, stableAfter, Random.Default, TimeSource.Monotonic)

    constructor() : this(
        DEFAULT_INITIAL_DELAY,
        DEFAULT_MAX_DELAY,
        DEFAULT_MULTIPLIER,
        DEFAULT_JITTER,
        DEFAULT_STABLE_AFTER,
    )

    /**
     * Violations throw IllegalArgumentException at construction. A multiplier of at least 1 keeps
     * the delay from shrinking between attempts until it reaches maxDelay.
     */
    init {
        require(initialDelay.isPositive()) { "initialDelay must be positive" }
        require(maxDelay >= initialDelay) { "maxDelay must not be shorter than initialDelay" }
        require(multiplier >= 1.0) { "multiplier must be at least 1" }
        require(jitter in 0.0..1.0) { "jitter must be within 0..1" }
    }

    /**
     * Used as the exponent for multiplier, so 0 yields initialDelay.
     */
    private var attempts = 0
    private var connectedAt: TimeMark? = null

    /** Attempts counted since the last reset. */
    val attempt: Int get() = attempts

    /**
     * Records that a session actually came up. If it stays up at least [stableAfter], the next
     * [nextDelay] call resets the backoff before applying — see class doc.
     */
    fun onConnected() {
        connectedAt = timeSource.markNow()
    }

    /** Clears all state. */
    fun reset() {
        attempts = 0
        connectedAt = null
    }

    /**
     * Maps a caller's retry [advice] to the next delay, or `null` for [ReconnectAdvice.Never].
     * [ReconnectAdvice.After]'s delay is passed to [nextDelay] as the minimum wait.
     */
    fun nextDelay(advice: ReconnectAdvice): Duration? =
        when (advice) {
            is ReconnectAdvice.Never -> null
            is ReconnectAdvice.Immediately -> nextDelay(null)
            is ReconnectAdvice.After -> nextDelay(advice.delay)
        }

    /**
     * Consumes one failed attempt and returns the next delay to wait. If [serverWait] is non-null
     * and longer than the computed backoff, it wins.
     */
    fun nextDelay(serverWait: Duration?): Duration {
        // The stability check runs before this failure is counted. connectedAt is then cleared, so
        // one connected span can reset the count at most once. Failures with no onConnected
        // between them keep counting up.
        connectedAt?.let { connectedAt ->
            if (connectedAt.elapsedNow() >= stableAfter) {
                attempts = 0
            }
        }
        connectedAt = null

        // With the defaults, the delays before jitter are 3s, 6s, 12s, 24s, 48s, 96s and 192s. The
        // next one, 384s, exceeds 5 minutes and is capped to 300s.
        val factor = multiplier.pow(attempts)
        var base = initialDelay * factor
        // A very large exponent gives a huge or infinite product; either way, the delay before
        // jitter never exceeds maxDelay.
        if (base > maxDelay || base.isInfinite()) base = maxDelay
        // The counter stops at 64, so later attempts keep the same exponent and stay at maxDelay.
        if (attempts < MAX_COUNTED_ATTEMPTS) attempts += 1

        // scale lies in [1 - jitter, 1 + jitter). With jitter 0.2 and a 5-minute base, this gives
        // 4 to 6 minutes, so a jittered delay can exceed maxDelay. With jitter 1.0 it can be near
        // zero.
        val scale = 1.0 + jitter * (2.0 * random.nextDouble() - 1.0)
        val jittered = base * scale
        // serverWait can only lengthen the delay, and maxDelay does not cap it.
        return if (serverWait != null && serverWait > jittered) serverWait else jittered
    }

    companion object {
        /** Longest we wait before a failed-attempt retry. */
        val DEFAULT_MAX_DELAY: Duration = 5.minutes

        /** How long a connection has to stay up before the backoff resets on its own. */
        val DEFAULT_STABLE_AFTER: Duration = 1.minutes

        /** Backoff growth per consecutive failed attempt. */
        const val DEFAULT_MULTIPLIER: Double = 2.0

        /** Symmetric random spread around each delay, as a fraction of it. */
        const val DEFAULT_JITTER: Double = 0.2

        /** Delay before the first retry. */
        val DEFAULT_INITIAL_DELAY: Duration = 3.seconds

        /** Upper bound for the attempt counter, so a long failure streak cannot grow it without limit. */
        private const val MAX_COUNTED_ATTEMPTS: Int = 64
    }
}
