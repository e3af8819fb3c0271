/*
 * Returned by present(); reason holds codes such as ALREADY_PRESENTING or HCE_UNAVAILABLE.
 */
package com.calrovik.kmpnfcplugin.nfc.service

public data class HCEPresentResult(
    val outcome: HCEOutcome,
    val reason: String? = null,
)
