/*
 * Tests the NFC plugin through the page bridge and through stubbed tags and a door reader. Tag
 * sessions are started with startSession, waited for with sessionStarted, and fed a tag intent.
 * The event helper then reads that session's stream until the wanted event type arrives. Phone
 * access tests drive AndroidHCEService directly with DoorReader APDUs, and check the result
 * through the phoneAccess plugin calls. The calls cover listing and deleting credentials,
 * presenting, cancelling, and reading or clearing the stored settings.
 */
package com.calrovik.kmpnfcplugin.cordova;

import static com.calrovik.stubs.nfc.DoorReader.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.calrovik.kerberos.Page;
import com.calrovik.kmpnfcplugin.nfc.hce.AndroidHCEService;
import com.calrovik.stubs.nfc.DoorReader;
import com.calrovik.stubs.nfc.TagStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NfcPluginTest {
    /**
     * The application key written with changeKey, checked by authenticate and stored directly in
     * settingsStateAndClear.
     */
    private static final byte[] KEY = hex("00112233445566778899AABBCCDDEEFF");

    /** Waits for the session event of the given type, skipping the others. */
    private static String event(Page page, String id, String type) throws Exception {
        // All events of a session share one callback id. Lines of other types are read and dropped
        // until one contains the wanted type.
        while (true) {
            String line = page.await(id, 5000);
            if (line.contains("\"type\":\"" + type + "\"")) return line;
        }
    }

    private static String session(Page page, String mode) throws Exception {
        String id = page.exec("NfcPlugin", "startSession", mode);
        // Waits for sessionStarted so the tag intent sent next reaches an active session.
        event(page, id, "sessionStarted");
        return id;
    }

    @Test
    public void sessionsReadWriteEraseAndLockATag() throws Exception {
        Page page = Page.start();
        // A writable tag with a seven-byte UID and one URI record. The last argument is false here
        // and true for the DESFire tag below.
        TagStub tag = new TagStub(hex("04A1B2C3D4E5F6"), new NdefMessage(NdefRecord.createUri("https://example.com/door")), false);

        String read = session(page, "[{\"mode\":\"read\"}]");
        page.intent("start", tag.intent());
        String tagEvent = event(page, read, "tag");
        // The check expects a backslash before each slash in the URI, as it appears in the event
        // JSON, and isWritable true.
        assertTrue(tagEvent, tagEvent.contains("\"uri\":\"https:\\/\\/example.com\\/door\"") && tagEvent.contains("\"isWritable\":true"));

        String write = session(page, "[{\"mode\":\"write\",\"payload\":\"hello door\"}]");
        page.intent("start", tag.intent());
        event(page, write, "written");
        // A plain payload is written as a text record. substring(3) skips the status byte and the
        // two-letter language code that come before the text.
        assertEquals("hello door", new String(tag.readNdef().getRecords()[0].getPayload(), "UTF-8").substring(3));

        String uri = session(page, "[{\"mode\":\"write\",\"payload\":\"tel:123\"}]");
        page.intent("start", tag.intent());
        event(page, uri, "written");
        // A payload in URI form is written as a URI record, so toUri gives it back unchanged.
        assertEquals("tel:123", tag.readNdef().getRecords()[0].toUri().toString());

        String erase = session(page, "[{\"mode\":\"erase\"}]");
        page.intent("start", tag.intent());
        event(page, erase, "erased");
        // Erase leaves a single empty record rather than removing the message.
        assertEquals(NdefRecord.TNF_EMPTY, tag.readNdef().getRecords()[0].getTnf());

        String lock = session(page, "[{\"mode\":\"makeReadOnly\"}]");
        page.intent("start", tag.intent());
        event(page, lock, "madeReadOnly");
        assertTrue(tag.readOnly());

        String stop = page.exec("NfcPlugin", "stopSession", "[]");
        // stopSession answers OK on its own callback.
        assertEquals(stop + " OK keep=false OK", page.await(stop, 2000));
    }

    @Test
    public void desfireTagStopsAtTheLicenceAndALostTagGivesItsError() throws Exception {
        Page page = Page.start();
        // The third argument marks this stub as DESFire. It holds a text record "desk".
        TagStub desfire = new TagStub(hex("04112233445566"), new NdefMessage(NdefRecord.createTextRecord("en", "desk")), true);
        String read = session(page, "[{\"mode\":\"read\"}]");
        page.intent("start", desfire.intent());
        // The licence refuses the library, so the card is read as a plain NDEF tag.
        assertTrue(event(page, read, "tag").contains("\"text\":\"desk\""));

        // A tag with no NDEF message that is marked lost after the session starts. Without the
        // pause below, the new session could report the DESFire tag again instead of this one.
        TagStub gone = new TagStub(hex("04998877665544"), null, false);
        // Past the one second in which a new session replays the last tag.
        Thread.sleep(1100);
        String again = session(page, "[{\"mode\":\"read\"}]");
        gone.lost = true;
        page.intent("start", gone.intent());
        // Reading the lost tag gives an error event with Read failed on the session stream.
        assertTrue(event(page, again, "error").contains("Read failed"));
    }

    @Test
    public void credentialIsStoredByAProgrammingReaderListedReadAndDeleted() throws Exception {
        Page page = Page.start();
        // The reader's APDUs go straight to processCommandApdu, with null as the second argument,
        // with no radio in between.
        AndroidHCEService service = Robolectric.setupService(AndroidHCEService.class);
        DoorReader reader = new DoorReader(apdu -> service.processCommandApdu(apdu, null));
        // This is how a programming reader sets up the credential: seven-byte UID, card login,
        // application A1B2C3, key 1 set to KEY, then eight bytes in file 0.
        assertEquals(7, reader.selectUid().length);
        assertTrue(reader.authenticateCard(new byte[16]));
        assertTrue(reader.createApplication(hex("A1B2C3")));
        assertTrue(reader.changeKey(1, KEY));
        assertTrue(reader.writeData(0, hex("0102030405060708")));
        String list = page.exec("NfcPlugin", "phoneAccessGetApplications", "[]");
        // The plugin lists the application id as lower-case hex bytes joined by colons.
        assertTrue(page.await(list, 2000).contains("\"id\":\"a1:b2:c3\""));

        assertTrue(reader.selectApplication(hex("A1B2C3")));
        // A wrong key fails and KEY works, so the application keeps the key that changeKey set.
        assertFalse(reader.authenticate(1, new byte[16]));
        assertTrue(reader.authenticate(1, KEY));
        assertArrayEquals(hex("0102030405060708"), reader.readFile(0, 8));

        // Management commands wait for an unlocked phone: a locked one refuses the delete.
        org.robolectric.Shadows.shadowOf(page.activity.getSystemService(android.app.KeyguardManager.class)).setKeyguardLocked(true);
        assertTrue(reader.authenticateCard(new byte[16]));
        assertFalse(reader.deleteApplication(hex("A1B2C3")));

        // A delete through the plugin goes through even though the keyguard is still set to
        // locked.
        String del = page.exec("NfcPlugin", "phoneAccessDeleteCredential", "[{\"id\":\"a1:b2:c3\"}]");
        assertEquals(del + " OK keep=false OK", page.await(del, 2000));
        String after = page.exec("NfcPlugin", "phoneAccessGetApplications", "[]");
        assertEquals(after + " OK keep=false []", page.await(after, 2000));
        // After the delete, the reader can no longer select the application either.
        assertFalse(reader.selectApplication(hex("A1B2C3")));
    }

    @Test
    public void phoneAccessPresentationReportsTheReaderAndEndsOnCancel() throws Exception {
        Page page = Page.start();
        // Marks the NFC and HCE features present and the adapter enabled, so the listen status
        // reports supported true.
        org.robolectric.Shadows.shadowOf(page.activity.getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        org.robolectric.Shadows.shadowOf(page.activity.getPackageManager()).setSystemFeature("android.hardware.nfc.hce", true);
        org.robolectric.Shadows.shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(page.activity)).setEnabled(true);
        String listen = page.exec("NfcPlugin", "phoneAccessListen", "[]");
        assertTrue(event(page, listen, "status").contains("\"supported\":true"));

        String present = page.exec("NfcPlugin", "phoneAccessPresent", "[{\"mode\":\"unlock\"}]");
        // Presentation events arrive on the listen callback, not on the present call's own id.
        assertTrue(event(page, listen, "presentation").contains("PRESENTING"));
        AndroidHCEService service = Robolectric.setupService(AndroidHCEService.class);
        // A reader selecting the UID on a new service instance is enough to raise READER_DETECTED.
        assertEquals(7, new DoorReader(apdu -> service.processCommandApdu(apdu, null)).selectUid().length);
        assertTrue(event(page, listen, "presentation").contains("READER_DETECTED"));

        String cancel = page.exec("NfcPlugin", "phoneAccessCancel", "[]");
        assertEquals(cancel + " OK keep=false OK", page.await(cancel, 2000));
        // Cancelling completes the pending present call with result cancelled.
        assertTrue(page.await(present, 2000).contains("\"result\":\"cancelled\""));
    }

    @Test
    public void settingsStateAndClear() throws Exception {
        Page page = Page.start();
        String enabled = page.exec("NfcPlugin", "enabled", "[]");
        // Without the feature and adapter setup of the previous test, enabled answers ERROR
        // NFC_DISABLED.
        assertEquals(enabled + " ERROR keep=false NFC_DISABLED", page.await(enabled, 2000));
        String set = page.exec("NfcPlugin", "phoneAccessSetAllowWhileLocked", "[false]");
        page.await(set, 2000);
        String get = page.exec("NfcPlugin", "phoneAccessGetAllowWhileLocked", "[]");
        // The flag set to false reads back as 0.
        assertEquals(get + " OK keep=false 0", page.await(get, 2000));
        String idle = page.exec("NfcPlugin", "getSessionState", "[]");
        // With no session running, the state is inactive and both sessionId and mode are null.
        assertEquals(idle + " OK keep=false {\"active\":false,\"sessionId\":null,\"mode\":null}", page.await(idle, 2000));

        // Stores a key straight into the HCE storage, so that phoneAccessClear has an application
        // to remove and the status count can drop to 0.
        new com.calrovik.kmpnfcplugin.nfc.hce.AndroidHCEStorage(page.activity).setKey(hex("A1B2C3"), 1, KEY);
        String clear = page.exec("NfcPlugin", "phoneAccessClear", "[]");
        assertEquals(clear + " OK keep=false OK", page.await(clear, 2000));
        String status = page.exec("NfcPlugin", "phoneAccessGetStatus", "[]");
        assertTrue(page.await(status, 2000).contains("\"applicationCount\":0"));
    }
}
