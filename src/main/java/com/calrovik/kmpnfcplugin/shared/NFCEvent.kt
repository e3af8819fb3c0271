/*
 * Closed set of NFC events; because the class is sealed, a when over NFCEvent can cover every case
 * without an else branch.
 */
package com.calrovik.kmpnfcplugin.shared

import com.calrovik.kmpnfcplugin.nfc.model.NfcTag

/**
 * Represents events from the NFC Manager
 */
sealed class NFCEvent {
    data class TagDiscovered(val tag: NfcTag) : NFCEvent()
    object Scanning : NFCEvent()
    object Written : NFCEvent()
    object Erased : NFCEvent()
    object MadeReadOnly : NFCEvent()
    object SessionClosed : NFCEvent()
    
    // Phone Access events
    data class PhoneAccessStateChanged(val supported: Boolean, val enabled: Boolean) : NFCEvent()
    data class PhoneAccessApplicationsChanged(val applicationsJson: String) : NFCEvent()
    
    /**
     * code defaults to null, so an error may carry only a message.
     */
    data class Error(val message: String, val code: String? = null) : NFCEvent()
}
