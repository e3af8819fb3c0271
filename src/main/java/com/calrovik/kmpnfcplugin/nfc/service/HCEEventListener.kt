/*
 * Single-method callback for HCEEvents, called directly from the coordinator's emit, including
 * mirrored reader signals.
 */
package com.calrovik.kmpnfcplugin.nfc.service

public fun interface HCEEventListener {
    public fun onEvent(event: HCEEvent)
}
