package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.model.LLResponse
import com.calrovik.miniservercommunicator.model.MiniserverStatus

/**
 * Base class for a Miniserver command rejected in its HTTP response.
 *
 * [response] is absent when no LL envelope was parsed.
 */
open class CommandRejectedException(
    val response: LLResponse?,
    message: String,
    cause: Throwable? = null,
) : MiniserverCommunicatorException(message, cause) {
    /** Miniserver status from the parsed LL envelope, or null when the envelope was absent. */
    open val status: MiniserverStatus?
        get() = response?.status
}
