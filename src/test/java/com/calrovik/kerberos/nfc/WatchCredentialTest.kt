/*
 * Robolectric tests for a door credential that a paired phone installs on the watch and that an
 * HCE service then answers. A stub keystore provider is installed first. PhonePairing.line runs a
 * pairing command and returns its text. DoorReader sends reader commands through a service's
 * processCommandApdu: select UID, select application, authenticate with a key and read a file.
 * Further tests check that a short credential is rejected and that the older service answers from
 * the encrypted NFC store.
 */
package com.calrovik.kerberos.nfc

import com.calrovik.kmpnfcplugin.nfc.hce.AndroidHCEService
import com.calrovik.stubs.keystore.AndroidKeyStoreProvider
import com.calrovik.stubs.nfc.DoorReader
import com.calrovik.stubs.nfc.DoorReader.hex
import com.calrovik.stubs.wear.PhonePairing
import com.calrovik.stubs.wear.ShadowWearable
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWearable::class])
class WatchCredentialTest {
    /**
     * These bytes equal the last two hex fields of the credential command, so they are the key the
     * reader authenticates with and the file it expects to read.
     */
    private val key = hex("00112233445566778899AABBCCDDEEFF")
    private val file = hex("0102030405060708")

    @Test
    fun pairedPhoneInstallsACredentialThatTheReaderReadsAndRevokes() {
        AndroidKeyStoreProvider.install()
        val context = RuntimeEnvironment.getApplication()
        // The phone asks for the watch's key, seals the credential for it and sends /credential.
        val sent = PhonePairing.line(context, "wearkey credential F0112233445566 a1b2c3 00112233445566778899AABBCCDDEEFF 0102030405060708")
        // The answer must show that the watch's public-key path was used and that the credential
        // was applied.
        assertTrue(sent, sent.startsWith("watch: /wearkey/pubkey ") && sent.contains("\"applied\":true"))
        assertTrue(PhonePairing.line(context, "wearkey state").contains("\"installed\":true"))

        val service = org.robolectric.Robolectric.setupService(AndroidHCEService::class.java)
        val reader = DoorReader { apdu -> service.processCommandApdu(apdu, null) }
        // The reader's steps run in order, and each needs the one before it: a 7-byte UID, then
        // application A1B2C3, then authentication as key number 1, and only then does readFile(0,
        // 8) return the eight file bytes.
        assertEquals(7, reader.selectUid().size)
        assertTrue(reader.selectApplication(hex("A1B2C3")))
        assertTrue(reader.authenticate(1, key))
        assertArrayEquals(file, reader.readFile(0, 8))

        // After revoke, the state reports no credential and the same application can no longer be
        // selected.
        val revoked = PhonePairing.line(context, "wearkey revoke")
        assertTrue(revoked, revoked.contains("\"installed\":false"))
        assertFalse(reader.selectApplication(hex("A1B2C3")))
    }

    @Test
    fun malformedCredentialIsNotApplied() {
        AndroidKeyStoreProvider.install()
        // Every field here is shorter than in the valid command, and the answer must show nothing
        // was installed or applied.
        val sent = PhonePairing.line(RuntimeEnvironment.getApplication(), "wearkey credential F011 a1b2c3 00 01")
        assertTrue(sent, sent.contains("\"installed\":false") && sent.contains("\"applied\":false"))
    }

    @Test
    fun legacyServiceAnswersTheReaderFromItsSecureStore() {
        val context = RuntimeEnvironment.getApplication()
        // The legacy service takes application A1B2C3 from this entry; KEY_1 and FILE_0 match the
        // key number and file number the reader uses.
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
