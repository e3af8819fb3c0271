/*
 * A MiniserverCommunicatorException subclass with a message and an optional cause, adding no state
 * of its own.
 */
package com.calrovik.miniservercommunicator

class ResponseFormatException(
    message: String,
    cause: Throwable? = null,
) : MiniserverCommunicatorException(message, cause)
