package com.calrovik.kmpnfcplugin.nfc.hce

import kotlinx.serialization.Serializable

/** A stored credential as the page sees it: a card application without its raw record. */
@Serializable
data class HCECredential(
    val appId: String,
    val keyNumbers: List<Int>,
    val fileNumbers: List<Int>,
    val lastUsedAt: Long? = null,
)
