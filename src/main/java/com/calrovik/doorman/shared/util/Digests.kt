package com.calrovik.doorman.shared.util

/** Message digests used by the stack. */
interface Digests {
    /** MD5 of [input]. */
    fun md5(input: ByteArray): ByteArray

    /** SHA-256 of [input]. */
    fun sha256(input: ByteArray): ByteArray
}
