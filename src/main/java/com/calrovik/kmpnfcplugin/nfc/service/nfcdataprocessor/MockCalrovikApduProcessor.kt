package com.calrovik.kmpnfcplugin.nfc.service.nfcdataprocessor

import com.calrovik.kmpnfcplugin.logging.platformLog

/**
 * Mock APDU processor. Logs the size of each command APDU via `platformLog` and always returns an
 * empty byte array.
 */
class MockCalrovikApduProcessor : APDUProcessor {
    override suspend fun invoke(capdu: ByteArray): ByteArray {
        platformLog("MockCalrovikAPDUProcessor: ${capdu.size} bytes")
        // The response is empty, not even a two-byte status word. Only the command length is
        // logged, never its bytes.
        return byteArrayOf()
    }
}
