package com.calrovik.kmpnfcplugin.nfc.hce

import kotlin.random.Random

/**
 * Returns the stored 7-byte UID, generating and persisting a new random one
 * if none is stored or the stored one has an unexpected length.
 */
internal fun AndroidHCEStorage.getOrCreateUID(): ByteArray {
    val readUID = readFile(byteArrayOf(0), -1)
    // A stored UID of any length other than 7 bytes is replaced rather than repaired.
    if (readUID == null || readUID.size != 7) {
        val generateUID = Random.nextBytes(7)
        saveFile(byteArrayOf(0), -1, generateUID)
        return generateUID
    }
    return readUID
}

/**
 * The card-emulation service the system binds for the app's AID: each command APDU goes to the
 * Koin-bound [com.calrovik.kmpnfcplugin.nfc.service.nfcdataprocessor.APDUProcessor] (the
 * [HCEApduHandler]); reader arrival and loss are published on [readerSignals].
 */
class AndroidHCEService : android.nfc.cardemulation.HostApduService() {
    private var readerPresent = false

    override fun processCommandApdu(commandApdu: ByteArray, extras: android.os.Bundle?): ByteArray {
        if (!readerPresent) {
            readerPresent = true
            _readerSignals.tryEmit(ReaderSignal.Detected)
        }
        if (HceLockPolicy.shouldRefuse(this)) return HCEApduHandler.NOT_ALLOWED_RESPONSE
        val processor = com.calrovik.kmpnfcplugin.tools.koin.getAPDUProcessor()
        return kotlinx.coroutines.runBlocking { processor(commandApdu) }
    }

    override fun onDeactivated(reason: Int) {
        readerPresent = false
        (com.calrovik.kmpnfcplugin.tools.koin.getAPDUProcessor() as? HCEApduHandler)?.reset()
        _readerSignals.tryEmit(ReaderSignal.Lost(reason))
    }

    companion object {
        private val _readerSignals = kotlinx.coroutines.flow.MutableSharedFlow<ReaderSignal>(extraBufferCapacity = 8)
        val readerSignals: kotlinx.coroutines.flow.SharedFlow<ReaderSignal> = _readerSignals
    }
}
