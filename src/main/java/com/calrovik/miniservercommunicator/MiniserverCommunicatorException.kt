package com.calrovik.miniservercommunicator

/**
 * Root of the communicator's error domain. Domain-specific errors extend this type.
 */
public sealed class MiniserverCommunicatorException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    /** Lock state associated with this failure, if any. */
    public open val lock: MiniserverLock? get() = null
}
