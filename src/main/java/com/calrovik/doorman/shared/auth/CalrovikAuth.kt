package com.calrovik.doorman.shared.auth

import com.calrovik.doorman.shared.util.DefaultDigests
import com.calrovik.doorman.shared.util.Digests
import com.calrovik.doorman.shared.util.randomAlphanumeric
import com.calrovik.doorman.shared.util.toHexUpper

/**
 * The two proprietary Calrovik SIP auth headers: a client-generated seed (secHdrA)
 * and the uppercase MD5 hex of seed + password (secHdrB).
 */
object CalrovikAuth {

    const val SEED_LENGTH = 31

    /**
     * secHdrB must be computed from the exact seed sent in secHdrA, so headers() hashes the same
     * seed it lists.
     */
    const val HEADER_SEED = "secHdrA"
    /**
     * 32 uppercase hex characters: the MD5 of the UTF-8 bytes of the seed followed by the
     * password.
     */
    const val HEADER_HASH = "secHdrB"

    /** Priority: urgent + answer-mode: auto, constant literals. */
    val alwaysOnHeaders: List<Pair<String, String>> = listOf(
        "Priority" to "urgent",
        "answer-mode" to "auto",
    )

    /** A fresh 31-char alphanumeric seed for secHdrA. */
    fun createSeed(): String = randomAlphanumeric(SEED_LENGTH)

    /** secHdrB = md5(seed + password), MD5-hex uppercase. */
    internal fun hash(seed: String, password: String, digests: Digests = DefaultDigests): String =
        digests.md5((seed + password).encodeToByteArray()).toHexUpper()

    /** Both headers ready to attach. */
    internal fun headers(
        password: String,
        seed: String = createSeed(),
        digests: Digests = DefaultDigests,
    ): List<Pair<String, String>> = listOf(
        HEADER_SEED to seed,
        HEADER_HASH to hash(seed, password, digests),
    )
}
