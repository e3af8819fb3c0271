package com.calrovik.kerberos.nfc

import com.calrovik.kmpnfcplugin.nfc.hce.AndroidHCEStorage
import com.calrovik.kmpnfcplugin.nfc.hce.HCEApduHandler
import com.calrovik.stubs.nfc.DoorReader
import com.calrovik.stubs.nfc.DoorReader.hex
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WatchCredentialTest {
    private val key = hex("00112233445566778899AABBCCDDEEFF")
    private val file = hex("0102030405060708")

    @Test
    fun installedCredentialAnswersTheReaderAndRevokeRemovesIt() {
        val context = RuntimeEnvironment.getApplication()
        val payload = """{"uid":"F0112233445566","apps":[{"aid":"a1b2c3","raw":"{\"KEY_1\":\"00112233445566778899aabbccddeeff\",\"FILE_0\":\"0102030405060708\"}"}]}"""
        assertTrue(WearCredentialInstaller.install(context, payload))
        val storage = AndroidHCEStorage(context)
        assertEquals(listOf("a1b2c3"), storage.listStoredApplications().map { it.appId })

        val card = HCEApduHandler(hex("F0112233445566"), storage) { false }
        val reader = DoorReader { apdu -> runBlocking { card(apdu) } }
        assertArrayEquals(hex("F0112233445566"), reader.selectUid())
        assertTrue(reader.selectApplication(hex("A1B2C3")))
        assertFalse(reader.authenticate(1, ByteArray(16)))
        assertTrue(reader.authenticate(1, key))
        assertArrayEquals(file, reader.readFile(0, 8))
        // Management commands wait for an unlocked phone (the lock guard): delete is refused.
        assertArrayEquals(byteArrayOf(0x9D.toByte()), runBlocking { card(byteArrayOf(0xDA.toByte(), 0xC3.toByte(), 0xB2.toByte(), 0xA1.toByte())) })
        assertTrue(WatchKeyState.toJson(context, "/credential", true).contains("\"installed\":true"))

        assertTrue(WearCredentialInstaller.revoke(context))
        assertTrue(WatchKeyState.toJson(context, "/revoke", null).contains("\"installed\":false"))
        assertTrue(storage.listStoredApplications().isEmpty())
        assertFalse(reader.selectApplication(hex("A1B2C3")))
    }

    @Test
    fun malformedPayloadKeepsNothing() {
        assertFalse(WearCredentialInstaller.install(RuntimeEnvironment.getApplication(), """{"uid":"F011","apps":[]}"""))
    }

    @Test
    fun legacyServiceAnswersTheReaderFromItsSecureStore() {
        val context = RuntimeEnvironment.getApplication()
        com.calrovik.kerberos.helper.SecurePreferences(context, "NFC")
            .put("A1B2C3", """{"KEY_1":"00112233445566778899AABBCCDDEEFF","FILE_0":"0102030405060708"}""")
        val service = org.robolectric.Robolectric.setupService(NfcHceService::class.java)
        val reader = DoorReader { apdu -> service.processCommandApdu(apdu, null) }
        assertEquals(7, reader.selectUid().size)
        assertTrue(reader.selectApplication(hex("A1B2C3")))
        assertTrue(reader.authenticate(1, key))
        assertArrayEquals(file, reader.readFile(0, 8))
    }
}
