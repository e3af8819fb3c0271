package com.calrovik.miniservercommunicator.channel

/**
 * Each mode encrypts everything the one before it does, plus more.
 */
enum class EncryptionMode {
    /** No encryption. */
    NONE,

    /** Encrypt the request only. */
    REQUEST_ONLY,

    /** Encrypt the request and the response. */
    REQUEST_AND_RESPONSE
}
