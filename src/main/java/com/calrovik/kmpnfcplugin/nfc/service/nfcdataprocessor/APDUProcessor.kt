package com.calrovik.kmpnfcplugin.nfc.service.nfcdataprocessor

/**
 * Processes a command APDU received during an HCE presentation.
 *
 * @param capdu raw command APDU bytes received from the reader.
 * @return raw response APDU bytes to send back to the reader.
 */
fun interface APDUProcessor {
    /**
     * This is suspending so an implementation may wait on I/O. As a fun interface it can be given
     * as a lambda.
     */
    suspend operator fun invoke(capdu: ByteArray): ByteArray
}
