/*
 * Serializable snapshot of stored apps, usage values, marker and reset time; every field defaults
 * to empty or null.
 */
package com.calrovik.kmpnfcplugin.nfc.hce

import kotlinx.serialization.Serializable

@Serializable
data class HCEStoreDocument(
    val apps: Map<String, String> = emptyMap(),
    val usage: Map<String, Long> = emptyMap(),
    val marker: String? = null,
    val resetAt: Long? = null,
)
