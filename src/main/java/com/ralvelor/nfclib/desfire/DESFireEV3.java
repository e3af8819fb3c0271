/*
 * Extends the EV2 card with an AES EV2 secure-messaging login, a proximity check and the commands
 * that build delegated applications. authenticateEV2First starts the session: it fills sessionKey,
 * macSessionKeyInfo, the transaction identifier and a zeroed command counter and IV, and
 * getRawFileSettings reads mIsEv2Authenticated to choose MACed over plain. Raw exchanges go
 * through exchangeEV2, which strips the status, while the file and application commands build a
 * DESFireCommand and DESFireResponse pair and pass them to the inherited transceive. The MAC
 * helper reuses the same header builder as createMISmartApplication, so a MAC and its command
 * describe the same bytes.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.defaultimpl.KeyData;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.IKeyData;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The DESFireEV3 card as the DESFire factory makes it: the DESFireEV2 protocol of its superclass,
 * with the EV2 secure-messaging session (AuthenticateEV2First), proximity check and the MI smart
 * (delegated) application commands its subclasses call.
 */
public class DESFireEV3 extends DESFireEV2 implements IDESFireEV3 {

    /** Set once AuthenticateEV2First has succeeded. */
    boolean mIsEv2Authenticated = false;
    /** The 4-byte transaction identifier the card gave in AuthenticateEV2First. */
    byte[] mTranscationIdentifier;
    /** The EV2 command counter, reset to 0 by AuthenticateEV2First. */
    int mCommandCounter = 0;
    /** The EV2 MAC session key (the ENC session key is sessionKey). */
    KeyData macSessionKeyInfo;
    /** The SAI value key and file numbers are updated with (0: not enabled). */
    int iSAI = 0;
    /** Set once a Type 4 tag format has run on this card. */
    boolean isFormatT4tInvoked = false;

    public DESFireEV3(CustomModules modulesObj) {
        super(modulesObj);
    }

    /** Sets the frame size the PICC takes: the APDU length keeps the 64-byte frame's 4-byte margin. */
    public void setPICCFrameSize(PICCFrameSize frameSize) {
        piccFrameSize = frameSize;
        // piccFrameSize is stored first and maxAPDULength follows it; any size other than 256 and
        // 128 falls back to 60, i.e. 64 minus the 4-byte margin, and PICC_FRAME_SIZE_128 gives
        // 124.
        switch (frameSize) {
            case PICC_FRAME_SIZE_256:
                maxAPDULength = 252;
                break;
            case PICC_FRAME_SIZE_128:
                maxAPDULength = 124;
                break;
            default:
                maxAPDULength = 60;
                break;
        }
    }

    /**
     * Sends one native command (wrapped as an ISO APDU for the ISO command set) and returns the reply
     * without its status.
     */
    byte[] exchangeEV2(byte cmd, byte[] data) {
        // For ISO the command is wrapped as CLA 0x90, INS = cmd, P1 P2 = 00 00, a one-byte Lc, the
        // data and Le 00, so data must be at most 255 bytes; e.g. cmd 0x71 with 2 data bytes gives
        // 90 71 00 00 02 xx xx 00.
        if (getCommandSet() == IDESFireEV1.CommandSet.ISO) {
            byte[] apdu = mUtility.concat(new byte[]{(byte) 0x90, cmd, 0x00, 0x00, (byte) data.length}, data,
                    new byte[]{0x00});
            byte[] response = modulesObj.apduHandler.apduExchange(apdu);
            // ISO replies end in SW1 SW2; once the status is checked those two trailing bytes are
            // cut off.
            DESFireUtil.invalidResponseISO(response);
            return Arrays.copyOfRange(response, 0, response.length - 2);
        }
        // Native frames carry the status in their first byte, so after the check the reply starts
        // at index 1.
        byte[] response = modulesObj.apduHandler.apduExchange(mUtility.frameCommand(cmd, data));
        DESFireUtil.invalidResponse(response);
        return Arrays.copyOfRange(response, 1, response.length);
    }

