/*
 * Exposes the admin service and gathers the page's start-up state. Every IHorizonContract method
 * is delegated to the wrapped EventHorizon, so getInitialInfo's calls go through it. Volume is
 * queried for each AudioMode, using the mode's ordinal as the mode byte.
 */
package com.calrovik.event_horizon_client

import com.calrovik.redshift.EventHorizon
import com.calrovik.redshift.IEventCallback
import com.calrovik.redshift.IHorizonContract
import org.json.JSONObject

/**
 * The admin service as the plug-in's actions use it: every call goes through [EventHorizon], the
 * typed wrapper of the bound [IHorizonContract], plus the page's initial information.
 */
class EventHorizonService private constructor(private val horizon: EventHorizon) : IHorizonContract by horizon {

    /**
     * The primary constructor is private, so this is the only way to create the service, and it
     * always wraps the raw contract in a new EventHorizon.
     */
    constructor(api: IHorizonContract) : this(EventHorizon(api))

    /** What the page needs at start: volume per audio mode, brightness and the contract versions. */
    fun getInitialInfo(): JSONObject = HorizonInitialInfo(
        isHorizon = true,
        audioMap = AudioMode.entries.associateWith { getAudioVolume(it.ordinal.toByte()) },
        brightness = getDeviceBrightness(),
        adaptiveBrightness = getAdaptiveBrightness(),
        serviceContractVersion = getContractVersion(),
        clientContractVersion = horizon.clientContractVersion,
        clientCallbackVersion = IEventCallback.VERSION,
    ).toJson()
}
