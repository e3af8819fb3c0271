package com.calrovik.miniservercommunicator

import kotlin.time.Duration

/**
 * A Miniserver lock: the Miniserver is not available, as opposed to a connection that merely
 * dropped.
 *
 * @property retryAfter how long the Miniserver announced the lock to last, `null` when it announced
 *   none.
 */
public data class MiniserverLock(
    public val kind: MiniserverLockKind,
    public val retryAfter: Duration?,
) {
    /** [retryAfter] in whole seconds, rounding up so a sub-second window is not zero. */
    public val retryAfterSeconds: Long? get() = retryAfter?.inWholeSecondsRoundedUp()
}