    /**
     * AuthenticateEV2First (0x71) with an AES key: RndB from the card, RndA || RndB' back, the card's
     * TI || RndA' checked, then the ENC and MAC session keys derived with CMAC over SV1 / SV2.
     */
    public void authenticateEV2First(int keyNo, IKeyData key, byte[] pcdCapabilities) {
        ICryptoGram aes = getmCbcAESCryptogram();
        // Every step of the handshake uses this 16-byte zero IV; the session IV is only reset to
        // zero at the end.
        byte[] zeroIV = new byte[16];
        // A null capabilities array is sent with length 0, so part1 is then just keyNo followed by
        // 00.
        byte[] capabilities = pcdCapabilities == null ? new byte[0] : pcdCapabilities;
        byte[] part1 = mUtility.concat(new byte[]{(byte) keyNo, (byte) capabilities.length}, capabilities);
        // The card's first answer is RndB encrypted under the static key; a wrong key is not
        // detected here, only when RndA' is compared below.
        byte[] rndB = aes.decrypt(zeroIV, exchangeEV2((byte) 0x71, part1), key);
        byte[] rndA = mCrypto.getRandomBytes(16);
        // The second half goes as an additional-frame command (0xAF) carrying E(RndA || rotated
        // RndB) under the same key and zero IV.
        byte[] part2 = aes.encrypt(zeroIV, mUtility.concat(rndA, mUtility.rotateLeft(rndB)), key);
        byte[] answer = aes.decrypt(zeroIV, exchangeEV2((byte) 0xAF, part2), key);
        // The decrypted answer must hold at least 20 bytes, TI in bytes 0..3 and the rotated RndA
        // in bytes 4..19. On a mismatch only mIsEv2Authenticated is cleared; sessionKey and
        // mIsAuthenticated keep whatever an earlier login left.
        if (answer.length < 20 || !Arrays.equals(Arrays.copyOfRange(answer, 4, 20), mUtility.rotateLeft(rndA))) {
            mIsEv2Authenticated = false;
            throw new SecurityException("AuthenticateEV2First: the card's RndA' does not match");
        }
        // TI and the counter are set only after the check passes, so a failed login never replaces
        // the identifier of the previous session.
        mTranscationIdentifier = Arrays.copyOfRange(answer, 0, 4);
        mCommandCounter = 0;
        // SV1 (label A5 5A) yields the encryption session key and SV2 (label 5A A5) the MAC
        // session key; each is the CMAC of its 32-byte vector under the static key with a zero IV.
        byte[] sv1 = sessionVector((byte) 0xA5, (byte) 0x5A, rndA, rndB);
        byte[] sv2 = sessionVector((byte) 0x5A, (byte) 0xA5, rndA, rndB);
        sessionKey = aes.createKeyData(aes.generateCmac(sv1, zeroIV, key));
        macSessionKeyInfo = aes.createKeyData(aes.generateCmac(sv2, zeroIV, key));
        // The session IV, auth type and both flags are written last, so none of them change if an
        // earlier step throws.
        mIV = new byte[16];
        setCurrentAuth(IDESFireEV1.AuthType.AES);
        mIsAuthenticated = true;
        mIsEv2Authenticated = true;
    }

    /** SV = label || 00 01 00 80 || RndA[0..1] || (RndA[2..7] XOR RndB[0..5]) || RndB[6..15] || RndA[8..15]. */
    private byte[] sessionVector(byte first, byte second, byte[] rndA, byte[] rndB) {
        // Expects RndA and RndB of at least 16 bytes. The vector is 6 + 2 + 6 + 10 + 8 = 32 bytes;
        // e.g. xored[0] is RndA[2] ^ RndB[0] and xored[5] is RndA[7] ^ RndB[5].
        byte[] xored = new byte[6];
        for (int i = 0; i < 6; i++) {
            xored[i] = (byte) (rndA[2 + i] ^ rndB[i]);
        }
        return mUtility.concat(new byte[]{first, second, 0x00, 0x01, 0x00, (byte) 0x80},
                Arrays.copyOfRange(rndA, 0, 2), xored, Arrays.copyOfRange(rndB, 6, 16),
                Arrays.copyOfRange(rndA, 8, 16));
    }

    /** The odd bytes (1, 3, ... 15) of a 16-byte CMAC, as EV2 secure messaging truncates it. */
    static byte[] truncateMac(byte[] cmac) {
        // Input shorter than 16 bytes, such as an 8-byte CMAC, is returned unchanged; for 16 bytes
        // or more only indices 1, 3, ..., 15 are taken, so anything past byte 16 is ignored.
        if (cmac.length < 16) {
            return cmac;
        }
        byte[] mac = new byte[8];
        for (int i = 0; i < 8; i++) {
            mac[i] = cmac[2 * i + 1];
        }
        return mac;
    }

