package com.calrovik.stubs.nfc;

import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

/**
 * Stands in for an NFC tag in front of the phone and for the NFC service that talks to it: a
 * MIFARE Ultralight / NFC Forum type 2 tag whose memory is a store of 4-byte pages (pages 0-2
 * serial and lock bytes, page 3 the capability container, NDEF TLV from page 4). NDEF reads and
 * writes, read-only locking and raw page commands (READ 0x30, WRITE 0xA2) all work on those pages.
 * With isoDep set the tag also announces IsoDep (as a DESFire card does). {@link #intent()} hands
 * it to the app as the system's NDEF_DISCOVERED intent; {@link #lost} makes it leave the field.
 */
public final class TagStub extends INfcTag.Stub {
    private static final int HANDLE = 1;
    private static final int PAGES = 16;

    public final byte[] pages = new byte[PAGES * 4];
    public final byte[] id;
    public final boolean isoDep;
    public volatile boolean lost;

    public TagStub(byte[] id7, NdefMessage content, boolean isoDep) {
        this.id = id7;
        this.isoDep = isoDep;
        System.arraycopy(id7, 0, pages, 0, 3);
        System.arraycopy(id7, 3, pages, 4, 4);
        // Capability container: NDEF 1.0, 48 bytes of data area, read/write access.
        System.arraycopy(new byte[] {(byte) 0xE1, 0x10, 0x06, 0x00}, 0, pages, 12, 4);
        if (content != null) writeTlv(content.toByteArray());
    }

    /** The Tag object the NFC service would hand over. */
    public Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[] {0x44, 0x00});
        Bundle ul = new Bundle();
        ul.putBoolean("isulc", false);
        Bundle ndef = new Bundle();
        // A tag that left the field before the service read it comes without a cached message.
        ndef.putParcelable("ndefmsg", lost ? null : readNdef());
        ndef.putInt("ndefmaxlength", 46);
        ndef.putInt("ndefcardstate", readOnly() ? 1 : 2);
        ndef.putInt("ndeftype", 2);
        Tag tag = isoDep
                ? new Tag(id, new int[] {TagTechnology.NFC_A, 3, TagTechnology.NDEF},
                        new Bundle[] {nfcA, new Bundle(), ndef}, HANDLE, 0L, this)
                : new Tag(id, new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT, TagTechnology.NDEF},
                        new Bundle[] {nfcA, ul, ndef}, HANDLE, 0L, this);
        // Robolectric's shadow of BasicTagTechnology.connect() only sets a flag and never records
        // the connected technology on the Tag, so the NDEF technology is recorded here, as the
        // real connect() would.
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }

    /** The system's NDEF_DISCOVERED intent for this tag. */
    public Intent intent() {
        NdefMessage message = lost ? null : readNdef();
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag());
        intent.putExtra(NfcAdapter.EXTRA_ID, id);
        if (message != null) intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
        return intent;
    }

    public boolean readOnly() {
        return pages[15] != 0x00 || pages[10] != 0 || pages[11] != 0;
    }

    /** The NDEF message in the TLV at page 4, or null when there is none. */
    public NdefMessage readNdef() {
        if (pages[16] != 0x03) return null;
        int len = pages[17] & 0xFF;
        try {
            return new NdefMessage(Arrays.copyOfRange(pages, 18, 18 + len));
        } catch (FormatException e) {
            return null;
        }
    }

    private int writeTlv(byte[] ndef) {
        if (ndef.length + 3 > 48) return -8;
        Arrays.fill(pages, 16, pages.length, (byte) 0);
        pages[16] = 0x03;
        pages[17] = (byte) ndef.length;
        System.arraycopy(ndef, 0, pages, 18, ndef.length);
        pages[18 + ndef.length] = (byte) 0xFE;
        return 0;
    }

    private int present() {
        return lost ? -5 : 0;
    }

    @Override public int connect(int handle, int technology) { return present(); }
    @Override public int reconnect(int handle) { return present(); }
    @Override public int[] getTechList(int handle) { return new int[0]; }
    @Override public boolean isNdef(int handle) { return !lost; }
    @Override public boolean isPresent(int handle) { return !lost; }

    @Override
    public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        if (lost) return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        int page = data.length > 1 ? data[1] & 0xFF : -1;
        if (data[0] == 0x30 && page >= 0 && page < PAGES) {
            byte[] out = new byte[16];
            for (int i = 0; i < 16; i++) out[i] = pages[((page * 4) + i) % pages.length];
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, out);
        }
        if (data[0] == (byte) 0xA2 && page >= 2 && page < PAGES && data.length == 6) {
            if (page == 2) {
                // Lock bytes can only be set, never cleared.
                pages[10] |= data[4];
                pages[11] |= data[5];
            } else if (readOnly()) {
                return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
            } else {
                System.arraycopy(data, 2, pages, page * 4, 4);
            }
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[] {0x0A});
        }
        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        return lost ? null : readNdef();
    }

    @Override
    public int ndefWrite(int handle, NdefMessage msg) {
        if (lost) return -5;
        if (readOnly()) return -1;
        return writeTlv(msg.toByteArray());
    }

    @Override
    public int ndefMakeReadOnly(int handle) {
        if (lost) return -5;
        pages[10] = (byte) 0xFF;
        pages[11] = (byte) 0xFF;
        pages[15] = 0x0F;
        return 0;
    }

    @Override public boolean ndefIsWritable(int handle) { return !readOnly(); }
    @Override public int formatNdef(int handle, byte[] key) { return -1; }
    @Override public Tag rediscover(int handle) { return tag(); }
    @Override public int setTimeout(int technology, int timeout) { return 0; }
    @Override public int getTimeout(int technology) { return 618; }
    @Override public void resetTimeouts() { }
    @Override public boolean canMakeReadOnly(int ndefType) { return true; }
    @Override public int getMaxTransceiveLength(int technology) { return 253; }
    @Override public boolean getExtendedLengthApdusSupported() { return false; }
    @Override public boolean isTagUpToDate(long cookie) { return true; }
}
