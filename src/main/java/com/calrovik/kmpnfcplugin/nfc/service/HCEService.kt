package com.calrovik.kmpnfcplugin.nfc.service

import com.calrovik.kmpnfcplugin.nfc.service.nfcdataprocessor.APDUProcessor

/**
 * Headless phone emulation of a Tapper virtual card.
 */
public interface HCEService {
    /** True only when the platform can back an HCE session with an NFC chip. */
    public suspend fun isAvailable(): Boolean

    /**
     * Present the virtual card to the reader under the given [mode] until the
     * presentation completes or [cancel] is called.
     * One operation per instance at a time; an already-active presentation
     * returns FAILED with reason ALREADY_PRESENTING. Availability is re-checked
     * at start; real-time reader signals flow through [setListener].
     */
    public suspend fun present(mode: HCEPresentMode, processApdu: APDUProcessor): HCEPresentResult

    /** Cancel the active presentation (if any). [keepWarm] is a best-effort hint. */
    public fun cancel(keepWarm: Boolean = false)

    /**
     * Holds one listener; a new call replaces the previous one, and null stops delivery.
     */
    public fun setListener(listener: HCEEventListener?)
}
