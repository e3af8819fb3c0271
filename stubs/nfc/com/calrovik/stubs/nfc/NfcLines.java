package com.calrovik.stubs.nfc;

import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.calrovik.kerberos.Page;
import com.calrovik.kmpnfcplugin.nfc.hce.AndroidHCEService;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * The start command's NFC lines (PageSession): puts a tag stand-in in front of the phone and lets a
 * door-reader stand-in talk to the card-emulation service.
 * <pre>
 * tag ID uri|text|desfire CONTENT   a tag (desfire: an IsoDep card) with one NDEF record, handed over
 * tag ID                            the tag ID handed over again
 * tag ID lost                       the tag ID taken away as it is handed over
 * tag ID show                       what the tag ID now holds
 * reader AID KEY FILENO LENGTH      a door reader: select, authenticate with KEY, read the file
 * reader store AID KEY FILENO DATA  a programming reader: with the card master key, create AID, set
 *                                   its key 1 to KEY and write DATA to the file
 * reader delete AID                 a programming reader: with the card master key, delete AID
 * </pre>
 */
public final class NfcLines {
    private static final Map<String, TagStub> TAGS = new HashMap<>();

    private NfcLines() {}

    public static String tag(Page page, String line) {
        String[] w = line.trim().split("\\s+", 4);
        String id = w[1].toUpperCase();
        TagStub tag = TAGS.get(id);
        if (w.length == 2) {
            return tag == null ? "no tag " + id : page.intent("start", tag.intent());
        }
        switch (w[2]) {
            case "show":
                if (tag == null) return "no tag " + id;
                NdefMessage m = tag.readNdef();
                return "tag " + id + (tag.readOnly() ? " read-only" : " writable") + ": "
                        + (m == null ? "no NDEF" : describe(m.getRecords()[0]));
            case "lost":
                if (tag == null) return "no tag " + id;
                tag.lost = true;
                return page.intent("start", tag.intent());
            default:
                String content = w.length > 3 ? w[3] : "";
                NdefRecord record = "uri".equals(w[2]) ? NdefRecord.createUri(content) : NdefRecord.createTextRecord("en", content);
                tag = new TagStub(DoorReader.hex(id), new NdefMessage(record), "desfire".equals(w[2]));
                TAGS.put(id, tag);
                return page.intent("start", tag.intent());
        }
    }

    public static String reader(Context context, String line) throws Exception {
        String[] w = line.trim().split("\\s+");
        AndroidHCEService service = Robolectric.setupService(AndroidHCEService.class);
        DoorReader reader = new DoorReader(apdu -> service.processCommandApdu(apdu, null));
        byte[] uid = reader.selectUid();
        if (uid == null) return "reader: select refused";
        String out = "reader: uid " + hex(uid);
        if ("store".equals(w[1]) || "delete".equals(w[1])) {
            byte[] aid = DoorReader.hex(w[2]);
            // The card's master key is the default one: 16 zero bytes.
            if (!reader.authenticateCard(new byte[16])) return out + ", card master key refused";
            if ("delete".equals(w[1])) {
                return out + (reader.deleteApplication(aid) ? ", deleted " : ", not deleted ") + w[2];
            }
            boolean stored = reader.createApplication(aid) && reader.changeKey(1, DoorReader.hex(w[3]))
                    && reader.writeData(Integer.parseInt(w[4]), DoorReader.hex(w[5]));
            return out + (stored ? ", stored " : ", not stored ") + w[2] + " (key 1, file " + w[4] + ")";
        }
        if (!reader.selectApplication(DoorReader.hex(w[1]))) return out + ", no application " + w[1];
        if (!reader.authenticate(1, DoorReader.hex(w[2]))) return out + ", authentication failed";
        byte[] data = reader.readFile(Integer.parseInt(w[3]), Integer.parseInt(w[4]));
        return out + ", authenticated, file " + (data == null ? "not read" : hex(data));
    }

    private static String describe(NdefRecord r) {
        if (r.getTnf() == NdefRecord.TNF_EMPTY) return "empty record";
        android.net.Uri uri = r.toUri();
        if (uri != null) return "uri " + uri;
        byte[] p = r.getPayload();
        return "text " + new String(p, 1 + (p[0] & 0x3F), p.length - 1 - (p[0] & 0x3F), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
