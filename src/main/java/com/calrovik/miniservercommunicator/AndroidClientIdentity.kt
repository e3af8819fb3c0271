package com.calrovik.miniservercommunicator

import android.os.Build
import java.security.MessageDigest

/**
 * Default [ClientIdentity] implementation.
 *
 * The UUID is derived from a SHA-256 hash of Build.* fields, so it needs
 * neither runtime permissions nor platform-specific storage.
 */
internal object AndroidClientIdentity : ClientIdentity {

    /**
     * Computed once per process from Build fields only, so the same device build always gets the
     * same value. Only the first 32 of the 64 hex digits are used.
     */
    override val clientUuid: String by lazy {
        listOf(
            Build.BRAND,
            Build.DEVICE,
            Build.HARDWARE,
            Build.MODEL,
            Build.PRODUCT,
            Build.FINGERPRINT,
        ).joinToString("|").let { seed ->
            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest(seed.toByteArray(Charsets.UTF_8))
            // Masking with 0xff keeps each byte in 0..255, so -1 prints as "ff" rather than
            // "ffffffff".
            val hex = hash.joinToString("") { "%02x".format(it.toInt() and 0xff) }
            // Format as a deterministic UUID-shaped string:
            //   8-4-4-4-12 hex characters from the hash.
            "${hex.substring(0, 8)}-" +
                "${hex.substring(8, 12)}-" +
                "${hex.substring(12, 16)}-" +
                "${hex.substring(16, 20)}-" +
                hex.substring(20, 32)
        }
    }

    override val clientInfo: String
        get() = Build.MODEL
}
