package com.calrovik.miniservercommunicator.resolution

/**
 * A base URL tagged with the source it was derived from.
 */
public data class ConnectionCandidate(
    val baseUrl: String,
    val provenance: Provenance
) {
    val isTls: Boolean get() = baseUrl.startsWith("https://", ignoreCase = true)

    public enum class Provenance {
        DIRECT_INPUT,
        HTTPS_UPGRADE,
        CLOUD_DNS,
        CLOUD_DNS_TLS_ALIAS,
        LOCAL_TLS_ALIAS,
        REMOTE_CONNECT
    }
}
