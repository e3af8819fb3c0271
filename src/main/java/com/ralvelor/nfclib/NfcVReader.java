/*
 * Adapts the shared static `android` `NfcV` handle `nfcV` to the `IReader` interface. `connect`,
 * `isConnected`, `transceive` and `close` forward to that handle, and their IOExceptions are
 * logged through `DebugLog` rather than thrown. `getProtocolDetails` builds a `ProtocolDetails`
 * once from the tag's maximum transceive length and UID and caches it per instance. Both timeout
 * setters go to `notSupported`, which builds a message character by character and throws
 * `NotSupportedException`. `nfcV` is cleared at class load, so it must be assigned before any call
 * that reads it.
 */
package com.ralvelor.nfclib;

import android.nfc.tech.NfcV;
import android.text.TextUtils;

import com.decoder.runtime.DecodeState;
import com.ralvelor.nfclib.exceptions.NotSupportedException;
import com.ralvelor.nfclib.interfaces.IReader;
import com.ralvelor.nfclib.plus.IPlus;
import com.ralvelor.nfclib.ultralight.UltralightAESCommand;

import java.io.IOException;

/**
 * The Class NfcVReader.
 */
public class NfcVReader implements IReader {
    /**
     * Size of the `decoded` and `chars` arrays that `notSupported` fills to build the exception
     * message.
     */
    private static final int MESSAGE_LENGTH = 54;

    /** The string decoding key. */
    public static long key;

    // rolling counters used by the control-flow checks
    public static int apk_annotations;
    public static int seed_index = 1;

    /** The nfc v. */
    public static NfcV nfcV;

    /**
     * Cached result of `getProtocolDetails`; it stays null until the first call builds it, and
     * later calls return the same object.
     */
    public ProtocolDetails mProtocolDetails;

    static {
        // `initKey` runs first so that `key` is set before `notSupported` can mix it into decoded
        // characters.
        initKey();
        // Callers must assign `nfcV` before `connect`, `transceive` or `getProtocolDetails`,
        // because these dereference it directly.
        nfcV = null;
        if ((1 + 55) % 2 != 0) {
            throw null;
        }
    }

    public static void initKey() {
        key = -3097282206597034621L;
    }

    /* (non-Javadoc)
     * @see com.ralvelor.nfclib.interfaces.IReader#getProtocolDetails()
     */
    @Override
    public final ProtocolDetails getProtocolDetails() {
        int next = seed_index + 47;
        int state = next % 128;
        apk_annotations = state;
        if (next % 2 != 0) {
            throw null;
        }
        ProtocolDetails protocolDetails = this.mProtocolDetails;
        if (protocolDetails == null) {
            (this.mProtocolDetails = new ProtocolDetails()).maxTransceiveLength = nfcV.getMaxTransceiveLength();
            // the response flags and the DSF id are read but not stored
            nfcV.getResponseFlags();
            // `ats` stays null because an `NfcV` (ISO 15693) tag gives no answer-to-select;
            // `atqa`, `sak` and `historicalBytes` also keep their defaults.
            this.mProtocolDetails.ats = null;
            nfcV.getDsfId();
            // The UID is taken from the `Tag` behind `nfcV`.
            this.mProtocolDetails.uid = nfcV.getTag().getId();
            return this.mProtocolDetails;
        }
        state += 7;
        seed_index = state % 128;
        if (state % 2 == 0) {
            int unused = 52 / 0;
        }
        return protocolDetails;
    }

    /** NfcV takes no timeout. */
    @Override
    public final void setTimeout() {
        // NfcV has no timeout setting, so both overloads end in `notSupported` and never return
        // normally.
        notSupported();
    }

    @Override
    public final void setTimeout(int timeout) {
        notSupported();
    }

    @Override
    public final void notSupported() {
        int seed = TextUtils.getCapsMode("", 0, 0) + 45413;
        char[] encoded = {};
        DecodeState decodeState = new DecodeState();
        decodeState.seed = seed;
        long[] decoded = new long[MESSAGE_LENGTH];
        decodeState.index = 0;
        while (true) {
            int index = decodeState.index;
            if (index >= MESSAGE_LENGTH) {
                break;
            }
            // Each value is `decodeChar`'s output XORed with `key` and a fixed constant; the loop
            // ends only as `advance` moves `decodeState.index` forward.
            decoded[index] = IPlus.CardDetails.decodeChar(encoded[index], decodeState, decodeState) ^ (key ^ 0x7e7408580870a4a9L);
            UltralightAESCommand.advance(decodeState, decodeState);
        }
        char[] chars = new char[MESSAGE_LENGTH];
        decodeState.index = 0;
        while (true) {
            int index = decodeState.index;
            if (index >= MESSAGE_LENGTH) {
                break;
            }
            // Only the low 16 bits of each decoded long are kept as the character.
            chars[index] = (char) (int) decoded[index];
            UltralightAESCommand.advance(decodeState, decodeState);
        }
        String message = ((String) (new Object[]{new String(chars)})[0]).intern();
        throw new NotSupportedException(message);
    }

    /* (non-Javadoc)
     * @see com.ralvelor.nfclib.interfaces.IReader#transceive(byte[])
     */
    @Override
    public final byte[] transceive(byte[] command) {
        seed_index = (apk_annotations + 87) % 128;
        byte[] response;
        try {
            response = nfcV.transceive(command);
        } catch (IOException e) {
            DebugLog.e(e.getMessage());
            // A failed exchange returns null rather than throwing, so callers must null-check the
            // response.
            return null;
        }
        int next = (seed_index = (apk_annotations + 113) % 128) + 93;
        apk_annotations = next % 128;
        if (next % 2 != 0) {
            int unused = 57 / 0;
        }
        return response;
    }

    @Override
    public final boolean isConnected() {
        int next = apk_annotations + 107;
        seed_index = next % 128;
        if (next % 2 == 0) {
            nfcV.isConnected();
            throw null;
        }
        return nfcV.isConnected();
    }

    @Override
    public final void connect() {
        int next = apk_annotations + 75;
        seed_index = next % 128;
        try {
            if (next % 2 != 0) {
                // A failed connect is only logged; callers learn of it through `isConnected`.
                nfcV.connect();
                return;
            }
            nfcV.connect();
        } catch (IOException e) {
            DebugLog.e(e.getMessage());
            return;
        }
        int unused = 42 / 0;
    }

    @Override
    public final void close() {
        apk_annotations = (seed_index + 9) % 128;
        try {
            // A failed close is logged and not rethrown.
            nfcV.close();
        } catch (IOException e) {
            DebugLog.e(e.getMessage());
            return;
        }
        int next = seed_index + 69;
        apk_annotations = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }
}
