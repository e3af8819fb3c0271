package com.calrovik.miniservercommunicator.pipeline

/**
 * How encryption is decided for one request.
 */
public enum class EncryptionRequirement {
    /** Always request and response. */
    REQUIRED,

    /** The response stays plain; the request is encrypted unless TLS carries a safe target. */
    RESPONSE_FORBIDDEN,

    /** Plain when TLS replaces command encryption and the target is safe, else request and response. */
    AUTO,

    /** No encryption, unless the target is unsafe -> request only. */
    NONE,
}
