package com.calrovik.miniservercommunicator.resolution

import com.calrovik.miniservercommunicator.model.FirmwareVersion

/**
 * Capabilities reported by a Miniserver. All fields are optional.
 */
public data class MiniserverCapabilities(
    val serialNumber: String? = null,
    val firmwareVersion: FirmwareVersion? = null,
    /** Raw `httpsStatus` value; 1 means TLS is supported. */
    val httpsStatus: Int? = null,
    /** Whether the Miniserver is reported as local. */
    val isLocal: Boolean? = null,
    /** The Miniserver address as reported. */
    val address: String? = null,
    /** The certificate TLD used to build the TLS alias host. */
    val certTld: String? = null
) {
    /** Whether the Miniserver supports encrypted (HTTPS/WSS) transport. */
    val supportsTls: Boolean get() = httpsStatus == 1

    /**
     * The TLS alias host built from [address], [serialNumber] and [certTld].
     *
     * Returns null when the Miniserver does not support TLS or when any of these inputs is missing or blank.
     */
    val tlsAliasHost: String?
        get() {
            // A null httpsStatus, or any value other than exactly 1, yields no alias whatever the
            // other fields hold.
            if (!supportsTls) return null
            // Blank strings count as missing, so hostFor only ever receives non-blank address,
            // serial and certTld values.
            val addr = address?.takeIf { it.isNotBlank() } ?: return null
            val serial = serialNumber?.takeIf { it.isNotBlank() } ?: return null
            val cert = certTld?.takeIf { it.isNotBlank() } ?: return null
            return TlsAliasFactory.hostFor(addr, serial, cert)
        }
}
