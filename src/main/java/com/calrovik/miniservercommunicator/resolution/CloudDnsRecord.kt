package com.calrovik.miniservercommunicator.resolution

/**
 * Record returned by the Cloud DNS service for a given [serial].
 */
public data class CloudDnsRecord(
    val serial: String,
    val ip: String? = null,
    val portOpen: Boolean? = null,
    val ipHttps: String? = null,
    val portOpenHttps: Boolean? = null,
    val remoteConnectUrl: String? = null,
    val lastUpdated: String? = null
)
