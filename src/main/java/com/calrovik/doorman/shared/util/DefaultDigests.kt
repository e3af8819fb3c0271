package com.calrovik.doorman.shared.util

import org.kotlincrypto.hash.md.MD5
import org.kotlincrypto.hash.sha2.SHA256

/** [Digests] backed by kotlincrypto's pure-Kotlin MD5 and SHA-256. */
object DefaultDigests : Digests {
    /**
     * A fresh digest instance per call, so callers share no state.
     */
    override fun md5(input: ByteArray): ByteArray = MD5().digest(input)

    override fun sha256(input: ByteArray): ByteArray = SHA256().digest(input)
}
