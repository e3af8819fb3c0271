package com.calrovik.event_horizon_client

import org.json.JSONObject

/**
 * Horizon initial information for the client.
 *
 * It contains the initial information for the client.
 */
internal data class HorizonInitialInfo(
    /** Indicates if the client is a horizon client. */
    val isHorizon: Boolean,
    /** Mapping of audio modes to volume levels. */
    val audioMap: Map<AudioMode, Int>,
    /** Current brightness level. */
    val brightness: Int,
    /** Whether adaptive brightness is enabled. */
    val adaptiveBrightness: Boolean,
    /** Version of the service contract. */
    val serviceContractVersion: Int,
    /** Version of the client contract. */
    val clientContractVersion: Int,
    /** Version of the client callback contract. */
    val clientCallbackVersion: Int,
) {
    /**
     * Converts [HorizonInitialInfo] to a [JSONObject]; audio modes are keyed by their ordinal.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("isHorizon", isHorizon)

        // Keys are ordinals, e.g. General becomes "0" and Bell "2"; reordering AudioMode changes
        // the keys, and modes absent from the map are simply missing.
        val audioMapJson = audioMap.mapKeys { (mode, _) -> mode.ordinal.toString() }
        json.put("audioMap", JSONObject(audioMapJson))

        // Brightness and the contract versions are copied as given, with no range check.
        json.put("brightness", brightness)
        json.put("adaptiveBrightness", adaptiveBrightness)
        json.put("serviceContractVersion", serviceContractVersion)
        json.put("clientContractVersion", clientContractVersion)
        json.put("clientCallbackVersion", clientCallbackVersion)
        return json
    }
}
