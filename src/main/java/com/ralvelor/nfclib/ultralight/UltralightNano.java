/*
 * Models an Ultralight Nano tag. The constructor reads the tag's version through the transceiver,
 * closes the reader if it is still connected, and matches the reply against four static version
 * arrays to pick a 40-byte or 48-byte user-memory layout; any other reply throws
 * NxpNfcLibException. Signature reads (0x3C), chunked writes (0xA9) and locks (0xAC) each go out
 * as APDUs through customModules. Originality checks read the signature and UID and verify them
 * with an ECDSA secp128 cryptogram against a 33-byte public key, which can be given as bytes, as
 * hex text, or built from an embedded encoded string.
 */
package com.ralvelor.nfclib.ultralight;

import com.obfuscator.strings.StringDecoder;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.exceptions.NxpNfcLibException;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ILogger;

import java.util.Arrays;

/**
 * Ultralight Nano tag.
 *
 */
public class UltralightNano extends Ultralight implements IUltralightNano {

    /**
     * This value seeds StringDecoder and is also multiplied into each XOR step of
     * doOriginalityCheck(), so changing it changes the derived key.
     */
    private static long       decodeKey  = 7819643670025001104L;

    /**
     * This is the public key length in bytes. The byte overload compares it to the array length,
     * and the String overload compares it to half the hex length, so 33 bytes means 66 hex
     * characters.
     */
    private static int        keyLength  = 33;

    private static int        flag       = 1;

    /**
     * These are the reference version replies that the constructor compares with Arrays.equals.
     * The public getters return these same arrays, not copies.
     */
    private static final byte[] version_40_17pf = new byte[] {};

    private static final byte[] version_40_50pf = new byte[] {};

    private static final byte[] version_48_17pf = new byte[] {};

    private static final byte[] version_48_50pf = new byte[] {};

    private int               counter    = 0;

    UltralightNano(CustomModules customModules) {
        super(customModules);
        if (customModules == null) {
            throw new UsageException("customModule is null!");
        }
        // The field must be set before getVersion(), because getVersion() sends its command
        // through customModules.
        this.customModules = customModules;
        byte[] version = getVersion();
        if (this.getReader().isConnected()) {
            this.getReader().close();
        }
        if (Arrays.equals(version, UltralightNano.getUltralightNanoVersion_40_17pf())
                        || Arrays.equals(version, UltralightNano.getUltralightNanoVersion_40_50pf())) {
            this.cardType = CardType.UltralightNano_40;
            // Pages 0 to 13 at 4 bytes per page give the 56-byte memorySize, of which 40 bytes are
            // user memory.
            this.startPage = 0;
            this.maxPage = 13;
            this.readBlockSize = 2;
            this.maxReadPage = 13;
            this.bytesPerPage = 4;
            this.maxWritePage = 13;
            this.memorySize = 56;
            this.userMemorySize = 40;
            if (version[4] == 0x02) {
                this.description = "";
            }
        } else if (Arrays.equals(version, UltralightNano.getUltralightNanoVersion_48_17pf())
                        || Arrays.equals(version, UltralightNano.getUltralightNanoVersion_48_50pf())) {
            this.cardType = CardType.UltralightNano_48;
            // Pages 0 to 15 at 4 bytes per page give the 64-byte memorySize, of which 48 bytes are
            // user memory.
            this.startPage = 0;
            this.maxPage = 15;
            this.readBlockSize = 2;
            this.maxReadPage = 15;
            this.bytesPerPage = 4;
            this.maxWritePage = 15;
            this.memorySize = 64;
            this.userMemorySize = 48;
            if (version[4] == 0x03) {
                this.description = "";
            }
        } else {
            throw new NxpNfcLibException("Unknown UltraLight Nano Tag Type");
        }
    }


    @Override
    public boolean doOriginalityCheck() {
		char[] encoded = "".toCharArray();
		final char[] chars = StringDecoder
			.decode(decodeKey, encoded);
		// Decode the embedded key; the first four chars seed the XOR
		for (int k = 4; k < chars.length; k++) {
			if ((flag + 1) % 2 != 0) {
				// For k = 5, the char is XORed with chars[1] and with 1 * decodeKey, and the char
				// cast then keeps only the low 16 bits.
				chars[k] = (char) (chars[k] ^ chars[k % 4] ^ (k - 4)
					* decodeKey);
				continue;
			}
			chars[k] = (char) (chars[k] ^ chars[k % 4] ^ (k - 4)
				* decodeKey);
		}
		// The four seed chars are dropped, so the key is chars.length - 4 characters long and must
		// be 66 hex characters to pass the length check.
		final String key = new String(chars, 4, chars.length - 4);
		return doOriginalityCheck(key.intern());
    }


    @Override
    public byte[] readSignature() {
        // Command 0x3C with argument 0 reads the signature, and the reply is returned unchanged.
        return customModules.getTransceive().apduExchange(
                        CustomModules.getUtility().append((byte) 0x3C, (byte) 0));
    }

