package com.calrovik.kmpnfcplugin.nfc.hce

/** A one-shot reader-presence transition. */
sealed interface ReaderSignal {
    /** A reader started talking to the phone. */
    object Detected : ReaderSignal

    /** [reason] is the deactivation reason. */
    data class Lost(val reason: Int) : ReaderSignal
}
