package com.calrovik.miniserverfinder.shared

/**
 * Raw metadata extracted from one SSDP response.
 *
 * @param location  Location URL string of the responding server.
 * @param serverName Server name of the response, or null if absent.
 */
internal data class SsdpResponse(
    val location: String,
    val serverName: String?,
)
