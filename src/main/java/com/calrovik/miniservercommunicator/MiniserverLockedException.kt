package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.model.LLResponse
import com.calrovik.miniservercommunicator.model.MiniserverStatus
import kotlin.time.Duration

/**
 * The Miniserver is refusing the connection rather than rejecting the command — retrying with the
 * **same** credentials will keep failing.
 *
 * It always carries the raw [statusCode] beside the classified [status] / [kind] / [retryAfter].
 *
 * @property lock the lock itself, with its recovery timetable.
 * @property statusCode the raw HTTP status code the Miniserver returned.
 * @property response the received reply that carried the lock — `null` when there was none.
 */
public class MiniserverLockedException(
    override val lock: MiniserverLock,
    public val statusCode: Int,
    response: LLResponse? = null,
    message: String =
        "Miniserver is locked (${lock.kind}, status $statusCode)" +
            (lock.retryAfter?.let { ", retry after $it" } ?: ""),
    cause: Throwable? = null,
) : CommandRejectedException(response, message, cause) {

    /** [statusCode] resolved into the status catalogue. */
    override val status: MiniserverStatus get() = MiniserverStatus.fromCode(statusCode)

    /** The reason for the lock. */
    public val kind: MiniserverLockKind get() = lock.kind

    /** How long the Miniserver announced the lock to last. */
    public val retryAfter: Duration? get() = lock.retryAfter

    /** [retryAfter] in whole seconds, rounding up so a sub-second window is not zero. */
    public val retryAfterSeconds: Long? get() = lock.retryAfterSeconds
}
