/*
 * Serializable view of a stored HCE application for the page. fromApplications keeps only
 * credentials and splits the hex appId two digits at a time, so "A1B2C3" becomes "A1:B2:C3". Key
 * numbers, file numbers and lastUsedAt pass through unchanged.
 */
package com.calrovik.kmpnfcplugin.cordova

import com.calrovik.kmpnfcplugin.nfc.hce.HCECardInfo
import kotlinx.serialization.Serializable

/**
 * One phone-access credential as the page sees it. [id] is the application id, its bytes in hex
 * joined by ':' (the form phoneAccessDeleteCredential splits again).
 */
@Serializable
data class CredentialInfo(
    val id: String,
    val keyNumbers: List<Int>,
    val fileNumbers: List<Int>,
    val lastUsedAt: Long? = null,
) {
    companion object {
        /** The stored applications that are credentials (a non-zero key 1). */
        fun fromApplications(apps: List<HCECardInfo>): List<CredentialInfo> =
            apps.filter { it.isCredential() }.map {
                CredentialInfo(it.appId.chunked(2).joinToString(":"), it.keyNumbers, it.fileNumbers, it.lastUsedAt)
            }
    }
}
