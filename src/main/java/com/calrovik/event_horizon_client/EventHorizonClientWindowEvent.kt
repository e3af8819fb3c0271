/*
 * Lists window events a client can receive, each pairing a constant with its camelCase event name,
 * kept in description.
 */
package com.calrovik.event_horizon_client

internal enum class EventHorizonClientWindowEvent(val description: String) {
    ON_UPDATE_AVAILABLE("onUpdateAvailable"),
    ON_DEEP_SLEEP("onDeepSleep"),
    ON_DEEP_SLEEP_INTENT("onDeepSleepIntent"),
    ON_REBOOT("onReboot"),
    ON_REBOOT_INTENT("onRebootIntent"),
    ON_PAIRING_INFO("onPairingInfo"),
    ON_DEVICE_BRIGHTNESS("onDeviceBrightness"),
    ON_VOLUME("onVolume"),
    ON_ADAPTIVE_BRIGHTNESS("onAdaptiveBrightness"),
    ON_USER_INTERACTION("onUserInteraction"),
    /**
     * The semicolon closes the entry list, so any members added to this enum must go after it.
     */
    ON_PAIRED_APP_RPC_METHOD("onPairedAppRpcMethod");
}
