package com.calrovik.miniservercommunicator

import kotlin.time.Duration

/**
 * HTTP-level error with its status code.
 */
class HttpException internal constructor(
    val statusCode: Int,
    message: String = "HTTP $statusCode",
    val retryAfter: Duration? = null,
) : MiniserverCommunicatorException(message) {
    /** Retry-after in whole seconds; rounds up partial seconds. */
    val retryAfterSeconds: Long?
        get() = retryAfter?.inWholeSecondsRoundedUp()
}
