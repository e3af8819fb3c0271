package com.calrovik.miniservercommunicator

/**
 * Encryption-related failure.
 */
class EncryptionException(
    message: String,
    cause: Throwable? = null,
) : MiniserverCommunicatorException(message, cause)
