/*
 * Event sent to listeners; ENDED events carry the final result, and apduCount defaults to zero.
 */
package com.calrovik.kmpnfcplugin.nfc.service

public data class HCEEvent(
    val type: HCEEventType,
    val apduCount: Int = 0,
    val result: HCEPresentResult? = null,
)