    /**
     * Proximity check: PreparePC (0xF0), ProximityCheck (0xF2) in rounds of challengeLength bytes of
     * an 8-byte random challenge, then VerifyPC (0xFD) with the MAC over the exchanged bytes; the
     * card's MAC is checked.
     */
    public void proximityCheckEV3(IKeyData key, int challengeLength) {
        ICryptoGram aes = getmCbcAESCryptogram();
        // PreparePC's reply, status stripped, is kept because it is part of both MAC inputs below.
        byte[] prepared = exchangeEV2((byte) 0xF0, new byte[0]);
        byte[] rndC = mCrypto.getRandomBytes(8);
        // A challengeLength of 0, a negative value or one above 8 is treated as 8, i.e. a single
        // round; e.g. 3 gives rounds of 3, 3 and 2 bytes at offsets 0, 3 and 6.
        int step = challengeLength <= 0 || challengeLength > 8 ? 8 : challengeLength;
        ByteArrayOutputStream rndR = new ByteArrayOutputStream();
        for (int i = 0; i < 8; i += step) {
            int length = Math.min(step, 8 - i);
            byte[] part = mUtility.concat(new byte[]{(byte) length}, Arrays.copyOfRange(rndC, i, i + length));
            // Each round sends its length byte and its slice of RndC; at most length bytes of the
            // answer are kept, so an over-long answer cannot shift the card bytes of later rounds.
            byte[] answer = exchangeEV2((byte) 0xF2, part);
            rndR.write(answer, 0, Math.min(length, answer.length));
        }
        byte[] cardRandom = rndR.toByteArray();
        // Card bytes go to even positions and RndC bytes to odd ones; if the card returned fewer
        // than 8 bytes in total, the missing even positions stay 0.
        byte[] interleaved = new byte[16];
        for (int i = 0; i < 8; i++) {
            interleaved[2 * i] = i < cardRandom.length ? cardRandom[i] : 0;
            interleaved[2 * i + 1] = rndC[i];
        }
        byte[] zeroIV = new byte[16];
        // The MAC sent with VerifyPC covers 0xFD || PreparePC reply || interleaved bytes and is
        // truncated to 8 bytes.
        byte[] mac = truncateMac(aes.generateCmac(
                mUtility.concat(new byte[]{(byte) 0xFD}, prepared, interleaved), zeroIV, key));
        byte[] cardMac = exchangeEV2((byte) 0xFD, mac);
        // The card's reply is compared with a MAC over the same bytes led by 0x90; any difference
        // raises SecurityException and no session state is touched.
        byte[] expected = truncateMac(aes.generateCmac(
                mUtility.concat(new byte[]{(byte) 0x90}, prepared, interleaved), zeroIV, key));
        if (!Arrays.equals(expected, cardMac)) {
            throw new SecurityException("ProximityCheck: the card's MAC does not match");
        }
    }

    /** WriteData (0x3D) in plain: file number, 3-byte offset and length (LSB first), then the data. */
    public byte[] writeDataHelper(int fileNo, int offset, byte[] data) {
        // Offset and length take three bytes each, least significant first; e.g. offset 288 with
        // 16 data bytes gives fileNo, 20 01 00, 10 00 00.
        byte[] header = mUtility.concat(new byte[]{(byte) fileNo}, littleEndian3(offset), littleEndian3(data.length));
        DESFireCommand command = new DESFireCommand((byte) 0x3D, header, data, IDESFireEV1.CommunicationType.Plain,
                getCommandSet());
        DESFireResponse response = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
        transceive(command, response);
        // Error statuses are raised here, after transceive has collected the reply.
        response.invalidResponse();
        return response.getData();
    }

