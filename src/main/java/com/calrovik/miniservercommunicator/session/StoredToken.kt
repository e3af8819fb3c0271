package com.calrovik.miniservercommunicator.session

import com.calrovik.miniservercommunicator.model.PermissionSet

/** A stored token with the endpoint, serial number and user it belongs to. */
data class StoredToken(
    val endpoint: String,
    val serialNumber: String?,
    val username: String,
    val token: String,
    val validUntilCalrovikSeconds: Long?,
    val rightsMask: Long?,
    val unsecurePassword: Boolean? = null,
) {
    /** Typed rights bits of [rightsMask]. */
    val rights: PermissionSet? get() = rightsMask?.let { PermissionSet.fromMask(it) }

    /** Hand-written so that [token] never shows up verbatim; it is replaced by a placeholder. */
    override fun toString(): String =
        "StoredToken(endpoint=$endpoint, serialNumber=$serialNumber, username=$username" +
            ", token=<redacted>, validUntilCalrovikSeconds=$validUntilCalrovikSeconds" +
            ", rights=${rights?.toLabelText()}, unsecurePassword=$unsecurePassword)"
}
