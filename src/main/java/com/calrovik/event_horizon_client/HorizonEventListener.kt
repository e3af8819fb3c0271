/*
 * Turns each callback from the admin service into one window event on the plugin, with a JSON text
 * payload or null. Plain notices are dispatched at once. Requests that carry an
 * IPoliteIntentCallback go through politeIntent, which parks the callback in the plugin's
 * pendingIntents under its key and sends the key's name to the page.
 */
package com.calrovik.event_horizon_client

import com.calrovik.redshift.IEventCallback
import com.calrovik.redshift.IPoliteIntentCallback
import com.calrovik.redshift.IReadyForPairingCallback
import com.calrovik.redshift.KerberosPairingInfo
import org.json.JSONObject

/**
 * Receives the admin service's events and hands each to the page as the window event
 * "EventHorizonClient.<name>". An intent the service asks about (update, reboot, deep sleep) is kept
 * in the plug-in's pending intents until the page grants or declines it (handlePoliteIntent).
 */
class HorizonEventListener(private val plugin: EventHorizonClient) : IEventCallback.Stub() {

    /** The answer to readyForPairing: the pairing info reaches the page as onPairingInfo. */
    val pairingCallback: IReadyForPairingCallback = object : IReadyForPairingCallback.Stub() {
        // Pairing info answered through readyForPairing takes the same dispatch path as the
        // service's own onPairingInfo event.
        override fun onPairingInfo(info: KerberosPairingInfo?) = this@HorizonEventListener.onPairingInfo(info)
    }

    override fun onUpdateAvailable(callback: IPoliteIntentCallback) = politeIntent(PoliteIntentKey.UPDATE, callback, EventHorizonClientWindowEvent.ON_UPDATE_AVAILABLE)

    override fun onDeepSleep() = plugin.dispatchEvent(EventHorizonClientWindowEvent.ON_DEEP_SLEEP, null)

    override fun onDeepSleepIntent(callback: IPoliteIntentCallback) = politeIntent(PoliteIntentKey.DEEP_SLEEP, callback, EventHorizonClientWindowEvent.ON_DEEP_SLEEP_INTENT)

    override fun onReboot() = plugin.dispatchEvent(EventHorizonClientWindowEvent.ON_REBOOT, null)

    override fun onRebootIntent(callback: IPoliteIntentCallback) = politeIntent(PoliteIntentKey.REBOOT, callback, EventHorizonClientWindowEvent.ON_REBOOT_INTENT)

    /**
     * A null info gives a null payload rather than an empty object.
     */
    override fun onPairingInfo(info: KerberosPairingInfo?) =
        plugin.dispatchEvent(EventHorizonClientWindowEvent.ON_PAIRING_INFO, info?.toJson()?.toString())

    override fun onDeviceBrightness(brightnessPercent: Int) =
        plugin.dispatchEvent(EventHorizonClientWindowEvent.ON_DEVICE_BRIGHTNESS, JSONObject().put("brightness", brightnessPercent).toString())

    /**
     * The mode byte is sent as an int, so the page gets a number: mode 2 with volume 40 gives
     * {"mode":2,"volume":40}.
     */
    override fun onVolume(mode: Byte, volume: Int) =
        plugin.dispatchEvent(EventHorizonClientWindowEvent.ON_VOLUME, JSONObject().put("mode", mode.toInt()).put("volume", volume).toString())

    override fun onAdaptiveBrightness(enabled: Boolean) =
        plugin.dispatchEvent(EventHorizonClientWindowEvent.ON_ADAPTIVE_BRIGHTNESS, JSONObject().put("enabled", enabled).toString())

    override fun onUserInteraction() = plugin.dispatchEvent(EventHorizonClientWindowEvent.ON_USER_INTERACTION, null)

    /**
     * params is nested as the JSON text it arrived in, stored as a string value rather than as
     * parsed JSON.
     */
    override fun onPairedAppRpcMethod(method: String?, paramsJson: String?) =
        plugin.dispatchEvent(EventHorizonClientWindowEvent.ON_PAIRED_APP_RPC_METHOD, JSONObject().put("method", method).put("params", paramsJson).toString())

    private fun politeIntent(key: PoliteIntentKey, callback: IPoliteIntentCallback, event: EventHorizonClientWindowEvent) {
        // Each key has one slot, so a second request of the same kind replaces the earlier
        // callback. The callback is stored before the event goes out, so it is already pending
        // when the page reacts.
        plugin.pendingIntents[key] = callback
        plugin.dispatchEvent(event, JSONObject().put("intentKey", key.intentName).toString())
    }
}

/** The pairing info as the page reads it. */
internal fun KerberosPairingInfo.toJson(): JSONObject = JSONObject()
    .put("serialNumber", serialNumber)
    .put("address", address)
    .put("user", user)
    .put("token", token)