    /**
     * Only the low 24 bits survive: 300 becomes 2C 01 00, and 0x1000000 becomes 00 00 00.
     */
    private static byte[] littleEndian3(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16)};
    }

    /** GetFileSettings (0xF5): the settings bytes as the card returns them (MACed once EV2-authenticated). */
    public byte[] getRawFileSettings(int fileNo) {
        // The mode depends only on the EV2 flag; a session without it, whatever its auth type,
        // reads the settings plain.
        IDESFireEV1.CommunicationType type = mIsEv2Authenticated ? IDESFireEV1.CommunicationType.MACed
                : IDESFireEV1.CommunicationType.Plain;
        DESFireCommand command = new DESFireCommand((byte) 0xF5, new byte[]{(byte) fileNo}, type, getCommandSet());
        DESFireResponse response = new DESFireResponse(type, getCommandSet());
        transceive(command, response);
        response.invalidResponse();
        return response.getData();
    }

    /** AID || DAM slot number || DAM slot version || quota limit || key settings: the delegated application's header. */
    private byte[] delegatedApplicationHeader(byte[] applicationIdentifier, EV3ApplicationKeySettings keySettings,
            DelegatedApplicationSettings delegatedAppSettings) {
        // Null parts are skipped, so a missing DAM slot number or quota limit shortens the header
        // instead of leaving a gap; keySettings and delegatedAppSettings themselves must not be
        // null.
        return concatPresent(applicationIdentifier, delegatedAppSettings.getDamSlotNo(),
                new byte[]{delegatedAppSettings.getDamSlotVersion()}, delegatedAppSettings.getQuotaLimit(),
                keySettings.toByteArray());
    }

    private byte[] concatPresent(byte[]... parts) {
        // Parts are written in argument order; with no parts or only nulls the result is an empty
        // array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            if (part != null) {
                out.write(part, 0, part.length);
            }
        }
        return out.toByteArray();
    }

    /**
     * CreateDelegatedApplication (0xC9): the application header, then the given key / MAC blocks
     * as the command data.
     */
    public byte[] createMISmartApplication(byte[] applicationIdentifier, EV3ApplicationKeySettings keySettings,
            DelegatedApplicationSettings delegatedAppSettings, byte[]... data) {
        // Built by the same helper the MAC uses, so given the same arguments the command and
        // generateMISmartAppMAC cover the same header bytes.
        byte[] header = delegatedApplicationHeader(applicationIdentifier, keySettings, delegatedAppSettings);
        // All data blocks are joined in order, nulls skipped, and sent plain as one part after the
        // header.
        DESFireCommand command = new DESFireCommand((byte) 0xC9, header, concatPresent(data),
                IDESFireEV1.CommunicationType.Plain, getCommandSet());
        DESFireResponse response = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
        transceive(command, response);
        response.invalidResponse();
        return response.getData();
    }

    /** The cryptogram for a key type: AES for AES keys, DES otherwise. */
    private ICryptoGram cryptogramFor(KeyType keyType) {
        // Any other key type, null included, selects the DES cipher.
        return keyType == KeyType.AES || keyType == KeyType.AES128 || keyType == KeyType.AES256
                ? getmCbcAESCryptogram() : getmECBdesCipher();
    }

    /**
     * The MAC of a delegated application: the CMAC under the given key, zero IV, over 0xC9, the
     * application header, the permissions and any further inputs, truncated to 8 bytes.
     */
    public byte[] generateMISmartAppMAC(byte[] applicationIdentifier, EV3ApplicationKeySettings keySettings,
            DelegatedApplicationSettings delegatedAppSettings, byte[] appPermissions, IKeyData key, KeyType keyType,
            byte[]... macInputs) {
        ICryptoGram cryptogram = cryptogramFor(keyType);
        // The MAC input repeats the command byte 0xC9 before the header, then the permissions and
        // the extra inputs, each skipped if null.
        byte[] input = concatPresent(new byte[]{(byte) 0xC9},
                delegatedApplicationHeader(applicationIdentifier, keySettings, delegatedAppSettings), appPermissions,
                concatPresent(macInputs));
        // The zero IV takes the chosen cipher's block size; a CMAC shorter than 16 bytes comes
        // back whole from truncateMac, while a 16-byte one is cut to its odd bytes.
        return truncateMac(cryptogram.generateCmac(input, new byte[cryptogram.getBlockSize()], key));
    }

    /**
     * The delegated application's default key block: the diversification input and key number,
     * padded and encrypted under the master key with a zero IV.
     */
    public byte[] generateEncryptedMISmartAppDefaultKey(IKeyData masterKey, KeyType keyType, byte[] divInputData,
            byte keyNo) {
        ICryptoGram cryptogram = cryptogramFor(keyType);
        // The plaintext is divInputData, skipped if null, followed by keyNo, padded with the
        // cryptogram's STANDARD method before encryption under the master key with a zero IV.
        byte[] plain = cryptogram.pad(concatPresent(divInputData, new byte[]{keyNo}),
                ICryptoGram.PaddingMethod.STANDARD, 0);
        return cryptogram.encrypt(new byte[cryptogram.getBlockSize()], plain, masterKey);
    }
}
