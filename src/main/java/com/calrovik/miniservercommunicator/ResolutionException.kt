package com.calrovik.miniservercommunicator

/**
 * A failure with an optional Cloud DNS code, which is null unless one was given.
 */
class ResolutionException(
    message: String,
    /** The Cloud DNS code, if the failure came with one. */
    val cloudDnsCode: Int? = null,
    cause: Throwable? = null,
) : MiniserverCommunicatorException(message, cause)
