package com.calrovik.doorman.shared.util

import java.util.concurrent.locks.ReentrantLock

/** An exclusion lock for the call audio engine, wrapping [ReentrantLock]. */
class AudioLock {
    /**
     * Reentrant: the holding thread may lock again, but must unlock as many times.
     */
    private val delegate = ReentrantLock()

    /** Acquire the lock, blocking until it is free. */
    fun lock() {
        delegate.lock()
    }

    /** Release the lock. Must only be called by the acquiring thread. */
    fun unlock() {
        delegate.unlock()
    }
}