    @Override
    public void writeSignature(byte[] signature) {
        customModules.getLogger().log(
                        ILogger.LogLevel.DEBUG,
                        "Ultralight NANO",
                        "write PARAMETERS: signature: " + CustomModules.getUtility().dumpBytes(signature));
        // Exactly 32 bytes are needed because the loop writes eight 4-byte chunks.
        if (signature == null || signature.length != 32) {
            throw new UsageException("Data length Should be 32 bytes");
        }
        for (int i = 0; i < 8; i++) {
            // Here p is i * 4, so chunk i covers signature[p..p+3]; for example, i = 7 sends bytes
            // 28 to 31 as {0xA9, 0x07, b28, b29, b30, b31}.
            int p = (i << 2);
            byte[] writeData = Arrays.copyOfRange(signature, p, p + 4);
            byte[] apduCmd = CustomModules.getUtility().append(
                            new byte[] { (byte) 0xA9, (byte) i }, writeData);
            customModules.getLogger().log(ILogger.LogLevel.DEBUG, "Ultralight NANO",
                            CustomModules.getUtility().dumpBytes(apduCmd));
            // The reply is discarded, and SUCCESS is logged after each chunk without inspecting
            // it.
            customModules.getTransceive().apduExchange(apduCmd);
            customModules.getLogger().log(ILogger.LogLevel.DEBUG, "Ultralight NANO", "write RESULT: SUCCESS ");
        }
    }

    @Override
    public void lockSignature(LockSignatureType type) {
        customModules.getLogger().log(ILogger.LogLevel.DEBUG, "Ultralight NANO", "write PARAMETERS: signature: " + type);

        // The command is 0xAC followed by the enum's one-byte code, so Lock sends {0xAC, 0x01}.
        customModules.getTransceive().apduExchange(CustomModules.getUtility().append((byte) 0xAC, type.code));
        customModules.getLogger().log(ILogger.LogLevel.DEBUG, "Ultralight NANO", "write RESULT: SUCCESS ");
    }

    /**
     * Codes 0, 1 and 2 are the argument byte that lockSignature() sends after 0xAC.
     */
    public enum LockSignatureType {
        /** UnLock the access the signature data */
        Unlock((byte) 0x00),
        /** Lock the access the signature data */
        Lock((byte) 0x01),
        /**
         * Permanently lock the signature data.
         */
        Permanentlylock((byte) 0x02);

        byte code = 0x00;

        LockSignatureType(byte code) {
            this.code = code;
        }

    }

    @Override
    public byte[] getVersion() {
        // GET_VERSION is sent as the single byte 0x60, and its raw reply is what the constructor
        // matches.
        return customModules.getTransceive().apduExchange(new byte[] { (byte) 0x60 });
    }

    @Override
    public boolean doOriginalityCheck(byte[] signature) {
        // The length is checked before the hex conversion. A null signature throws
        // NullPointerException here.
        if (keyLength != signature.length) {
            throw new UsageException("Key length Should be 33 bytes");
        }
        // The bytes are converted to hex text, so both overloads share one verification path.
        return this.doOriginalityCheck(CustomModules.getUtility().dumpHex(signature, "", ""));
    }

    @Override
    public boolean doOriginalityCheck(String key) {
        // This uses integer division, so a 67-character string also passes, since 67 / 2 is 33.
        if (keyLength != (key.length() / 2)) {
            throw new UsageException("Key length Should be 33 bytes");
        }

        customModules.getLogger().log(ILogger.LogLevel.DEBUG, "Ultralight NANO", "doOriginalityCheck...");
        boolean result = false;
        String str = "";
        // Only NxpNfcLibException is turned into false. Other exceptions from readSignature,
        // getUID or verification propagate to the caller.
        try {
            byte[] signature = readSignature();
            byte[] uid = getUID();
            // Verification uses the key text, the signature read from the tag, and the tag's UID.
            if (customModules.getCrypto().getECDSASecp128CryptoGram().verifySignature(key, signature, uid)) {
                str = "signature verified with Acme Public key";
                result = true;
            } else {
                str = "Signature can't verified";
                result = false;
            }
        } catch (NxpNfcLibException e) {
            str = "Tag does not support Read Signature command";
            result = false;
        }

        customModules.getLogger().log(ILogger.LogLevel.DEBUG, "Ultralight NANO", "doOriginalityCheck RESULT: verified" + str);
        return result;
    }

    /**
     * These getters return the shared static arrays directly, so a caller that modifies one
     * changes what the constructor matches.
     */
    public static byte[] getUltralightNanoVersion_40_17pf() {
        return version_40_17pf;
    }

    public static byte[] getUltralightNanoVersion_48_17pf() {
        return version_48_17pf;
    }

    public static byte[] getUltralightNanoVersion_40_50pf() {
        return version_40_50pf;
    }

    public static byte[] getUltralightNanoVersion_48_50pf() {
        return version_48_50pf;
    }

}
