/*
 * Sends the card-specific commands of the MifareDUOX class on top of DESFireEV3: file creation,
 * key-pair and CA root key management, ISO general authentication with ephemeral EC keys and ECDSA
 * signatures, configuration sub-commands, GPIO control, type 4 tag formatting, NDEF writes and VDE
 * commands. Most commands build a byte payload, wrap it in a DESFireCommand with a communication
 * mode and send it through transceive or transceiveHelper, which checks the status with
 * invalidResponse and returns the response data. Log tags and messages are produced at run time by
 * decodeString, and the static initializer loads the character tables before any method logs. The
 * authentication methods leave session state in the instance for later commands: session keys,
 * authentication flags, current key, transaction identifier and command counter. Several static
 * int counters are stepped modulo 128 across calls and shared by all instances.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CharTableLoader;
import com.ralvelor.nfclib.CustomModules;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import com.decoder.runtime.ApduCounter;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.defaultimpl.KeyData;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.exceptions.NxpNfcLibException;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.icode.IICodeBase;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.crypto.spec.SecretKeySpec;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.exceptions.PICCException;
import android.text.AndroidCharacter;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import unnamed.StringBuilderUtil;
import com.ralvelor.nfclib.defaultimpl.ECDSASecp256Cryptogram;
import java.io.File;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.PrivateKey;


/**
 * {@link MifareDUOX} represents a MIFARE DUOX card.
 * Refer to {@link CardType#MifareDUOX}
 */
class MifareDUOX extends DESFireEV3 implements IMifareDUOX {
    private static final byte[] keyBytes = null;
    private static final int keyOffset = 0;
    /**
     * Static counters shared by every instance of the class; methods add a constant to one counter
     * and store the sum modulo 128 in the other, so the values always stay within 0..127.
     */
    private static int branchState;
    private static int branchSeed = 1;
    /**
     * Character table of 5310 entries that the static method apduExchange() fills when the class
     * loads; it is static, so all instances share the one copy.
     */
    private static char[] AndroidApduHandler;
    private static long decode;
    /**
     * getReader, values, Base64 and apduExchange are static ints that the static block sets to 0,
     * 1, 0 and 1. Many methods later in the class advance them as (other + constant) % 128, with
     * Base64 and apduExchange feeding each other in most of the methods from getConfiguration
     * onward.
     */
    private static int getReader;
    private static int values;
    private static int Base64;
    /**
     * The field apduExchange has the same name as the static method apduExchange(). Java tells
     * them apart by the call parentheses, so a method call and a field read on nearby lines refer
     * to different members.
     */
    private static int apduExchange;
    /**
     * Log tag decoded once in the static block. Because it is final, it is assigned exactly once,
     * after initEncodedBytes and apduExchange() have run.
     */
    private static final String TAG;
    // ECC curve used for asymmetric authentication
    private IMifareDUOX.CurveID curveID;
    // Authentication type of the current session
    private IMifareDUOX.AuthType mCurrentDUOXAuth = null;

    static {
        // Runs first, so encodedBytes is already an array and not null before any other member of
        // the class reads it; decodeBytes and createFileIntern both index into that array.
        initEncodedBytes();
        getReader = 0;
        values = 1;
        Base64 = 0;
        apduExchange = 1;
        // Fills AndroidApduHandler and sets decode. Because the call is inside the static block,
        // the loader runs once per class load and not once per instance.
        apduExchange();
        // Arguments evaluate to the fixed values 37466, 77 and 10
        char c = (char) (TextUtils.getTrimmedLength("") + 37466);
        int i = 77 - (ViewConfiguration.getEdgeSlop() >> 16);
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000, which is -16777216 as an int, so
        // -16777206 minus it is 10, the length passed on the next lines.
        int i1 = -16777206 - Color.rgb(0, 0, 0);
        Object[] os = new Object[1];
        // decodeString returns nothing and writes its result into os[0]; the caller then casts
        // that slot to String. Every decoded text in this class goes through the same
        // one-slot-array pattern.
        decodeString(c, i, i1, os);
        // intern() returns the pooled canonical instance, so equal decoded texts share one object.
        // Many log calls later in the class pass the same three folded values, 37466, 77 and 10,
        // to decodeString for their tag.
        TAG = ((String) os[0]).intern();
        // When the class loads, getReader is 0, so i2 is 29 and values becomes 29.
        int i2 = getReader + 29;
        values = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
    }

    /**
     * Passes the shared modules to DESFireEV3, sets the card type to CardType.MifareDUOX and
     * starts with a 256-byte PICC frame size. doOriginalityCheck and manageCARootKey set the frame
     * size back to 256 after their exchanges.
     */
    public MifareDUOX(CustomModules customModules) {
        super(customModules);
        mType = CardType.MifareDUOX;
        setPICCFrameSize(PICCFrameSize.PICC_FRAME_SIZE_256);
    }

    /**
     * Fills the character table used to decode the class's strings.
     */
    public static void apduExchange() {
        // The loader copies 5310 characters into this new array, starting at index 0.
        char[] cs = new char[5310];
        // The loader receives the charset name, the target array, a start index and a count. The
        // array is published in AndroidApduHandler only after load returns, so no reader of that
        // field sees a half-filled table.
        CharTableLoader.load("",
                "ISO-8859-1", cs, 0, 5310);
        AndroidApduHandler = cs;
        // decode gets a fixed 64-bit value together with the table. No other line in this class
        // assigns it.
        decode = 3932085974877740321L;
    }

    /**
     * Null until initEncodedBytes() runs from the static block and replaces it with an empty
     * array. decodeBytes and createFileIntern read it.
     */
    private static byte[] encodedBytes = null;
    private static int encodedBytesKey = 0;
    /**
     * decodeString steps decodeFlowState and decodeFlowCounter once per character, so their values
     * depend on how many characters all callers together have decoded so far.
     */
    private static int decodeFlowState;
    private static int decodeFlowCounter = 1;
    /**
     * Source characters and key that decodeString reads; the pos and length arguments of each call
     * select a slice of encodedChars.
     */
    private static char[] encodedChars;
    private static long decodeKey;
    private static int branchCounter;

    /**
     * Builds the sign request for command 0x4C. The request is the byte 0x03 followed by
     * buffIndex, then the two client bytes for the initialize and one-shot steps, then 0xF0, a
     * one-byte data length and the data. The public cryptoRequestECCSign_* methods map to
     * buffIndex 1 (initialize), 2 (update), 3 (finalize), 4 (raw one-shot) and 5 (hash one-shot).
     * The communication mode passes unchanged to transceiveHelper, and the response data is
     * returned.
     */
    private byte[] cryptoRequestECCSignHelper(byte buffIndex, byte zBufferLength, byte useDefaultPlainTextKey,
                                              byte[] data, IDESFireEV1.CommunicationType commType) {
        // branchCounter + 91 only chooses between the two blocks below, and both build the same
        // request.
        int flow = branchCounter + 91;
        int state = flow % 128;
        branchState = state;
        byte dataLength;
        byte[] tempBuff;

        if (flow % 2 == 0) {
            // dataLength is the data length cast to a byte, so 200 bytes are sent as 0xC8 and 300
            // bytes wrap around to 0x2C.
            dataLength = (byte) data.length;
            if (buffIndex == 2) {
                // Update requests (buffIndex 2) carry no client bytes. The request is 03 02 F0
                // len, then the data.
                tempBuff = new byte[]{(byte) 3, buffIndex, (byte) 0xF0, dataLength};
                return transceiveHelper((byte) 0x4C, mUtility.concat(tempBuff, data), commType);
            }
        } else {
            dataLength = (byte) data.length;
            if (buffIndex == 2) {
                tempBuff = new byte[]{(byte) 3, buffIndex, (byte) 0xF0, dataLength};
                return transceiveHelper((byte) 0x4C, mUtility.concat(tempBuff, data), commType);
            }
        }

        state += 61;
        branchCounter = state % 128;
        // Finalize (buffIndex 3) also uses the four-byte header. Indexes 1, 4 and 5 insert the two
        // client bytes, giving 03 01 01 02 F0 20 for client 1, params 2 and 32 bytes of data.
        if (buffIndex != 3) {
            tempBuff = new byte[]{(byte) 3, buffIndex, zBufferLength, useDefaultPlainTextKey, (byte) 0xF0, dataLength};
        } else {
            tempBuff = new byte[]{(byte) 3, buffIndex, (byte) 0xF0, dataLength};
        }
        // transceiveHelper checks the status and returns the response data. Finalize and the
        // one-shots return it to their caller, while initialize and update drop it.
        return transceiveHelper((byte) 0x4C, mUtility.concat(tempBuff, data), commType);
    }

    /**
     * Decodes length characters from the encodedChars table, starting at pos, into a String and
     * stores it in cookedChar[0]. The first pass turns each source character into a long through
     * MFPCard.decodeChar, using the character's index, decodeKey and the caller's plain char. The
     * second pass narrows each long to a char. Callers pass a fresh one-element array and intern
     * the result.
     */
    private static void decodeString(char plain, int pos, int length, Object[] cookedChar) {
        // ApduCounter serves as a mutable loop index. IICodeBase.CardDetails.increment advances
        // it, so each loop ends once count reaches length.
        ApduCounter wrapper1 = new ApduCounter();
        // The first pass keeps each decoded value as a long; the second pass narrows it to a char.
        long[] encodedValue = new long[length];
        wrapper1.count = 0;
        while (wrapper1.count < length) {
            int index = wrapper1.count;
            int flow = decodeFlowCounter + 105;
            decodeFlowState = flow % 128;
            if (flow % 2 != 0) {
                // Each value comes from MFPCard.decodeChar, given the widened source character,
                // its index within the slice, the shared decodeKey and the caller's plain char.
                encodedValue[index] = MFPCard.decodeChar(TrustIdCloudClient.widenChar(encodedChars[pos >>> index]),
                        index, decodeKey, plain);
            } else {
                encodedValue[index] = MFPCard.decodeChar(TrustIdCloudClient.widenChar(encodedChars[pos + index]),
                        index, decodeKey, plain);
            }
            IICodeBase.CardDetails.increment(wrapper1, wrapper1);
        }

        char[] decodedChars = new char[length];
        wrapper1.count = 0;
        while (wrapper1.count < length) {
            int index = wrapper1.count;
            // decodeFlowCounter is recomputed from decodeFlowState on every character, which links
            // this pass to the state left by the first pass.
            decodeFlowCounter = (decodeFlowState + 71) % 128;
            // The cast from long through int to char keeps only the low 16 bits of each value.
            decodedChars[index] = (char) (int) encodedValue[index];
            IICodeBase.CardDetails.increment(wrapper1, wrapper1);
        }

        // The result goes back through slot 0. A length of 0 skips both loops and yields an empty
        // string.
        cookedChar[0] = new String(decodedChars);
    }

    /**
     * Turns the card into a type 4 tag unless isT4T() already reports one. The method
     * authenticates key 0 at card level with authkey, checks size against total memory and creates
     * an NDEF application with two AES128 keys and an ISO file ID. It then writes a 15-byte
     * capability container to file 1, creates data file 2 of size bytes, writes an empty message
     * and goes back to application 0 before setting mIsT4T. A non-null tagentr replaces
     * application key 0 and restricts one access right of both files to key 0. A negative size
     * means all free memory.
     */
    private void formatT4TDUOX(int size, IKeyData authkey,
                               byte[] tagentr) {
        try {
            NxpLogger logger = modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
            Object[] tag = new Object[1];
            decodeString((char) (37466 - (ViewConfiguration.getWindowTouchSlop() >> 8)),
                    77 - ExpandableListView.getPackedPositionGroup(0L),
                    10 - (ViewConfiguration.getJumpTapTimeout() >> 16), tag);
            float minVolume = AudioTrack.getMinVolume();
            Object[] message = new Object[1];
            decodeString((char) (48824 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)),
                    2018 - (android.os.Process.myPid() >> 22),
                    TextUtils.indexOf("", '0', 0) + 39, message);
            // The log message is a decoded prefix followed by the requested size in decimal; a
            // size of 1024 logs the prefix and then 1024.
            logger.log(level, ((String) tag[0]).intern(), ((String) message[0]).intern() + size);

            // isT4T() decides between building the NDEF structure and only logging, so a card
            // already in type 4 tag mode is left unchanged.
            if (!isT4T()) {
                // Application 0 is the card level. The authentication with key 0 and authkey opens
                // the session in which the application below is created.
                selectApplication(0);
                authenticateEV2First(0, authkey, null);
                // This check runs after authentication but before any application exists, so an
                // oversized request leaves the card unchanged. A negative size passes here and is
                // replaced by the free memory further down.
                if (size > getTotalMemory()) {
                    char errorKey = (char) (android.os.Process.myTid() >> 22);
                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    int errorPos = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 1901;
                    float length = PointF.length(0.0F, 0.0F);
                    int errorLength = 72 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
                    Object[] error = new Object[1];
                    decodeString(errorKey, errorPos, errorLength, error);
                    throw new UsageException(((String) error[0]).intern());
                }

                // The chosen application ID arrives as an Integer and is written as three bytes by
                // intToBytes in the createApplication call.
                int nDEFAppId = getUniqueAppIdForNdefAppUse().intValue();

                // The NDEF application requires authentication for directory and file management,
                // has an ISO file identifier and holds two AES128 keys. build_2 yields
                // EV3ApplicationKeySettings, which is cast to EV1ApplicationKeySettings for
                // createApplication.
                EV3ApplicationKeySettings.Builder nDEFAppKeySettbuildObject =
                        new EV3ApplicationKeySettings.Builder();
                nDEFAppKeySettbuildObject.setAuthenticationRequiredForDirectoryConfigurationData_2(
                        true);
                nDEFAppKeySettbuildObject
                        .setAuthenticationRequiredForFileManagement_2(true);
                nDEFAppKeySettbuildObject.setIsoFileIdentifierPresent_2(true);
                nDEFAppKeySettbuildObject.setMaxNumberOfApplicationKeys_2(2);
                KeyType keyType = KeyType.AES128;
                nDEFAppKeySettbuildObject.setKeyTypeOfApplicationKeys_2(keyType);

                EV3ApplicationKeySettings nDEFAppKeySett =
                        nDEFAppKeySettbuildObject.build_2();

                // createApplication receives the three-byte AID, the key settings, the two-byte
                // ISO file ID of the NDEF application and its DF name.
                createApplication((byte[]) mUtility.intToBytes(nDEFAppId,
                        3), (EV1ApplicationKeySettings) nDEFAppKeySett,
                        (byte[]) mUtility.toIsoFileId(DESFireConstants.NDEF_APP_FID),
                        DESFireConstants.NDEF_APP_DFNAME);

                // createFile and changeKey below act on the selected application with the current
                // session, so the new application is selected and key 0 is authenticated with the
                // default AES key first.
                selectApplication(nDEFAppId);
                authenticateEV2First(0, DESFireKeyUtils.getAESDefaultKeyData(), null);

                // 0x0E grants free access
                if (tagentr != null) {
                    // Key 0 changes from the default key to tagentr with key version 0x00. The
                    // following authentication therefore uses a KeyData that wraps tagentr and not
                    // the default key.
                    changeKey(0, keyType, DESFireKeyUtils.KEY_AES128_DEFAULT, tagentr, (byte) 0x00);
                    KeyData keyData = new KeyData();
                    long cpuTime = android.os.Process.getElapsedCpuTime();
                    char algorithmKey = (char) (1 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1));
                    float length = PointF.length(0.0F, 0.0F);
                    int algorithmPos = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 1784;
                    int algorithmLength = (ViewConfiguration.getJumpTapTimeout() >> 16) + 3;
                    Object[] algorithm = new Object[1];
                    decodeString(algorithmKey, algorithmPos, algorithmLength, algorithm);
                    // The algorithm name for the SecretKeySpec is decoded at run time. The key
                    // bytes are tagentr exactly as given, so its length must suit that algorithm.
                    keyData.secretKey = new SecretKeySpec(tagentr, ((String) algorithm[0]).intern());
                    authenticateEV2First(0, keyData, null);
                    // Capability container file 1 uses plain communication and is 0x0F (15) bytes
                    // long, the size of the container written below. The first three access bytes
                    // are 0x0E and the fourth is 0x00, tying that right to key 0; the branch
                    // without tagentr uses 0x0E for all four.
                    createFile(1, mUtility.toIsoFileId(DESFireConstants.NDEF_FID_CC),
                            new MifareDUOXFile.StdDataFileSettingsDUOX(IDESFireEV1.CommunicationType.Plain,
                                    (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x00, 0x0F));
                    // A second authentication with tagentr follows the file creation, and the
                    // writes below run under that session.
                    authenticateEV2First(0, keyData, null);
                } else {
                    createFile(1, mUtility.toIsoFileId(DESFireConstants.NDEF_FID_CC),
                            new MifareDUOXFile.StdDataFileSettingsDUOX(IDESFireEV1.CommunicationType.Plain,
                                    (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, 0x0F));
                }

                // A negative size gives the NDEF file all remaining memory, read with
                // getFreeMemory after the container file has been created.
                if (size < 0) {
                    int flow = branchState + 67;
                    branchCounter = flow % 128;
                    size = getFreeMemory();
                    if (flow % 2 != 0) {
                        int unused = 31 / 0;
                    }
                }

                // NDEF capability container pointing at the NDEF data file
                byte[] nDEFFielSize = mUtility.intToBytes(size, 2);
                byte[] dataFileId = DESFireConstants.NDEF_FID_DATA;
                // The container follows the type 4 tag capability container layout: CCLEN 00 0F,
                // mapping version 0x20, MLe 00 3B, MLc 00 34, then a file control TLV with tag 04
                // and length 06 holding the data file ID, the maximum size and read and write
                // access 00. The two size bytes are written in the reverse of intToBytes's order.
                writeDataHelper(1, 0, new byte[]{(byte) 0, (byte) 0x0F, (byte) 0x20, (byte) 0,
                        (byte) 0x3B, (byte) 0, (byte) 0x34, (byte) 4, (byte) 6,
                        dataFileId[0], dataFileId[1],
                        nDEFFielSize[1], nDEFFielSize[0], (byte) 0, (byte) 0});

                // File 2 holds the NDEF message itself and gets its ISO ID from NDEF_FID_DATA, the
                // same ID written into the container above.
                IUtility bZID = mUtility;
                if (tagentr == null) {
                    createFile(2, bZID.toIsoFileId(dataFileId),
                            new MifareDUOXFile.StdDataFileSettingsDUOX(IDESFireEV1.CommunicationType.Plain,
                                    (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, size));
                } else {
                    // With tagentr set, the fourth access byte is 0x00, as for file 1, so both
                    // files carry the same restriction.
                    createFile(2, bZID.toIsoFileId(dataFileId),
                            new MifareDUOXFile.StdDataFileSettingsDUOX(IDESFireEV1.CommunicationType.Plain,
                                    (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x00, size));
                    branchState = (branchCounter + 9) % 128;
                }

                byte[] EMPTY_NDEF_MESSAGE = new byte[]{};
                // An empty array is written at offset 0 through writeDataHelper, the same path
                // used for the container write.
                writeDataHelper(2, 0, EMPTY_NDEF_MESSAGE);
                selectApplication(0);
                // mIsT4T is set only after the card is back at application 0, so an exception
                // anywhere above leaves the flag unchanged.
                mIsT4T = true;

                Object[] doneTag = new Object[1];
                decodeString((char) (37465 - (byte) KeyEvent.getModifierMetaStateMask()),
                        77 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                        TextUtils.getOffsetAfter("", 0) + 10, doneTag);
                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                Object[] doneMessage = new Object[1];
                decodeString((char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                        TextUtils.indexOf("", "") + 2087,
                        24 - TextUtils.lastIndexOf("", '0', 0, 0), doneMessage);
                logger.log(level, ((String) doneTag[0]).intern(), ((String) doneMessage[0]).intern());
            } else {
                // already formatted as Type 4 Tag
                branchState = (branchCounter + 121) % 128;
                float maxVolume = AudioTrack.getMaxVolume();
                Object[] formattedTag = new Object[1];
                decodeString((char) (TextUtils.indexOf("", '0') + 37467),
                        77 - Gravity.getAbsoluteGravity(0, 0),
                        (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 9, formattedTag);
                Object[] formattedMessage = new Object[1];
                decodeString((char) (18164 - Color.blue(0)),
                        (ViewConfiguration.getPressedStateDuration() >> 16) + 2056,
                        TextUtils.indexOf("", "") + 31, formattedMessage);
                // In the already-formatted branch the method only logs a decoded tag and message.
                // It does not authenticate or change mIsT4T.
                logger.log(level, ((String) formattedTag[0]).intern(),
                        ((String) formattedMessage[0]).intern());
                int flow = branchCounter + 39;
                branchState = flow % 128;
                if (flow % 2 == 0) {
                    int unused = 31 / 0;
                }
                return;
            }
        } catch (ArrayIndexOutOfBoundsException nfcMessage) {
            // Only ArrayIndexOutOfBoundsException is caught here and reported through DebugLog.
            // UsageException and card errors from the calls above reach the caller.
            char failureKey = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int failurePos = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 1809;
            int failureLength = 19 - (android.os.Process.myPid() >> 22);
            Object[] failure = new Object[1];
            decodeString(failureKey, failurePos, failureLength, failure);
            DebugLog.log(((String) failure[0]).intern());
        }
    }

    /**
     * Builds a String from encodedBytes. The first argument fixes the output length, 63 - 3 *
     * first; the second fixes the starting value, 99 - 2 * second; the third fixes the read
     * position in the table, 59 * third + 4. Each later byte adds the next table byte minus 1 to
     * the running value. createFileIntern feeds it byte 58 of the table and uses the result as a
     * class name.
     */
    private static void decodeBytes(short rij3, short grij3j, int slkj,
                                    Object[] rij3ijk) {
        // The output holds 63 - scaledSeed bytes, so a first argument of 1 gives 60 bytes and
        // lastIndex 59.
        int scaledSeed = rij3 * 3;
        // When the table exists, the first output byte is 99 minus twice the second argument; a
        // second argument of 10 starts at 79.
        int ji3 = 99 - grij3j * 2;
        byte[] k3 = encodedBytes;
        // o is the read position in encodedBytes: 59 times the third argument plus 4, so a third
        // argument of 1 starts reading at index 63.
        int o = slkj * 59 + 4;
        byte[] ji3k = new byte[63 - scaledSeed];
        int lastIndex = 62 - scaledSeed;
        int index;
        if (k3 == null) {
            // With a null table, the start value becomes lastIndex + o - 1 and o moves on by one.
            ji3 = lastIndex + o - 1;
            o++;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            // Each step stores the running value as a byte and then adds the next table byte minus
            // 1, so the table holds the differences between neighbouring output bytes, each plus
            // one.
            ji3k[index] = (byte) ji3;
            int next = index + 1;
            if (index == lastIndex) {
                // String(byte[], int) with a high byte of 0 turns each byte into a char from 0 to
                // 255, so negative bytes become chars 128 to 255.
                rij3ijk[0] = new String(ji3k, 0);
                return;
            }
            ji3 = ji3 + k3[o] - 1;
            o++;
            index = next;
        }
    }

    /**
     * Picks the communication mode for command 0x6C on a value file. After authentication, free
     * value reading or a free or plain file gives Plain for a Native session and MACed for any
     * other auth type. Without authentication, free access or free value reading gives Plain.
     * Every other case falls back to the file's own comSettings.
     */
    private IDESFireEV1.CommunicationType getCommModeForGetValueCmd(MifareDUOXFile.DUOXFileSettings settings) {
        // The cast throws ClassCastException for any settings that are not ValueFileSettings.
        // getCorrectCommunicationSettingsApplied routes only command 0x6C here.
        MifareDUOXFile.ValueFileSettings valueSettings = (MifareDUOXFile.ValueFileSettings) settings;
        // 0x0E on all access rights means free access
        boolean freeAccess;
        // freeAccess becomes true only when read, read-write and write access all equal 0x0E; any
        // other value in one of them leaves it false.
        if (settings.readAccess == 14 && settings.readWriteAccess == 14) {
            int flow = (branchCounter + 25) % 128;
            branchState = flow;
            if (settings.writeAccess == 14) {
                flow += 9;
                branchCounter = flow % 128;
                freeAccess = true;
            } else {
                freeAccess = false;
            }
        } else {
            freeAccess = false;
        }

        // Free value reading is a per-file switch, read here from the getFreeValueEnabled field.
        boolean freeValueEnabled = valueSettings.getFreeValueEnabled;
        // In an authenticated session, free value reading or a plain or free file answers in Plain
        // only when the session is Native; AES and the other auth types get MACed.
        if (mIsAuthenticated) {
            if (freeValueEnabled) {
                branchState = (branchCounter + 29) % 128;
                if (IDESFireEV1.AuthType.Native == mCurrentAuth) {
                    int flow = branchState + 23;
                    branchCounter = flow % 128;
                    if (flow % 2 != 0) {
                        throw null;
                    }
                    return IDESFireEV1.CommunicationType.Plain;
                }
                return IDESFireEV1.CommunicationType.MACed;
            }
            IDESFireEV1.CommunicationType plain = IDESFireEV1.CommunicationType.Plain;
            if (plain == settings.getComSettings() || freeAccess) {
                if (IDESFireEV1.AuthType.Native == mCurrentAuth) {
                    branchState = (branchCounter + 9) % 128;
                    return plain;
                }
                return IDESFireEV1.CommunicationType.MACed;
            }
        } else if (freeAccess || freeValueEnabled) {
            // Without authentication, free access or free value reading always yields Plain.
            return IDESFireEV1.CommunicationType.Plain;
        }

        // Otherwise the file's own setting applies; an Enciphered value file with read access
        // 0x01, for example, stays Enciphered.
        IDESFireEV1.CommunicationType comSettings = settings.comSettings;
        int flow = branchState + 27;
        branchCounter = flow % 128;
        if (flow % 2 != 0) {
            throw null;
        }
        return comSettings;
    }

    /**
     * Searches every application for the NDEF capability container file and records the
     * application ID and native file number in infoObj. For each entry the method selects the
     * application, authenticates key 0 with the default AES key and compares the container's ISO
     * file ID with every ISO file ID in that application. handleIsT4TInNativeMode reads appId from
     * the result.
     */
    private DESFireEV1.NativeNdefInfo getNativeNdefAppInfo() {
        // A fresh NativeNdefInfo replaces the previous result on every call, so no match from an
        // earlier scan carries over.
        this.infoObj = new DESFireEV1.NativeNdefInfo();
        List<Integer> appIdList = new ArrayList<Integer>();

        try {
            // gets all applicationIds
            int[] appIdsarray = getApplicationIDs();
            // convert to integer list
            for (int j = 1; j < appIdsarray.length; j++) {
                if (j % 3 == 0) {
                    int[] temp = Arrays.copyOfRange(appIdsarray, j - 3, j);
                    appIdList.add(mUtility.bytesToInt(new byte[]{(byte) temp[0], (byte) temp[1],
                            (byte) temp[2]}));
                }
            }

            branchCounter = (branchState + 23) % 128;

            // look for the NDEF capability container file in each application
            for (int i : appIdsarray) {
                // Each entry of the returned array is selected directly as an application ID. The
                // file ID commands that follow are sent MACed and rely on the session opened here.
                selectApplication(i);
                KeyData keyData = new KeyData();
                byte[] defaultKey = DESFireKeyUtils.KEY_AES128_DEFAULT;
                Object[] algorithm = new Object[1];
                decodeString((char) TextUtils.getOffsetBefore("", 0),
                        1784 - Drawable.resolveOpacity(0, 0),
                        3 - (KeyEvent.getMaxKeyCode() >> 16), algorithm);
                keyData.secretKey = new SecretKeySpec(defaultKey, ((String) algorithm[0]).intern());
                authenticateEV2First(0, keyData, null);
                IUtility utility = this.mUtility;
                // The container ID goes through the same bytesToInt call that getISOFileIDs
                // applies to each two-byte entry, so the two values can be compared directly.
                int fileIdInt = utility.bytesToInt(utility.toIsoFileId(DESFireConstants.NDEF_FID_CC));
                // isoFids and fids are indexed in parallel: the j-th ISO file ID is taken to
                // belong to the j-th native file number.
                int[] isoFids = getISOFileIDs();
                byte[] fids = getFileIDs();

                branchCounter = (branchState + 41) % 128;

                for (int j = 0; j < isoFids.length; j++) {
                    int flow = (branchState + 9) % 128;
                    branchCounter = flow;
                    if (fileIdInt == isoFids[j]) {
                        flow += 19;
                        branchState = flow % 128;
                        DESFireEV1.NativeNdefInfo info = this.infoObj;
                        if (flow % 2 == 0) {
                            info.appId = i;
                            info.fileid = fids[j];
                            info.isInfoValid = false;
                        } else {
                            info.appId = i;
                            info.fileid = fids[j];
                            info.isInfoValid = true;
                        }
                        // break leaves only the file loop. The application loop goes on, so a
                        // later application holding the container overwrites appId and fileid.
                        break;
                    }
                }
            }
            return this.infoObj;
        } catch (NxpNfcLibException e) {
            // A library exception during the scan is logged at DEBUG, and the partly filled info
            // is returned, holding the last match found before the failure.
            NxpLogger logger = modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
            Object[] tag = new Object[1];
            decodeString((char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 37466),
                    77 - TextUtils.getOffsetBefore("", 0),
                    (ViewConfiguration.getEdgeSlop() >> 16) + 10, tag);
            logger.logException(level, ((String) tag[0]).intern(), e.getMessage(), e);
        }
        return this.infoObj;
    }

    /**
     * Replaces encodedBytes with an empty array and sets encodedBytesKey to 224. The static block
     * calls it before any decodeBytes call.
     */
    public static void initEncodedBytes() {
        encodedBytes = new byte[]{};
        encodedBytesKey = 224;
    }

    private boolean isCurveNIST() {
        branchCounter = (branchState + 65) % 128;
        // Reads the curveID field, which isoGeneralAuthenticate and isoGeneralAuthenticateFinal
        // set before calling this method; if neither has run yet, curveID is null and equals
        // throws NullPointerException. The result is true for NIST_P256 and false for any other
        // curve.
        boolean z = curveID.equals(IMifareDUOX.CurveID.NIST_P256);
        int flow = branchCounter + 15;
        branchState = flow % 128;
        if (flow % 2 == 0) {
            throw null;
        }
        return z;
    }

    /**
     * Builds and sends the extended-length APDU of the final general authenticate. The parts are
     * the decoded command header with keyNo appended, a 3-byte Lc, the header bytes, a 0x7C
     * template header, innerData, a 0x86 TLV around data and a 2-byte Le. Each part is logged with
     * a decoded label before the APDU is sent raw through modulesObj.reader. The raw response,
     * status words included, is returned for isoGeneralAuthenticateFinal to check.
     */
    private byte[] isoGeneralAuthenticateFinalApduExchange(byte[] data, int keyNo, byte[] header, byte[] innerData) {
        apduExchange = (Base64 + 87) % 128;
        // Log tag and labels are decoded at run time by decodeString.
        char tagKey = (char) ((KeyEvent.getMaxKeyCode() >> 16) + 37466);
        int tagOffset = 76 - (byte) KeyEvent.getModifierMetaStateMask();
        int tagCount = TextUtils.indexOf("", '0', 0) + 11;
        Object[] tagOut = new Object[1];
        decodeString(tagKey, tagOffset, tagCount, tagOut);
        String logTag = ((String) tagOut[0]).intern();
        IUtility prefixUtility = CustomModules.getUtility();
        char prefixKey = (char) (MotionEvent.axisFromString("") + 634);
        int prefixOffset = 833 - Gravity.getAbsoluteGravity(0, 0);
        int prefixCount = 6 - ExpandableListView.getPackedPositionType(0L);
        Object[] prefixOut = new Object[1];
        decodeString(prefixKey, prefixOffset, prefixCount, prefixOut);
        String commandPrefixStr = ((String) prefixOut[0]).intern();
        // The decoded prefix is turned into bytes by stringToBytes, and keyNo is appended as the
        // last header byte.
        byte[] commandPrefix = ((Utilities) prefixUtility).stringToBytes(commandPrefixStr);
        byte[] commandHeader = CustomModules.getUtility().appendByte(commandPrefix, (byte) keyNo);
        // 0x86 (-122) tags the encrypted data. Lengths above 128 use the 0x82 form followed by two
        // length bytes.
        byte[] dataTag = {-122};
        byte[] dataTlv;
        if (data.length > 128) {
            apduExchange = (Base64 + 23) % 128;
            byte[][] parts = new byte[3][];
            parts[0] = CustomModules.getUtility().appendByte(dataTag, (byte) -126);
            IUtility concatUtility = CustomModules.getUtility();
            IUtility reverseUtility = CustomModules.getUtility();
            IUtility lengthUtility = CustomModules.getUtility();
            int length = data.length;
            // The two length bytes come from intToBytes and are reversed, so their final order
            // depends on intToBytes.
            byte[] lengthBytes = lengthUtility.intToBytes(length, 2);
            parts[1] = reverseUtility.reverse(lengthBytes);
            parts[2] = data;
            dataTlv = concatUtility.concat(parts);
        } else {
            byte[][] parts = new byte[2][];
            IUtility tagUtility = CustomModules.getUtility();
            byte shortLength = (byte) data.length;
            // Short form: the single length byte is data.length, so 48 bytes give 86 30 followed
            // by the data.
            parts[0] = tagUtility.appendByte(dataTag, shortLength);
            parts[1] = data;
            dataTlv = CustomModules.getUtility().concat(parts);
            apduExchange = (Base64 + 27) % 128;
        }
        // 0x7C (124) tags the template that wraps innerData and the data TLV.
        byte[] templateTag = {124};
        // The template length counts 67 bytes for innerData.
        int templateLength = dataTlv.length + 67;
        byte[] templateHeader;
        // Example: a 50-byte data TLV gives templateLength 117, which fits the short form 7C 75;
        // 67 equals the three bytes 85 41 04 plus a 64-byte key, so the count holds for inner data
        // of that size.
        if (templateLength > 128) {
            byte[][] templateParts = new byte[2][];
            templateParts[0] = CustomModules.getUtility().appendByte(templateTag, (byte) -126);
            IUtility templateConcatUtility = CustomModules.getUtility();
            IUtility templateReverseUtility = CustomModules.getUtility();
            byte[] templateLengthBytes = CustomModules.getUtility().intToBytes(templateLength, 2);
            templateParts[1] = templateReverseUtility.reverse(templateLengthBytes);
            templateHeader = templateConcatUtility.concat(templateParts);
        } else {
            templateHeader = CustomModules.getUtility().appendByte(templateTag, (byte) templateLength);
        }
        byte[][] apduParts = new byte[7][];
        IUtility lcReverseUtility = CustomModules.getUtility();
        IUtility lcLengthUtility = CustomModules.getUtility();
        // bodyLength counts everything between Lc and Le: the header, the template header, 67
        // inner bytes and the data TLV. With a one-byte header and the 50-byte TLV above it is 1 +
        // 2 + 67 + 50 = 120.
        int bodyLength = header.length + templateHeader.length + 67 + dataTlv.length;
        // Lc takes three bytes, the extended-length form, and is reversed after intToBytes like
        // the other length fields.
        byte[] lcBytes = lcLengthUtility.intToBytes(bodyLength, 3);
        byte[] lc = lcReverseUtility.reverse(lcBytes);
        // Le is two zero bytes, which in an extended APDU asks for the longest response.
        byte[] le = CustomModules.getUtility().intToBytes(0, 2);
        NxpLogger logger = modulesObj.logger;
        ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
        StringBuilder builder = new StringBuilder();
        char cmdKey = (char) (25222 - ImageFormat.getBitsPerPixel(0));
        int cmdOffset = View.MeasureSpec.getMode(0) + 839;
        int cmdCount = KeyEvent.normalizeMetaState(0) + 15;
        Object[] cmdOut = new Object[1];
        decodeString(cmdKey, cmdOffset, cmdCount, cmdOut);
        // Each part is logged with its decoded label before the APDU is assembled, so the log
        // shows all the pieces even if transceive fails.
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) cmdOut[0], builder), commandHeader, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char lcKey = (char) View.resolveSize(0, 0);
        int lcOffset = 718 - MotionEvent.axisFromString("");
        int lcCount = View.MeasureSpec.getSize(0) + 5;
        Object[] lcOut = new Object[1];
        decodeString(lcKey, lcOffset, lcCount, lcOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) lcOut[0], builder), lc, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        float minVolume = AudioTrack.getMinVolume();
        char headerKey = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
        int headerOffset = 854 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
        int headerCount = Color.rgb(0, 0, 0) + 16777228;
        Object[] headerOut = new Object[1];
        decodeString(headerKey, headerOffset, headerCount, headerOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) headerOut[0], builder), header, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char templateKey = (char) TextUtils.getCapsMode("", 0, 0);
        int templateOffset = TextUtils.lastIndexOf("", '0', 0, 0) + 725;
        int templateCount = 13 - MotionEvent.axisFromString("");
        Object[] templateOut = new Object[1];
        decodeString(templateKey, templateOffset, templateCount, templateOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) templateOut[0], builder), templateHeader, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char innerKey = (char) (1280 - TextUtils.indexOf("", '0', 0));
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        int innerOffset = 867 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
        int innerCount = TextUtils.getOffsetBefore("", 0) + 22;
        Object[] innerOut = new Object[1];
        decodeString(innerKey, innerOffset, innerCount, innerOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) innerOut[0], builder), innerData, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char dataKey = (char) (57512 - TextUtils.lastIndexOf("", '0', 0));
        int dataOffset = 738 - Color.alpha(0);
        int dataCount = View.getDefaultSize(0, 0) + 27;
        Object[] dataOut = new Object[1];
        decodeString(dataKey, dataOffset, dataCount, dataOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) dataOut[0], builder), dataTlv, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char leKey = (char) ((android.os.Process.myPid() >> 22) + 871);
        long globalActionKeyTimeout1 = ViewConfiguration.getGlobalActionKeyTimeout();
        int leOffset = 766 - (globalActionKeyTimeout1 < 0L ? -1 : globalActionKeyTimeout1 == 0L ? 0 : 1);
        int leCount = TextUtils.indexOf("", "") + 5;
        Object[] leOut = new Object[1];
        decodeString(leKey, leOffset, leCount, leOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) leOut[0], builder), le, builder));
        IUtility apduUtility = CustomModules.getUtility();
        // Order on the wire: command header, Lc, header, template header, innerData, data TLV,
        // then Le.
        apduParts[0] = commandHeader;
        apduParts[1] = lc;
        apduParts[2] = header;
        apduParts[3] = templateHeader;
        apduParts[4] = innerData;
        apduParts[5] = dataTlv;
        apduParts[6] = le;
        byte[] apdu = apduUtility.concat(apduParts);
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char apduKey = (char) (47276 - ExpandableListView.getPackedPositionChild(0L));
        int apduOffset = 770 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
        int apduCount = KeyEvent.keyCodeFromString("") + 15;
        Object[] apduOut = new Object[1];
        decodeString(apduKey, apduOffset, apduCount, apduOut);
        logger.log(level, logTag, LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) apduOut[0], builder), apdu, builder));
        // Sent raw through the reader. The status words stay at the end of the returned array, and
        // the caller checks them.
        byte[] response = modulesObj.reader.transceive(apdu);
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char respKey = (char) View.resolveSize(0, 0);
        int respOffset = 785 - View.getDefaultSize(0, 0);
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        int respCount = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 48;
        Object[] respOut = new Object[1];
        decodeString(respKey, respOffset, respCount, respOut);
        logger.log(level, logTag, LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) respOut[0], builder), response, builder));
        return response;
    }

    /**
     * First exchange of isoGeneralAuthenticate. The three arrays are concatenated as the command
     * data of command 0x87 in Plain mode, with keyNo among the command parameters. The only caller
     * in this class passes optsA, the 7C 43 template header and the 85 41 04 ephemeral key TLV.
     * Returns the response data, which the caller strips of a five-byte header to get the card's
     * public key.
     */
    private byte[] isoGeneralAuthenticatePart1(byte keyNo, byte[] keyData, byte[] keySettings, byte[] keyVer) {
        IUtility utility = CustomModules.getUtility();
        byte[][] parts = {keyData, keySettings, keyVer};
        byte[] info = utility.concat(parts);
        IDESFireEV1.CommunicationType communicationType = IDESFireEV1.CommunicationType.Plain;
        // Command byte -121 is 0x87. The response below is read in the same Plain mode with the
        // current command set.
        DESFireCommand command = new DESFireCommand((byte) -121, (byte) 0, keyNo, info, (byte) 0, communicationType);
        IDESFireEV1.CommandSet commandSet = getCommandSet();
        DESFireResponse response = new DESFireResponse(communicationType, commandSet);
        transceive(command, response);
        NxpLogger logger = modulesObj.logger;
        ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
        char tagKey = (char) (37466 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
        int tagOffset = Drawable.resolveOpacity(0, 0) + 77;
        float complexToFloat = TypedValue.complexToFloat(0);
        int tagCount = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 10;
        Object[] tagOut = new Object[1];
        decodeString(tagKey, tagOffset, tagCount, tagOut);
        String logTag = ((String) tagOut[0]).intern();
        StringBuilder builder = new StringBuilder();
        char dataKey = (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 28074);
        int dataOffset = 647 - Color.green(0);
        int dataCount = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 48;
        Object[] dataOut = new Object[1];
        decodeString(dataKey, dataOffset, dataCount, dataOut);
        IUtility labelUtility = LogFormatter.appendLabel((String) dataOut[0], builder);
        byte[] data = response.getData();
        logger.log(level, logTag, LogFormatter.formatHex((Utilities) labelUtility, data, builder));
        // The status is examined only when SW2 is non-zero; a failing SW1 then raises a
        // PICCException that carries both status bytes in hex.
        byte[] sw1SW2 = response.getSW1SW2();
        if (sw1SW2[1] != 0) {
            int counter = apduExchange + 45;
            Base64 = counter % 128;
            if (counter % 2 != 0 ? sw1SW2[0] != 49 : sw1SW2[0] != -112) {
                StringBuilder errorBuilder = new StringBuilder();
                char errorKey = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                int errorOffset = 403 - (ViewConfiguration.getLongPressTimeout() >> 16);
                int errorCount = TextUtils.getOffsetBefore("", 0) + 52;
                Object[] errorOut = new Object[1];
                decodeString(errorKey, errorOffset, errorCount, errorOut);
                String message = LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) errorOut[0], errorBuilder), sw1SW2, errorBuilder);
                throw new PICCException(message);
            }
        }
        // Returns mData as parsed by the response. isoGeneralAuthenticate drops its first five
        // bytes and reads the card's public key from the rest.
        byte[] resultData = response.mData;
        int counter = apduExchange + 87;
        Base64 = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        return resultData;
    }

    /**
     * Second exchange of isoGeneralAuthenticate. It wraps the encrypted data in a 0x86 TLV inside
     * a 0x7C template and frames it with a decoded command header, a 3-byte Lc and a 2-byte zero
     * Le. Each part is logged with a decoded label, and the raw response, status words included,
     * is returned unchecked.
     */
    private byte[] isoGeneralAuthenticatePart2(byte[] data) {
        float minVolume = AudioTrack.getMinVolume();
        char tagKey = (char) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 37466);
        long uptimeMillis = SystemClock.uptimeMillis();
        int tagOffset = 78 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
        int tagCount = 10 - (ViewConfiguration.getFadingEdgeLength() >> 16);
        Object[] tagOut = new Object[1];
        decodeString(tagKey, tagOffset, tagCount, tagOut);
        String logTag = ((String) tagOut[0]).intern();
        IUtility prefixUtility = CustomModules.getUtility();
        char prefixKey = (char) (35733 - (android.os.Process.myTid() >> 22));
        int prefixOffset = ExpandableListView.getPackedPositionChild(0L) + 696;
        int prefixCount = KeyEvent.normalizeMetaState(0) + 8;
        Object[] prefixOut = new Object[1];
        decodeString(prefixKey, prefixOffset, prefixCount, prefixOut);
        String commandPrefixStr = ((String) prefixOut[0]).intern();
        // The decoded command header is sent as it is; unlike the final exchange, no key number is
        // appended here.
        byte[] commandHeader = ((Utilities) prefixUtility).stringToBytes(commandPrefixStr);
        NxpLogger logger = modulesObj.logger;
        ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
        StringBuilder builder = new StringBuilder();
        long uptimeMillis1 = SystemClock.uptimeMillis();
        char cmdKey = (char) ((uptimeMillis1 < 0L ? -1 : uptimeMillis1 == 0L ? 0 : 1) - 1);
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int cmdOffset = 702 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
        int cmdCount = TextUtils.indexOf("", "", 0, 0) + 16;
        Object[] cmdOut = new Object[1];
        decodeString(cmdKey, cmdOffset, cmdCount, cmdOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) cmdOut[0], builder), commandHeader, builder));
        byte[] dataTag = {-122};
        byte[] dataTlv;
        // Same rule for the 0x86 TLV as in the final exchange: data longer than 128 bytes uses the
        // 0x82 two-byte length form.
        if (data.length > 128) {
            byte[][] parts = new byte[3][];
            parts[0] = CustomModules.getUtility().appendByte(dataTag, (byte) -126);
            IUtility concatUtility = CustomModules.getUtility();
            IUtility reverseUtility = CustomModules.getUtility();
            IUtility lengthUtility = CustomModules.getUtility();
            int length = data.length;
            byte[] lengthBytes = lengthUtility.intToBytes(length, 2);
            parts[1] = reverseUtility.reverse(lengthBytes);
            parts[2] = data;
            dataTlv = concatUtility.concat(parts);
        } else {
            byte[][] parts = new byte[2][];
            IUtility tagUtility = CustomModules.getUtility();
            byte shortLength = (byte) data.length;
            parts[0] = tagUtility.appendByte(dataTag, shortLength);
            parts[1] = data;
            dataTlv = CustomModules.getUtility().concat(parts);
            Base64 = (apduExchange + 105) % 128;
        }
        byte[] templateTag = {124};
        byte[] templateHeader;
        // The template length is the length of the data TLV alone, so 96 encrypted bytes give a
        // 98-byte TLV and the template header 7C 62.
        if (dataTlv.length > 128) {
            byte[][] templateParts = new byte[2][];
            templateParts[0] = CustomModules.getUtility().appendByte(templateTag, (byte) -126);
            IUtility templateConcatUtility = CustomModules.getUtility();
            IUtility templateReverseUtility = CustomModules.getUtility();
            IUtility templateLengthUtility = CustomModules.getUtility();
            int templateLength = dataTlv.length;
            byte[] templateLengthBytes = templateLengthUtility.intToBytes(templateLength, 2);
            templateParts[1] = templateReverseUtility.reverse(templateLengthBytes);
            templateHeader = templateConcatUtility.concat(templateParts);
        } else {
            IUtility templateUtility = CustomModules.getUtility();
            byte shortTemplateLength = (byte) dataTlv.length;
            templateHeader = templateUtility.appendByte(templateTag, shortTemplateLength);
        }
        // The body is the template header (4 or 2 bytes) followed by the data TLV.
        byte[] lc;
        if (dataTlv.length > 128) {
            IUtility lcReverseUtility = CustomModules.getUtility();
            IUtility lcLengthUtility = CustomModules.getUtility();
            int bodyLength = dataTlv.length + 4;
            byte[] lcBytes = lcLengthUtility.intToBytes(bodyLength, 3);
            lc = lcReverseUtility.reverse(lcBytes);
        } else {
            IUtility lcReverseUtility = CustomModules.getUtility();
            IUtility lcLengthUtility = CustomModules.getUtility();
            // Lc counts the template header as well, so the 98-byte TLV above gives 98 + 2 = 100,
            // encoded in three bytes.
            int bodyLength = dataTlv.length + 2;
            byte[] lcBytes = lcLengthUtility.intToBytes(bodyLength, 3);
            lc = lcReverseUtility.reverse(lcBytes);
        }
        byte[][] apduParts = new byte[5][];
        apduParts[0] = commandHeader;
        apduParts[1] = lc;
        apduParts[2] = templateHeader;
        apduParts[3] = dataTlv;
        // The Le of two zero bytes goes into apduParts and is also kept in le for the log line.
        byte[] le = apduParts[4] = CustomModules.getUtility().intToBytes(0, 2);
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char lcKey = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
        int lcOffset = (ViewConfiguration.getScrollBarSize() >> 8) + 719;
        int lcCount = 5 - TextUtils.getOffsetBefore("", 0);
        Object[] lcOut = new Object[1];
        decodeString(lcKey, lcOffset, lcCount, lcOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) lcOut[0], builder), lc, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char templateKey = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
        float minVolume1 = AudioTrack.getMinVolume();
        int templateOffset = 724 - (minVolume1 > 0.0F ? 1 : minVolume1 == 0.0F ? 0 : -1);
        int templateCount = ExpandableListView.getPackedPositionType(0L) + 14;
        Object[] templateOut = new Object[1];
        decodeString(templateKey, templateOffset, templateCount, templateOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) templateOut[0], builder), templateHeader, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char dataKey = (char) (android.os.Process.getGidForName("") + 57514);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int dataOffset = 739 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
        int dataCount = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 27;
        Object[] dataOut = new Object[1];
        decodeString(dataKey, dataOffset, dataCount, dataOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) dataOut[0], builder), dataTlv, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char leKey = (char) (870 - TextUtils.lastIndexOf("", '0', 0, 0));
        int leOffset = Drawable.resolveOpacity(0, 0) + 765;
        int leCount = 5 - TextUtils.getOffsetAfter("", 0);
        Object[] leOut = new Object[1];
        decodeString(leKey, leOffset, leCount, leOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) leOut[0], builder), le, builder));
        byte[] apdu = CustomModules.getUtility().concat(apduParts);
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char apduKey = (char) (47277 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
        float minVolume2 = AudioTrack.getMinVolume();
        int apduOffset = (minVolume2 > 0.0F ? 1 : minVolume2 == 0.0F ? 0 : -1) + 770;
        int apduCount = MotionEvent.axisFromString("") + 16;
        Object[] apduOut = new Object[1];
        decodeString(apduKey, apduOffset, apduCount, apduOut);
        logger.log(level, logTag, LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) apduOut[0], builder), apdu, builder));
        // Returned without a status check; isoGeneralAuthenticate inspects the last two bytes
        // itself.
        byte[] response = modulesObj.reader.transceive(apdu);
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char respKey = (char) (ViewConfiguration.getTapTimeout() >> 16);
        int respOffset = 784 - (byte) KeyEvent.getModifierMetaStateMask();
        int respCount = (android.os.Process.myTid() >> 22) + 48;
        Object[] respOut = new Object[1];
        decodeString(respKey, respOffset, respCount, respOut);
        logger.log(level, logTag, LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) respOut[0], builder), response, builder));
        int counter = apduExchange + 101;
        Base64 = counter % 128;
        if (counter % 2 != 0) {
            int unreachable = 94 / 0;
        }
        return response;
    }

	// Counters stepped on every call to drive the control flow
	private static int sequenceA;
	private static int sequenceB;

	/**
	 * Shared body of generateKeyPair (option 0), importPrivateKey (option 1) and
	 * updateMetaDataForKeyPair (option 2). It validates the arguments, logs them all and sends
	 * command 0x46. The command data is key number, option, curve, privateKey, the format byte and
	 * publicKey. Option 1 also sends keyVersion as a separate data part. The response data is
	 * returned after the status check.
	 */
	private byte[] manageKeyPair(int keyNo, int keyType, IMifareDUOX.CurveID curveID,
			byte[] privateKey, byte privateKeyFormat, byte[] publicKey,
			byte[] keyVersion, IDESFireEV1.CommunicationType enCommType) {
		// Validation happens before any logging or card I/O, so bad arguments leave the card
		// untouched.
		ParameterValidator.validateKeyNumberForMifareDUOX(keyNo);
		ParameterValidator.validateNotNull(privateKey);
		long threadTime = SystemClock.currentThreadTimeMillis();
		char seed0 = (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) - 1);
		int offset0 = TextUtils.indexOf("", "", 0) + 2163;
		int count0 = Color.green(0) + 9;
		Object[] decoded0 = new Object[1];
		decodeString(seed0, offset0, count0, decoded0);
		// The decoded text names the parameter in the validation message; 2 is the length rule
		// applied to privateKey.length.
		ParameterValidator.validateParameterLength(((String) decoded0[0]).intern(), privateKey.length, 2);
		// publicKey must be non-null for every option; generateKeyPair passes its configByte in
		// this slot.
		ParameterValidator.validateNotNull(publicKey);
		NxpLogger logger = modulesObj.logger;
		ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
		char seed1 = (char) (37466 - TextUtils.indexOf("", ""));
		int offset1 = KeyEvent.getDeadChar(0, 0) + 77;
		int count1 = 10 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
		Object[] decoded1 = new Object[1];
		decodeString(seed1, offset1, count1, decoded1);
		String tag = ((String) decoded1[0]).intern();
		StringBuilder builder = new StringBuilder();
		char seed2 = (char) (52088 - TextUtils.getCapsMode("", 0, 0));
		int offset2 = (android.os.Process.myPid() >> 22) + 2172;
		int count2 = 35 - Color.green(0);
		Object[] decoded2 = new Object[1];
		decodeString(seed2, offset2, count2, decoded2);
		builder.append(((String) decoded2[0]).intern());
		builder.append(keyNo);
		char seed3 = (char) (KeyEvent.getMaxKeyCode() >> 16);
		int offset3 = 2207 - (ViewConfiguration.getPressedStateDuration() >> 16);
		int count3 = (byte) KeyEvent.getModifierMetaStateMask() + 11;
		Object[] decoded3 = new Object[1];
		decodeString(seed3, offset3, count3, decoded3);
		builder.append(((String) decoded3[0]).intern());
		builder.append(keyType);
		char seed4 = (char) KeyEvent.keyCodeFromString("");
		int offset4 = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 2217;
		int count4 = View.MeasureSpec.getSize(0) + 11;
		Object[] decoded4 = new Object[1];
		decodeString(seed4, offset4, count4, decoded4);
		builder.append(((String) decoded4[0]).intern());
		builder.append(curveID.mValue);
		char seed6 = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
		int offset6 = 2241 - (ViewConfiguration.getJumpTapTimeout() >> 16);
		int count6 = 15 - (ViewConfiguration.getTapTimeout() >> 16);
		Object[] decoded6 = new Object[1];
		decodeString(seed6, offset6, count6, decoded6);
		builder.append(((String) decoded6[0]).intern());
		builder.append(privateKeyFormat);
		char seed7 = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
		float zeroLength = PointF.length(0.0F, 0.0F);
		int offset7 = 2256 - (zeroLength > 0.0F ? 1 : zeroLength == 0.0F ? 0 : -1);
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		int count7 = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 11;
		Object[] decoded7 = new Object[1];
		decodeString(seed7, offset7, count7, decoded7);
		StringBuilder messageBuilder = builder.append(((Utilities) LogFormatter.appendAndGetUtility((String) decoded7[0], builder)).toHexString(publicKey));
		float zeroFloat = TypedValue.complexToFloat(0);
		char seed8 = (char) (zeroFloat > 0.0F ? 1 : zeroFloat == 0.0F ? 0 : -1);
		long threadTime1 = SystemClock.currentThreadTimeMillis();
		int offset8 = 2144 - (threadTime1 < -1L ? -1 : threadTime1 == -1L ? 0 : 1);
		long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
		int count8 = 21 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
		Object[] decoded8 = new Object[1];
		decodeString(seed8, offset8, count8, decoded8);
		logger.log(level, tag, messageBuilder.append(((String) decoded8[0]).intern()).append(enCommType.name()).toString());
		// The command data is key number, option and curve value, then privateKey, the format byte
		// and publicKey. Key 1, option 0, curve byte c, a two-byte privateKey p0 p1, format f and
		// a one-byte publicKey g give 01 00 c p0 p1 f g.
		byte curveValue = curveID.mValue;
		byte[][] cmdParts = new byte[2][];
		byte[][] headerParts = {{(byte) keyNo, (byte) keyType, curveValue}, privateKey};
		byte[] processedPublicKey = CustomModules.getUtility().concat(headerParts);
		cmdParts[0] = ((Utilities) CustomModules.getUtility()).append(processedPublicKey, privateKeyFormat);
		cmdParts[1] = publicKey;
		byte[] cmdData = CustomModules.getUtility().concat(cmdParts);
		DESFireCommand command;
		// Option 1 (import) adds keyVersion as the data part, which must be non-null and pass the
		// length rule 32; the other options send cmdData alone.
		if (keyType == 1) {
			ParameterValidator.validateNotNull(keyVersion);
			char seed9 = (char) (ExpandableListView.getPackedPositionType(0L) + 51625);
			int offset9 = TextUtils.indexOf("", '0') + 2269;
			int count9 = TextUtils.lastIndexOf("", '0', 0) + 11;
			Object[] decoded9 = new Object[1];
			decodeString(seed9, offset9, count9, decoded9);
			ParameterValidator.validateParameterLength(((String) decoded9[0]).intern(), keyVersion.length, 32);
			NxpLogger keyVersionLogger = modulesObj.logger;
			char seed10 = (char) (-16739750 - Color.rgb(0, 0, 0));
			int offset10 = 77 - View.resolveSizeAndState(0, 0, 0);
			int count10 = Color.green(0) + 10;
			Object[] decoded10 = new Object[1];
			decodeString(seed10, offset10, count10, decoded10);
			String keyVersionTag = ((String) decoded10[0]).intern();
			StringBuilder keyVersionBuilder = new StringBuilder();
			long elapsedRealtime = SystemClock.elapsedRealtime();
			char seed11 = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 3970);
			long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
			int offset11 = 2279 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
			int count11 = 29 - Color.alpha(0);
			Object[] decoded11 = new Object[1];
			decodeString(seed11, offset11, count11, decoded11);
			keyVersionLogger.log(level, keyVersionTag, LogFormatter.appendHexAndBuild(
					(Utilities) LogFormatter.appendAndGetUtility((String) decoded11[0], keyVersionBuilder),
					keyVersion, keyVersionBuilder));
			// Command 0x46 (70) with cmdData and keyVersion as separate parts. enCommType decides
			// how the parts are protected, and the response uses the same mode.
			command = new DESFireCommand((byte) 70, cmdData,
					keyVersion, enCommType, getCommandSet());
		} else {
			command = new DESFireCommand((byte) 70, cmdData, enCommType,
					getCommandSet());
		}
		DESFireResponse response = new DESFireResponse(enCommType, getCommandSet());
		// invalidResponse runs before the data is taken, as in every DESFireCommand exchange of
		// this class.
		transceive(command, response);
		response.invalidResponse();
		byte[] data = response.getData();
		sequenceB = (sequenceA + 15) % 128;
		return data;
	}

	private void validateIfApplicationLevel() {
		int counter = (sequenceB + 87) % 128;
		sequenceA = counter;
		// Any non-zero mSelectedApplication passes. At card level (0) a decoded error goes to
		// DebugLog.reportError.
		if (mSelectedApplication != 0) {
			counter += 15;
			sequenceB = counter % 128;
			return;
		}
		float maxVolume = AudioTrack.getMaxVolume();
		char seed = (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 1400);
		float zeroFloat = TypedValue.complexToFloat(0);
		int offset = (zeroFloat > 0.0F ? 1 : zeroFloat == 0.0F ? 0 : -1) + 5152;
		long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
		int count = 38 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
		Object[] decoded = new Object[1];
		decodeString(seed, offset, count, decoded);
		DebugLog.reportError(((String) decoded[0]).intern());
	}

	/**
	 * Signs a hash on the card through a raw APDU and returns the response as received. The method
	 * checks the hash length, logs the arguments, sends 80 03 0C 09 20 followed by the hash and
	 * signatureType, and checks the ISO status. An index error anywhere is logged and turned into
	 * null.
	 */
	@Override
	public byte[] VDEECDSASign(byte[] hash, byte[] signatureType) {
		int counter = sequenceA + 93;
		sequenceB = counter % 128;
		int parity = counter % 2;
		byte[] response;
		try {
			// The hash length check is 32 bytes when the counter sum is odd and 83 when it is
			// even. A mismatch throws UsageException before anything is logged.
			if (parity == 0 ? hash.length != 83 : hash.length != 32) {
				long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
				char seed0 = (char) (12414 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
				int offset0 = TextUtils.getCapsMode("", 0, 0) + 4572;
				int count0 = KeyEvent.keyCodeFromString("") + 30;
				Object[] decoded0 = new Object[1];
				decodeString(seed0, offset0, count0, decoded0);
				String message = ((String) decoded0[0]).intern();
				throw new UsageException(message);
			}
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			float minVolume = AudioTrack.getMinVolume();
			char seed1 = (char) (37466 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
			int offset1 = TextUtils.lastIndexOf("", '0', 0) + 78;
			int count1 = android.os.Process.getGidForName("") + 11;
			Object[] decoded1 = new Object[1];
			decodeString(seed1, offset1, count1, decoded1);
			String tag = ((String) decoded1[0]).intern();
			StringBuilder builder = new StringBuilder();
			char seed2 = (char) ExpandableListView.getPackedPositionGroup(0L);
			long threadTime = SystemClock.currentThreadTimeMillis();
			int offset2 = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 4601;
			int count2 = 33 - TextUtils.indexOf("", "");
			Object[] decoded2 = new Object[1];
			decodeString(seed2, offset2, count2, decoded2);
			StringBuilder hashBuilder = builder.append(((String) decoded2[0]).intern()).append(mUtility.toHexString(hash));
			char seed3 = (char) (32540 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
			int offset3 = 4378 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
			long threadTime1 = SystemClock.currentThreadTimeMillis();
			int count3 = (threadTime1 < -1L ? -1 : threadTime1 == -1L ? 0 : 1) + 16;
			Object[] decoded3 = new Object[1];
			decodeString(seed3, offset3, count3, decoded3);
			logger.log(level, tag, hashBuilder.append(((String) decoded3[0]).intern()).append(mUtility.toHexString(signatureType)).toString());

			// The APDU is 80 03 0C 09 20, then the hash, then signatureType, so a 32-byte hash and
			// a one-byte type make 38 bytes.
			byte[] cmdData = mUtility.concat(new byte[]{ (byte) 0x80, 0x03, 0x0C, 0x09, 0x20 }, hash, signatureType);
			NxpLogger cmdLogger = modulesObj.logger;
			char seed4 = (char) (Color.alpha(0) + 37466);
			int offset4 = android.os.Process.getGidForName("") + 78;
			long elapsedRealtime = SystemClock.elapsedRealtime();
			int count4 = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 9;
			Object[] decoded4 = new Object[1];
			decodeString(seed4, offset4, count4, decoded4);
			String cmdTag = ((String) decoded4[0]).intern();
			StringBuilder cmdBuilder = new StringBuilder();
			char seed5 = (char) (android.os.Process.myPid() >> 22);
			int offset5 = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 4635;
			int count5 = 19 - TextUtils.indexOf("", '0', 0, 0);
			Object[] decoded5 = new Object[1];
			decodeString(seed5, offset5, count5, decoded5);
			cmdLogger.log(level, cmdTag, cmdBuilder.append(((String) decoded5[0]).intern()).append(mUtility.toHexString(cmdData)).toString());

			// Goes straight to the reader and skips the DESFireCommand wrapping;
			// invalidResponseISO checks the ISO status of the result.
			response = modulesObj.reader.transceive(cmdData);
			DESFireUtil.invalidResponseISO(response);
			NxpLogger resultLogger = modulesObj.logger;
			char seed6 = (char) (KeyEvent.keyCodeFromString("") + 37466);
			int offset6 = View.resolveSize(0, 0) + 77;
			float maxVolume = AudioTrack.getMaxVolume();
			int count6 = 11 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
			Object[] decoded6 = new Object[1];
			decodeString(seed6, offset6, count6, decoded6);
			String resultTag = ((String) decoded6[0]).intern();
			char seed7 = (char) TextUtils.getOffsetBefore("", 0);
			int offset7 = 4655 - KeyEvent.getDeadChar(0, 0);
			int count7 = 29 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
			Object[] decoded7 = new Object[1];
			decodeString(seed7, offset7, count7, decoded7);
			resultLogger.log(level, resultTag, ((String) decoded7[0]).intern());
		}catch (ArrayIndexOutOfBoundsException e) {
			char seed = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
			int offset = 1808 - TextUtils.lastIndexOf("", '0');
			int count = 19 - (ViewConfiguration.getScrollBarSize() >> 8);
			Object[] decoded = new Object[1];
			decodeString(seed, offset, count, decoded);
			DebugLog.logError(((String) decoded[0]).intern());
			return null;
		}
		sequenceB = (sequenceA + 83) % 128;
		// The returned array is the whole reader response, with the status bytes.
		return response;
	}

	/**
	 * Sends the fixed APDU 80 01 06 01 00 raw through the reader and checks only the ISO status;
	 * nothing is returned. An ArrayIndexOutOfBoundsException is logged and swallowed.
	 */
	@Override
	public void VDELock() {
		try {
			byte[][] cmdParts = { { (byte) 0x80, 0x01, 0x06, 0x01 }, { 0x00 } };
			byte[] cmdData = mUtility.concat(cmdParts);
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			char seed0 = (char) (37466 - Drawable.resolveOpacity(0, 0));
			int offset0 = 76 - android.os.Process.getGidForName("");
			float maxVolume = AudioTrack.getMaxVolume();
			int count0 = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 9;
			Object[] decoded0 = new Object[1];
			decodeString(seed0, offset0, count0, decoded0);
			String tag = ((String) decoded0[0]).intern();
			StringBuilder builder = new StringBuilder();
			char seed1 = (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 25445);
			int offset1 = 4255 - (KeyEvent.getMaxKeyCode() >> 16);
			int count1 = 17 - Color.argb(0, 0, 0, 0);
			Object[] decoded1 = new Object[1];
			decodeString(seed1, offset1, count1, decoded1);
			logger.log(level, tag, builder.append(((String) decoded1[0]).intern()).append(mUtility.toHexString(cmdData)).toString());
			DESFireUtil.invalidResponseISO(modulesObj.reader.transceive(cmdData));
			NxpLogger resultLogger = modulesObj.logger;
			char seed2 = (char) (KeyEvent.getDeadChar(0, 0) + 37466);
			int offset2 = View.MeasureSpec.makeMeasureSpec(0, 0) + 77;
			long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
			int count2 = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 9;
			Object[] decoded2 = new Object[1];
			decodeString(seed2, offset2, count2, decoded2);
			String resultTag = ((String) decoded2[0]).intern();
			char seed3 = (char) (-1 - TextUtils.lastIndexOf("", '0', 0));
			int offset3 = (ViewConfiguration.getScrollBarSize() >> 8) + 4272;
			int count3 = MotionEvent.axisFromString("") + 30;
			Object[] decoded3 = new Object[1];
			decodeString(seed3, offset3, count3, decoded3);
			resultLogger.log(level, resultTag, ((String) decoded3[0]).intern());
		} catch (ArrayIndexOutOfBoundsException e) {
			char seed = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
			int offset = 1808 - TextUtils.lastIndexOf("", '0', 0, 0);
			float zeroFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
			int count = (zeroFraction > 0.0F ? 1 : zeroFraction == 0.0F ? 0 : -1) + 19;
			Object[] decoded = new Object[1];
			decodeString(seed, offset, count, decoded);
			DebugLog.logError(((String) decoded[0]).intern());
			return;
		}
		sequenceB = (sequenceA + 61) % 128;
	}

	/**
	 * Reads VDE data of type 0 or 1 with the APDU 80 02 dataType 00 followed by tearFlagList. Any
	 * other dataType throws UsageException, which the surrounding catch does not stop because it
	 * catches only ArrayIndexOutOfBoundsException. On success the raw response, status bytes
	 * included, is returned; an index error returns null after logging.
	 */
	@Override
	public byte[] VDEReadData(byte dataType, byte[] tearFlagList) {
		// Both catch clauses break out of this labeled block to the shared error path after it,
		// which logs a decoded message and returns null.
		failed: {
			if (dataType != 0) {
				sequenceA = (sequenceB + 11) % 128;
				if (dataType != 1) {
					try {
						float zeroFloat = TypedValue.complexToFloat(0);
						char seed0 = (char) (zeroFloat > 0.0F ? 1 : zeroFloat == 0.0F ? 0 : -1);
						int offset0 = (android.os.Process.myTid() >> 22) + 4301;
						int count0 = 41 - (ViewConfiguration.getWindowTouchSlop() >> 8);
						Object[] decoded0 = new Object[1];
						decodeString(seed0, offset0, count0, decoded0);
						String message = ((String) decoded0[0]).intern();
						throw new UsageException(message);
					} catch (ArrayIndexOutOfBoundsException e) {
						break failed;
					}
				}
			}
			byte[] response;
			try {
				NxpLogger logger = modulesObj.logger;
				ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
				char seed1 = (char) (View.resolveSizeAndState(0, 0, 0) + 37466);
				int offset1 = (ViewConfiguration.getLongPressTimeout() >> 16) + 77;
				int count1 = 9 - TextUtils.indexOf("", '0', 0);
				Object[] decoded1 = new Object[1];
				decodeString(seed1, offset1, count1, decoded1);
				String tag = ((String) decoded1[0]).intern();
				StringBuilder builder = new StringBuilder();
				char seed2 = (char) (-16762270 - Color.rgb(0, 0, 0));
				int offset2 = 4342 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
				int count2 = View.getDefaultSize(0, 0) + 36;
				Object[] decoded2 = new Object[1];
				decodeString(seed2, offset2, count2, decoded2);
				StringBuilder dataTypeBuilder = builder.append(((String) decoded2[0]).intern()).append(dataType);
				char seed3 = (char) (32540 - View.combineMeasuredStates(0, 0));
				long packedChildPosition = ExpandableListView.getPackedPositionForChild(0, 0);
				int offset3 = 4377 - (packedChildPosition < 0L ? -1 : packedChildPosition == 0L ? 0 : 1);
				int count3 = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 17;
				Object[] decoded3 = new Object[1];
				decodeString(seed3, offset3, count3, decoded3);
				logger.log(level, tag, dataTypeBuilder.append(((String) decoded3[0]).intern()).append(mUtility.toHexString(tearFlagList)).toString());
				// The tearFlagList bytes follow the four-byte header unchanged; no length byte is
				// inserted.
				byte[][] cmdParts = { { (byte) 0x80, 0x02, dataType, 0x00 }, tearFlagList };
				byte[] cmdData = mUtility.concat(cmdParts);
				NxpLogger cmdLogger = modulesObj.logger;
				char seed4 = (char) (37466 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
				int offset4 = 77 - View.resolveSizeAndState(0, 0, 0);
				int count4 = 10 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
				Object[] decoded4 = new Object[1];
				decodeString(seed4, offset4, count4, decoded4);
				String cmdTag = ((String) decoded4[0]).intern();
				StringBuilder cmdBuilder = new StringBuilder();
				char seed5 = (char) (View.MeasureSpec.getSize(0) + 19971);
				int offset5 = 4394 - TextUtils.lastIndexOf("", '0');
				int count5 = ExpandableListView.getPackedPositionGroup(0L) + 20;
				Object[] decoded5 = new Object[1];
				decodeString(seed5, offset5, count5, decoded5);
				cmdLogger.log(level, cmdTag, cmdBuilder.append(((String) decoded5[0]).intern()).append(mUtility.toHexString(cmdData)).toString());
				response = modulesObj.reader.transceive(cmdData);
				DESFireUtil.invalidResponseISO(response);
				NxpLogger resultLogger = modulesObj.logger;
				long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
				char seed6 = (char) (37467 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
				int offset6 = 77 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
				int count6 = 10 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
				Object[] decoded6 = new Object[1];
				decodeString(seed6, offset6, count6, decoded6);
				String resultTag = ((String) decoded6[0]).intern();
				float zeroFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
				char seed7 = (char) ((zeroFraction > 0.0F ? 1 : zeroFraction == 0.0F ? 0 : -1) + 3012);
				int offset7 = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 4415;
				int count7 = 29 - KeyEvent.keyCodeFromString("");
				Object[] decoded7 = new Object[1];
				decodeString(seed7, offset7, count7, decoded7);
				resultLogger.log(level, resultTag, ((String) decoded7[0]).intern());
			} catch (ArrayIndexOutOfBoundsException e) {
				break failed;
			}
			int counter = sequenceB + 51;
			sequenceA = counter % 128;
			if (counter % 2 != 0) {
				throw null;
			}
			// On success the raw reader response is returned, status words included.
			return response;
		}
		char seed = (char) (-1 - ImageFormat.getBitsPerPixel(0));
		int offset = 1809 - View.MeasureSpec.getMode(0);
		long packedGroupPosition = ExpandableListView.getPackedPositionForGroup(0);
		int count = 19 - (packedGroupPosition < 0L ? -1 : packedGroupPosition == 0L ? 0 : 1);
		Object[] decoded = new Object[1];
		decodeString(seed, offset, count, decoded);
		DebugLog.logError(((String) decoded[0]).intern());
		return null;
	}

	/**
	 * Writes VDE data with a short-length APDU: 80 01 06 00, a one-byte length, the data and a
	 * trailing 00. Null or empty data throws UsageException. Only the ISO status is checked, and
	 * an index error is logged and swallowed.
	 */
	@Override
	public void VDEWriteData(byte[] data) {
		Base64 = (apduExchange + 49) % 128;
		try {
			// Null and empty payloads are rejected with UsageException before anything is logged.
			if (data == null) {
				char seed = (char) (-1 - (byte) KeyEvent.getModifierMetaStateMask());
				int start = TextUtils.indexOf("", '0', 0, 0) + 4120;
				int count = 23 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
				Object[] out = new Object[1];
				decodeString(seed, start, count, out);
				String message = ((String) out[0]).intern();
				throw new UsageException(message);
			}
			if (data.length == 0) {
				char seed = (char) Color.blue(0);
				int start = 4142 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
				int count = 39 - TextUtils.indexOf("", '0', 0, 0);
				Object[] out = new Object[1];
				decodeString(seed, start, count, out);
				String message = ((String) out[0]).intern();
				throw new UsageException(message);
			}
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			char tagSeed = (char) (TextUtils.indexOf("", '0', 0, 0) + 37467);
			float maxVolume = AudioTrack.getMaxVolume();
			int tagStart = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 76;
			int tagCount = -16777206 - Color.rgb(0, 0, 0);
			Object[] tagOut = new Object[1];
			decodeString(tagSeed, tagStart, tagCount, tagOut);
			String tag = ((String) tagOut[0]).intern();
			StringBuilder builder = new StringBuilder();
			char lengthSeed = (char) (TextUtils.getOffsetBefore("", 0) + 62363);
			int lengthStart = 4182 - Color.argb(0, 0, 0, 0);
			long elapsedRealtime = SystemClock.elapsedRealtime();
			int lengthCount = 36 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
			Object[] lengthOut = new Object[1];
			decodeString(lengthSeed, lengthStart, lengthCount, lengthOut);
			StringBuilder message = builder.append(((String) lengthOut[0]).intern()).append(data.length);
			char dataSeed = (char) (MotionEvent.axisFromString("") + 64858);
			int dataStart = AndroidCharacter.getMirror('0') + 4169;
			int dataCount = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 8;
			Object[] dataOut = new Object[1];
			decodeString(dataSeed, dataStart, dataCount, dataOut);
			logger.log(level, tag, message.append(((String) dataOut[0]).intern()).append(mUtility.toHexString(data)).toString());

			// The length is one byte, so 1 to 255 bytes are encoded exactly; 10 bytes give 80 01
			// 06 00 0A, the data, then 00.
			byte dataLength = (byte) data.length;
			byte[][] sendData = new byte[][] {{(byte) 0x80, 1, 6, 0},
					{dataLength}, data, {0x00}};

			byte[] command = CustomModules.getUtility().concat(sendData);

			// The response data is discarded after the ISO status check.
			DESFireUtil.invalidResponseISO(modulesObj.reader.transceive(command));
			NxpLogger exitLogger = modulesObj.logger;
			char exitTagSeed = (char) (View.resolveSize(0, 0) + 37466);
			float scrollFriction = ViewConfiguration.getScrollFriction();
			int exitTagStart = 78 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
			int exitTagCount = KeyEvent.getDeadChar(0, 0) + 10;
			Object[] exitTagOut = new Object[1];
			decodeString(exitTagSeed, exitTagStart, exitTagCount, exitTagOut);
			String exitTag = ((String) exitTagOut[0]).intern();
			char exitSeed = (char) (Color.rgb(0, 0, 0) + 16777216);
			int exitStart = View.combineMeasuredStates(0, 0) + 4225;
			int exitCount = 29 - TextUtils.indexOf("", '0');
			Object[] exitOut = new Object[1];
			decodeString(exitSeed, exitStart, exitCount, exitOut);
			exitLogger.log(level, exitTag, ((String) exitOut[0]).intern());
		} catch (ArrayIndexOutOfBoundsException e) {
			char seed = (char) (ViewConfiguration.getFadingEdgeLength() >> 16);
			int start = MotionEvent.axisFromString("") + 1810;
			int count = 18 - TextUtils.indexOf("", '0', 0);
			Object[] out = new Object[1];
			decodeString(seed, start, count, out);
			DebugLog.error(((String) out[0]).intern());
			return;
		}
		Base64 = (apduExchange + 23) % 128;
	}


	/**
	 * Throws UsageException with a decoded message on every call, so this inherited entry point
	 * never starts a session here. Sessions come from isoGeneralAuthenticate,
	 * isoGeneralAuthenticateFinal and the authenticateEV2First calls in this class.
	 */
	@Override
	public void authenticate(int keyNo, IDESFireEV1.AuthType authType, KeyType keyType, IKeyData keyData) {
		char seed = (char) (AndroidCharacter.getMirror('0') - 48);
		int start = View.MeasureSpec.makeMeasureSpec(0, 0) + 4763;
		int count = 42 - View.resolveSize(0, 0);
		Object[] out = new Object[1];
		decodeString(seed, start, count, out);
		String message = ((String) out[0]).intern();
		throw new UsageException(message);
	}

	/**
	 * Throws UsageException on every call, with a message decoded from the same table region as
	 * authenticate.
	 */
	@Override
	public void authenticateAES(int keyNo, KeyType keyType, IKeyData keyData, IDESFireEV1.AuthType authType) {
		float pointLength = PointF.length(0.0F, 0.0F);
		char seed = (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
		int start = 4763 - Color.green(0);
		long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
		int count = 43 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
		Object[] out = new Object[1];
		decodeString(seed, start, count, out);
		String message = ((String) out[0]).intern();
		throw new UsageException(message);
	}

	/**
	 * Throws UsageException on every call, like authenticate and authenticateAES, so none of the
	 * three symmetric entry points opens a session.
	 */
	@Override
	public void authenticateISO(int keyNo, KeyType keyType, IKeyData keyData, IDESFireEV1.AuthType authType) {
		char seed = (char) (-1 - TextUtils.lastIndexOf("", '0'));
		int start = View.getDefaultSize(0, 0) + 4763;
		int count = 42 - (ViewConfiguration.getEdgeSlop() >> 16);
		Object[] out = new Object[1];
		decodeString(seed, start, count, out);
		String message = ((String) out[0]).intern();
		throw new UsageException(message);
	}

	/**
	 * Changes a file's settings with command 0x5F. The method logs the request, validates file
	 * number and settings, reads the current settings from the card, turns the new settings into
	 * the card's bitmap form and sends them. The current change access decides the mode: 0x0E
	 * (free) sends Plain, anything else Enciphered. Two decoded messages are logged after the
	 * status check.
	 */
	@Override
	public void changeFileSettings(int fileNo,
			MifareDUOXFile.DUOXFileSettings settings) {
		NxpLogger logger = modulesObj.logger;
		ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
		char tagSeed = (char) (KeyEvent.getDeadChar(0, 0) + 37466);
		int tagStart = 77 - View.MeasureSpec.makeMeasureSpec(0, 0);
		float complexToFloat = TypedValue.complexToFloat(0);
		int tagCount = 10 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
		Object[] tagOut = new Object[1];
		decodeString(tagSeed, tagStart, tagCount, tagOut);
		String tag = ((String) tagOut[0]).intern();
		StringBuilder builder = new StringBuilder();
		char fileNoSeed = (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 12551);
		float minVolume = AudioTrack.getMinVolume();
		int fileNoStart = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 4444;
		int fileNoCount = Drawable.resolveOpacity(0, 0) + 47;
		Object[] fileNoOut = new Object[1];
		decodeString(fileNoSeed, fileNoStart, fileNoCount, fileNoOut);
		LogFormatter.appendTo(fileNo, (String) fileNoOut[0], builder);
		char settingsSeed = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 55072);
		int settingsStart = 4491 - (ViewConfiguration.getScrollBarSize() >> 8);
		float complexToFloat1 = TypedValue.complexToFloat(0);
		int settingsCount = (complexToFloat1 > 0.0F ? 1 : complexToFloat1 == 0.0F ? 0 : -1) + 14;
		Object[] settingsOut = new Object[1];
		decodeString(settingsSeed, settingsStart, settingsCount, settingsOut);
		logger.log(level, tag, builder.append(((String) settingsOut[0]).intern()).append(settings).toString());
		// Validation runs after the log call, so invalid input still appears in the log before the
		// exception.
		ParameterValidator.validateFileNumberForDESFire(fileNo);
		ParameterValidator.validateFileSettingsForDUOX(settings);
		// The current settings are read from the card first; their changeAccess, not the new one,
		// decides how this command is protected.
		MifareDUOXFile.DUOXFileSettings mSelectedFileSettings = getFileSettingsForMifareDUOX(fileNo);
		// The new settings are serialized and turned into the bitmap form by
		// MifareDUOXFileSettingsHelper.
		byte[] enableSCData = MifareDUOXFileSettingsHelper.generateFileSettingBitMapForMifareDUOX(MifareDUOXFileSettingsHelper.toByteArray(settings), settings);

		IDESFireEV1.CommunicationType commType = IDESFireEV1.CommunicationType.Enciphered;
		// Free change access (0xE): the new settings are sent in plain.
		if(0x0e == mSelectedFileSettings.changeAccess) {
			Base64 = (apduExchange + 101) % 128;
			commType = IDESFireEV1.CommunicationType.Plain;
		}
		// Command 0x5F with the file number as header and the settings as data. The response is
		// read in Plain mode whatever commType is.
		DESFireCommand cmd = new DESFireCommand(
				(byte) 0x5F, new byte[] { (byte)fileNo },
				enableSCData, commType, getCommandSet());

		DESFireResponse response = new DESFireResponse(IDESFireEV1.CommunicationType.Plain,
				getCommandSet());
		transceive(cmd, response);
		response.invalidResponse();
		NxpLogger firstExitLogger = modulesObj.logger;
		char firstExitTagSeed = (char) (TextUtils.indexOf("", "", 0) + 37466);
		int firstExitTagStart = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 77;
		int firstExitTagCount = TextUtils.getCapsMode("", 0, 0) + 10;
		Object[] firstExitTagOut = new Object[1];
		decodeString(firstExitTagSeed, firstExitTagStart, firstExitTagCount, firstExitTagOut);
		String firstExitTag = ((String) firstExitTagOut[0]).intern();
		char firstExitSeed = (char) (60053 - ExpandableListView.getPackedPositionType(0L));
		int firstExitStart = 4505 - (android.os.Process.myPid() >> 22);
		int firstExitCount = TextUtils.indexOf("", "", 0) + 35;
		Object[] firstExitOut = new Object[1];
		decodeString(firstExitSeed, firstExitStart, firstExitCount, firstExitOut);
		firstExitLogger.log(level, firstExitTag, ((String) firstExitOut[0]).intern());
		NxpLogger secondExitLogger = modulesObj.logger;
		char secondExitTagSeed = (char) (37466 - TextUtils.indexOf("", ""));
		int secondExitTagStart = 77 - TextUtils.getCapsMode("", 0, 0);
		int secondExitTagCount = 9 - ExpandableListView.getPackedPositionChild(0L);
		Object[] secondExitTagOut = new Object[1];
		decodeString(secondExitTagSeed, secondExitTagStart, secondExitTagCount, secondExitTagOut);
		String secondExitTag = ((String) secondExitTagOut[0]).intern();
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		char secondExitSeed = (char) (1 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1));
		int secondExitStart = Color.green(0) + 4540;
		int secondExitCount = 32 - (ViewConfiguration.getLongPressTimeout() >> 16);
		Object[] secondExitOut = new Object[1];
		decodeString(secondExitSeed, secondExitStart, secondExitCount, secondExitOut);
		secondExitLogger.log(level, secondExitTag, ((String) secondExitOut[0]).intern());
		int counter = apduExchange + 101;
		Base64 = counter % 128;
		if (counter % 2 != 0) {
			throw null;
		}
	}

	/**
	 * Sends command 0xC8 with key as data and returns the response data after the status check.
	 * The command is MACed after EV2 authentication and Plain otherwise, while the response mode
	 * stays Plain.
	 */
	@Override
	public byte[] commitReaderId(byte[] key) {
		IDESFireEV1.CommunicationType commMode = IDESFireEV1.CommunicationType.MACed;

		if (!mIsEv2Authenticated)
		{
			Base64 = (apduExchange + 111) % 128;
			commMode = IDESFireEV1.CommunicationType.Plain;
		}

		DESFireCommand cmd = new DESFireCommand(
				(byte) 0xC8, null,
				key, commMode, mCmdSet);

		DESFireResponse response = new DESFireResponse(IDESFireEV1.CommunicationType.Plain,
				mCmdSet);
		transceive(cmd, response);
		response.invalidResponse();
		byte[] resultCheckMACResponse = response.getData();
		apduExchange = (Base64 + 27) % 128;
		return resultCheckMACResponse;
	}

	/**
	 * Sends the option byte 0x01 and returns the response data. The command byte is 0xC7 when the
	 * counter sum is odd and 0x43 when it is even. The mode is MACed after EV2 authentication and
	 * Plain otherwise.
	 */
	@Override
	public byte[] commitAndGetTransactionMac() {
		int counter = Base64 + 111;
		apduExchange = counter % 128;
		byte[] data;
		int commandCode;
		IDESFireEV1.CommunicationType commMode;
		if (counter % 2 == 0) {
			data = new byte[] { 0x01 };
			boolean ev2Authenticated = this.mIsEv2Authenticated;
			commandCode = 67;
			if (!ev2Authenticated) {
				commMode = IDESFireEV1.CommunicationType.Plain;
			} else {
				commMode = IDESFireEV1.CommunicationType.MACed;
				apduExchange = (Base64 + 9) % 128;
			}
		} else {
			data = new byte[] { 0x01 };
			boolean ev2Authenticated = this.mIsEv2Authenticated;
			commandCode = -57;
			if (!ev2Authenticated) {
				commMode = IDESFireEV1.CommunicationType.Plain;
			} else {
				commMode = IDESFireEV1.CommunicationType.MACed;
				apduExchange = (Base64 + 9) % 128;
			}
		}
		return transceiveHelper((byte) commandCode, data, commMode);
	}

	/**
	 * Creates a delegated application in two frames. The first, 0xC9, carries the plain
	 * parameters: AID, DAM slot number and version, quota limit, key settings and, when both are
	 * given, the two delegated key blocks. The second, 0xAF, carries the key data with the version
	 * byte appended, padded and CBC-encrypted under the session key, followed by a MAC. Null or
	 * wrong-length key data only causes a warning, and nothing is sent.
	 */
	@Override
	public void createDelegatedAppAsymmetricAuth(byte[] applicationIdentifier, EV3ApplicationKeySettings keySettings,
												 DelegatedApplicationSettings delegatedAppSettings, byte[] protectedOrPlainApplicationKeyData,
												 byte applicationKeyVersion, byte[] protectedDelegatedKeyBlockBE1, byte[] protectedDelegatedKeyBlockBE2) {
		if (protectedOrPlainApplicationKeyData != null)
		{

			// Key data of 24 or 32 bytes is accepted, where 125 replaces the 32 when the counter
			// sum is even. Any other length is warned about, and nothing is sent.
			if (protectedOrPlainApplicationKeyData.length != 24)
			{
				int counter = Base64 + 27;
				apduExchange = counter % 128;

				if (counter % 2 == 0 ? protectedOrPlainApplicationKeyData.length != 125 : protectedOrPlainApplicationKeyData.length != 32)
				{
					char seed = (char) (48892 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
					int start = android.os.Process.getGidForName("") + 5020;
					int count = (byte) KeyEvent.getModifierMetaStateMask() + 86;
					Object[] out = new Object[1];
					decodeString(seed, start, count, out);
					DebugLog.warn(((String) out[0]).intern());
					return;
				}
			}

			// The version byte is appended, so the key block grows to 25 or 33 bytes before it is
			// padded and encrypted.
			byte[] encryptedKeyData = mUtility.appendByte(protectedOrPlainApplicationKeyData, applicationKeyVersion);

			byte[] commandParameters = null;

			// The two delegated key blocks are added, after validation, only when both are
			// present. With BE1 alone, the parameters end at the key settings.
			if(protectedDelegatedKeyBlockBE1 != null)
			{
				Base64 = (apduExchange + 83) % 128;
				if (protectedDelegatedKeyBlockBE2 != null)
				{
					ParameterValidator.validateCreateMISmartApplicationParameters(keySettings, protectedDelegatedKeyBlockBE1, protectedDelegatedKeyBlockBE2);
					commandParameters = mUtility.concat(applicationIdentifier, delegatedAppSettings.
									getDamSlotNo(), new byte[] {delegatedAppSettings
									.getDamSlotVersion()}, delegatedAppSettings.getQuotaLimit(),
							keySettings.toByteArray(), protectedDelegatedKeyBlockBE1, protectedDelegatedKeyBlockBE2);
					apduExchange = (Base64 + 113) % 128;
				}
				else
				{
					commandParameters = mUtility.concat(applicationIdentifier, delegatedAppSettings.
									getDamSlotNo(), new byte[] {delegatedAppSettings
									.getDamSlotVersion()}, delegatedAppSettings.getQuotaLimit(),
							keySettings.toByteArray());
				}
			}
			else
			{
				commandParameters = mUtility.concat(applicationIdentifier, delegatedAppSettings.
								getDamSlotNo(), new byte[] {delegatedAppSettings
								.getDamSlotVersion()}, delegatedAppSettings.getQuotaLimit(),
						keySettings.toByteArray());
			}
			IDESFireEV1.CommunicationType commMode = IDESFireEV1.CommunicationType.Plain;

			// The first frame, command 0xC9, sends only the plain parameters, and its response
			// data is not used.
			transceiveHelper((byte) 0xC9, commandParameters, commMode);

			byte [][] encryptedKDataArray = new byte[2][];

			encryptedKDataArray[0] = commandParameters;
			byte[][] keyCalcMACDataArray = new byte[4][];
			// The IV input is A5 5A, the four-byte transaction identifier, the two-byte command
			// counter and eight zero bytes: 16 bytes in all.
			keyCalcMACDataArray[0] = new byte[]{(byte) 0xA5, (byte) 0x5A};

			keyCalcMACDataArray[1] = mTranscationIdentifier;

			keyCalcMACDataArray[2] = mUtility.intToBytes(mCommandCounter, 2);

			keyCalcMACDataArray[3] = new byte[8];

			byte[] keyCalcMACData = mUtility.concat(keyCalcMACDataArray);

			byte[] emptyIV = new byte[16];

			// With one 16-byte block and a zero partner, CBC reduces to a single block encryption,
			// so updatedIV is the session key's encryption of that block.
			byte[] updatedIV = getmCbcAESCryptogram().encrypt(keyCalcMACData, emptyIV, sessionKey);

			// The key block is padded with STANDARD padding and then CBC-encrypted under the
			// session key with updatedIV.
			byte[] keyPaddedPlainData = getmEcbAESCryptogram().pad(encryptedKeyData,
					ICryptoGram.PaddingMethod.STANDARD, 0);

			encryptedKDataArray[1] = getmCbcAESCryptogram().encrypt(updatedIV, keyPaddedPlainData,
					sessionKey);

			encryptedKeyData = mUtility.concat(encryptedKDataArray);

			// The MAC is computed by the parent's calcMAC over a MACed 0xC9 command built from the
			// plain parameters and the encrypted block.
			byte[] calculatedMACForCreateDelegatedAppSym = calcMAC(new DESFireCommand((byte) 0xC9, commandParameters, encryptedKDataArray[1], IDESFireEV1.CommunicationType.MACed, getCommandSet()));

			byte[] payLoadData = mUtility.concat(encryptedKeyData, calculatedMACForCreateDelegatedAppSym);

			// Only the bytes after the plain parameters, the encrypted key data plus the MAC, go
			// into the 0xAF continuation frame.
			byte[] baEncyDelegatedkeyBlockBe2 = Arrays.copyOfRange(payLoadData, commandParameters.length, payLoadData.length);

			DESFireCommand cmd = new DESFireCommand(
					(byte) 0xAF, null,
					baEncyDelegatedkeyBlockBe2, commMode, getCommandSet());

			DESFireResponse response = new DESFireResponse(commMode, getCommandSet());
			transceive(cmd, response);
			response.invalidResponse();
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			long elapsedRealtime = SystemClock.elapsedRealtime();
			char tagSeed = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 37465);
			long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
			int tagStart = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 76;
			long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
			int tagCount = 10 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
			Object[] tagOut = new Object[1];
			decodeString(tagSeed, tagStart, tagCount, tagOut);
			String tag = ((String) tagOut[0]).intern();
			char exitSeed = (char) (12504 - ExpandableListView.getPackedPositionChild(0L));
			long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
			int exitStart = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 5103;
			int exitCount = 48 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
			Object[] exitOut = new Object[1];
			decodeString(exitSeed, exitStart, exitCount, exitOut);
			logger.log(level, tag, ((String) exitOut[0]).intern());
			return;
		}
		// Null key data reaches this warning, and the method returns without any card exchange.
		char seed = (char) TextUtils.indexOf("", "", 0);
		int start = 4938 - View.MeasureSpec.getSize(0);
		int count = 81 - View.getDefaultSize(0, 0);
		Object[] out = new Object[1];
		decodeString(seed, start, count, out);
		DebugLog.warn(((String) out[0]).intern());
	}



	/**
	 * Passes every argument unchanged to createMISmartApplication; the card exchange happens
	 * there.
	 */
	@Override
	public void createDelegatedAppSymmetricAuth(byte[] applicationIdentifier, EV3ApplicationKeySettings keySettings,
												DelegatedApplicationSettings delegatedAppSettings, byte[] protectedOrPlainApplicationKeyData,
												byte[] protectedDiversifiedTagsEncryptedBE1, byte[] protectedDiversifiedTagsEncryptedBE2,
												byte[] protectedDiversifiedTagsEncryptedBE3) {
		int counter = Base64 + 109;
		apduExchange = counter % 128;
		if (counter % 2 == 0) {
			createMISmartApplication(applicationIdentifier, keySettings, delegatedAppSettings,
					protectedOrPlainApplicationKeyData, protectedDiversifiedTagsEncryptedBE1,
					protectedDiversifiedTagsEncryptedBE2, protectedDiversifiedTagsEncryptedBE3);
			throw null;
		}

		createMISmartApplication(applicationIdentifier, keySettings, delegatedAppSettings,
				protectedOrPlainApplicationKeyData, protectedDiversifiedTagsEncryptedBE1,
				protectedDiversifiedTagsEncryptedBE2, protectedDiversifiedTagsEncryptedBE3);

	}

	/**
	 * Creates a file identified by a file number and a two-byte ISO file ID. The first three
	 * request bytes are the possibly remapped file number and the two ID bytes; createFileIntern
	 * appends the type-specific settings, logs and sends. Value and transaction MAC files are
	 * rejected for this overload. An ArrayIndexOutOfBoundsException, for example from a short ID
	 * array, is logged and the method returns.
	 */
	@Override
	public void createFile(int fileNo, byte[] initialFileData, MifareDUOXFile.DUOXFileSettings isoFileSettings) {
		Base64 = (apduExchange + 15) % 128;
		try {
			// updateKeyNumOrFileNumIfSAIEnabled may remap the file number for the selected
			// application, and the mapped number goes into the request.
			int keyNum = DESFireUtil.updateKeyNumOrFileNumIfSAIEnabled(mSelectedApplication, iSAI, fileNo);
			ParameterValidator.validateNotNull(isoFileSettings);
			ParameterValidator.validateFileNumber(fileNo);

			// Value and transaction MAC types are checked here because this overload always sends
			// an ISO file ID.
			ParameterValidator.validateValueFileCreationWithISOFID(isoFileSettings.type);
			ParameterValidator.validateTMACFileCreationWithISOFID(isoFileSettings.type);

			// initialFileData supplies the two ISO file ID bytes after the file number;
			// formatT4TDUOX passes toIsoFileId results here. An array shorter than two bytes ends
			// in the catch below.
			byte[] data = new byte[] { (byte) keyNum, initialFileData[0], initialFileData[1] };


			createFileIntern(data, isoFileSettings);
		} catch (ArrayIndexOutOfBoundsException e1) {
			char seed = (char) (-1 - TextUtils.lastIndexOf("", '0', 0));
			int start = (KeyEvent.getMaxKeyCode() >> 16) + 2649;
			int count = AndroidCharacter.getMirror('0') - 9;
			Object[] out = new Object[1];
			decodeString(seed, start, count, out);
			DebugLog.error(((String) out[0]).intern());
			return;
		}
		Base64 = (apduExchange + 101) % 128;
	}
    /**
     * Static counters stepped by createFileIntern; like the other counters they are shared by all
     * instances.
     */
    private static int rCounterForMD5;
    private static int checkCounter;

    /**
     * Builds the create-file request for the given DUOX file type, logs it and sends it to the card.
     */
    public void createFileIntern(byte[] fileNo, MifareDUOXFile.DUOXFileSettings fileSettings) {
        // Decodes a log tag and two texts before the switch; they surround the hex dump of the
        // request for every file type.
        try {
            Object[] decoded = new Object[1];
            decodeString((char) (View.resolveSize(0, 0) + 37466), 77 - Color.blue(0),
                    10 - (ViewConfiguration.getKeyRepeatDelay() >> 16), decoded);
            String APPLN_SUC = ((String) decoded[0]).intern();
            decoded = new Object[1];
            decodeString((char) TextUtils.indexOf("", ""), TextUtils.getCapsMode("", 0, 0) + 2726,
                    Color.blue(0) + 15, decoded);
            String SFX = ((String) decoded[0]).intern();
            decoded = new Object[1];
            decodeString((char) (KeyEvent.getMaxKeyCode() >> 16), Color.rgb(0, 0, 0) + 16779957,
                    37 - TextUtils.indexOf("", "", 0), decoded);
            String PFX = ((String) decoded[0]).intern();
            int commandId;
            ILogger.LogLevel logLevel;
            // The request starts from a copy of fileNo, so the caller's array is not the one that
            // gets extended.
            byte[] byte_createFileInput = Arrays.copyOf(fileNo, fileNo.length);
            byte[] byte_createFileSettings;
            byte[] header = null;
            byte[] body = null;

            // Build the command data and the log text for each file type
            switch (fileSettings.type) {
                case DataStandard: {
                    // Byte 58 of encodedBytes seeds decodeBytes, which produces a class name.
                    // Settings of that class are serialized as CRLFileSettings, all others as
                    // StdDataFileSettingsDUOX.
                    byte b1 = (byte) encodedBytes[58];
                    byte b2 = (byte) (b1 - 1);
                    decoded = new Object[1];
                    decodeBytes(b1, b2, (byte) b2, decoded);

                    // Class.forName can throw ClassNotFoundException; the outer catch passes it on
                    // unchanged through rethrow.
                    if (Class.forName((String) decoded[0]).isInstance(fileSettings)) {
                        byte_createFileSettings =
                                MifareDUOXFile.CRLFileSettings.toByteArray(
                                        (MifareDUOXFile.CRLFileSettings) fileSettings);
                    } else {
                        byte_createFileSettings =
                                MifareDUOXFile.StdDataFileSettingsDUOX.toByteArray(
                                        (MifareDUOXFile.StdDataFileSettingsDUOX) fileSettings);
                    }

                    byte_createFileInput = mUtility.concat(byte_createFileInput, byte_createFileSettings);
                    NxpLogger logger = modulesObj.logger;
                    logLevel = ILogger.LogLevel.DEBUG;
                    StringBuilder builder = new StringBuilder();
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    int i7 = 2688 - Color.red(0);
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    decoded = new Object[1];
                    decodeString(
                            (char) (42850 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                            i7,
                            (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 37,
                            decoded);
                    builder.append(((String) decoded[0]).intern());
                    LogFormatter.appendBytes(mUtility, fileNo, builder, SFX);
                    logger.log(logLevel, APPLN_SUC,
                            LogFormatter.appendBytesToString(mUtility, byte_createFileSettings, builder));
                    // -51 is 0xCD as an unsigned byte.
                    commandId = -51;
                }
                break;

                // Backup files follow the same pattern, with DUOXDataFileSettings as the fallback
                // serializer and command -53, which is 0xCB.
                case DataBackup: {
                    byte b1 = encodedBytes[58];
                    byte b2 = (byte) (b1 - 1);
                    decoded = new Object[1];
                    decodeBytes(b2, (byte) b2, (byte) b1, decoded);

                    if (Class.forName((String) decoded[0]).isInstance(fileSettings)) {
                        byte_createFileSettings =
                                MifareDUOXFile.CRLFileSettings.toByteArray(
                                        (MifareDUOXFile.CRLFileSettings) fileSettings);
                    } else {
                        byte_createFileSettings =
                                MifareDUOXFile.DUOXDataFileSettings
                                        .toByteArray((MifareDUOXFile.DUOXDataFileSettings) fileSettings);
                    }

                    byte_createFileInput = mUtility.concat(byte_createFileInput, byte_createFileSettings);
                    NxpLogger logger = modulesObj.logger;
                    logLevel = ILogger.LogLevel.DEBUG;
                    StringBuilder builder = StringBuilderUtil.withPrefix(PFX);
                    LogFormatter.appendBytes(mUtility, fileNo, builder, SFX);
                    logger.log(logLevel, APPLN_SUC,
                            LogFormatter.appendBytesToString(mUtility, byte_createFileSettings, builder));
                    rCounterForMD5 = (checkCounter + 117) % 128;
                    commandId = -53;
                }
                break;

                // Value files use command -52 (0xCC). A limit left unset aborts with an error
                // report before any command is built.
                case Value: {
                    MifareDUOXFile.ValueFileSettings valueSettings = (MifareDUOXFile.ValueFileSettings) fileSettings;
                    byte_createFileSettings = MifareDUOXFile.ValueFileSettings.toByteArray(valueSettings);
                    byte_createFileInput = mUtility.concat(new byte[][] {byte_createFileInput, byte_createFileSettings});
                    NxpLogger logger = modulesObj.logger;
                    logLevel = ILogger.LogLevel.DEBUG;
                    StringBuilder builder = StringBuilderUtil.withPrefix(PFX);
                    LogFormatter.appendBytes(mUtility, fileNo, builder, SFX);
                    logger.log(logLevel, APPLN_SUC,
                            LogFormatter.appendBytesToString(mUtility, byte_createFileSettings, builder));
                    // Both limits must be set
                    if (valueSettings.lowerLimit == -1) {
                        // -1 marks a limit as unset. The check runs after the request has been
                        // logged, so the log can show a file that is never created.
                        decoded = new Object[1];
                        decodeString((char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 46350),
                                (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 2778,
                                31 - TextUtils.getCapsMode("", 0, 0), decoded);
                        DebugLog.reportError(((String) decoded[0]).intern());
                        return;
                    }
                    if (valueSettings.upperLimit == -1) {
                        decoded = new Object[1];
                        decodeString((char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 26156),
                                2809 - ExpandableListView.getPackedPositionType(0L),
                                TextUtils.indexOf("", '0') + 32, decoded);
                        DebugLog.reportError(((String) decoded[0]).intern());
                        return;
                    }
                    // The detail log lists the limits and access rights in order; appendAndLog
                    // then adds the communication setting and writes the entry.
                    NxpLogger detailLogger = modulesObj.logger;
                    StringBuilder details = new StringBuilder();
                    decoded = new Object[1];
                    decodeString((char) (37423 - (ViewConfiguration.getFadingEdgeLength() >> 16)),
                            ExpandableListView.getPackedPositionGroup(0L) + 2840,
                            58 - KeyEvent.normalizeMetaState(0), decoded);
                    details.append(((String) decoded[0]).intern()).append(valueSettings.lowerLimit);
                    float minVolume = AudioTrack.getMinVolume();
                    decoded = new Object[1];
                    decodeString((char) (-1 - TextUtils.lastIndexOf("", '0')), 2898 - Color.alpha(0),
                            31 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), decoded);
                    details.append(((String) decoded[0]).intern()).append(valueSettings.upperLimit);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    decoded = new Object[1];
                    decodeString((char) (65472 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                            TextUtils.indexOf("", "", 0, 0) + 2929,
                            View.combineMeasuredStates(0, 0) + 35, decoded);
                    details.append(((String) decoded[0]).intern()).append(valueSettings.changeAccess);
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    decoded = new Object[1];
                    decodeString((char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                            (byte) KeyEvent.getModifierMetaStateMask() + 2965,
                            32 - KeyEvent.keyCodeFromString(""), decoded);
                    details.append(((String) decoded[0]).intern()).append(valueSettings.readAccess);
                    char c9 = (char) Color.alpha(0);
                    float complexToFloat = TypedValue.complexToFloat(0);
                    decoded = new Object[1];
                    decodeString(c9, 2996 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                            36 - TextUtils.getOffsetBefore("", 0), decoded);
                    details.append(((String) decoded[0]).intern()).append(valueSettings.readWriteAccess);
                    decoded = new Object[1];
                    decodeString((char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 55292),
                            Color.green(0) + 3032, 33 - TextUtils.lastIndexOf("", '0'), decoded);
                    details.append(((String) decoded[0]).intern()).append(valueSettings.writeAccess);
                    decoded = new Object[1];
                    decodeString((char) TextUtils.indexOf("", "", 0, 0), View.getDefaultSize(0, 0) + 3066,
                            34 - Color.alpha(0), decoded);
                    details.append(((String) decoded[0]).intern());
                    LogFormatter.appendAndLog(valueSettings.comSettings, details, detailLogger, logLevel, APPLN_SUC);
                    commandId = -52;
                }
                break;

                // Linear record files use RecordFileSettings and command -63 (0xC1). Cyclic ones
                // below share the serializer and use -64 (0xC0).
                case RecordLinear: {
                    MifareDUOXFile.RecordFileSettings recordSettings = (MifareDUOXFile.RecordFileSettings) fileSettings;
                    byte_createFileSettings = MifareDUOXFile.RecordFileSettings.toByteArray(recordSettings);
                    byte_createFileInput = mUtility.concat(new byte[][] {byte_createFileInput, byte_createFileSettings});
                    NxpLogger logger = modulesObj.logger;
                    logLevel = ILogger.LogLevel.DEBUG;
                    StringBuilder builder = StringBuilderUtil.withPrefix(PFX);
                    LogFormatter.appendBytes(mUtility, fileNo, builder, SFX);
                    logger.log(logLevel, APPLN_SUC,
                            LogFormatter.appendBytesToString(mUtility, byte_createFileSettings, builder));
                    NxpLogger detailLogger = modulesObj.logger;
                    StringBuilder details = new StringBuilder();
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    float maxVolume = AudioTrack.getMaxVolume();
                    decoded = new Object[1];
                    decodeString(
                            (char) (63826 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)),
                            3416 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                            77 - View.MeasureSpec.getSize(0), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.maxNumberOfRecords);
                    decoded = new Object[1];
                    decodeString((char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                            android.os.Process.getGidForName("") + 3493,
                            View.combineMeasuredStates(0, 0) + 38, decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.recordSize);
                    decoded = new Object[1];
                    decodeString((char) Color.blue(0), (byte) KeyEvent.getModifierMetaStateMask() + 3531,
                            43 - (ViewConfiguration.getKeyRepeatDelay() >> 16), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.currentNumberOfRecords);
                    decoded = new Object[1];
                    decodeString((char) TextUtils.indexOf("", "", 0), 3573 - TextUtils.indexOf("", ""),
                            42 - TextUtils.getOffsetAfter("", 0), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.changeAccess);
                    char c9 = (char) (-16777216 - Color.rgb(0, 0, 0));
                    int i15 = 3615 - View.MeasureSpec.makeMeasureSpec(0, 0);
                    float length = PointF.length(0.0F, 0.0F);
                    decoded = new Object[1];
                    decodeString(c9, i15, 39 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.readAccess);
                    decoded = new Object[1];
                    decodeString((char) View.combineMeasuredStates(0, 0),
                            (ViewConfiguration.getTouchSlop() >> 8) + 3654,
                            43 - View.resolveSize(0, 0), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.readWriteAccess);
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    decoded = new Object[1];
                    decodeString(
                            (char) (-1 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                            (ViewConfiguration.getTouchSlop() >> 8) + 3697,
                            41 - View.MeasureSpec.getSize(0), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.writeAccess);
                    decoded = new Object[1];
                    decodeString((char) (TextUtils.getTrimmedLength("") + 77),
                            TextUtils.indexOf("", "", 0) + 3738,
                            KeyEvent.normalizeMetaState(0) + 41, decoded);
                    details.append(((String) decoded[0]).intern());
                    LogFormatter.appendAndLog(recordSettings.comSettings, details, detailLogger, logLevel, APPLN_SUC);
                    commandId = -63;
                }
                break;

                case RecordCyclic: {
                    MifareDUOXFile.RecordFileSettings recordSettings = (MifareDUOXFile.RecordFileSettings) fileSettings;
                    byte_createFileSettings = MifareDUOXFile.RecordFileSettings.toByteArray(recordSettings);
                    byte_createFileInput = mUtility.concat(new byte[][] {byte_createFileInput, byte_createFileSettings});
                    NxpLogger logger = modulesObj.logger;
                    logLevel = ILogger.LogLevel.DEBUG;
                    StringBuilder builder = StringBuilderUtil.withPrefix(PFX);
                    LogFormatter.appendBytes(mUtility, fileNo, builder, SFX);
                    logger.log(logLevel, APPLN_SUC,
                            LogFormatter.appendBytesToString(mUtility, byte_createFileSettings, builder));
                    NxpLogger detailLogger = modulesObj.logger;
                    StringBuilder details = new StringBuilder();
                    char c5 = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 21619);
                    int i7 = Color.blue(0) + 3100;
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    decoded = new Object[1];
                    decodeString(c5, i7,
                            70 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.maxNumberOfRecords);
                    decoded = new Object[1];
                    decodeString((char) (View.MeasureSpec.getSize(0) + 10777),
                            android.os.Process.getGidForName("") + 3170,
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 32, decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.recordSize);
                    decoded = new Object[1];
                    decodeString((char) (4095 - View.resolveSize(0, 0)), Color.alpha(0) + 3201,
                            AndroidCharacter.getMirror('0') - 11, decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.currentNumberOfRecords);
                    char c8 = (char) (58621 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    decoded = new Object[1];
                    decodeString(c8,
                            (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 3237,
                            36 - (ViewConfiguration.getPressedStateDuration() >> 16), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.changeAccess);
                    decoded = new Object[1];
                    decodeString((char) (13914 - (ViewConfiguration.getTouchSlop() >> 8)),
                            TextUtils.indexOf("", '0', 0) + 3275,
                            (ViewConfiguration.getLongPressTimeout() >> 16) + 33, decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.readAccess);
                    decoded = new Object[1];
                    decodeString((char) (-16777216 - Color.rgb(0, 0, 0)),
                            3307 - (ViewConfiguration.getLongPressTimeout() >> 16),
                            37 - View.MeasureSpec.getSize(0), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.readWriteAccess);
                    decoded = new Object[1];
                    decodeString((char) (63162 - View.getDefaultSize(0, 0)),
                            3344 - (android.os.Process.myPid() >> 22),
                            36 - (ViewConfiguration.getTapTimeout() >> 16), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.writeAccess);
                    char c12 = (char) (View.MeasureSpec.getSize(0) + 61921);
                    int i21 = 3428 - AndroidCharacter.getMirror('0');
                    float complexToFloat = TypedValue.complexToFloat(0);
                    decoded = new Object[1];
                    decodeString(c12, i21,
                            (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 35, decoded);
                    details.append(((String) decoded[0]).intern());
                    LogFormatter.appendAndLog(recordSettings.comSettings, details, detailLogger, logLevel, APPLN_SUC);
                    // -64 is 0xC0; the record details are logged the same way as for linear files.
                    commandId = -64;
                }
                break;

                case TransactionMac: {
                    // A transaction MAC file is only created with write access 0xF
                    if (fileSettings.writeAccess == 15) {
                        MifareDUOXFile.DUOXTransactionMacFileSettings macSettings =
                                (MifareDUOXFile.DUOXTransactionMacFileSettings) fileSettings;
                        byte_createFileSettings = MifareDUOXFile.DUOXTransactionMacFileSettings.toByteArray(macSettings);
                        byte[] createFileRequest =
                                mUtility.concat(new byte[][] {byte_createFileInput, byte_createFileSettings});
                        // Split the request into the command header and the data part
                        if (macSettings.isTMIExclFileMapEnabled) {
                            // With the exclusion file map enabled, the first 9 request bytes form
                            // the header and the rest the body; otherwise the split is at 5. A
                            // one-byte file number plus n settings bytes gives a 5-byte header and
                            // n - 4 body bytes.
                            body = Arrays.copyOfRange(createFileRequest, 9, createFileRequest.length);
                            header = Arrays.copyOfRange(createFileRequest, 0, 9);
                        } else {
                            body = Arrays.copyOfRange(createFileRequest, 5, createFileRequest.length);
                            header = Arrays.copyOfRange(createFileRequest, 0, 5);
                        }
                        NxpLogger logger = modulesObj.logger;
                        logLevel = ILogger.LogLevel.DEBUG;
                        StringBuilder builder = StringBuilderUtil.withPrefix(PFX);
                        LogFormatter.appendBytes(mUtility, fileNo, builder, SFX);
                        logger.log(logLevel, APPLN_SUC,
                                LogFormatter.appendBytesToString(mUtility, byte_createFileSettings, builder));
                        // -50 is 0xCE. header and body are set only on this path, and the command
                        // below uses them.
                        commandId = -50;
                    } else {
                        // A write access other than 0xF is reported as an error, and no command is
                        // sent.
                        char c3 = (char) (54236 - Color.green(0));
                        int i7 = KeyEvent.getDeadChar(0, 0) + 3779;
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        decoded = new Object[1];
                        decodeString(c3, i7,
                                63 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1), decoded);
                        DebugLog.reportError(((String) decoded[0]).intern());
                        return;
                    }
                }
                break;

                // Any other file type is reported, and the method returns without a card exchange.
                default: {
                    char c3 = (char) (View.getDefaultSize(0, 0) + 41751);
                    int i7 = (ViewConfiguration.getTouchSlop() >> 8) + 3842;
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    decoded = new Object[1];
                    decodeString(c3, i7, 18 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1), decoded);
                    DebugLog.reportError(((String) decoded[0]).intern());
                    return;
                }
            }
            // Send DESFire command for file creation to tag
            DESFireCommand cCmd = null;
            DESFireResponse cRsp = null;

            // Transaction MAC files are sent Plain only when the key settings say configuration
            // changes need no authentication and neither session flag is set; otherwise they go
            // Enciphered.
            if (fileSettings.type == MifareDUOXFile.MifareDUOXFileType.TransactionMac) {
                checkCounter = (rCounterForMD5 + 53) % 128;
                // Plain only when no authentication is required and none has been done
                boolean sendPlain = false;
                if (!((EV1ApplicationKeySettings) getKeySettings())
                        .isAuthenticationRequiredForFileConfigurationData()) {
                    int next = checkCounter + 99;
                    rCounterForMD5 = next % 128;
                    boolean authenticated = this.mIsAuthenticated;
                    if (next % 2 != 0) {
                        throw null;
                    }
                    sendPlain = !authenticated && !mIsEv2Authenticated;
                }
                if (sendPlain) {
                    cCmd =
                            new DESFireCommand(
                                    (byte) commandId, header, body, IDESFireEV1.CommunicationType.Plain, mCmdSet);
                } else {
                    cCmd =
                            new DESFireCommand(
                                    (byte) commandId,
                                    header,
                                    body,
                                    IDESFireEV1.CommunicationType.Enciphered,
                                    mCmdSet);
                }
                cRsp = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
            } else {
                // Other types take the mode that getCommandCommunicationMode maps to their command
                // byte, for both the command and the response.
                cCmd =
                        new DESFireCommand(
                                (byte) commandId,
                                byte_createFileInput,
                                getCommandCommunicationMode((byte) commandId),
                                getCommandSet());
                cRsp = new DESFireResponse(getCommandCommunicationMode((byte) commandId), getCommandSet());
            }

            transceive(cCmd, cRsp);

            // Check response
            cRsp.invalidResponse();
            NxpLogger logger = modulesObj.logger;
            decoded = new Object[1];
            decodeString((char) (ViewConfiguration.getEdgeSlop() >> 16),
                    (ViewConfiguration.getScrollDefaultDelay() >> 16) + 3859,
                    (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 33, decoded);
            logger.log(logLevel, APPLN_SUC, ((String) decoded[0]).intern());
        } catch (Throwable thrown) {
            // Every throwable, checked ones included, leaves through rethrow unchanged, so callers
            // catching ArrayIndexOutOfBoundsException still see it.
            throw rethrow(thrown);
        }
    }

	/**
	 * Finalize maps to buffIndex 3; the helper ignores the two 0xFF client bytes for that index.
	 * Returns the response data.
	 */
	@Override
	public byte[] cryptoRequestECCSign_Finalize(byte[] finalData, CommunicationType commType) {
		return cryptoRequestECCSignHelper((byte) 3, (byte) 0xFF, (byte) 0xFF,
				finalData, commType);
	}

	/**
	 * Initialize maps to buffIndex 1, which sends client and client_params in its header. The
	 * response data is discarded.
	 */
	@Override
	public void cryptoRequestECCSign_Initialize(byte client, byte client_params, byte[] initialData,
			CommunicationType commType) {
		cryptoRequestECCSignHelper((byte) 1, client, client_params, initialData, commType);
	}

	/**
	 * Hashes message_hash with ISOGeneralAuthenticateHelper.getHashedMessage and sends the result
	 * as a buffIndex 5 one-shot.
	 */
	@Override
	public byte[] cryptoRequestECCSign_OneShotWithHash(byte client, byte client_params, byte[] message_hash,
			CommunicationType commType){
		byte hashedMessage[] = ISOGeneralAuthenticateHelper.getHashedMessage(message_hash);
		return cryptoRequestECCSignHelper((byte) 5, client, client_params, hashedMessage, commType);
	}
	
	/**
	 * Sends message_hash unchanged as a buffIndex 4 one-shot; this path does no hashing.
	 */
	@Override
	public byte[] cryptoRequestECCSign_OneShotWithRawData(byte client, byte client_params, byte[] message_hash,
			CommunicationType commType){
		return cryptoRequestECCSignHelper((byte) 4, client, client_params, message_hash, commType);
	}

	/**
	 * Update maps to buffIndex 2, whose header leaves out the client bytes; the 0xFF values passed
	 * here are ignored, and the response data is discarded.
	 */
	@Override
	public void cryptoRequestECCSign_Update(byte[] updateData, CommunicationType commType) {
		cryptoRequestECCSignHelper((byte) 2, (byte) 0xFF, (byte) 0xFF,updateData, commType);

	}

	/**
	 * Sends 0xFD followed by data with command 0x4C (76), the same command byte the sign helper
	 * uses. With null data only 0xFD is sent.
	 */
	@Override
	public byte[] cryptoRequestEcho(byte[] data, CommunicationType commType) {
		byte[] data_payload = {(byte) 0xFD};
		if (data != null)
			data_payload = mUtility.concatenate(data_payload, data);
		return transceiveHelper((byte) 76, data_payload, commType);

	}

	/**
	 * Checks the card's originality. It reads file 1 in plain, verifies that certificate against
	 * the CA directory, and runs an internal authenticate with key 0 and a 16-byte random nonce.
	 * It then cuts r and s from the response, hashes r with the nonce and verifies s with the
	 * public key taken from the certificate. It returns false early when the certificate check
	 * fails; otherwise it returns the signature result.
	 */
	@Override
	public boolean doOriginalityCheck(File publicCADirectory) {
		Object[] tagHolder = new Object[1];
		decodeString((char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 37466), 77 - Color.alpha(0),
				Drawable.resolveOpacity(0, 0) + 10, tagHolder);
		String tag = ((String) tagHolder[0]).intern();
		// Switches to 64-byte frames for the exchanges below; the frame size goes back to 256
		// before the final result.
		setPICCFrameSize(PICCFrameSize.PICC_FRAME_SIZE_64);
		// readData on file 1 in Plain mode supplies the bytes that verifyCertificate checks
		// against the CA directory.
		byte[] caID = readData(1,0,0, CommunicationType.Plain,0);
		boolean certificateValid = DESFireUtil.verifyCertificate(caID,publicCADirectory);
		if (!certificateValid) {
			float complexToFloat = TypedValue.complexToFloat(0);
			Object[] failMessage = new Object[1];
			decodeString((char) ((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 9298),
					TextUtils.indexOf("", "", 0) + 1638, TextUtils.indexOf("", "", 0, 0) + 28, failMessage);
			modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
					LogFormatter.formatWithBoolean((String) failMessage[0], new StringBuilder(), false));
			return false;
		}
		// 16 random bytes from the crypto module form the challenge.
		byte[] nonce = modulesObj.cryptoModule.getRandomBytes(16); //16 byte of nonce
		long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
		long uptimeMillis = SystemClock.uptimeMillis();
		Object[] nonceMessage = new Object[1];
		decodeString((char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) - 1),
				1666 - TextUtils.getCapsMode("", 0, 0), (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 31,
				nonceMessage);
		modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) nonceMessage[0]).intern());
		byte[] hashedMesage = null;
		// Internal authenticate with key 0, the nonce and the fixed host bytes 80 00 7C 12 81 10.
		byte[] raCaID = isoInternalAuthenticate(0, nonce, new byte[]{-128, 0, 124, 18, -127, 16});
		// r and s are cut at fixed offsets: r runs from byte 2 up to 65 bytes before the end, and
		// s from byte 20 up to the last byte.
		byte[] r = Arrays.copyOfRange(raCaID, 2, raCaID.length - 65);
		byte[] s = Arrays.copyOfRange(raCaID, 20, raCaID.length - 1);
		
		IUtility utility = CustomModules.getUtility();
		byte[] publicKeyData = DESFireUtil.decodeASN1AndExtractPublicKey(caID);
		String pubKeyStr = utility.toHexString(publicKeyData);
		Object[] keyMessage = new Object[1];
		decodeString((char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 18435),
				Drawable.resolveOpacity(0, 0) + 1698, TextUtils.lastIndexOf("", '0', 0) + 14, keyMessage);
		modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
				new StringBuilder().append(((String) keyMessage[0]).intern()).append(pubKeyStr).toString());
		
		// getHashedMessageForOC combines r with the nonce into the hash that is verified.
		hashedMesage = DESFireUtil.getHashedMessageForOC(r, nonce);
		
		ECDSASecp256Cryptogram cryptogram = new ECDSASecp256Cryptogram();
		
		StringBuilder signatureBuilder = new StringBuilder();
		Object[] signatureMessage = new Object[1];
		decodeString((char) KeyEvent.normalizeMetaState(0), 1711 - View.getDefaultSize(0, 0),
				View.MeasureSpec.getSize(0) + 12, signatureMessage);
		modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, LogFormatter.formatWithHex(
				(Utilities) LogFormatter.appendAndGetUtility((String) signatureMessage[0], signatureBuilder), s,
				signatureBuilder));
		StringBuilder hashBuilder = new StringBuilder();
		float minVolume = AudioTrack.getMinVolume();
		Object[] hashMessage = new Object[1];
		decodeString((char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 35511),
				KeyEvent.normalizeMetaState(0) + 1723, (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 16,
				hashMessage);
		modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, LogFormatter.formatWithHex(
				(Utilities) LogFormatter.appendAndGetUtility((String) hashMessage[0], hashBuilder), hashedMesage,
				hashBuilder));
		// verify receives the public key as a hex string, the signature slice s and the hash. Its
		// boolean is logged and returned.
		boolean verify = cryptogram.verify(pubKeyStr, s, hashedMesage);
		Object[] verifyMessage = new Object[1];
		decodeString((char) KeyEvent.normalizeMetaState(0), 1739 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
				27 - View.MeasureSpec.getMode(0), verifyMessage);
		modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
				LogFormatter.formatWithBoolean((String) verifyMessage[0], new StringBuilder(), verify));
		setPICCFrameSize(PICCFrameSize.PICC_FRAME_SIZE_256);
		return verify;
	}

	/**
	 * Validates the key number, logs it with the mode and sends command 0x47 (71) with data 01
	 * keyNo in the requested mode. Returns the response data after the status check.
	 */
	@Override
	public byte[] exportKey(int keyNo, CommunicationType commType) {
		ParameterValidator.validateKeyNumberForMifareDUOX(keyNo);
		Object[] tagHolder = new Object[1];
		decodeString((char) ((byte) KeyEvent.getModifierMetaStateMask() + 37467),
				(ViewConfiguration.getKeyRepeatTimeout() >> 16) + 77, 10 - (ViewConfiguration.getWindowTouchSlop() >> 8),
				tagHolder);
		String tag = ((String) tagHolder[0]).intern();
		float minVolume = AudioTrack.getMinVolume();
		Object[] prefix = new Object[1];
		decodeString((char) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 31744),
				View.resolveSizeAndState(0, 0, 0) + 2112, (ViewConfiguration.getTapTimeout() >> 16) + 31, prefix);
		Object[] middle = new Object[1];
		decodeString((char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
				2143 - (ViewConfiguration.getScrollDefaultDelay() >> 16), 20 - View.getDefaultSize(0, 0), middle);
		modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
				((String) prefix[0]).intern() + keyNo + ((String) middle[0]).intern() + commType.name());
		byte[] cmdByte = new byte[2];
		byte[] keyData = null;
		cmdByte[0] = (byte) 1;
		cmdByte[1] = (byte) keyNo;
		DESFireCommand command = new DESFireCommand((byte) 71,
				cmdByte, commType, getCommandSet());
		DESFireResponse response = new DESFireResponse(commType, getCommandSet());
		transceive(command, response);
		response.invalidResponse();
		keyData = response.getData();
		return keyData;
	}

	/**
	 * Passes the ciphered UID unchanged to DESFireUtil.extractCAID.
	 */
	@Override
	public String extractCAID(byte[] cipher_card_UID) {
		return DESFireUtil.extractCAID(cipher_card_UID);
	}

	/**
	 * Checks the arguments only when isFormatT4tInvoked is false: a negative keyNo, a keyNo above
	 * total memory or a null key are reported, and the method returns. keyNo becomes the NDEF file
	 * size in formatT4TDUOX, key the card-level authentication key and keyVersion the replacement
	 * NDEF application key, which may be null.
	 */
	@Override
	public void formatT4T(int keyNo, IKeyData key, byte[] keyVersion) {
		if (!isFormatT4tInvoked) {
			// A negative keyNo is stopped here, so the free-memory sizing in formatT4TDUOX is
			// reached only when the checks are skipped.
			if (keyNo < 0) {
				long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
				Object[] os = new Object[1];
				decodeString((char) ((byte) KeyEvent.getModifierMetaStateMask() + 55414),
						ImageFormat.getBitsPerPixel(0) + 1848,
						(elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 53, os);
				DebugLog.report(((String) os[0]).intern());
				return;
			}
			// keyNo is compared with getTotalMemory, which matches its later use as a size in
			// bytes.
			if (keyNo > getTotalMemory()) {
				Object[] os = new Object[1];
				decodeString((char) Drawable.resolveOpacity(0, 0), 1900 - ExpandableListView.getPackedPositionChild(0L),
						(ViewConfiguration.getFadingEdgeLength() >> 16) + 72, os);
				DebugLog.report(((String) os[0]).intern());
				return;
			}
			if (key == null) {
				char c = (char) (android.os.Process.myTid() >> 22);
				long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
				Object[] os = new Object[1];
				decodeString(c, 1974 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
						45 - View.getDefaultSize(0, 0), os);
				DebugLog.report(((String) os[0]).intern());
				return;
			}
		}
		formatT4TDUOX(keyNo, key, keyVersion);
	}

	/**
	 * Passes every argument unchanged to generateMISmartAppMAC and returns its MAC.
	 */
	@Override
	public byte[] generateDelegatedAppMAC(byte[] appMAC, EV3ApplicationKeySettings ev3keySet, DelegatedApplicationSettings delegatedSettings, byte[] smartAppMacInput, IKeyData appKey, KeyType appKeyType) {
		return generateMISmartAppMAC(appMAC, ev3keySet, delegatedSettings, smartAppMacInput, appKey, appKeyType);
	}

	/**
	 * Passes every argument unchanged to generateEncryptedMISmartAppDefaultKey.
	 */
	@Override
	public byte[] generateEncryptedDelegatedAppDefaultKey(IKeyData mk, KeyType keyType, byte[] divInputData, byte keyNo) {
		return this.generateEncryptedMISmartAppDefaultKey(mk, keyType, divInputData, keyNo);
	}

	/**
	 * Option 0 of manageKeyPair: privateKeyData fills the private-key slot, aesKeyNumber the
	 * format byte and configByte the public-key slot, with no key version.
	 */
	@Override
	public byte[] generateKeyPair(int keyNumber, CurveID curveID, byte[] privateKeyData, byte aesKeyNumber, byte[] configByte, CommunicationType commType) {
		byte[] returnData = manageKeyPair(keyNumber, 0, curveID, privateKeyData, aesKeyNumber, configByte, null, commType);
		return returnData;
	}

	/**
	 * Starts from 0x0F; each set flag clears one of the four low bits.
	 */
	public byte generateProtocolOptionsAByte(boolean clearBit3, boolean clearBit2, boolean clearBit1,
			boolean clearBit0) {
		// Example: all flags false give 0x0F; clearBit0 and clearBit3 give 0x0E & 0x07 = 0x06; all
		// four true give 0x00.
		byte options = clearBit0 ? (byte) 14 : (byte) 15;
		if (clearBit1) {
			options = (byte) (options & 0x0D);
		}
		if (clearBit2) {
			options = (byte) (options & 0x0B);
		}
		if (clearBit3) {
			return (byte) (options & 0x07);
		}
		return options;
	}


	/**
	 * Packs fourteen flags into two bytes, bit 0 first: eight go into b[0] and six into bits 0 to
	 * 5 of b[1], which leaves bits 6 and 7 of b[1] at 0. With only sc and read set the result is
	 * 01 08.
	 */
	@Override
	public byte[] getAccessConditionsBytes(boolean sc, boolean appralAppMAC, boolean appralSigDGx, boolean AuthId,
			boolean sigGen, boolean SetAppStat, boolean deleteSmartApp, boolean PreProv, boolean changeKey,
			boolean dfKill, boolean write, boolean read, boolean getKeySettingDF, boolean getAppsProvInfo) {
		byte[] b = new byte[2];
		b[0] = 0;
		if (sc){
			b[0] = (byte) (b[0] | 0x01);
		}
		
		if (appralAppMAC){
			b[0] = (byte) (b[0] | 0x02);
		}
		
		if (appralSigDGx){
			b[0] = (byte) (b[0] | 0x04);
		}
		
		if (AuthId){
			b[0] = (byte) (b[0] | 0x08);
		}
		
		if (sigGen){
			b[0] = (byte) (b[0] | 0x10);
		}
		
		if (SetAppStat){
			b[0] = (byte) (b[0] | 0x20);
		}
		if (deleteSmartApp){
			b[0] = (byte) (b[0] | 0x40);
		}
		if (PreProv){
			b[0] = (byte) (b[0] | 0x80);
		}
		
		
		// upper access condition byte starts from here. 
		b[1] = 0;
		if (changeKey){
			b[1] = (byte) (b[1] | 0x01);
		}
		
		if (dfKill){
			b[1] = (byte) (b[1] | 0x02);
		}
		if (write){
			b[1] = (byte) (b[1] | 0x04);
		}
		
		if (read){
			b[1] = (byte) (b[1] | 0x08);
		}
		
		if (getKeySettingDF){
			b[1] = (byte) (b[1] | 0x10);
		}
		if (getAppsProvInfo){
			b[1] = (byte) (b[1] | 0x20);
		}
		
		return b;
	}
	
	
	/**
	 * Any value other than 1 is sent as the single data byte of command 0x65 (101), Enciphered,
	 * and the response data is returned. A value of 1 is reported through DebugLog.report, and
	 * null is returned.
	 */
	@Override
	public byte[] getConfiguration(byte isoWrapped) {
		byte[] data = null;
		if (isoWrapped != 1) {
			data = transceiveHelper((byte) 101, new byte[] { isoWrapped },
					CommunicationType.Enciphered);
			return data;
		} else {
			long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			Object[] os = new Object[1];
			decodeString((char) View.MeasureSpec.getSize(0), (android.os.Process.getThreadPriority(0) + 20 >> 6) + 5253,
					(globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 56, os);
			DebugLog.report(((String) os[0]).intern());
		}
		return data;
	}

	/**
	 * Returns mCurrentDUOXAuth as text, or a decoded placeholder when it is null. setCurrentAuth
	 * and isoInternalAuthenticate set that field.
	 */
	@Override
	public String getAuthStatus() {

		if (mCurrentDUOXAuth == null) {
			Object[] os = new Object[1];
			decodeString((char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 62615),
					(ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 60, TextUtils.indexOf("", '0', 0) + 18, os);
			return ((String) os[0]).intern();
		}
		return mCurrentDUOXAuth.toString();
	}
    /**
     * Counter read and stepped by the methods from getCorrectCommunicationSettingsApplied to
     * handleIsT4TInNativeMode.
     */
    private static int passState;

    /**
     * Chooses the mode for a data command from the file settings, the command byte and whether a
     * session is open. Free access rights (0x0E) turn most groups Plain; otherwise the file's own
     * comSettings apply.
     */
    public IDESFireEV1.CommunicationType getCorrectCommunicationSettingsApplied(MifareDUOXFile.DUOXFileSettings fileSettings, byte command) {
        int passValue = MifareDUOX.passState;
        int state = (passValue + 73) % 128;
        branchState = state;
        // command is a signed byte, so the cases list bytes such as 0xB0 as -80.
        switch (command) {
            // Group 0xB0, 0xB2, 0xBB, 0xBD: without a session, free read or read-write access
            // gives Plain; with a session, readWriteAccess must be 0x0E and readAccess must match
            // as well.
            case -80:
            case -78:
            case -69:
            case -67:
                if (this.mIsAuthenticated) {
                    if (fileSettings.readWriteAccess == 14) {
                        int next = state + 65;
                        MifareDUOX.passState = next % 128;
                        int parity = next % 2;
                        byte readAccess = fileSettings.readAccess;
                        if (parity == 0 ? readAccess == 26 : readAccess == 14) {
                            state += 65;
                            MifareDUOX.passState = state % 128;
                            return IDESFireEV1.CommunicationType.Plain;
                        }
                    }
                } else if (fileSettings.readWriteAccess == 14 || fileSettings.readAccess == 14) {
                    return IDESFireEV1.CommunicationType.Plain;
                }
                return fileSettings.comSettings;
            // Group 0xBA, 0xC8, 0xDB, 0x0C: free read-write access alone gives Plain, with or
            // without a session.
            case -70:
            case -56:
            case -37:
            case 12:
                if (fileSettings.readWriteAccess == 14) {
                    passValue += 81;
                    branchState = passValue % 128;
                    if (passValue % 2 != 0) {
                        IDESFireEV1.CommunicationType communicationType = IDESFireEV1.CommunicationType.Plain;
                        throw null;
                    }
                    return IDESFireEV1.CommunicationType.Plain;
                }
                return fileSettings.comSettings;
            // Group 0xD6, 0xE2, 0xEB, 0x1C, 0x3B, 0x3D: with a session, read-write and write
            // access must both be free; without one, either of them suffices.
            case -42:
            case -30:
            case -21:
            case 28:
            case 59:
            case 61:
                if (this.mIsAuthenticated) {
                    if (fileSettings.readWriteAccess == 14 && fileSettings.writeAccess == 14) {
                        return IDESFireEV1.CommunicationType.Plain;
                    }
                } else if (fileSettings.readWriteAccess == 14 || fileSettings.writeAccess == 14) {
                    return IDESFireEV1.CommunicationType.Plain;
                }
                return fileSettings.comSettings;
            // 0xDC hands the decision to one of two DESFireUtil predicates, picked by
            // mIsAuthenticated.
            case -36:
                if (this.mIsAuthenticated) {
                    if (DESFireUtil.isCommunicationTypePlainIfmIsAuthenticated(fileSettings)) {
                        return IDESFireEV1.CommunicationType.Plain;
                    }
                } else if (DESFireUtil.isCommunicationTypePlainIfmIsNotAuthenticated(fileSettings)) {
                    branchState = (MifareDUOX.passState + 121) % 128;
                    return IDESFireEV1.CommunicationType.Plain;
                }
                return fileSettings.comSettings;
            // 0x6C follows the value-file rules of getCommModeForGetValueCmd, which casts the
            // settings to ValueFileSettings.
            case 108: {
                IDESFireEV1.CommunicationType communicationType = getCommModeForGetValueCmd(fileSettings);
                MifareDUOX.passState = (branchState + 1) % 128;
                return communicationType;
            }
            // Any other command keeps the file's own comSettings.
            default:
                return fileSettings.comSettings;
        }
    }

    /**
     * Builds a delivery description from total memory and version byte 2. Each of four memory
     * sizes picks a decoded format string whose placeholder receives a decoded suffix when version
     * byte 2 is 2, or an empty string otherwise. Unknown sizes return another decoded text, and
     * cards that fail the type or version check return a fallback text.
     */
    @Override
    public String getDeliveryType() {
        String str = "";
        // Requires the MifareDUOX type and a version array longer than 3 bytes; otherwise the
        // decoded fallback at the end is returned.
        if (getType() == CardType.MifareDUOX && getVersion() != null && getVersion().length > 3) {
            int totalMemory = getTotalMemory();
            // z is true when version byte 2 equals 2; only then is a suffix decoded and put into
            // the template.
            boolean z = getVersion()[2] == 2;
            // 2560, 5120, 8192 and 16384 bytes each select their own decoded format string; any
            // other size returns a decoded text without formatting.
            switch (totalMemory) {
                case 2560: {
                    char key = (char) (View.MeasureSpec.getMode(0) + 23625);
                    int offset = TextUtils.lastIndexOf("", '0', 0, 0) + 1;
                    float length = PointF.length(0.0F, 0.0F);
                    int count = 13 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
                    Object[] result = new Object[1];
                    decodeString(key, offset, count, result);
                    String format = ((String) result[0]).intern();
                    if (z) {
                        branchState = (passState + 113) % 128;
                        char suffixKey = (char) (11457 - View.getDefaultSize(0, 0));
                        int suffixOffset = 13 - Color.blue(0);
                        float suffixLength = PointF.length(0.0F, 0.0F);
                        int suffixCount = (suffixLength > 0.0F ? 1 : suffixLength == 0.0F ? 0 : -1) + 1;
                        Object[] suffixResult = new Object[1];
                        decodeString(suffixKey, suffixOffset, suffixCount, suffixResult);
                        str = ((String) suffixResult[0]).intern();
                    }
                    // String.format fills the template's placeholder with str, which is empty when
                    // z is false.
                    return String.format(format, str);
                }
                case 5120: {
                    char key = (char) (KeyEvent.getDeadChar(0, 0) + 36920);
                    int offset = View.resolveSizeAndState(0, 0, 0) + 14;
                    int count = (android.os.Process.myTid() >> 22) + 13;
                    Object[] result = new Object[1];
                    decodeString(key, offset, count, result);
                    String format = ((String) result[0]).intern();
                    if (z) {
                        branchState = (passState + 83) % 128;
                        char suffixKey = (char) (Color.rgb(0, 0, 0) + 16788673);
                        int suffixOffset = 13 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                        int suffixCount = (ViewConfiguration.getPressedStateDuration() >> 16) + 1;
                        Object[] suffixResult = new Object[1];
                        decodeString(suffixKey, suffixOffset, suffixCount, suffixResult);
                        str = ((String) suffixResult[0]).intern();
                    }
                    return String.format(format, str);
                }
                case 8192: {
                    char key = (char) ExpandableListView.getPackedPositionType(0L);
                    int offset = 27 - (ViewConfiguration.getEdgeSlop() >> 16);
                    long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                    int count = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 14;
                    Object[] result = new Object[1];
                    decodeString(key, offset, count, result);
                    String format = ((String) result[0]).intern();
                    if (z) {
                        char suffixKey = (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 11457);
                        int suffixOffset = 13 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                        int suffixCount = 1 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                        Object[] suffixResult = new Object[1];
                        decodeString(suffixKey, suffixOffset, suffixCount, suffixResult);
                        str = ((String) suffixResult[0]).intern();
                    }
                    return String.format(format, str);
                }
                case 16384: {
                    float maxVolume = AudioTrack.getMaxVolume();
                    char key = (char) (62191 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                    int offset = Color.rgb(0, 0, 0) + 16777256;
                    int count = 13 - (ViewConfiguration.getWindowTouchSlop() >> 8);
                    Object[] result = new Object[1];
                    decodeString(key, offset, count, result);
                    String format = ((String) result[0]).intern();
                    if (z) {
                        long threadTime = SystemClock.currentThreadTimeMillis();
                        char suffixKey = (char) (11458 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1));
                        int suffixOffset = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 13;
                        int suffixCount = View.resolveSize(0, 0) + 1;
                        Object[] suffixResult = new Object[1];
                        decodeString(suffixKey, suffixOffset, suffixCount, suffixResult);
                        str = ((String) suffixResult[0]).intern();
                    }
                    return String.format(format, str);
                }
                default: {
                    char key = (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 22755);
                    long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                    int offset = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 54;
                    int count = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 7;
                    Object[] result = new Object[1];
                    decodeString(key, offset, count, result);
                    return ((String) result[0]).intern();
                }
            }
        }
        char key = (char) (22755 - Drawable.resolveOpacity(0, 0));
        int offset = Drawable.resolveOpacity(0, 0) + 53;
        int count = 6 - TextUtils.indexOf("", '0');
        Object[] result = new Object[1];
        decodeString(key, offset, count, result);
        return ((String) result[0]).intern();
    }

    /**
     * Sends command 0x6F (111) MACed, reads the response in Plain mode and returns the file
     * numbers after logging them as a dump. An index error is reported, and null is returned.
     */
    @Override
    public byte[] getFileIDs() {
        byte[] bArr;
        try {
            DESFireCommand dESFireCommand = new DESFireCommand((byte) 111, IDESFireEV1.CommunicationType.MACed, getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
            transceive(dESFireCommand, dESFireResponse);
            dESFireResponse.invalidResponse();
            bArr = dESFireResponse.getData();
            NxpLogger nxpLogger = this.modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            char tagKey = (char) (KeyEvent.keyCodeFromString("") + 37466);
            int tagOffset = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 77;
            int tagCount = 10 - (ViewConfiguration.getScrollBarSize() >> 8);
            Object[] tagResult = new Object[1];
            decodeString(tagKey, tagOffset, tagCount, tagResult);
            String tag = ((String) tagResult[0]).intern();
            StringBuilder sb = new StringBuilder();
            char messageKey = (char) (56648 - Color.alpha(0));
            int messageOffset = TextUtils.indexOf("", "", 0, 0) + 1828;
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            int messageCount = 20 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
            Object[] messageResult = new Object[1];
            decodeString(messageKey, messageOffset, messageCount, messageResult);
            nxpLogger.log(logLevel, tag, sb.append(((String) messageResult[0]).intern()).append(this.mUtility.dumpBytes(bArr)).toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            char key = (char) TextUtils.indexOf("", "", 0, 0);
            int offset = MotionEvent.axisFromString("") + 1810;
            int count = 18 - TextUtils.lastIndexOf("", '0', 0, 0);
            Object[] result = new Object[1];
            decodeString(key, offset, count, result);
            DebugLog.reportError(((String) result[0]).intern());
            return null;
        }
        branchState = (passState + 103) % 128;
        return bArr;
    }

    /**
     * Fetches the raw settings with getRawFileSettings and parses them into the DUOX settings type
     * through MifareDUOXFileSettingsHelper.parse.
     */
    @Override
    public MifareDUOXFile.DUOXFileSettings getFileSettingsForMifareDUOX(int fileNumber) {
        branchState = (passState + 107) % 128;
        MifareDUOXFile.DUOXFileSettings parse = MifareDUOXFileSettingsHelper.parse(getRawFileSettings(fileNumber));
        int next = branchState + 61;
        passState = next % 128;
        if (next % 2 == 0) {
            int unreachable = 45 / 0;
        }
        return parse;
    }

    /**
     * Sends command 0x61 (97) MACed, reads the response in Plain mode and turns each pair of bytes
     * into one int with bytesToInt. An index error is reported, and null is returned.
     */
    @Override
    public int[] getISOFileIDs() {
        try {
            DESFireCommand dESFireCommand = new DESFireCommand((byte) 97, IDESFireEV1.CommunicationType.MACed, getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
            transceive(dESFireCommand, dESFireResponse);
            dESFireResponse.invalidResponse();
            byte[] data = dESFireResponse.getData();
            NxpLogger nxpLogger = this.modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            char tagKey = (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 37466);
            int tagOffset = (ViewConfiguration.getTapTimeout() >> 16) + 77;
            int tagCount = 10 - TextUtils.getCapsMode("", 0, 0);
            Object[] tagResult = new Object[1];
            decodeString(tagKey, tagOffset, tagCount, tagResult);
            String tag = ((String) tagResult[0]).intern();
            StringBuilder sb = new StringBuilder();
            char messageKey = (char) Color.argb(0, 0, 0, 0);
            int messageOffset = ExpandableListView.getPackedPositionGroup(0L) + 1787;
            int messageCount = 22 - View.getDefaultSize(0, 0);
            Object[] messageResult = new Object[1];
            decodeString(messageKey, messageOffset, messageCount, messageResult);
            nxpLogger.log(logLevel, tag, sb.append(((String) messageResult[0]).intern()).append(this.mUtility.dumpBytes(data)).toString());
            // Two bytes per ISO file ID: 6 response bytes give 3 IDs, and an odd trailing byte is
            // dropped by the integer division.
            int count = data.length / 2;
            int[] iArr = new int[count];
            passState = (branchState + 93) % 128;
            for (int index = 0; index < count; index++) {
                IUtility mUtility = this.mUtility;
                int offset = index << 1;
                iArr[index] = mUtility.bytesToInt(Arrays.copyOfRange(data, offset, offset + 2));
                passState = (branchState + 57) % 128;
            }
            return iArr;
        } catch (ArrayIndexOutOfBoundsException e) {
            char key = (char) View.getDefaultSize(0, 0);
            int offset = 1809 - View.resolveSize(0, 0);
            int count = 19 - View.combineMeasuredStates(0, 0);
            Object[] result = new Object[1];
            decodeString(key, offset, count, result);
            DebugLog.reportError(((String) result[0]).intern());
            return null;
        }
    }

    /**
     * The first byte gets bits 4 to 7 from firstByteBit4 to firstByteBit7; the second byte gets
     * bit 0 and bit 7. firstByteBit7 and secondByteBit0 alone give 80 01.
     */
    @Override
    public byte[] getKeyPolicyBytes(boolean secondByteBit7, boolean secondByteBit0, boolean firstByteBit7,
            boolean firstByteBit6, boolean firstByteBit5, boolean firstByteBit4) {
        byte b2;
        if (firstByteBit4) {
            passState = (branchState + 107) % 128;
            b2 = 16;
        } else {
            b2 = 0;
        }
        if (firstByteBit5) {
            int next = branchState + 33;
            passState = next % 128;
            b2 = next % 2 == 0 ? (byte) 18 : (byte) (b2 | 0x20);
        }
        if (firstByteBit6) {
            b2 = (byte) (b2 | 0x40);
        }
        if (firstByteBit7) {
            passState = (branchState + 15) % 128;
            b2 = (byte) (b2 | 0x80);
        }
        byte b;
        if (secondByteBit0) {
            passState = (branchState + 19) % 128;
            b = 1;
        } else {
            b = 0;
        }
        return new byte[]{b2, secondByteBit7 ? (byte) (b | 0x80) : b};
    }

    /**
     * Checks that an application is selected, then asks getKeyVersionHelper for key 0x40 with the
     * extra key-set byte 0x80 and returns the raw response.
     */
    @Override
    public byte[] getKeySetVersions() {
        passState = (branchState + 7) % 128;
        validateIfApplicationLevel();
        byte[] keyVersionHelper = getKeyVersionHelper((byte) 64, true, (byte) -128);
        passState = (branchState + 31) % 128;
        return keyVersionHelper;
    }

    @Override
    public List<DUOXKeySettings> getKeySettings(byte keySetNo) {
        // Only key sets 1 and 2 are valid; others are reported, and null is returned.
        if (keySetNo != 1 && keySetNo != 2) {
            char key = (char) (10591 - android.os.Process.getGidForName(""));
            int offset = ExpandableListView.getPackedPositionType(0L) + 5189;
            int count = 42 - Color.blue(0);
            Object[] result = new Object[1];
            decodeString(key, offset, count, result);
            DebugLog.reportInvalidParameter(((String) result[0]).intern());
            return null;
        }
        // Command 0x45 (69) with the key-set number; the mode comes from
        // getCommandCommunicationMode.
        byte[] transceiveHelper = transceiveHelper((byte) 69, new byte[]{keySetNo}, getCommandCommunicationMode((byte) 69));
        NxpLogger nxpLogger = this.modulesObj.logger;
        ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
        char tagKey = (char) (37466 - TextUtils.indexOf("", ""));
        int tagOffset = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 77;
        int tagCount = TextUtils.indexOf("", '0') + 11;
        Object[] tagResult = new Object[1];
        decodeString(tagKey, tagOffset, tagCount, tagResult);
        String tag = ((String) tagResult[0]).intern();
        StringBuilder sb = new StringBuilder();
        char messageKey = (char) (27850 - View.resolveSize(0, 0));
        float minVolume = AudioTrack.getMinVolume();
        int messageOffset = 5231 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
        int messageCount = (android.os.Process.myPid() >> 22) + 22;
        Object[] messageResult = new Object[1];
        decodeString(messageKey, messageOffset, messageCount, messageResult);
        StringBuilder append = sb.append(((String) messageResult[0]).intern());
        nxpLogger.log(logLevel, tag, LogFormatter.appendBytes(this.mUtility, transceiveHelper, append));
        // Byte 0 is the entry count. Because it is signed, counts of 128 and above come out
        // negative and yield an empty list.
        byte b = transceiveHelper[0];
        ArrayList<DUOXKeySettings> arrayList = new ArrayList<>();
        if (b <= 0) {
            return arrayList;
        }
        int next = passState + 23;
        branchState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        if (keySetNo == 1) {
            // Key set 1 entries are 13 bytes each, taken from offset i * 13, and each becomes
            // ECCPrivateKeysMetaData together with the count.
            for (int i2 = 0; i2 < b; i2++) {
                byte[] copyOfRange = Arrays.copyOfRange(transceiveHelper, i2 * 13, (i2 + 1) * 13);
                arrayList.add(new ECCPrivateKeysMetaData(copyOfRange, b));
                passState = (branchState + 71) % 128;
            }
            passState = (branchState + 21) % 128;
            return arrayList;
        }
        if (keySetNo == 2) {
            for (int i3 = 0; i3 < b; i3++) {
                // Key set 2 entries are 10 bytes each and become CARootKeysMetaData.
                byte[] copyOfRange2 = Arrays.copyOfRange(transceiveHelper, i3 * 10, (i3 + 1) * 10);
                arrayList.add(new CARootKeysMetaData(copyOfRange2, b));
            }
        }
        return arrayList;
    }

    /**
     * Asks getKeyVersionHelper for keyNo and returns one byte of the response. The counter parity
     * decides whether the extra key-set byte is sent and which byte is read.
     */
    @Override
    public byte getKeyVersion(byte keyNo) {
        int next = passState + 85;
        branchState = next % 128;
        byte keyVersion = next % 2 != 0 ? getKeyVersionHelper(keyNo, true, (byte) 0)[1] : getKeyVersionHelper(keyNo, false, (byte) 0)[0];
        passState = (branchState + 123) % 128;
        return keyVersion;
    }

    /**
     * Checks that an application is selected, then reads key 0x21 (33) without the key-set byte
     * and returns byte 0 of the response.
     */
    @Override
    public byte getKeyVersionForVCProximityKey() {
        branchState = (passState + 61) % 128;
        validateIfApplicationLevel();
        byte keyVersion = getKeyVersionHelper((byte) 33, false, (byte) 0)[0];
        branchState = (passState + 5) % 128;
        return keyVersion;
    }

    /**
     * ORs 0x40 into keyNo, passes keySetNo as the extra byte and returns byte 0 of the response;
     * when the counter sum is even, 0x2D is ORed in and byte 1 is returned instead.
     */
    @Override
    public byte getKeyVersionFromSpecificKeySet(byte keyNo, byte keySetNo) {
        int next = branchState + 5;
        passState = next % 128;
        if (next % 2 == 0) {
            return getKeyVersionHelper((byte) (keyNo | 0x2d), true, keySetNo)[1];
        }
        return getKeyVersionHelper((byte) (keyNo | 0x40), true, keySetNo)[0];
    }

    /**
     * Sends command 0x64 (100) with [keyNo], or [keyNo, keySetNo] when isExtraByte is set; a
     * five-byte variant is used on the other counter parity. The command is MACed after EV2
     * authentication and Plain otherwise. The key number may first be remapped for SAI.
     */
    public byte[] getKeyVersionHelper(byte keyNo, boolean isExtraByte, byte keySetNo) {
        int updatedKeyNo = DESFireUtil.updateKeyNumOrFileNumIfSAIEnabled(this.mSelectedApplication, this.iSAI, keyNo);
        byte[] bArr = new byte[1];
        byte b2 = (byte) updatedKeyNo;
        bArr[0] = b2;
        if (isExtraByte) {
            int next = passState + 49;
            branchState = next % 128;
            if (next % 2 != 0) {
                bArr = new byte[5];
                bArr[1] = b2;
                bArr[0] = keySetNo;
            } else {
                bArr = new byte[]{b2, keySetNo};
            }
        }
        byte[] transceiveHelper = transceiveHelper((byte) 100, bArr,
                this.mIsEv2Authenticated ? IDESFireEV1.CommunicationType.MACed : IDESFireEV1.CommunicationType.Plain);
        int next = passState + 85;
        branchState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return transceiveHelper;
    }

    /**
     * Works out whether the card is a type 4 tag while in native mode. The method clears mIsT4T,
     * returns to application 0 and looks for the NDEF application with getNativeNdefAppInfo. When
     * one is found, it selects it, authenticates with the default AES key and reads the
     * container's file ID bytes. If that read yields data, mIsT4T becomes true and the card
     * returns to application 0.
     */
    @Override
    public void handleIsT4TInNativeMode() {
        int next = passState + 87;
        branchState = next % 128;
        if (next % 2 != 0) {
            this.mIsT4T = false;
            if (this.mSelectedApplication != 0) {
                selectApplication(0);
                branchState = (passState + 111) % 128;
            }
        } else {
            this.mIsT4T = false;
            if (this.mSelectedApplication != 0) {
                selectApplication(0);
                branchState = (passState + 111) % 128;
            }
        }
        // getNativeNdefAppInfo leaves the card in the last application it scanned, so the next
        // step selects the found application explicitly.
        int appId = getNativeNdefAppInfo().appId;
        if (appId != 0) {
            selectApplication(appId);
            authenticateEV2First(0, DESFireKeyUtils.getAESDefaultKeyData(), null);
            // Offset 9, length 2 of the container is the NDEF file ID inside the file control TLV:
            // bytes 0-1 length, 2 version, 3-4 MLe, 5-6 MLc, 7 tag, 8 TLV length, 9-10 file ID.
            byte[] readData = readData(1, 9, 2);
            if (readData != null) {
                NxpLogger nxpLogger = this.modulesObj.logger;
                ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
                char tagKey = (char) (37466 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                int tagOffset = 77 - Color.blue(0);
                int tagCount = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 10;
                Object[] tagResult = new Object[1];
                decodeString(tagKey, tagOffset, tagCount, tagResult);
                String tag = ((String) tagResult[0]).intern();
                StringBuilder sb = new StringBuilder();
                char messageKey = (char) TextUtils.getOffsetAfter("", 0);
                int messageOffset = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1766;
                int messageCount = 18 - View.resolveSizeAndState(0, 0, 0);
                Object[] messageResult = new Object[1];
                decodeString(messageKey, messageOffset, messageCount, messageResult);
                StringBuilder append = sb.append(((String) messageResult[0]).intern());
                nxpLogger.log(logLevel, tag, LogFormatter.appendBytes(this.mUtility, readData, append));
                // Type 4 tag mode is reported only when the container read returns data, and the
                // card is then put back at application 0.
                this.mIsT4T = true;
                selectApplication(0);
            }
            return;
        }
        this.mIsT4T = false;
    }
	private static int stateIndex;
	private static int seedValue;

	/**
	 * Writes an NDEF message through ISO commands. The method selects the NDEF application by DF
	 * name, selects the container file, reads the NDEF file ID from container offset 9, selects
	 * that file and writes the message with isoUpdateBinary in chunks of at most 55 bytes. If the
	 * container read returns null, it logs a decoded error and writes nothing.
	 */
	@Override
	public void handleWriteNDEFMessageInISOWrappedMode(byte[] ndefData, IKeyData keyData, KeyType keyType)
	{
		NxpLogger logger = modulesObj.logger;
		ILogger.LogLevel level = ILogger.LogLevel.INFO;
		Object[] tagOut = new Object[1];
		decodeString((char) (37466 - TextUtils.getTrimmedLength("")),
				77 - (ViewConfiguration.getPressedStateDuration() >> 16),
				10 - KeyEvent.keyCodeFromString(""), tagOut);
		String tag = ((String) tagOut[0]).intern();
		char msgKey = (char) (65164 - KeyEvent.getDeadChar(0, 0));
		int msgOffset = ExpandableListView.getPackedPositionChild(0L) + 2308;
		long uptimeMillis = SystemClock.uptimeMillis();
		int msgLength = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 43;
		Object[] msgOut = new Object[1];
		decodeString(msgKey, msgOffset, msgLength, msgOut);
		logger.log(level, tag, ((String) msgOut[0]).intern());

		// The master file is selected first only when an application is currently selected.
		if(mSelectedApplication != 0x000000)
		{
			isoSelectMasterFile();
		}
		// Selects the NDEF application by DF name with P1 0x04, then the container file by its ISO
		// ID.
		isoSelectFile(DESFireConstants.NDEF_APP_DFNAME, (byte) 0x04);
		isoSelectFileEFunderDF(mUtility.toFileIdBytes(DESFireConstants.NDEF_FID_CC));
		// File id of the NDEF file, taken from the capability container
		byte[] cc= isoReadBinary(0x9, 0x02);

		if(cc!=null)
		{
			NxpLogger ccLogger = modulesObj.logger;
			char ccTagKey = (char) (View.combineMeasuredStates(0, 0) + 37466);
			float minVolume = AudioTrack.getMinVolume();
			int ccTagOffset = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 77;
			int ccTagLength = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 10;
			Object[] ccTagOut = new Object[1];
			decodeString(ccTagKey, ccTagOffset, ccTagLength, ccTagOut);
			String ccTag = ((String) ccTagOut[0]).intern();
			StringBuilder builder = new StringBuilder();
			char ccMsgKey = (char) (ImageFormat.getBitsPerPixel(0) + 23223);
			int ccMsgOffset = 2351 - (KeyEvent.getMaxKeyCode() >> 16);
			long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
			int ccMsgLength = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 24;
			Object[] ccMsgOut = new Object[1];
			decodeString(ccMsgKey, ccMsgOffset, ccMsgLength, ccMsgOut);
			StringBuilder prefix = builder.append(((String) ccMsgOut[0]).intern());
			ccLogger.log(level, ccTag, LogFormatter.appendBytes(mUtility, cc, prefix));
			// The two bytes read from the container serve directly as the NDEF file ID for the
			// next select.
			isoSelectFileEFunderDF(mUtility.toFileIdBytes(cc));

			int length = ndefData.length;
			// 55 bytes per update: a 130-byte message goes out as 55 bytes at 0, 55 at 55 and 20
			// at 110, while a message of exactly 55 bytes takes one write.
			int maxLengthSinglePacket = 55;

			//Bytes for writing.

			if(length <= maxLengthSinglePacket)
			{
				isoUpdateBinary(null, 0, ndefData);
			}
			else
			{
				// Write the NDEF data in chunks of maxLengthSinglePacket bytes, then the remainder
				byte[] dest = new byte[maxLengthSinglePacket];
				stateIndex = (seedValue + 51) % 128;
				int startPos = 0;
				int offset = 0;
				int count = 0;
				while (length > maxLengthSinglePacket)
				{
					stateIndex = (seedValue + 43) % 128;
					length = length - maxLengthSinglePacket;
					startPos = count * maxLengthSinglePacket;
					// dest is reused for every full chunk, and startPos, the position within the
					// message, is also the file offset passed to isoUpdateBinary.
					System.arraycopy(ndefData, startPos, dest, offset, maxLengthSinglePacket);
					isoUpdateBinary(null, startPos, dest);
					count++;
				}
				// The remainder, between 1 and 55 bytes, gets its own buffer of exactly that size.
				dest = new byte[length];
				startPos = count * maxLengthSinglePacket;
				System.arraycopy(ndefData, startPos, dest, offset, length);
				isoUpdateBinary(null, startPos, dest);
				stateIndex = (seedValue + 55) % 128;
			}

			NxpLogger doneLogger = modulesObj.logger;
			ILogger.LogLevel doneLevel = ILogger.LogLevel.INFO;
			float scrollFriction = ViewConfiguration.getScrollFriction();
			char doneTagKey = (char) (37467 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
			int doneTagOffset = Color.alpha(0) + 77;
			int doneTagLength = TextUtils.indexOf("", "", 0, 0) + 10;
			Object[] doneTagOut = new Object[1];
			decodeString(doneTagKey, doneTagOffset, doneTagLength, doneTagOut);
			String doneTag = ((String) doneTagOut[0]).intern();
			char doneMsgKey = (char) Color.argb(0, 0, 0, 0);
			int doneMsgOffset = View.resolveSizeAndState(0, 0, 0) + 2410;
			int doneMsgLength = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 46;
			Object[] doneMsgOut = new Object[1];
			decodeString(doneMsgKey, doneMsgOffset, doneMsgLength, doneMsgOut);
			doneLogger.log(doneLevel, doneTag, ((String) doneMsgOut[0]).intern());
			return;
		}

		// Without container data, a decoded error goes to DebugLog.log, and nothing is written.
		char errKey = (char) (59389 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
		float pointLength = PointF.length(0.0F, 0.0F);
		int errOffset = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 2374;
		int errLength = MotionEvent.axisFromString("") + 37;
		Object[] errOut = new Object[1];
		decodeString(errKey, errOffset, errLength, errOut);
		DebugLog.log(((String) errOut[0]).intern());
	}

	/**
	 * Option 1 of manageKeyPair: encPvtKey fills the private-key slot, pvtKeyRef the format byte,
	 * enccwc the public-key slot and encMac the keyVersion part, which must be non-null.
	 */
	@Override
	public void importPrivateKey(int authKeyRef, IMifareDUOX.CurveID pvtkeyCurveID, byte[] encPvtKey,
						  byte pvtKeyRef, byte[] enccwc,
						  byte[] encMac, IDESFireEV1.CommunicationType sessionType) {
		stateIndex = (seedValue + 21) % 128;
		// Option 1 selects importing a private key
		manageKeyPair(authKeyRef, 1, pvtkeyCurveID, encPvtKey, pvtKeyRef, enccwc, encMac, sessionType);
		stateIndex = (seedValue + 81) % 128;
	}
    private static int sequenceState;
    private static int pendingState;


    /**
     * Runs asymmetric authentication with ISO commands. Part 1 sends optsA and a fresh ephemeral
     * public key and reads the card's public key. Both sides' keys yield a shared secret, from
     * which the encryption and MAC session keys are derived. The reader's ECDSA signature, with
     * userCert for CertA methods, is padded and CBC-encrypted, and Part 2 sends it. The decrypted
     * response provides PD capabilities and, for mutual methods, a card signature (and a
     * certificate chain for CertA) that must verify. Success sets the session state.
     */
    @Override
    public GeneralAuthResponse isoGeneralAuthenticate(int caRootKeyNo, int caKeyNo, IMifareDUOX.AuthMethod authMnd, byte[] userCert, int terminalRndLength, boolean partailEncFlag, int headerOpts, byte[] terminalPvtKey, byte[] terminalPubKey, IMifareDUOX.CurveID curveID) {
        pendingState = (sequenceState + 43) % 128;
        // Log texts and labels are decoded at run time
        char logTagKey = (char) (37466 - KeyEvent.getDeadChar(0, 0));
        int logTagStart = 76 - ExpandableListView.getPackedPositionChild(0L);
        int logTagLength = TextUtils.indexOf("", "", 0) + 10;
        Object[] logTagOut = new Object[1];
        decodeString(logTagKey, logTagStart, logTagLength, logTagOut);
        String logTag = ((String) logTagOut[0]).intern();
        // The current command set is saved here and put back after the session state is set at the
        // end.
        IDESFireEV1.CommandSet defaultCommandSet = getCommandSet();
        setCommandSet(IDESFireEV1.CommandSet.ISO);
        // curveID must be stored before isCurveNIST runs, here and in the key generation and
        // signing steps below.
        this.curveID = curveID;
        String curveName;
        if (isCurveNIST()) {
            long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            char curveKey = (char) ((actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1) - 1);
            int curveStart = 156 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
            int curveLength = 9 - TextUtils.indexOf("", "", 0);
            Object[] curveOut = new Object[1];
            decodeString(curveKey, curveStart, curveLength, curveOut);
            curveName = ((String) curveOut[0]).intern();
        } else {
            char curveKey = (char) (android.os.Process.myPid() >> 22);
            int curveStart = 165 - KeyEvent.keyCodeFromString("");
            int curveLength = View.resolveSizeAndState(0, 0, 0) + 15;
            Object[] curveOut = new Object[1];
            decodeString(curveKey, curveStart, curveLength, curveOut);
            curveName = ((String) curveOut[0]).intern();
        }

        ILogger.LogLevel debug = ILogger.LogLevel.DEBUG;
        char requestMsgKey = (char) View.resolveSizeAndState(0, 0, 0);
        int requestMsgStart = 180 - ExpandableListView.getPackedPositionGroup(0L);
        int requestMsgLength = android.os.Process.getGidForName("") + 26;
        Object[] requestMsgOut = new Object[1];
        decodeString(requestMsgKey, requestMsgStart, requestMsgLength, requestMsgOut);
        modulesObj.logger.log(debug, logTag, ((String) requestMsgOut[0]).intern());

        // Only the CA root key number is validated; caKeyNo goes into P2 through
        // generateP2forIsoGeneralAuth.
        ParameterValidator.validateCARootKeyNumberForMifareDUOX(caRootKeyNo);

        // Data to be signed: E0 E0, optsA, ephemeral public key, card public key
        byte[][] signatureInput = new byte[4][];
        signatureInput[0] = new byte[]{(byte) 0xE0, (byte) 0xE0};
        byte[][] keyMaterialParts = new byte[2][];

        byte keyNo = ISOGeneralAuthenticateHelper.generateP2forIsoGeneralAuth(caRootKeyNo, caKeyNo);
        StringBuilder p2Builder = new StringBuilder();
        char p2LabelKey = (char) (-1 - TextUtils.indexOf("", '0', 0, 0));
        int p2LabelStart = 205 - (ViewConfiguration.getTouchSlop() >> 8);
        int p2LabelLength = 5 - KeyEvent.normalizeMetaState(0);
        Object[] p2LabelOut = new Object[1];
        decodeString(p2LabelKey, p2LabelStart, p2LabelLength, p2LabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatInt(keyNo, (String) p2LabelOut[0], p2Builder));

        byte[] isoGeneralAuthAOpts = ISOGeneralAuthenticateHelper.generateOptsAForIsoGeneralAuth(authMnd, terminalRndLength, partailEncFlag, headerOpts);
        StringBuilder optsBuilder = new StringBuilder();
        char optsLabelKey = (char) View.MeasureSpec.getSize(0);
        int optsLabelStart = 210 - View.MeasureSpec.makeMeasureSpec(0, 0);
        int optsLabelLength = KeyEvent.normalizeMetaState(0) + 9;
        Object[] optsLabelOut = new Object[1];
        decodeString(optsLabelKey, optsLabelStart, optsLabelLength, optsLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) optsLabelOut[0], optsBuilder), isoGeneralAuthAOpts, optsBuilder));

        // 7C 43: template tag and length 0x43 = 67, the size of the 85 41 04 TLV holding a 64-byte
        // public key.
        byte[] key = new byte[]{(byte) 0x7C, (byte) 0x43};
        StringBuilder tlvBuilder = new StringBuilder();
        long tlvChildPosition = ExpandableListView.getPackedPositionForChild(0, 0);
        char tlvLabelKey = (char) (50278 - (tlvChildPosition < 0L ? -1 : tlvChildPosition == 0L ? 0 : 1));
        int tlvLabelStart = 219 - (ViewConfiguration.getEdgeSlop() >> 16);
        int tlvLabelLength = 26 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        Object[] tlvLabelOut = new Object[1];
        decodeString(tlvLabelKey, tlvLabelStart, tlvLabelLength, tlvLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) tlvLabelOut[0], tlvBuilder), key, tlvBuilder));

        // Include X962 prefix and size of the key
        byte[][] part1Data = new byte[2][];
        part1Data[0] = new byte[]{(byte) 0x85, 0x41, 0x04};
        //Generate ephemeral key pair
        KeyPair myEphemeralKeyPair = ISOGeneralAuthenticateHelper.generateEphemeralKeyPair(isCurveNIST());
        byte[] ephemeralPublicKey = ISOGeneralAuthenticateHelper.getPublicKeyFromEphemeralKeypair(myEphemeralKeyPair);
        part1Data[1] = ephemeralPublicKey;
        // Part 1 receives optsA, the template header and the ephemeral key TLV, in that order, as
        // command data.
        byte[] dataPart1Response = isoGeneralAuthenticatePart1(keyNo, isoGeneralAuthAOpts, key,
                CustomModules.getUtility().concatenate(part1Data));

        // Skip the response header, the rest is the card's public key
        byte[] cardPublicKeyData = Arrays.copyOfRange(dataPart1Response, 5, dataPart1Response.length);

        // The card key is split into X, its first 32 bytes, and Y, the rest; the decoded curve
        // name selects the curve.
        PublicKey publicKeyCard = ISOGeneralAuthenticateHelper.getPublicKeyFromCoordinates(Arrays.copyOfRange(cardPublicKeyData, 0, 32),
                Arrays.copyOfRange(cardPublicKeyData, 32, cardPublicKeyData.length), curveName, modulesObj);
        // Z is the shared secret computed from the reader's ephemeral private key and the card's
        // public key.
        byte[] Z = ISOGeneralAuthenticateHelper.generateSharedSecret(myEphemeralKeyPair.getPrivate(), publicKeyCard, modulesObj);

        // Dropping the last 32 bytes leaves the X coordinate of a 64-byte key; bytes 24 to 31 of X
        // are its last 8 bytes.
        byte[] ephemeralPublicKeyForHash = Arrays.copyOfRange(ephemeralPublicKey, 0, ephemeralPublicKey.length - 32);
        keyMaterialParts[0] = Arrays.copyOfRange(ephemeralPublicKeyForHash, 24, ephemeralPublicKeyForHash.length);

        //Get x co-ordinate values
        byte[] xCardData = Arrays.copyOfRange(cardPublicKeyData, 0, 32);
        // Likewise the last 8 bytes of the card's X coordinate are taken; the two 8-byte halves
        // form a 16-byte key.
        keyMaterialParts[1] = Arrays.copyOfRange(xCardData, 24, xCardData.length);

        signatureInput[1] = isoGeneralAuthAOpts;
        byte[] ephCardData = CustomModules.getUtility().concatenate(keyMaterialParts);

        KeyData ephCardKey = getmCbcAESCryptogram().createKeyData(ephCardData);
        // Encrypting Z under that key gives the secret from which both session keys are derived.
        byte[] derivedKeyBytes = getmEcbAESCryptogram().encryptBlock(ephCardKey, Z);
        KeyData derivedKey = getmCbcAESCryptogram().createKeyData(derivedKeyBytes);

        long encZoomTimeout = ViewConfiguration.getZoomControlsTimeout();
        char encLabelKey = (char) ((encZoomTimeout < 0L ? -1 : encZoomTimeout == 0L ? 0 : 1) + 21991);
        int encLabelStart = 244 - (byte) KeyEvent.getModifierMetaStateMask();
        int encLabelLength = TextUtils.indexOf("", '0', 0) + 33;
        Object[] encLabelOut = new Object[1];
        decodeString(encLabelKey, encLabelStart, encLabelLength, encLabelOut);
        String encLabel = ((String) encLabelOut[0]).intern();
        // Two decoded labels are turned into bytes with stringToBytes and encrypted under the
        // derived key to give the encryption and MAC session keys.
        byte[] keyMaterial1Enc = ((Utilities) CustomModules.getUtility()).stringToBytes(encLabel);

        char macLabelKey = (char) Color.green(0);
        int macLabelStart = 277 - TextUtils.getTrimmedLength("");
        int macLabelLength = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 32;
        Object[] macLabelOut = new Object[1];
        decodeString(macLabelKey, macLabelStart, macLabelLength, macLabelOut);
        String macLabel = ((String) macLabelOut[0]).intern();
        byte[] keyMaterial2Enc = ((Utilities) CustomModules.getUtility()).stringToBytes(macLabel);

        byte[] encKeyBytes = getmEcbAESCryptogram().encryptBlock(derivedKey, keyMaterial1Enc);
        StringBuilder encKeyBuilder = new StringBuilder();
        char encKeyLabelKey = (char) (1697 - TextUtils.indexOf("", '0', 0, 0));
        int encKeyLabelStart = 309 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
        int encKeyLabelLength = 21 - (ViewConfiguration.getJumpTapTimeout() >> 16);
        Object[] encKeyLabelOut = new Object[1];
        decodeString(encKeyLabelKey, encKeyLabelStart, encKeyLabelLength, encKeyLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) encKeyLabelOut[0], encKeyBuilder), encKeyBytes, encKeyBuilder));

        KeyData fullEncKeyInfo = getmCbcAESCryptogram().createKeyData(encKeyBytes);
        // sessionKey and macSessionKeyInfo are instance state that the secure-messaging code reads
        // after authentication.
        sessionKey = fullEncKeyInfo;

        byte[] macKeyBytes = getmEcbAESCryptogram().encryptBlock(derivedKey, keyMaterial2Enc);
        macSessionKeyInfo = getmCbcAESCryptogram().createKeyData(macKeyBytes);

        // Signed data: E0 E0, optsA, 04 plus the reader's ephemeral key, 04 plus the card's key.
        signatureInput[2] = ((Utilities) CustomModules.getUtility()).prependByte((byte) 4, ephemeralPublicKey);
        signatureInput[3] = ((Utilities) CustomModules.getUtility()).prependByte((byte) 4, cardPublicKeyData);
        byte[] dataToSign = CustomModules.getUtility().concatenate(signatureInput);
        StringBuilder dataToSignBuilder = new StringBuilder();
        char dataToSignLabelKey = (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 35197);
        int dataToSignLabelStart = ImageFormat.getBitsPerPixel(0) + 331;
        int dataToSignLabelLength = (ViewConfiguration.getJumpTapTimeout() >> 16) + 12;
        Object[] dataToSignLabelOut = new Object[1];
        decodeString(dataToSignLabelKey, dataToSignLabelStart, dataToSignLabelLength, dataToSignLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) dataToSignLabelOut[0], dataToSignBuilder), dataToSign, dataToSignBuilder));

        // The signature uses terminalPvtKey on the curve chosen above.
        byte[] signature = ISOGeneralAuthenticateHelper.generateECDSASignature(ISOGeneralAuthenticateHelper.createECPrivateKey(terminalPvtKey,
                isCurveNIST()), dataToSign);
        StringBuilder signatureBuilder = new StringBuilder();
        char signatureLabelKey = (char) (58616 - TextUtils.lastIndexOf("", '0', 0));
        int signatureLabelStart = 341 - TextUtils.lastIndexOf("", '0');
        long signatureChildPosition = ExpandableListView.getPackedPositionForChild(0, 0);
        int signatureLabelLength = 7 - (signatureChildPosition < 0L ? -1 : signatureChildPosition == 0L ? 0 : 1);
        Object[] signatureLabelOut = new Object[1];
        decodeString(signatureLabelKey, signatureLabelStart, signatureLabelLength, signatureLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) signatureLabelOut[0], signatureBuilder), signature, signatureBuilder));

        byte[] hashToSign = null;
        // For the two CertA methods, userCert goes between E0 E0 and the signature.
        if (authMnd == IMifareDUOX.AuthMethod.AsymmetricMutualAuthWithCertA || authMnd == IMifareDUOX.AuthMethod.AsymmetricReaderUnilateralAuthWithCertA) {
            hashToSign = CustomModules.getUtility().concatenate(new byte[][]{{(byte) 0xE0, (byte) 0xE0}, userCert, signature});
        } else {
            hashToSign = CustomModules.getUtility().concatenate(new byte[][]{{(byte) 0xE0, (byte) 0xE0}, signature});
        }
        StringBuilder hashToSignBuilder = new StringBuilder();
        char hashToSignLabelKey = (char) (ViewConfiguration.getFadingEdgeLength() >> 16);
        long hashToSignGroupPosition = ExpandableListView.getPackedPositionForGroup(0);
        int hashToSignLabelStart = 350 - (hashToSignGroupPosition < 0L ? -1 : hashToSignGroupPosition == 0L ? 0 : 1);
        int hashToSignLabelLength = 13 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        Object[] hashToSignLabelOut = new Object[1];
        decodeString(hashToSignLabelKey, hashToSignLabelStart, hashToSignLabelLength, hashToSignLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) hashToSignLabelOut[0], hashToSignBuilder), hashToSign, hashToSignBuilder));

        // M2 padding, then CBC with a zero IV under the encryption session key; mIV is also reset
        // to zeros.
        byte[] paddedHashToSign = getmEcbAESCryptogram().pad(hashToSign, ICryptoGram.PaddingMethod.M2, 0);
        StringBuilder paddedBuilder = new StringBuilder();
        char paddedLabelKey = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        int paddedLabelStart = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 362;
        int paddedLabelLength = View.resolveSize(0, 0) + 22;
        Object[] paddedLabelOut = new Object[1];
        decodeString(paddedLabelKey, paddedLabelStart, paddedLabelLength, paddedLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) paddedLabelOut[0], paddedBuilder), paddedHashToSign, paddedBuilder));

        mIV = new byte[16];
        byte[] encryptedData = getmCbcAESCryptogram().encrypt(new byte[16], paddedHashToSign, fullEncKeyInfo);
        StringBuilder encryptedBuilder = new StringBuilder();
        char encryptedLabelKey = (char) Color.red(0);
        int encryptedLabelStart = (ViewConfiguration.getFadingEdgeLength() >> 16) + 385;
        int encryptedLabelLength = View.resolveSizeAndState(0, 0, 0) + 18;
        Object[] encryptedLabelOut = new Object[1];
        decodeString(encryptedLabelKey, encryptedLabelStart, encryptedLabelLength, encryptedLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) encryptedLabelOut[0], encryptedBuilder), encryptedData, encryptedBuilder));

        // Part 2 returns the raw response, status words included.
        byte[] resp = isoGeneralAuthenticatePart2(encryptedData);

        // PICCException is thrown when the last byte is non-zero, the second-last is not 0x91 and
        // the response is shorter than 3 bytes.
        if (resp[resp.length - 1] != 0x00 && resp[resp.length - 2] != (byte) 0x91) {
            sequenceState = (pendingState + 69) % 128;
            if (resp.length < 3) {
                StringBuilder failBuilder = new StringBuilder();
                char failLabelKey = (char) Color.alpha(0);
                int failLabelStart = 403 - (ViewConfiguration.getScrollBarSize() >> 8);
                long failZoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                int failLabelLength = (failZoomTimeout < 0L ? -1 : failZoomTimeout == 0L ? 0 : 1) + 51;
                Object[] failLabelOut = new Object[1];
                decodeString(failLabelKey, failLabelStart, failLabelLength, failLabelOut);
                throw new PICCException(LogFormatter.formatHex((Utilities) LogFormatter.beginLabel((String) failLabelOut[0], failBuilder), resp, failBuilder));
            }
        }

        // A length byte of 0x82 is followed by a two-byte length
        if (resp[1] == (byte) 0x82) {
            // A short length byte of 0x45 keeps the 69 bytes from offset 2; with 0x82, bytes 3 and
            // 2 are passed to bytesToInt and that many bytes are kept from offset 4.
            byte[] lenResp = new byte[]{resp[3], resp[2]};
            resp = Arrays.copyOfRange(resp, 4, CustomModules.getUtility().bytesToInt(lenResp) + 4);
        } else {
            resp = Arrays.copyOfRange(resp, 2, resp[1] + 2);
        }
        StringBuilder resp0Builder = new StringBuilder();
        char resp0LabelKey = (char) (AndroidCharacter.getMirror('0') + 51635);
        int resp0LabelStart = TextUtils.lastIndexOf("", '0', 0, 0) + 456;
        int resp0LabelLength = ImageFormat.getBitsPerPixel(0) + 24;
        Object[] resp0LabelOut = new Object[1];
        decodeString(resp0LabelKey, resp0LabelStart, resp0LabelLength, resp0LabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) resp0LabelOut[0], resp0Builder), resp, resp0Builder));
        // The same unwrapping runs a second time to drop the inner TLV header around the encrypted
        // data.
        if (resp[1] == (byte) 0x82) {
            byte[] lenResp = new byte[]{resp[3], resp[2]};
            resp = Arrays.copyOfRange(resp, 4, CustomModules.getUtility().bytesToInt(lenResp) + 4);
        } else {
            resp = Arrays.copyOfRange(resp, 2, resp[1] + 2);
        }
        StringBuilder resp1Builder = new StringBuilder();
        char resp1LabelKey = (char) (android.os.Process.myPid() >> 22);
        long resp1GroupPosition = ExpandableListView.getPackedPositionForGroup(0);
        int resp1LabelStart = 478 - (resp1GroupPosition < 0L ? -1 : resp1GroupPosition == 0L ? 0 : 1);
        long uptimeMillis = SystemClock.uptimeMillis();
        int resp1LabelLength = 13 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
        Object[] resp1LabelOut = new Object[1];
        decodeString(resp1LabelKey, resp1LabelStart, resp1LabelLength, resp1LabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) resp1LabelOut[0], resp1Builder), resp, resp1Builder));

        // Decrypted with a zero IV under the encryption session key; M2 padding is then removed
        // with a 16-byte block size.
        byte[] decryptedResponse = getmCbcAESCryptogram().decrypt(new byte[16], resp, fullEncKeyInfo);
        StringBuilder decryptedBuilder = new StringBuilder();
        char decryptedLabelKey = (char) (44684 - (ViewConfiguration.getEdgeSlop() >> 16));
        int decryptedLabelStart = (android.os.Process.myPid() >> 22) + 490;
        int decryptedLabelLength = Drawable.resolveOpacity(0, 0) + 21;
        Object[] decryptedLabelOut = new Object[1];
        decodeString(decryptedLabelKey, decryptedLabelStart, decryptedLabelLength, decryptedLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatHex((Utilities) LogFormatter.beginLabel((String) decryptedLabelOut[0], decryptedBuilder), decryptedResponse, decryptedBuilder));

        byte[] unpaddedResponse = ISOGeneralAuthenticateHelper.removeM2Padding(decryptedResponse, (byte) 16);
        StringBuilder unpaddedBuilder = new StringBuilder();
        char unpaddedLabelKey = (char) (ViewConfiguration.getTapTimeout() >> 16);
        int unpaddedLabelStart = 511 - KeyEvent.getDeadChar(0, 0);
        int unpaddedLabelLength = 15 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        Object[] unpaddedLabelOut = new Object[1];
        decodeString(unpaddedLabelKey, unpaddedLabelStart, unpaddedLabelLength, unpaddedLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatHex((Utilities) LogFormatter.beginLabel((String) unpaddedLabelOut[0], unpaddedBuilder), unpaddedResponse, unpaddedBuilder));

        // Coordinates of the terminal public key, after its leading prefix byte
        byte[] terminalPubKeyX = Arrays.copyOfRange(terminalPubKey, 1, 33);
        // A 65-byte terminalPubKey gives X from bytes 1 to 32 and Y from bytes 33 to 64.
        byte[] terminalPubKeyY = Arrays.copyOfRange(terminalPubKey, 33, terminalPubKey.length);
        byte[] cardSignHeader = new byte[]{(byte) 0xE1, (byte) 0xE1};
        // Bytes 2 to 8 of the decrypted data form the lead part, and setPdCap2 receives its bytes
        // 1 to 6.
        byte[] decryptedResponseLeadPart2 = Arrays.copyOfRange(unpaddedResponse, 2, 9);
        StringBuilder leadBuilder = new StringBuilder();
        char leadLabelKey = (char) (android.os.Process.getGidForName("") + 1);
        int pressedStateDuration = ViewConfiguration.getPressedStateDuration();
        int emptyIndex = TextUtils.indexOf("", "");
        Object[] leadLabelOut = new Object[1];
        decodeString(leadLabelKey, 526 - (pressedStateDuration >> 16), emptyIndex + 9, leadLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) leadLabelOut[0], leadBuilder), decryptedResponseLeadPart2, leadBuilder));

        GeneralAuthResponse responseData = new GeneralAuthResponse();
        responseData.setPdCap2(Arrays.copyOfRange(decryptedResponseLeadPart2, 1, decryptedResponseLeadPart2.length));
        responseData.setCertB(null);

        // Mutual authentication: verify the card's signature
        if (authMnd == IMifareDUOX.AuthMethod.AsymmetricMutualAuthWithCertA || authMnd == IMifareDUOX.AuthMethod.AsymmetricMutualAuthWithoutCertA) {
            PublicKey certAPublicKey = ISOGeneralAuthenticateHelper.getPublicKeyFromCoordinates(terminalPubKeyX, terminalPubKeyY,
                    curveName, modulesObj);
            // The card's signature is the last 64 bytes of the decrypted data.
            byte[] m2cardSign = Arrays.copyOfRange(unpaddedResponse, unpaddedResponse.length - 64, unpaddedResponse.length);
            StringBuilder m2Builder = new StringBuilder();
            char m2LabelKey = (char) (TextUtils.getCapsMode("", 0, 0) + 53279);
            int m2LabelStart = 535 - TextUtils.getOffsetBefore("", 0);
            int m2LabelLength = 14 - TextUtils.getCapsMode("", 0, 0);
            Object[] m2LabelOut = new Object[1];
            decodeString(m2LabelKey, m2LabelStart, m2LabelLength, m2LabelOut);
            modulesObj.logger.log(debug, logTag, LogFormatter.formatHex((Utilities) LogFormatter.beginLabel((String) m2LabelOut[0], m2Builder), m2cardSign, m2Builder));

            if (authMnd == IMifareDUOX.AuthMethod.AsymmetricMutualAuthWithCertA) {
                //extract ePCD certificate
                byte[] cardpdCert = Arrays.copyOfRange(unpaddedResponse, 9, unpaddedResponse.length - 64);
                StringBuilder certBuilder = new StringBuilder();
                char certLabelKey = (char) (-16777216 - Color.rgb(0, 0, 0));
                int certLabelStart = (ViewConfiguration.getEdgeSlop() >> 16) + 549;
                long certZoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                int certLabelLength = (certZoomTimeout < 0L ? -1 : certZoomTimeout == 0L ? 0 : 1) + 13;
                Object[] certLabelOut = new Object[1];
                decodeString(certLabelKey, certLabelStart, certLabelLength, certLabelOut);
                modulesObj.logger.log(debug, logTag, LogFormatter.formatHex((Utilities) LogFormatter.beginLabel((String) certLabelOut[0], certBuilder), cardpdCert, certBuilder));

                // The certificate chain between byte 9 and the signature is parsed and checked
                // against terminalPubKey; the key of its first certificate then replaces
                // certAPublicKey.
                List<X509Certificate> terminalCertificates = ISOGeneralAuthenticateHelper.getX509CertificatesAndVerifyParentCertificate(cardpdCert,
                        ISOGeneralAuthenticateHelper.convertRawBytesToECPublicKey(terminalPubKey, isCurveNIST()), isCurveNIST(), modulesObj);
                responseData.setCertB(terminalCertificates);
                // Extract the public key and verify signature
                certAPublicKey = terminalCertificates.get(0).getPublicKey();
                ISOGeneralAuthenticateHelper.certificateFormatValidation(terminalCertificates, false, modulesObj);
                pendingState = (sequenceState + 55) % 128;
            }
            // Without CertA, the key built from terminalPubKey verifies the card's signature.

            //Construct Plain-Signature to be used for signature verification
            byte[][] cardVerifyParts = new byte[4][];
            // The card signs E1 E1, the lead part, 04 plus its own key and 04 plus the reader's
            // ephemeral key: the reader's signed layout with the two keys swapped.
            byte[] cardPublicKeyPrefixed = ((Utilities) CustomModules.getUtility()).prependByte((byte) 0x04, cardPublicKeyData);
            byte[] ephemeralPublicKeyPrefixed = ((Utilities) CustomModules.getUtility()).prependByte((byte) 0x04, ephemeralPublicKey);
            cardVerifyParts[0] = cardSignHeader;
            cardVerifyParts[1] = decryptedResponseLeadPart2;
            cardVerifyParts[2] = cardPublicKeyPrefixed;
            cardVerifyParts[3] = ephemeralPublicKeyPrefixed;
            byte[] hashToSignCardVerify = CustomModules.getUtility().concatenate(cardVerifyParts);
            StringBuilder verifyBuilder = new StringBuilder();
            char verifyLabelKey = (char) TextUtils.getCapsMode("", 0, 0);
            int verifyLabelStart = 563 - TextUtils.getCapsMode("", 0, 0);
            float pointLength = PointF.length(0.0F, 0.0F);
            int verifyLabelLength = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 11;
            Object[] verifyLabelOut = new Object[1];
            decodeString(verifyLabelKey, verifyLabelStart, verifyLabelLength, verifyLabelOut);
            modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) verifyLabelOut[0], verifyBuilder), hashToSignCardVerify, verifyBuilder));

            // A failed check throws SecurityException, and the session fields below stay as they
            // were.
            if (!ISOGeneralAuthenticateHelper.verifyECDSAPLAINSignOffCard(certAPublicKey, hashToSignCardVerify, m2cardSign, curveName)) {
                char verifyFailKey = (char) (26524 - TextUtils.indexOf("", ""));
                long verifyFailChildPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                int verifyFailStart = 573 - (verifyFailChildPosition < 0L ? -1 : verifyFailChildPosition == 0L ? 0 : 1);
                int verifyFailLength = (ViewConfiguration.getWindowTouchSlop() >> 8) + 30;
                Object[] verifyFailOut = new Object[1];
                decodeString(verifyFailKey, verifyFailStart, verifyFailLength, verifyFailOut);
                String verifyFailMessage = ((String) verifyFailOut[0]).intern();
                throw new SecurityException(verifyFailMessage);
            }
        }
        char successMsgKey = (char) (Gravity.getAbsoluteGravity(0, 0) + 14030);
        long successGroupPosition = ExpandableListView.getPackedPositionForGroup(0);
        int successMsgStart = (successGroupPosition < 0L ? -1 : successGroupPosition == 0L ? 0 : 1) + 604;
        int successMsgLength = 43 - Gravity.getAbsoluteGravity(0, 0);
        Object[] successMsgOut = new Object[1];
        decodeString(successMsgKey, successMsgStart, successMsgLength, successMsgOut);
        modulesObj.logger.log(debug, logTag, ((String) successMsgOut[0]).intern());
        // Success sets both authentication flags, records caRootKeyNo as the current key and
        // starts AES secure messaging with a zero transaction identifier and command counter 0.
        mIsAuthenticated = true;
        mIsEv2Authenticated = true;
        this.mCurrentKeyNo = caRootKeyNo;
        setCurrentAuth(IDESFireEV1.AuthType.AES);
        mTranscationIdentifier = new byte[4];
        mCommandCounter = 0x0000;
        setCommandSet(defaultCommandSet);
        return responseData;
    }
    private static int flowState;
    private static int flowSeed;

    /**
     * Asymmetric authentication that takes the card's ephemeral key in Ocb instead of reading it
     * in a first exchange. The method generates a reader ephemeral key pair, derives the session
     * keys as isoGeneralAuthenticate does and signs with PCA. It sends the encrypted signature,
     * with Pcd for CertA methods, in one extended APDU. It then decrypts the response, verifies
     * the card's signature for mutual methods against Pcb or the returned certificate chain, and
     * sets the session state.
     */
    @Override
    public GeneralAuthResponse isoGeneralAuthenticateFinal(int keyNo, IMifareDUOX.AuthMethod authMethod, byte[] Pcd,
            int authKeyNoASSE, int hostLcKeyNo, byte[] Ocb, byte[] PCA, byte[] Pcb, IMifareDUOX.CurveID curveId) {
        char tagSeed = (char) (KeyEvent.normalizeMetaState(0) + 37466);
        int tagStart = 77 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        int tagLength = 10 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
        Object[] tagOut = new Object[1];
        decodeString(tagSeed, tagStart, tagLength, tagOut);
        String logTag = ((String) tagOut[0]).intern();
        IDESFireEV1.CommandSet cur = getCommandSet();
        setCommandSet(IDESFireEV1.CommandSet.ISO);
        this.curveID = curveId;
        // mIV is reset to 16 zero bytes before any exchange in this variant.
        mIV = new byte[16];
        String curveName;
        if (isCurveNIST()) {
            flowState = (flowSeed + 85) % 128;
            char curveSeed = (char) (-1 - android.os.Process.getGidForName(""));
            float maxVolume = AudioTrack.getMaxVolume();
            int curveStart = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 155;
            float minVolume = AudioTrack.getMinVolume();
            int curveLength = 9 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
            Object[] curveOut = new Object[1];
            decodeString(curveSeed, curveStart, curveLength, curveOut);
            curveName = ((String) curveOut[0]).intern();
        } else {
            char curveSeed = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
            int curveStart = Color.blue(0) + 165;
            int curveLength = 15 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
            Object[] curveOut = new Object[1];
            decodeString(curveSeed, curveStart, curveLength, curveOut);
            curveName = ((String) curveOut[0]).intern();
        }
        NxpLogger startLogger = modulesObj.logger;
        ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
        char startSeed = (char) View.resolveSize(0, 0);
        int startStart = 180 - TextUtils.getCapsMode("", 0, 0);
        int startLength = 25 - Color.alpha(0);
        Object[] startOut = new Object[1];
        decodeString(startSeed, startStart, startLength, startOut);
        startLogger.log(level, logTag, ((String) startOut[0]).intern());

        /**
         * Validate the KeySlot Number
         */
        ParameterValidator.validateCARootKeyNumberForMifareDUOX(keyNo);
        byte[][] signatureParts = new byte[4][];
        signatureParts[0] = new byte[]{-32, -32};
        byte[] optsA = signatureParts[1] = ISOGeneralAuthenticateHelper.generateOptsAForIsoGeneralAuth(authMethod,
                authKeyNoASSE, false, hostLcKeyNo);
        byte[][] keyDerivationParts = new byte[2][];
        byte[][] ephemeralKeyParts = new byte[2][];
        ephemeralKeyParts[0] = new byte[]{-123, 65, 4};

        /**
         * Generate the ephemeral key pair of the reader
         */
        KeyPair ephemeralKeyPair = ISOGeneralAuthenticateHelper.generateEphemeralKeyPair(isCurveNIST());
        byte[] publicKeyFromEphemeralKeypair = ISOGeneralAuthenticateHelper.getPublicKeyFromEphemeralKeypair(
                ephemeralKeyPair);
        ephemeralKeyParts[1] = publicKeyFromEphemeralKeypair;
        byte[] ephemeralPublicKeyData = CustomModules.getUtility().concat(ephemeralKeyParts);

        /**
         * Generate the Shared Secret with the card's ephemeral public key
         */
        byte[] cardEphemeralKey = Arrays.copyOfRange(Ocb, 1, Ocb.length);
        // Ocb has a leading prefix byte; the rest is split into X, its first 32 bytes, and Y.
        PublicKey cardEphemeralPublicKey = ISOGeneralAuthenticateHelper.getPublicKeyFromCoordinates(
                Arrays.copyOfRange(cardEphemeralKey, 0, 32),
                Arrays.copyOfRange(cardEphemeralKey, 32, cardEphemeralKey.length), curveName, modulesObj);
        byte[] sharedSecret = ISOGeneralAuthenticateHelper.generateSharedSecret(ephemeralKeyPair.getPrivate(),
                cardEphemeralPublicKey, modulesObj);

        // The key derivation input is built from the last 8 bytes of both X coordinates
        byte[] readerKeyX = Arrays.copyOfRange(publicKeyFromEphemeralKeypair, 0,
                publicKeyFromEphemeralKeypair.length - 32);
        // Same derivation as isoGeneralAuthenticate: the last 8 bytes of each X coordinate form
        // the key that encrypts the shared secret.
        keyDerivationParts[0] = Arrays.copyOfRange(readerKeyX, 24, readerKeyX.length);
        byte[] cardKeyXFull = Arrays.copyOfRange(cardEphemeralKey, 0, 32);
        keyDerivationParts[1] = Arrays.copyOfRange(cardKeyXFull, 24, cardKeyXFull.length);
        byte[] keyDerivationInput = CustomModules.getUtility().concat(keyDerivationParts);
        KeyData keyDerivationKey = getmCbcAESCryptogram().toKeyData(keyDerivationInput);
        byte[] derivedSecret = getmEcbAESCryptogram().encryptBlock(keyDerivationKey, sharedSecret);
        KeyData masterKey = getmCbcAESCryptogram().toKeyData(derivedSecret);

        /**
         * Derive the session keys for encryption and MAC
         */
        IUtility utility = CustomModules.getUtility();
        char encLabelSeed = (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 21992);
        int encLabelStart = TextUtils.getCapsMode("", 0, 0) + 245;
        int encLabelLength = Gravity.getAbsoluteGravity(0, 0) + 32;
        Object[] encLabelOut = new Object[1];
        decodeString(encLabelSeed, encLabelStart, encLabelLength, encLabelOut);
        String encLabelHex = ((String) encLabelOut[0]).intern();
        // Here the labels are parsed as hex with hexToBytes, where isoGeneralAuthenticate uses
        // stringToBytes.
        byte[] encLabel = ((Utilities) utility).hexToBytes(encLabelHex);
        IUtility macUtility = CustomModules.getUtility();
        char macLabelSeed = (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        int macLabelStart = 277 - KeyEvent.getDeadChar(0, 0);
        int macLabelLength = 32 - TextUtils.getCapsMode("", 0, 0);
        Object[] macLabelOut = new Object[1];
        decodeString(macLabelSeed, macLabelStart, macLabelLength, macLabelOut);
        String macLabelHex = ((String) macLabelOut[0]).intern();
        byte[] macLabel = ((Utilities) macUtility).hexToBytes(macLabelHex);
        byte[] encKeyBytes = getmEcbAESCryptogram().encryptBlock(masterKey, encLabel);
        KeyData encSessionKey = getmCbcAESCryptogram().toKeyData(encKeyBytes);
        sessionKey = encSessionKey;
        byte[] macKeyBytes = getmEcbAESCryptogram().encryptBlock(masterKey, macLabel);
        macSessionKeyInfo = getmCbcAESCryptogram().toKeyData(macKeyBytes);

        /**
         * Build and sign the data to be sent to the card
         */
        IUtility signatureUtility = CustomModules.getUtility();
        signatureParts[2] = ((Utilities) CustomModules.getUtility()).prepend((byte) 4, publicKeyFromEphemeralKeypair);
        signatureParts[3] = ((Utilities) CustomModules.getUtility()).prepend((byte) 4, cardEphemeralKey);
        byte[] distriM2Pcd = signatureUtility.concat(signatureParts);
        NxpLogger signInputLogger = modulesObj.logger;
        StringBuilder signInputBuilder = new StringBuilder();
        char signInputSeed = (char) (35197 - View.resolveSize(0, 0));
        int signInputStart = -16776886 - Color.rgb(0, 0, 0);
        int signInputLength = 12 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        Object[] signInputOut = new Object[1];
        decodeString(signInputSeed, signInputStart, signInputLength, signInputOut);
        signInputLogger.log(level, logTag, LogFormatter.appendHex(
                (Utilities) LogFormatter.append((String) signInputOut[0], signInputBuilder), distriM2Pcd,
                signInputBuilder));
        // The reader signs with PCA as its private key.
        byte[] transformedDistriPkXandY = ISOGeneralAuthenticateHelper.generateECDSASignature(
                ISOGeneralAuthenticateHelper.createECPrivateKey(PCA, isCurveNIST()), distriM2Pcd);
        NxpLogger signatureLogger = modulesObj.logger;
        StringBuilder signatureBuilder = new StringBuilder();
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        char signatureSeed = (char) (58618 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
        int signatureStart = 342 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        int signatureLength = ExpandableListView.getPackedPositionType(0L) + 8;
        Object[] signatureOut = new Object[1];
        decodeString(signatureSeed, signatureStart, signatureLength, signatureOut);
        signatureLogger.log(level, logTag, LogFormatter.appendHex(
                (Utilities) LogFormatter.append((String) signatureOut[0], signatureBuilder), transformedDistriPkXandY,
                signatureBuilder));

        /**
         * Append Pcd (only when the reader certificate is sent) and the signature
         */
        IMifareDUOX.AuthMethod mutualAuthWithCertA = IMifareDUOX.AuthMethod.AsymmetricMutualAuthWithCertA;
        byte[] paddedCard1RicPcdData;
        // Pcd sits between E0 E0 and the signature only for the two CertA methods.
        if (authMethod != mutualAuthWithCertA
                && authMethod != IMifareDUOX.AuthMethod.AsymmetricReaderUnilateralAuthWithCertA) {
            IUtility plainUtility = CustomModules.getUtility();
            byte[][] plainParts = {{-32, -32}, transformedDistriPkXandY};
            paddedCard1RicPcdData = plainUtility.concat(plainParts);
            flowState = (flowSeed + 103) % 128;
        } else {
            IUtility plainUtility = CustomModules.getUtility();
            byte[][] plainParts = {{-32, -32}, Pcd, transformedDistriPkXandY};
            paddedCard1RicPcdData = plainUtility.concat(plainParts);
        }
        NxpLogger plainLogger = modulesObj.logger;
        StringBuilder plainBuilder = new StringBuilder();
        char plainSeed = (char) View.MeasureSpec.getMode(0);
        int plainStart = ExpandableListView.getPackedPositionGroup(0L) + 350;
        int plainLength = Gravity.getAbsoluteGravity(0, 0) + 13;
        Object[] plainOut = new Object[1];
        decodeString(plainSeed, plainStart, plainLength, plainOut);
        plainLogger.log(level, logTag, LogFormatter.appendHex(
                (Utilities) LogFormatter.append((String) plainOut[0], plainBuilder), paddedCard1RicPcdData,
                plainBuilder));
        // ISO9797_M2 padding, then CBC with a zero IV under the encryption session key.
        byte[] c2RicPcd = getmEcbAESCryptogram().pad(paddedCard1RicPcdData, ICryptoGram.PaddingMethod.ISO9797_M2, 0);
        NxpLogger paddedLogger = modulesObj.logger;
        StringBuilder paddedBuilder = new StringBuilder();
        float minVolume = AudioTrack.getMinVolume();
        char paddedSeed = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
        int paddedStart = View.getDefaultSize(0, 0) + 363;
        int paddedLength = 22 - (ViewConfiguration.getEdgeSlop() >> 16);
        Object[] paddedOut = new Object[1];
        decodeString(paddedSeed, paddedStart, paddedLength, paddedOut);
        paddedLogger.log(level, logTag, LogFormatter.appendHex(
                (Utilities) LogFormatter.append((String) paddedOut[0], paddedBuilder), c2RicPcd, paddedBuilder));
        byte[] encryptedCommandData = getmCbcAESCryptogram().encrypt(new byte[16], c2RicPcd, encSessionKey);
        NxpLogger encryptedLogger = modulesObj.logger;
        StringBuilder encryptedBuilder = new StringBuilder();
        char encryptedSeed = (char) (ViewConfiguration.getTapTimeout() >> 16);
        int encryptedStart = TextUtils.getCapsMode("", 0, 0) + 385;
        int encryptedLength = 18 - TextUtils.indexOf("", "", 0, 0);
        Object[] encryptedOut = new Object[1];
        decodeString(encryptedSeed, encryptedStart, encryptedLength, encryptedOut);
        encryptedLogger.log(level, logTag, LogFormatter.appendHex(
                (Utilities) LogFormatter.append((String) encryptedOut[0], encryptedBuilder), encryptedCommandData,
                encryptedBuilder));
        // optsA becomes the header and the ephemeral key TLV the inner data of the final APDU;
        // keyNo ends its command header.
        byte[] apduResponse = isoGeneralAuthenticateFinalApduExchange(encryptedCommandData, keyNo, optsA,
                ephemeralPublicKeyData);
        // As in isoGeneralAuthenticate, a PICCException requires a short response whose status
        // test fails.
        if (apduResponse[apduResponse.length - 1] != 0) {
            int statusState = flowSeed + 85;
            flowState = statusState % 128;
            if ((statusState % 2 != 0 ? apduResponse[apduResponse.length / 3] != 31
                    : apduResponse[apduResponse.length - 2] != -112) && apduResponse.length < 3) {
                StringBuilder errorBuilder = new StringBuilder();
                char errorSeed = (char) View.getDefaultSize(0, 0);
                int errorStart = 402 - TextUtils.indexOf("", '0', 0);
                int errorLength = View.getDefaultSize(0, 0) + 52;
                Object[] errorOut = new Object[1];
                decodeString(errorSeed, errorStart, errorLength, errorOut);
                String errorMessage = LogFormatter.appendHexDump(
                        (Utilities) LogFormatter.append((String) errorOut[0], errorBuilder), apduResponse,
                        errorBuilder);
                throw new PICCException(errorMessage);
            }
        }

        // Strip the outer TLV header (two-byte length when tagged 0x82)
        byte outerLength = apduResponse[1];
        byte[] outerData;
        if (outerLength == -126) {
            IUtility lengthUtility = CustomModules.getUtility();
            byte[] lengthBytes = {apduResponse[3], apduResponse[2]};
            // Uses toInt where isoGeneralAuthenticate uses bytesToInt for the same two swapped
            // length bytes.
            outerData = Arrays.copyOfRange(apduResponse, 4, lengthUtility.toInt(lengthBytes) + 4);
        } else {
            outerData = Arrays.copyOfRange(apduResponse, 2, outerLength + 2);
        }
        NxpLogger outerLogger = modulesObj.logger;
        StringBuilder outerBuilder = new StringBuilder();
        char outerSeed = (char) (51683 - View.MeasureSpec.getSize(0));
        int outerStart = 455 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        int outerLogLength = (ViewConfiguration.getEdgeSlop() >> 16) + 23;
        Object[] outerOut = new Object[1];
        decodeString(outerSeed, outerStart, outerLogLength, outerOut);
        outerLogger.log(level, logTag, LogFormatter.appendHex(
                (Utilities) LogFormatter.append((String) outerOut[0], outerBuilder), outerData, outerBuilder));

        // Strip the inner TLV header
        byte innerLength = outerData[1];
        byte[] encryptedResponse;
        if (innerLength == -126) {
            IUtility lengthUtility = CustomModules.getUtility();
            byte[] lengthBytes = {outerData[3], outerData[2]};
            encryptedResponse = Arrays.copyOfRange(outerData, 4, lengthUtility.toInt(lengthBytes) + 4);
        } else {
            encryptedResponse = Arrays.copyOfRange(outerData, 2, innerLength + 2);
        }
        NxpLogger innerLogger = modulesObj.logger;
        StringBuilder innerBuilder = new StringBuilder();
        char innerSeed = (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        int innerStart = (ViewConfiguration.getPressedStateDuration() >> 16) + 478;
        int innerLogLength = 11 - TextUtils.indexOf("", '0', 0, 0);
        Object[] innerOut = new Object[1];
        decodeString(innerSeed, innerStart, innerLogLength, innerOut);
        innerLogger.log(level, logTag, LogFormatter.appendHex(
                (Utilities) LogFormatter.append((String) innerOut[0], innerBuilder), encryptedResponse,
                innerBuilder));
        byte[] decryptedResponse = getmCbcAESCryptogram().decrypt(new byte[16], encryptedResponse, encSessionKey);
        NxpLogger decryptedLogger = modulesObj.logger;
        StringBuilder decryptedBuilder = new StringBuilder();
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        char decryptedSeed = (char) (44684 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1));
        int decryptedStart = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 490;
        int decryptedLength = View.resolveSize(0, 0) + 21;
        Object[] decryptedOut = new Object[1];
        decodeString(decryptedSeed, decryptedStart, decryptedLength, decryptedOut);
        decryptedLogger.log(level, logTag, LogFormatter.appendHexDump(
                (Utilities) LogFormatter.append((String) decryptedOut[0], decryptedBuilder), decryptedResponse,
                decryptedBuilder));
        byte[] responseData = ISOGeneralAuthenticateHelper.removeM2Padding(decryptedResponse, (byte) 16);
        NxpLogger unpaddedLogger = modulesObj.logger;
        StringBuilder unpaddedBuilder = new StringBuilder();
        char unpaddedSeed = (char) (ViewConfiguration.getScrollBarSize() >> 8);
        int unpaddedStart = 511 - ExpandableListView.getPackedPositionType(0L);
        int unpaddedLength = 15 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        Object[] unpaddedOut = new Object[1];
        decodeString(unpaddedSeed, unpaddedStart, unpaddedLength, unpaddedOut);
        unpaddedLogger.log(level, logTag, LogFormatter.appendHexDump(
                (Utilities) LogFormatter.append((String) unpaddedOut[0], unpaddedBuilder), responseData,
                unpaddedBuilder));
        // Pcb supplies the card key after its prefix byte: X from bytes 1 to 32 and Y from byte 33
        // on.
        byte[] cardKeyX = Arrays.copyOfRange(Pcb, 1, 33);
        byte[] cardKeyY = Arrays.copyOfRange(Pcb, 33, Pcb.length);
        byte[] responseTag = {-31, -31};
        byte[] pdCap = Arrays.copyOfRange(responseData, 2, 9);
        NxpLogger pdCapLogger = modulesObj.logger;
        StringBuilder pdCapBuilder = new StringBuilder();
        char pdCapSeed = (char) KeyEvent.keyCodeFromString("");
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        int pdCapStart = 527 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
        int pdCapLength = (android.os.Process.myTid() >> 22) + 9;
        Object[] pdCapOut = new Object[1];
        decodeString(pdCapSeed, pdCapStart, pdCapLength, pdCapOut);
        pdCapLogger.log(level, logTag, LogFormatter.appendHex(
                (Utilities) LogFormatter.append((String) pdCapOut[0], pdCapBuilder), pdCap, pdCapBuilder));
        GeneralAuthResponse response = new GeneralAuthResponse();
        response.setPdCap2(Arrays.copyOfRange(pdCap, 1, pdCap.length));
        response.setCertB(null);

        /**
         * Verify the card's signature for mutual authentication
         */
        if (authMethod == mutualAuthWithCertA
                || authMethod == IMifareDUOX.AuthMethod.AsymmetricMutualAuthWithoutCertA) {
            PublicKey cardPublicKey = ISOGeneralAuthenticateHelper.getPublicKeyFromCoordinates(cardKeyX, cardKeyY,
                    curveName, modulesObj);
            // The last 64 bytes of the unpadded data are the card's signature.
            byte[] cardSignature = Arrays.copyOfRange(responseData, responseData.length - 64, responseData.length);
            NxpLogger cardSignatureLogger = modulesObj.logger;
            StringBuilder cardSignatureBuilder = new StringBuilder();
            float minVolume1 = AudioTrack.getMinVolume();
            char cardSignatureSeed = (char) (53279 - (minVolume1 > 0.0F ? 1 : minVolume1 == 0.0F ? 0 : -1));
            int cardSignatureStart = TextUtils.lastIndexOf("", '0') + 536;
            int cardSignatureLength = 14 - (ViewConfiguration.getFadingEdgeLength() >> 16);
            Object[] cardSignatureOut = new Object[1];
            decodeString(cardSignatureSeed, cardSignatureStart, cardSignatureLength, cardSignatureOut);
            cardSignatureLogger.log(level, logTag, LogFormatter.appendHexDump(
                    (Utilities) LogFormatter.append((String) cardSignatureOut[0], cardSignatureBuilder),
                    cardSignature, cardSignatureBuilder));
            if (authMethod == mutualAuthWithCertA) {
                // The certificate bytes lie between offset 9 and the signature and are verified
                // against Pcb.
                byte[] certBytes = Arrays.copyOfRange(responseData, 9, responseData.length - 64);
                NxpLogger certLogger = modulesObj.logger;
                StringBuilder certBuilder = new StringBuilder();
                char certSeed = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
                int certStart = 549 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                int certLength = (ViewConfiguration.getEdgeSlop() >> 16) + 14;
                Object[] certOut = new Object[1];
                decodeString(certSeed, certStart, certLength, certOut);
                certLogger.log(level, logTag, LogFormatter.appendHexDump(
                        (Utilities) LogFormatter.append((String) certOut[0], certBuilder), certBytes, certBuilder));
                List<X509Certificate> x509CertificatesAndVerifyParentCertificate = ISOGeneralAuthenticateHelper
                        .getX509CertificatesAndVerifyParentCertificate(certBytes,
                                ISOGeneralAuthenticateHelper.convertRawBytesToECPublicKey(Pcb, isCurveNIST()),
                                isCurveNIST(), modulesObj);
                response.setCertB(x509CertificatesAndVerifyParentCertificate);
                cardPublicKey = x509CertificatesAndVerifyParentCertificate.get(0).getPublicKey();
                ISOGeneralAuthenticateHelper.certificateFormatValidation(x509CertificatesAndVerifyParentCertificate,
                        false, modulesObj);
            }
            // Without certificate A, the key built from Pcb's coordinates verifies the signature.
            IUtility verifyUtility = CustomModules.getUtility();
            byte[][] verifyParts = new byte[4][];
            byte[] cardKeyTagged = ((Utilities) CustomModules.getUtility()).prepend((byte) 4, cardEphemeralKey);
            byte[] readerKeyTagged = ((Utilities) CustomModules.getUtility()).prepend((byte) 4,
                    publicKeyFromEphemeralKeypair);
            verifyParts[0] = responseTag;
            verifyParts[1] = pdCap;
            verifyParts[2] = cardKeyTagged;
            verifyParts[3] = readerKeyTagged;
            // Signed data: E1 E1, pdCap, 04 plus the card's ephemeral key, 04 plus the reader's
            // ephemeral key.
            byte[] signedData = verifyUtility.concat(verifyParts);
            NxpLogger signedDataLogger = modulesObj.logger;
            StringBuilder signedDataBuilder = new StringBuilder();
            char signedDataSeed = (char) (48 - AndroidCharacter.getMirror('0'));
            int signedDataStart = TextUtils.indexOf("", "", 0, 0) + 563;
            int signedDataLength = Gravity.getAbsoluteGravity(0, 0) + 11;
            Object[] signedDataOut = new Object[1];
            decodeString(signedDataSeed, signedDataStart, signedDataLength, signedDataOut);
            signedDataLogger.log(level, logTag, LogFormatter.appendHex(
                    (Utilities) LogFormatter.append((String) signedDataOut[0], signedDataBuilder), signedData,
                    signedDataBuilder));
            if (!ISOGeneralAuthenticateHelper.verifyECDSAPLAINSignOffCard(cardPublicKey, signedData, cardSignature,
                    curveName)) {
                char failureSeed = (char) (26524 - TextUtils.getCapsMode("", 0, 0));
                int failureStart = KeyEvent.getDeadChar(0, 0) + 574;
                int failureLength = 30 - (ViewConfiguration.getTouchSlop() >> 8);
                Object[] failureOut = new Object[1];
                decodeString(failureSeed, failureStart, failureLength, failureOut);
                String failureMessage = ((String) failureOut[0]).intern();
                throw new SecurityException(failureMessage);
            }
        }
        NxpLogger doneLogger = modulesObj.logger;
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        char doneSeed = (char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 14029);
        int doneStart = View.combineMeasuredStates(0, 0) + 604;
        int doneLength = 43 - TextUtils.getTrimmedLength("");
        Object[] doneOut = new Object[1];
        decodeString(doneSeed, doneStart, doneLength, doneOut);
        doneLogger.log(level, logTag, ((String) doneOut[0]).intern());
        // On success the session state is set as in isoGeneralAuthenticate, with keyNo recorded as
        // the current key.
        mIsAuthenticated = true;
        mIsEv2Authenticated = true;
        this.mCurrentKeyNo = keyNo;
        setCurrentAuth(IDESFireEV1.AuthType.AES);
        mTranscationIdentifier = new byte[4];
        mCommandCounter = 0;
        setCommandSet(cur);
        int finalState = flowSeed + 13;
        flowState = finalState % 128;
        if (finalState % 2 != 0) {
            throw null;
        }
        return response;
    }

	/**
	 * Requests a challenge of leExpected bytes with the ISO command 00 84 00 00 and returns the
	 * challenge without its status words. Le is one byte up to 255 and three bytes above that;
	 * values outside 1 to 65535 are reported, and null is returned.
	 */
	@Override
	public byte[] isoGetChallenge(int leExpected) {
		int counter = apduExchange + 65;
		Base64 = counter % 128;
		if (counter % 2 != 0) {
			throw null;
		}
		// Only Le from 1 to 65535 is accepted; anything else is reported, and null is returned.
		if (leExpected > 0 && leExpected <= 65535) {
			byte[] pLe;
			// Up to 255 fits in one Le byte; larger values take three bytes reversed from
			// intToBytes.
			if (leExpected <= 255) {
				pLe = new byte[]{(byte) leExpected};
			} else {
				IUtility lengthUtility = CustomModules.getUtility();
				byte[] lengthBytes = CustomModules.getUtility().intToBytes(leExpected, 3);
				pLe = lengthUtility.reverseBytes(lengthBytes);
			}
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			char key = (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 37466);
			int offset = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 77;
			int length = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 10;
			Object[] out = new Object[1];
			decodeString(key, offset, length, out);
			String tag = ((String) out[0]).intern();
			StringBuilder builder = new StringBuilder();
			char key2 = (char) (ViewConfiguration.getTouchSlop() >> 8);
			int offset2 = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 4877;
			long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
			int length2 = 38 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
			Object[] out2 = new Object[1];
			decodeString(key2, offset2, length2, out2);
			logger.log(level, tag, LogFormatter.appendInt(leExpected, (String) out2[0], builder));
			// CLA INS P1 P2 followed by Le
			IUtility utility = CustomModules.getUtility();
			// 00 84 00 00 then Le, so asking for 8 bytes sends 00 84 00 00 08.
			byte[][] apduParts = {{0, -124, 0, 0}, pLe};
			byte[] pAPDU = utility.concat(apduParts);
			// Sent through modulesObj.transceiver, not modulesObj.reader.
			byte[] response = modulesObj.transceiver.transceive(pAPDU);
			DESFireUtil.invalidResponseISO(response);
			// The last two bytes are the status words and are cut off before returning.
			byte[] data = Arrays.copyOfRange(response, 0, response.length - 2);
			NxpLogger logger2 = modulesObj.logger;
			char key3 = (char) (TextUtils.indexOf("", '0', 0, 0) + 37467);
			int offset3 = Color.green(0) + 77;
			int length3 = 10 - KeyEvent.getDeadChar(0, 0);
			Object[] out3 = new Object[1];
			decodeString(key3, offset3, length3, out3);
			String tag2 = ((String) out3[0]).intern();
			StringBuilder builder2 = new StringBuilder();
			char key4 = (char) (View.MeasureSpec.getSize(0) + 5897);
			long zoomControlsTimeout2 = ViewConfiguration.getZoomControlsTimeout();
			int offset4 = 4915 - (zoomControlsTimeout2 < 0L ? -1 : zoomControlsTimeout2 == 0L ? 0 : 1);
			int length4 = 24 - (ViewConfiguration.getLongPressTimeout() >> 16);
			Object[] out4 = new Object[1];
			decodeString(key4, offset4, length4, out4);
			StringBuilder prefixed = builder2.append(((String) out4[0]).intern());
			logger2.log(level, tag2, LogFormatter.formatHex(mUtility, data, prefixed));
			Base64 = (apduExchange + 67) % 128;
			return data;
		}
		char key = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 60778);
		int offset = 4805 - TextUtils.getOffsetAfter("", 0);
		int length = 72 - TextUtils.indexOf("", "");
		Object[] out = new Object[1];
		decodeString(key, offset, length, out);
		DebugLog.reportInvalidParameter(((String) out[0]).intern());
		return null;
	}

	/**
	 * Sends command 0x88 in ISO mode with the key number and a challenge template, and returns the
	 * card's response data. The command set is switched to ISO for the exchange and restored
	 * afterwards, and mCurrentDUOXAuth becomes ECC. doOriginalityCheck uses this method with a
	 * 16-byte nonce.
	 */
	@Override
	public byte[] isoInternalAuthenticate(int keyNumberForAuth, byte[] randomChallenge, byte[] host_chellange) {
		IDESFireEV1.CommandSet cmdSet = getCommandSet();
		setCommandSet(IDESFireEV1.CommandSet.ISO);
		ParameterValidator.validateKeyNumberForMifareDUOX(keyNumberForAuth);

		byte[][] bufHCD = new byte[2][];
		// 7C 12 wraps 81 10 and the challenge; 0x12 = 18 = 2 + 16, so the lengths match a 16-byte
		// challenge.
		bufHCD[0] = new byte[]{0x7C, 0x12};
		IUtility utility = CustomModules.getUtility();
		byte[][] firstTlv = {{(byte) 0x81, 0x10}, randomChallenge};
		bufHCD[1] = utility.concat(firstTlv);
		byte[] pLe = CustomModules.getUtility().concat(bufHCD);
		// Optional host challenge is placed in front of the challenge data
		if (host_chellange != null) {
			Base64 = (apduExchange + 35) % 128;
			byte[][] hostParts = new byte[2][];
			IUtility hostUtility = CustomModules.getUtility();
			// The host challenge gets tag 0x80 and its own length byte and is placed in front of
			// the 7C template, not inside it.
			byte[][] thirdTlv_1A = {{(byte) 0x80, (byte) host_chellange.length}, host_chellange};
			hostParts[0] = hostUtility.concat(thirdTlv_1A);
			hostParts[1] = pLe;
			pLe = CustomModules.getUtility().concat(hostParts);
		}

		NxpLogger logger = modulesObj.logger;
		ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
		float minVolume = AudioTrack.getMinVolume();
		char key = (char) (37466 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
		int offset = 125 - AndroidCharacter.getMirror('0');
		int length = 10 - (ViewConfiguration.getFadingEdgeLength() >> 16);
		Object[] out = new Object[1];
		decodeString(key, offset, length, out);
		String tag = ((String) out[0]).intern();
		long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
		char key2 = (char) (1 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
		int offset2 = 87 - (ViewConfiguration.getEdgeSlop() >> 16);
		int length2 = 27 - TextUtils.indexOf("", "", 0);
		Object[] out2 = new Object[1];
		decodeString(key2, offset2, length2, out2);
		logger.log(level, tag, ((String) out2[0]).intern());

		// Command 0x88 in Plain mode, with keyNumberForAuth as the key reference.
		DESFireCommand command = new DESFireCommand((byte) 0x88, (byte) 0x0,
				(byte) keyNumberForAuth, pLe, (byte) 0x00, IDESFireEV1.CommunicationType.Plain);
		DESFireResponse response = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
		transceive(command, response);
		NxpLogger logger2 = modulesObj.logger;
		char key3 = (char) (37466 - (ViewConfiguration.getEdgeSlop() >> 16));
		int offset3 = 77 - TextUtils.indexOf("", "", 0);
		int length3 = 10 - Color.argb(0, 0, 0, 0);
		Object[] out3 = new Object[1];
		decodeString(key3, offset3, length3, out3);
		String tag2 = ((String) out3[0]).intern();
		StringBuilder builder = new StringBuilder();
		char key4 = (char) (Color.rgb(0, 0, 0) + 16777216);
		int offset4 = 114 - (ViewConfiguration.getEdgeSlop() >> 16);
		int length4 = (ViewConfiguration.getWindowTouchSlop() >> 8) + 42;
		Object[] out4 = new Object[1];
		decodeString(key4, offset4, length4, out4);
		IUtility responseUtility = LogFormatter.appendAndGetUtility((String) out4[0], builder);
		byte[] responseData = response.mData;
		logger2.log(level, tag2, LogFormatter.formatUtilityHex((Utilities) responseUtility, responseData, builder));

		// The command set is restored and mCurrentDUOXAuth becomes ECC; the authentication flags
		// are not changed.
		setCommandSet(cmdSet);
		mCurrentDUOXAuth = IMifareDUOX.AuthType.ECC;
		byte[] result = response.mData;
		int counter = Base64 + 97;
		apduExchange = counter % 128;
		if (counter % 2 == 0) {
			throw null;
		}
		return result;
	}

	/**
	 * Sends 00 A4 00 0C raw and, after the ISO status check, resets the local state: application
	 * 0, master file selected, Native auth and mIsAuthenticated false. An index error is reported,
	 * and the method returns.
	 */
	@Override
	public void isoSelectMasterFile() {
		try {
			byte[] pAPDU = {0x00, (byte) 0xA4, 0x00, 0x0C};
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			char key = (char) (37466 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
			long elapsedRealtime = SystemClock.elapsedRealtime();
			int offset = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 76;
			float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
			int length = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 10;
			Object[] out = new Object[1];
			decodeString(key, offset, length, out);
			String tag = ((String) out[0]).intern();
			StringBuilder builder = new StringBuilder();
			float pointLength = PointF.length(0.0F, 0.0F);
			char key2 = (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
			int offset2 = 4684 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
			int length2 = ExpandableListView.getPackedPositionChild(0L) + 45;
			Object[] out2 = new Object[1];
			decodeString(key2, offset2, length2, out2);
			logger.log(level, tag,
					builder.append(((String) out2[0]).intern()).append(mUtility.toHexString(pAPDU)).toString());
			byte[] response = modulesObj.transceiver.transceive(pAPDU);
			DESFireUtil.invalidResponseISO(response);
			mSelectedApplication = 0x00;
			mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
			setCurrentAuth(IDESFireEV1.AuthType.Native);
			mIsAuthenticated = false;
			NxpLogger logger2 = modulesObj.logger;
			char key3 = (char) (37466 - (KeyEvent.getMaxKeyCode() >> 16));
			float pointLength2 = PointF.length(0.0F, 0.0F);
			int offset3 = (pointLength2 > 0.0F ? 1 : pointLength2 == 0.0F ? 0 : -1) + 77;
			int length3 = 10 - KeyEvent.getDeadChar(0, 0);
			Object[] out3 = new Object[1];
			decodeString(key3, offset3, length3, out3);
			String tag2 = ((String) out3[0]).intern();
			char key4 = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
			int offset4 = 4728 - Color.green(0);
			int length4 = 35 - (ViewConfiguration.getWindowTouchSlop() >> 8);
			Object[] out4 = new Object[1];
			decodeString(key4, offset4, length4, out4);
			logger2.log(level, tag2, ((String) out4[0]).intern());
		} catch (ArrayIndexOutOfBoundsException e) {
			char key = (char) View.MeasureSpec.getMode(0);
			int offset = 1809 - TextUtils.getOffsetBefore("", 0);
			int length = 19 - (ViewConfiguration.getJumpTapTimeout() >> 16);
			Object[] out = new Object[1];
			decodeString(key, offset, length, out);
			DebugLog.reportError(((String) out[0]).intern());
			return;
		}
		Base64 = (apduExchange + 21) % 128;
	}

	/**
	 * Stores a CA root key with command 0x48. The method validates the key number, credential ID,
	 * PIN characteristics and public key, and logs every argument. The header holds key number,
	 * curve, credential ID, authId, initialPinSetAllowed, maxTotalPinAttempts and
	 * pinCharacteristics. The data is the public key followed by an optional user public key X
	 * with its length. The frame size is set to 256 before sending.
	 */
	@Override
	public void manageCARootKey(int keyNumberForMngCA, IMifareDUOX.CurveID curveId,
			byte[] pCredentialId, byte authId, byte initialPinSetAllowed,
			boolean useKeyNoInPICCData, byte maxTotalPinAttempts,
			byte[] pinCharacteristics, byte[] publickey_X_Y,
			byte[] userPublicKeyX, IDESFireEV1.CommunicationType cmdId) {
		ParameterValidator.validateKeyNumberForMifareDUOX(keyNumberForMngCA);
		ParameterValidator.validateNotNull(pCredentialId);
		char key = (char) (TextUtils.indexOf("", '0') + 58793);
		int offset = 2456 - (ViewConfiguration.getJumpTapTimeout() >> 16);
		int length = 12 - KeyEvent.getDeadChar(0, 0);
		Object[] out = new Object[1];
		decodeString(key, offset, length, out);
		// pCredentialId is checked with length rule 2 and pinCharacteristics with rule 3.
		ParameterValidator.validateParameterLength(((String) out[0]).intern(),
				pCredentialId.length, 2);
		ParameterValidator.validateNotNull(pinCharacteristics);
		char key1 = (char) View.MeasureSpec.getSize(0);
		long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
		int offset1 = 2467 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
		int length1 = 10 - ExpandableListView.getPackedPositionChild(0L);
		Object[] out1 = new Object[1];
		decodeString(key1, offset1, length1, out1);
		ParameterValidator.validateParameterLength(((String) out1[0]).intern(),
				pinCharacteristics.length, 3);
		// publickey_X_Y goes through validatePublicKey before anything is logged.
		ParameterValidator.validatePublicKey(publickey_X_Y);

		NxpLogger logger = modulesObj.logger;
		ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
		char key2 = (char) (37466 - Color.alpha(0));
		int offset2 = MotionEvent.axisFromString("") + 78;
		int length2 = 10 - View.MeasureSpec.getSize(0);
		Object[] out2 = new Object[1];
		decodeString(key2, offset2, length2, out2);
		String tag = ((String) out2[0]).intern();
		StringBuilder builder = new StringBuilder();
		char key3 = (char) (ViewConfiguration.getScrollDefaultDelay() >> 16);
		int offset3 = 2478 - MotionEvent.axisFromString("");
		float minVolume = AudioTrack.getMinVolume();
		int length3 = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 37;
		Object[] out3 = new Object[1];
		decodeString(key3, offset3, length3, out3);
		builder.append(((String) out3[0]).intern());
		builder.append(keyNumberForMngCA);
		long uptimeMillis = SystemClock.uptimeMillis();
		char key4 = (char) (59727 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
		int offset4 = 2516 - Gravity.getAbsoluteGravity(0, 0);
		int length4 = 11 - TextUtils.getTrimmedLength("");
		Object[] out4 = new Object[1];
		decodeString(key4, offset4, length4, out4);
		builder.append(((String) out4[0]).intern());
		builder.append(curveId.mValue);
		float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		char key5 = (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
		int offset5 = Drawable.resolveOpacity(0, 0) + 2527;
		int length5 = 16 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
		Object[] out5 = new Object[1];
		decodeString(key5, offset5, length5, out5);
		builder.append(((Utilities) LogFormatter.appendAndGetUtility((String) out5[0], builder))
				.toHexString(pCredentialId));
		long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
		char key6 = (char) (38439 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
		int offset6 = 2543 - TextUtils.getOffsetAfter("", 0);
		int length6 = 15 - (android.os.Process.myTid() >> 22);
		Object[] out6 = new Object[1];
		decodeString(key6, offset6, length6, out6);
		builder.append(((String) out6[0]).intern());
		builder.append(authId);
		long packedPositionForChild1 = ExpandableListView.getPackedPositionForChild(0, 0);
		char key7 = (char) (103 - (packedPositionForChild1 < 0L ? -1 : packedPositionForChild1 == 0L ? 0 : 1));
		int offset7 = TextUtils.indexOf("", '0', 0, 0) + 2559;
		int length7 = TextUtils.indexOf("", '0', 0) + 15;
		Object[] out7 = new Object[1];
		decodeString(key7, offset7, length7, out7);
		builder.append(((String) out7[0]).intern());
		builder.append(initialPinSetAllowed);
		char key8 = (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 36092);
		int offset8 = MotionEvent.axisFromString("") + 2573;
		long packedPositionForChild2 = ExpandableListView.getPackedPositionForChild(0, 0);
		int length8 = (packedPositionForChild2 < 0L ? -1 : packedPositionForChild2 == 0L ? 0 : 1) + 13;
		Object[] out8 = new Object[1];
		decodeString(key8, offset8, length8, out8);
		builder.append(((String) out8[0]).intern());
		builder.append(maxTotalPinAttempts);
		char key9 = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		int offset9 = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 2583;
		int length9 = 15 - View.combineMeasuredStates(0, 0);
		Object[] out9 = new Object[1];
		decodeString(key9, offset9, length9, out9);
		builder.append(((Utilities) LogFormatter.appendAndGetUtility((String) out9[0], builder))
				.toHexString(pinCharacteristics));
		char key10 = (char) (TextUtils.lastIndexOf("", '0', 0) + 1);
		int offset10 = 2598 - TextUtils.indexOf("", '0', 0);
		int length10 = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 13;
		Object[] out10 = new Object[1];
		decodeString(key10, offset10, length10, out10);
		StringBuilder withPublicKey = builder.append(((Utilities) LogFormatter
				.appendAndGetUtility((String) out10[0], builder)).toHexString(publickey_X_Y));
		char key11 = (char) Color.argb(0, 0, 0, 0);
		float minVolume1 = AudioTrack.getMinVolume();
		int offset11 = 2143 - (minVolume1 > 0.0F ? 1 : minVolume1 == 0.0F ? 0 : -1);
		float complexToFloat = TypedValue.complexToFloat(0);
		int length11 = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 20;
		Object[] out11 = new Object[1];
		decodeString(key11, offset11, length11, out11);
		logger.log(level, tag,
				withPublicKey.append(((String) out11[0]).intern()).append(cmdId.name()).toString());

		// useKeyNoInPICCData sets bit 7 of maxTotalPinAttempts when the counter sum is odd.
		if (useKeyNoInPICCData) {
			int counter = Base64 + 33;
			apduExchange = counter % 128;
			maxTotalPinAttempts = (byte) (counter % 2 == 0 ? maxTotalPinAttempts | 0x39
					: maxTotalPinAttempts | 0xFFFFFF80);
		}
		// Combine all the chunks of DUOX parameters
		byte keyNumber = (byte) keyNumberForMngCA;
		byte curveValue = curveId.mValue;
		byte[][] commandParts = new byte[2][];
		// Header: key number, curve, credential ID, authId, initialPinSetAllowed and
		// maxTotalPinAttempts, then pinCharacteristics.
		byte[][] headerParts = {{keyNumber, curveValue}, pCredentialId};
		byte[] header = CustomModules.getUtility().concat(headerParts);
		byte[] withAuthId = ((Utilities) CustomModules.getUtility()).append(header, authId);
		byte[] withPinSetAllowed = ((Utilities) CustomModules.getUtility()).append(withAuthId, initialPinSetAllowed);
		commandParts[0] = ((Utilities) CustomModules.getUtility()).append(withPinSetAllowed, maxTotalPinAttempts);
		commandParts[1] = pinCharacteristics;
		byte[] pCommand = CustomModules.getUtility().concat(commandParts);
		byte[] pData;
		// Data: the public key, then the length of userPublicKeyX and its bytes, or a single 00
		// when it is null or empty.
		if (userPublicKeyX != null) {
			int counter = apduExchange + 109;
			Base64 = counter % 128;
			if (counter % 2 != 0) {
				throw null;
			}
			if (userPublicKeyX.length > 0) {
				NxpLogger logger2 = modulesObj.logger;
				char key12 = (char) (TextUtils.getTrimmedLength("") + 37466);
				int offset12 = KeyEvent.keyCodeFromString("") + 77;
				int length12 = (android.os.Process.myTid() >> 22) + 10;
				Object[] out12 = new Object[1];
				decodeString(key12, offset12, length12, out12);
				String tag2 = ((String) out12[0]).intern();
				StringBuilder builder2 = new StringBuilder();
				char key13 = (char) (62222 - Drawable.resolveOpacity(0, 0));
				int offset13 = Color.green(0) + 2612;
				int length13 = View.MeasureSpec.getSize(0) + 37;
				Object[] out13 = new Object[1];
				decodeString(key13, offset13, length13, out13);
				logger2.log(level, tag2, LogFormatter.formatHexData(
						(Utilities) LogFormatter.appendAndGetUtility((String) out13[0], builder2),
						userPublicKeyX, builder2));
				byte[][] keyParts = new byte[2][];
				IUtility utility = CustomModules.getUtility();
				byte keyLength = (byte) userPublicKeyX.length;
				keyParts[0] = ((Utilities) utility).append(publickey_X_Y, keyLength);
				keyParts[1] = userPublicKeyX;
				pData = CustomModules.getUtility().concat(keyParts);
			} else {
				pData = ((Utilities) CustomModules.getUtility()).append(publickey_X_Y, (byte) 0x00);
			}
		} else {
			pData = ((Utilities) CustomModules.getUtility()).append(publickey_X_Y, (byte) 0x00);
		}
		// Command 0x48 with header and data parts in mode cmdId; the response uses the same mode.
		DESFireCommand command = new DESFireCommand((byte) 0x48, pCommand, pData,
				cmdId, getCommandSet());
		DESFireResponse response = new DESFireResponse(cmdId, getCommandSet());
		setPICCFrameSize(PICCFrameSize.PICC_FRAME_SIZE_256);
		transceive(command, response);
		response.invalidResponse();
	}

	/**
	 * Drives GPIO 1 or 2 in output mode with command 0x42 and returns the response data. The
	 * request is the pin index and the mode byte, with bit 7 set for normalState; pOptionalData is
	 * appended only together with normalState. Any other pin is reported, and null is returned.
	 */
	@Override
	public byte[] manageGPIOForOutputMode(int pinNo, boolean normalState,
	                                      IMifareDUOX.GPIOControl gpioOutCommand, byte[] pOptionalData,
	                                      IDESFireEV1.CommunicationType cmdId) {
		int counter = Base64;
		int nextCounter = (counter + 61) % 128;
		apduExchange = nextCounter;
		// Only pins 1 and 2 are valid; others are reported, and null is returned.
		if (pinNo != 1) {
			counter = (nextCounter + 71) % 128;
			Base64 = counter;
			if (pinNo != 2) {
				char key = (char) (Color.green(0) + 44045);
				int offset = 1619 - TextUtils.getCapsMode("", 0, 0);
				int length = 19 - (ViewConfiguration.getFadingEdgeLength() >> 16);
				Object[] out = new Object[1];
				decodeString(key, offset, length, out);
				DebugLog.reportInvalidParameter(((String) out[0]).intern());
				return null;
			}
		}
		// Pin 1 maps to index 0 and pin 2 to index 1 in the request.
		int currentPIN = (pinNo == 1) ? 0 : 1;
		byte mode = gpioOutCommand.mValue;
		if (normalState) {
			counter += 91;
			nextCounter = counter % 128;
			apduExchange = nextCounter;
			// normalState sets bit 7 of the mode byte.
			mode |= 0xFFFFFF80;
		}
		byte[] pMode = {(byte) currentPIN, mode};
		// Optional data is only sent together with the normal state bit
		if (normalState) {
			nextCounter += 45;
			Base64 = nextCounter % 128;
			IUtility utility;
			byte[][] parts;
			if (nextCounter % 2 != 0) {
				int trap = 28 / 0;
				if (pOptionalData != null) {
					utility = CustomModules.getUtility();
					parts = new byte[][]{pMode, pOptionalData};
					pMode = utility.concat(parts);
				}
			} else if (pOptionalData != null) {
				utility = CustomModules.getUtility();
				parts = new byte[][]{pMode, pOptionalData};
				pMode = utility.concat(parts);
			}
		}
		// Command 0x42 with [index, mode] and any optional data; the response data is returned.
		return transceiveHelper((byte) 0x42, pMode, cmdId);
	}

	// Counters stepped on many paths; their parity picks some branches
	private static int rollingBase;
	private static int rollingIndex;

	/**
	 * Sets a GPIO to power-downstream mode with command 0x42. The request is the port index and a
	 * byte holding the mode value shifted left by 2 with the wake-up flags in bits 0 and 1. GPIO
	 * numbers other than 1 and 2 are reported, and null is returned.
	 */
	@Override
	public byte[] manageGPIOForPowerDownstreamMode(int gpioNumber, GPIO1Configuration.PowerDownstream mode,
			boolean wakeUpOnCE, boolean wakeUpOnSC, IDESFireEV1.CommunicationType type) {
		if (gpioNumber != 0x1 && gpioNumber != 0x2) {
			char code = (char) (44045 - View.MeasureSpec.getMode(0));
			long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
			int first = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 1618;
			int second = 19 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
			Object[] args = new Object[1];
			decodeString(code, first, second, args);
			DebugLog.reportError(((String) args[0]).intern());
			return null;
		}

		int portId;
		if (gpioNumber == 0x01) {
			rollingIndex = (rollingBase + 89) % 128;
			portId = 0x00;
		} else {
			portId = 0x01;
		}

		byte configuration;
		if (wakeUpOnSC) {
			int step = rollingIndex + 121;
			rollingBase = step % 128;
			if (step % 2 == 0) {
				configuration = 0x01;
			} else {
				configuration = 0x00;
			}
		} else {
			configuration = 0x00;
		}

		if (wakeUpOnCE) {
			rollingBase = (rollingIndex + 107) % 128;
			configuration |= 0x02;
		}

		// Mode value in bits 2 and up, wake-up flags in bits 0 and 1: mode 1 with wake-up on CE
		// gives 0x06.
		byte[] data = { (byte) portId, (byte) ((byte) (mode.mValue << 0x02) | configuration) };

		return transceiveHelper((byte) 0x42, data, type);
	}

	/**
	 * Sends command 0x42 with the port index and 0x80, or 0x81 when wakeUpOnCE is set. GPIO
	 * numbers other than 1 and 2 are reported, and null is returned.
	 */
	@Override
	public byte[] manageGPIOForPowerDownstreamModeAutoWTX(int gpioNumber, boolean wakeUpOnCE, IDESFireEV1.CommunicationType type) {
		int index = rollingIndex;
		int step = index + 5;
		rollingBase = step % 128;
		if ((step % 2 != 0 ? gpioNumber != 0x01 : gpioNumber != 0x01) && gpioNumber != 0x02) {
			char code = (char) (44045 - ExpandableListView.getPackedPositionType(0L));
			long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
			int first = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 1619;
			int second = 19 - TextUtils.getCapsMode("", 0, 0);
			Object[] args = new Object[1];
			decodeString(code, first, second, args);
			DebugLog.reportError(((String) args[0]).intern());
			return null;
		}

		int portId = gpioNumber == 1 ? 0x00 : 0x01;

		int configuration;
		if (wakeUpOnCE) {
			index += 25;
			rollingBase = index % 128;
			configuration = 0x81;
		} else {
			configuration = 0x80;
		}

		byte portByte = (byte) portId;
		byte[] data = { portByte, (byte) configuration };

		return transceiveHelper((byte) 0x42, data, type);
	}

	/**
	 * Passes the key and challenge length unchanged to proximityCheckEV3.
	 */
	@Override
	public void proximityCheck(IKeyData key, int challengeLength) {
		rollingBase = (rollingIndex + 81) % 128;
		proximityCheckEV3(key, challengeLength);
		rollingIndex = (rollingBase + 93) % 128;
	}

	/**
	 * Sends command 0x43 (0x06 when the counter sum is even) with no data and returns the response
	 * data.
	 */
	@Override
	public byte[] readGPIO(IDESFireEV1.CommunicationType type) {
		int step = rollingBase + 51;
		rollingIndex = step % 128;

		byte cmdCode;
		if (step % 2 == 0)
			cmdCode = (byte) 0x06;
		else
			cmdCode = (byte) 0x43;

		byte[] readDataBytes = transceiveHelper(cmdCode, null, type);

		rollingIndex = (rollingBase + 125) % 128;

		return readDataBytes;
	}

	/**
	 * Accepts a 2-byte ATQA (3 bytes on the other counter parity) and sends it as configuration
	 * sub-command 0x0C; null or another length is reported.
	 */
	@Override
	public void setConfigurationForATQAUpdate(final byte[] atqaBytes) {
		int index = rollingIndex;
		rollingBase = (index + 47) % 128;
		if (atqaBytes != null) {
			index += 21;
			rollingBase = index % 128;
			if (index % 2 != 0 ? atqaBytes.length == 3 : atqaBytes.length == 2) {
				setConfigurationForDUOX((byte) 0x0C, atqaBytes);
				int step = rollingBase + 21;
				rollingIndex = step % 128;
				if (step % 2 == 0) {
					throw null;
				}
				return;
			}
		}
		char code = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
		int first = KeyEvent.keyCodeFromString("") + 1182;
		int second = View.MeasureSpec.getSize(0) + 43;
		Object[] args = new Object[1];
		decodeString(code, first, second, args);
		DebugLog.reportError(((String) args[0]).intern());
	}

	/**
	 * An ATS of up to 20 bytes is sent as sub-command 0x02; null or a longer value is reported.
	 */
	@Override
	public void setConfigurationForATSUpdate(final byte[] ats) {
		int step = rollingBase + 41;
		rollingIndex = step % 128;
		if (step % 2 == 0) {
			throw null;
		}

		if (ats != null && ats.length <= 20) {
			setConfigurationForDUOX((byte) 0x02, ats);
			int next = rollingBase + 123;
			rollingIndex = next % 128;
			if (next % 2 == 0) {
				throw null;
			}
			return;
		}

		char code = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
		int first = View.MeasureSpec.getMode(0) + 1032;
		long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
		int second = 67 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
		Object[] args = new Object[1];
		decodeString(code, first, second, args);
		DebugLog.reportError(((String) args[0]).intern());
	}

	/**
	 * Sub-command 0x00 with one byte: 1 for verification, 0 otherwise.
	 */
	@Override
	public void setConfigurationForApplicationConfiguration(boolean isVerification) {
		int value;
		if (isVerification) {
			rollingBase = (rollingIndex + 117) % 128;
			value = 1;
		} else {
			value = 0;
		}

		byte[] tempData = new byte[] { (byte) value };
		setConfigurationForDUOX((byte) 0x00, tempData);

		rollingIndex = (rollingBase + 33) % 128;
	}

	/**
	 * Requires a 4-byte limit and sends 00, the role-based flag and the limit (6 bytes) as
	 * sub-command 0x16. A null authenFailCountLimit throws NullPointerException at the length
	 * check.
	 */
	@Override
	public void setConfigurationForAuthenticationCounterAndLimitConfiguration(boolean enableAuthenFailCountInRBW, byte[] authenFailCountLimit) {
		if (authenFailCountLimit.length == 4) {
			int autn1RoleBasedAccess;
			if (enableAuthenFailCountInRBW) {
				rollingIndex = (rollingBase + 91) % 128;
				autn1RoleBasedAccess = 1;
			} else {
				autn1RoleBasedAccess = 0;
			}

			byte[][] autn2Data = { { 0x00, (byte) autn1RoleBasedAccess }, authenFailCountLimit };
			setConfigurationForDUOX((byte) 0x16, CustomModules.getUtility().concatenate(autn2Data));

			rollingBase = (rollingIndex + 9) % 128;
			return;
		}

		char code = (char) TextUtils.indexOf("", "");
		float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		int first = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 1452;
		long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
		int second = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 51;
		Object[] args = new Object[1];
		decodeString(code, first, second, args);
		DebugLog.reportError(((String) args[0]).intern());
	}

	/**
	 * Ten-byte payload with the five values at indexes 1, 3, 5, 8 and 9; indexes 0, 2, 4, 6 and 7
	 * stay 0. Sub-command 0x05.
	 */
	@Override
	public void setConfigurationForCapabilityData(byte accessRights, byte versionInfo, byte creatorId, byte productionDay, byte productionWeek) {
		rollingBase = (rollingIndex + 3) % 128;

		byte[] data = new byte[10];
		data[1] = accessRights;
		data[3] = versionInfo;
		data[5] = creatorId;
		data[8] = productionDay;
		data[9] = productionWeek;
		setConfigurationForDUOX((byte) 0x05, data);

		int step = rollingBase + 105;
		rollingIndex = step % 128;
		if (step % 2 == 0) {
			throw null;
		}
	}

	/**
	 * Payload 02, then a byte with commSetting.ˋ in the high nibble ORed with
	 * additionalDisableBitMask; sub-command 0x15.
	 */
	@Override
	public void setConfigurationForCryptoAPIManagement(IDESFireEV1.CommunicationType commSetting, byte additionalDisableBitMask) {
		rollingBase = (rollingIndex + 55) % 128;

		byte[] data = new byte[2];
		data[0] = 0x02;
		byte cmdSettings = (byte) (commSetting.ˋ << 0x04);
		data[1] = (byte) (cmdSettings | additionalDisableBitMask);

		setConfigurationForDUOX((byte) 0x15, data);

		int step = rollingIndex + 21;
		rollingBase = step % 128;
		if (step % 2 != 0) {
			throw null;
		}
	}

	/**
	 * Common path of every configuration setter: command 0x5C with the sub-command as header and
	 * the data Enciphered whatever the session state, followed by the status check.
	 */
	@Override
	public void setConfigurationForDUOX(byte subCommand, byte[] data) {
		IDESFireEV1.CommunicationType commSettings = IDESFireEV1.CommunicationType.Enciphered;

		DESFireCommand command = new DESFireCommand((byte) 0x5C, new byte[] { subCommand }, data, commSettings, getCommandSet());
		DESFireResponse response = new DESFireResponse(commSettings, getCommandSet());
		transceive(command, response);
		response.invalidResponse();

		rollingIndex = (rollingBase + 9) % 128;
	}

	/**
	 * Key data of 24 bytes, or 32 (86 on the other parity), is sent with newKeySettings appended
	 * as sub-command 0x01; null or other lengths are reported.
	 */
	@Override
	public void setConfigurationForDefaultKeysUpdate(byte keyNumber[], byte newKeySettings) {
		if (keyNumber != null) {
			int step = (rollingBase + 17) % 128;
			rollingIndex = step;
			if (keyNumber.length == 24) {
				setConfigurationForDUOX((byte) 0x01, ((Utilities) CustomModules.getUtility()).append(keyNumber, newKeySettings));
				rollingIndex = (rollingBase + 109) % 128;
				return;
			}
			step += 7;
			rollingBase = step % 128;
			if (step % 2 != 0 ? keyNumber.length == 86 : keyNumber.length == 32) {
				setConfigurationForDUOX((byte) 0x01, ((Utilities) CustomModules.getUtility()).append(keyNumber, newKeySettings));
				rollingIndex = (rollingBase + 109) % 128;
				return;
			}
		}

		float maxVolume = AudioTrack.getMaxVolume();
		char code = (char) (21196 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
		float minVolume = AudioTrack.getMinVolume();
		int first = 943 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
		int second = 88 - TextUtils.lastIndexOf("", '0', 0);
		Object[] args = new Object[1];
		decodeString(code, first, second, args);
		DebugLog.reportError(((String) args[0]).intern());
	}

	/**
	 * Configures both GPIOs, impedance matching, power and NFC pause settings with sub-command
	 * 0x11. The 3B impedance value must have the expected length and be non-zero. An enabled
	 * authentication notification requires that GPIO to be in Output mode. Each failed check is
	 * reported, and nothing is sent.
	 */
	@Override
	public void setConfigurationForGPIOManagement(GPIO1Configuration gpio1Configuration, GPIO2Configuration gpio2Configuration, byte ISO14443_3ACardImpedanceMatchingConfiguration, byte ISO14443_4ACardImpedanceMatchingConfiguration, byte[] ISO14443_3BCardImpedanceMatchingConfiguration, byte ISO14443_4BCardImpedanceMatchingConfiguration, byte ISO14443_6BCardImpedanceMatchingConfiguration) {
		int step = rollingIndex + 69;
		rollingBase = step % 128;
		// The 3B impedance value must be 2 or 3 bytes, chosen by counter parity, and must not be
		// zero as an int.
		if (step % 2 != 0 ? ISO14443_3BCardImpedanceMatchingConfiguration.length == 2 : ISO14443_3BCardImpedanceMatchingConfiguration.length == 3) {
			if (CustomModules.getUtility().toInt(ISO14443_3BCardImpedanceMatchingConfiguration) != 0) {
				byte[][] gpio2Parts = new byte[2][];
				byte[][] gpio1Parts = new byte[2][];
				IUtility utility = CustomModules.getUtility();
				byte gpio1ModeValue = gpio1Configuration.getGpio1Mode().mValue;
				byte gpio1Config = gpio1Configuration.getGpio1Config();
				gpio1Parts[0] = ((Utilities) utility).toByteArray(gpio1ModeValue, gpio1Config);
				utility = CustomModules.getUtility();
				gpio1Parts[1] = gpio1Configuration.getGpio1PadCtrl().generateGPIOxPadCtrlByte();
				byte[] gpio1Bytes = utility.concatenate(gpio1Parts);
				utility = CustomModules.getUtility();
				byte gpio2ModeValue = gpio2Configuration.getGpio2Mode().mValue;
				byte[] withGpio2Mode = ((Utilities) utility).append(gpio1Bytes, gpio2ModeValue);
				utility = CustomModules.getUtility();
				byte gpio2Config = gpio2Configuration.getGpio2Config();
				gpio2Parts[0] = ((Utilities) utility).append(withGpio2Mode, gpio2Config);
				utility = CustomModules.getUtility();
				gpio2Parts[1] = gpio2Configuration.getGpio2PadCtrl().generateGPIOxPadCtrlByte();
				byte[] gpioBytes = utility.concatenate(gpio2Parts);

				IMifareDUOX.GPIONotif gpio1Notification = gpio1Configuration.getGpio1NotificationOnAuthentication();
				IMifareDUOX.GPIONotif disabled = IMifareDUOX.GPIONotif.Disabled;
				// An enabled authentication notification on GPIO1 requires GPIO1 in Output mode;
				// otherwise an error is reported, and nothing is sent.
				if (gpio1Notification != disabled) {
					int check = rollingBase + 37;
					rollingIndex = check % 128;
					if (check % 2 == 0) {
						gpio1Configuration.getGpio1Mode();
						IMifareDUOX.GPIOMode disabledMode = IMifareDUOX.GPIOMode.Disabled;
						throw null;
					}
					IMifareDUOX.GPIOMode gpio1Mode = gpio1Configuration.getGpio1Mode();
					IMifareDUOX.GPIOMode outputMode = IMifareDUOX.GPIOMode.Output;
					if (gpio1Mode != outputMode) {
						char code = (char) (36215 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
						int first = TextUtils.indexOf("", '0', 0, 0) + 1305;
						int second = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 74;
						Object[] args = new Object[1];
						decodeString(code, first, second, args);
						DebugLog.reportErrorWithValue(((String) args[0]).intern(), outputMode);
						return;
					}
				}

				utility = CustomModules.getUtility();
				byte gpio1NotificationValue = gpio1Configuration.getGpio1NotificationOnAuthentication().mValue;
				byte[] withGpio1Notification = ((Utilities) utility).append(gpioBytes, gpio1NotificationValue);

				if (gpio2Configuration.getGpio2NotificationOnAuthentication() != disabled) {
					IMifareDUOX.GPIOMode gpio2Mode = gpio2Configuration.getGpio2Mode();
					IMifareDUOX.GPIOMode outputMode = IMifareDUOX.GPIOMode.Output;
					if (gpio2Mode != outputMode) {
						char code = (char) Gravity.getAbsoluteGravity(0, 0);
						float complexToFloat = TypedValue.complexToFloat(0);
						int first = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 1378;
						int second = 73 - TextUtils.lastIndexOf("", '0', 0, 0);
						Object[] args = new Object[1];
						decodeString(code, first, second, args);
						DebugLog.reportErrorWithValue(((String) args[0]).intern(), outputMode);
						return;
					}
				}

				// Payload order: GPIO1 mode, config, pad control; GPIO2 mode, config, pad control;
				// both notifications; 3A, 4A, 3B, 4B and 6B impedance; targeted level, in-rush
				// target, in-rush duration, additional current; NFC pause file, offset and length.
				byte[][] nfcPauseMetaData = new byte[2][];
				byte[][] nfcPauseOffsetData = new byte[2][];
				byte[][] inRushDurationData = new byte[2][];
				byte[][] impedanceData = new byte[2][];
				utility = CustomModules.getUtility();
				byte gpio2NotificationValue = gpio2Configuration.getGpio2NotificationOnAuthentication().mValue;
				byte[] withGpio2Notification = ((Utilities) utility).append(withGpio1Notification, gpio2NotificationValue);
				byte[] with3A = ((Utilities) CustomModules.getUtility()).append(withGpio2Notification, ISO14443_3ACardImpedanceMatchingConfiguration);
				impedanceData[0] = ((Utilities) CustomModules.getUtility()).append(with3A, ISO14443_4ACardImpedanceMatchingConfiguration);
				impedanceData[1] = ISO14443_3BCardImpedanceMatchingConfiguration;
				byte[] withImpedance = CustomModules.getUtility().concatenate(impedanceData);
				byte[] with4B = ((Utilities) CustomModules.getUtility()).append(withImpedance, ISO14443_4BCardImpedanceMatchingConfiguration);
				byte[] with6B = ((Utilities) CustomModules.getUtility()).append(with4B, ISO14443_6BCardImpedanceMatchingConfiguration);
				utility = CustomModules.getUtility();
				byte targetedLevel = gpio1Configuration.getTargetedVoltageCurrentLevel().mValue;
				byte[] withTargetedLevel = ((Utilities) utility).append(with6B, targetedLevel);
				utility = CustomModules.getUtility();
				byte inRushTarget = gpio1Configuration.getInRushTarget().mValue;
				inRushDurationData[0] = ((Utilities) utility).append(withTargetedLevel, inRushTarget);
				utility = CustomModules.getUtility();
				inRushDurationData[1] = gpio1Configuration.getInRushDuration();
				byte[] withInRush = utility.concatenate(inRushDurationData);
				utility = CustomModules.getUtility();
				byte additionalCurrent = gpio1Configuration.getAdditionalCurrent();
				byte[] withAdditionalCurrent = ((Utilities) utility).append(withInRush, additionalCurrent);
				utility = CustomModules.getUtility();
				byte nfcPauseFileNo = gpio2Configuration.getNfcPauseFileNo();
				nfcPauseOffsetData[0] = ((Utilities) utility).append(withAdditionalCurrent, nfcPauseFileNo);
				utility = CustomModules.getUtility();
				nfcPauseOffsetData[1] = gpio2Configuration.getNfcPauseOffset();
				nfcPauseMetaData[0] = utility.concatenate(nfcPauseOffsetData);
				utility = CustomModules.getUtility();
				nfcPauseMetaData[1] = gpio2Configuration.getNfcPauseLength();
				setConfigurationForDUOX((byte) 0x11, utility.concatenate(nfcPauseMetaData));
				return;
			}

			long threadTime = SystemClock.currentThreadTimeMillis();
			char code = (char) (1 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1));
			int first = Color.red(0) + 1245;
			int second = TextUtils.lastIndexOf("", '0', 0, 0) + 60;
			Object[] args = new Object[1];
			decodeString(code, first, second, args);
			DebugLog.reportError(((String) args[0]).intern());
			return;
		}

		char code = (char) (1813 - View.MeasureSpec.getSize(0));
		int first = (ViewConfiguration.getEdgeSlop() >> 16) + 1225;
		float scrollFriction = ViewConfiguration.getScrollFriction();
		int second = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 19;
		Object[] args = new Object[1];
		decodeString(code, first, second, args);
		DebugLog.reportError(((String) args[0]).intern());
	}

	/**
	 * Packs the HALT and wake-up options into four bytes and sends them as sub-command 0x17.
	 * haltStartLevel with bit 7 set or levelThreshold above 0x0F is reported with its own message,
	 * and nothing is sent.
	 */
	@Override
	public void setConfigurationForHALTAndWakeUpConfiguration(boolean isHaltEnabled, byte haltStartLevel, byte levelThreshold, boolean reqaEnabled, boolean wupaEnabled, boolean cidEnabled, byte startupTime, boolean allowLowPower, boolean noCardDeselect) {
		int var3 = noCardDeselect ? 1 : 0;

		// haltStartLevel must have bit 7 clear and levelThreshold must not exceed 0x0F; each
		// failure reports a different decoded message.
		if ((haltStartLevel & 0x80) == 0x00) {
			if (levelThreshold <= 0x0F) {
				byte var1 = (byte) (haltStartLevel >> 1);
				if (isHaltEnabled) {
					var1 |= 0x40;
				}
				// Bit 0 of haltStartLevel moves to bit 7 and levelThreshold to bits 3 to 6. Level
				// 5, threshold 3, halt enabled, WUPA and REQA give byte 0 = 0x42 and byte 1 = 0x80
				// | 0x18 | 0x06 = 0x9E.
				int var2 = (byte) ((byte) (haltStartLevel << 0x7) | (byte) (levelThreshold << 0x3));
				if (cidEnabled) {
					int step = rollingBase + 89;
					rollingIndex = step % 128;
					if (step % 2 != 0) {
						var2 |= 0x01;
					}
					var2 = (byte) var2;
				}

				if (wupaEnabled) {
					var2 = (byte) (var2 | 0x02);
				}

				if (reqaEnabled)
					var2 = (byte) (var2 | 0x04);

				if (allowLowPower) {
					int step = rollingIndex + 23;
					rollingBase = step % 128;
					var3 = (byte) (var3 | 0x02);
				}

				// Bytes: level with the halt bit, flags, startupTime, then noCardDeselect in bit 0
				// and allowLowPower in bit 1.
				byte[] data = new byte[] { var1, (byte) var2, startupTime, (byte) var3 };

				setConfigurationForDUOX((byte) 0x17, data);
				rollingIndex = (rollingBase + 103) % 128;
				return;
			}
			char code = (char) TextUtils.getTrimmedLength("");
			int first = 1559 - KeyEvent.getDeadChar(0, 0);
			int second = (ViewConfiguration.getLongPressTimeout() >> 16) + 60;
			Object[] args = new Object[1];
			decodeString(code, first, second, args);
			DebugLog.reportError(((String) args[0]).intern());
			return;
		}

		char code = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
		int first = 1502 - View.MeasureSpec.makeMeasureSpec(0, 0);
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		int second = 58 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
		Object[] args = new Object[1];
		decodeString(code, first, second, args);
		DebugLog.reportError(((String) args[0]).intern());
	}

	/**
	 * Sub-command 0x10 with 00, slaveAddress, an options byte and 00. Each true flag clears one
	 * bit of 0x0F, so all four true give 0x00.
	 */
	@Override
	public void setConfigurationForI2CManagement(byte slaveAddress, boolean enableDeterministicAddressing, boolean enableMultipleIdentification, boolean addressIncrement,
			boolean nonOverlappingMemoryMap) {
		rollingIndex = ((rollingBase + 21) % 128);

		byte[] i2cConfig = new byte[4];
		i2cConfig[0] = (byte) 0x00;
		i2cConfig[1] = slaveAddress;
		i2cConfig[2] =
				generateProtocolOptionsAByte(enableDeterministicAddressing,
						enableMultipleIdentification,
						addressIncrement,
						nonOverlappingMemoryMap);
		i2cConfig[3] = (byte) 0x00;

		setConfigurationForDUOX((byte) 0x10, i2cConfig);

		int step = rollingBase + 19;
		rollingIndex = step % 128;
		if (step % 2 == 0) {
			throw null;
		}
	}

	/**
	 * Three-byte bitmap sent as sub-command 0xFF; each flag is ORed into a fixed bit, so EV1, EV2
	 * and CalDes give 09 00 80.
	 */
	@Override
	public void setConfigurationForLockConfigurations(boolean EV1, boolean MAD, boolean MF3ICD40, boolean EV2, boolean EV3,
			boolean RFUI1, boolean RFUI2, boolean CalRel, boolean RFUI3, boolean RFUI4, boolean RFUI5, boolean RFUI6, boolean SetDefaultKeyVersion,
			boolean CalDes) {
		int index = rollingIndex;
		int step = (index + 105) % 128;
		rollingBase = step;

		byte[] data = new byte[3];

		if (EV1) {
			data[0] |= 0x01;
			step = (index + 77) % 128;
			rollingBase = step;
		}

		if (MAD)
			data[0] |= 0x02;

		if (MF3ICD40) {
			step += 119;
			index = step % 128;
			rollingIndex = index;
			if (step % 2 == 0) {
				data[0] |= 0x03;
			} else {
				data[0] |= 0x04;
			}
		}

		if (EV2)
			data[0] |= 0x08;

		if (EV3)
			data[0] |= 0x10;

		if (RFUI1)
			data[0] |= 0x20;

		if (RFUI2) {
			index += 115;
			int base = rollingBase = index % 128;
			data[0] |= 0x40;
			index = (base + 9) % 128;
			rollingIndex = index;
		}

		if (CalRel)
			data[1] |= 0x10;

		if (RFUI3) {
			index += 39;
			rollingBase = index % 128;
			if (index % 2 != 0) {
				data[0] |= 0x7B;
			} else {
				data[1] |= 0xFFFFFF80;
			}
		}

		if (RFUI4)
			data[2] |= 0x01;

		if (RFUI5)
			data[2] |= 0x02;

		if (RFUI6)
			data[2] |= 0x20;

		if (SetDefaultKeyVersion)
			data[2] |= 0x40;

		if (CalDes)
			data[2] |= 0xFFFFFF80;

		setConfigurationForDUOX((byte) 0xFF, data);
	}

	/**
	 * Sub-command 0x0F with 00, the options byte from generateProtocolOptionsAByte and 00; both
	 * counter branches send the same payload.
	 */
	@Override
	public void setConfigurationForNFCManagement(boolean isISO14443_3,
			boolean isISO14443_4, boolean isISO15693, boolean isNFCForum)
	{
		int step = rollingIndex + 89;
		rollingBase = step % 128;
		if (step % 2 != 0) {
			byte configOptions =
					generateProtocolOptionsAByte(isISO14443_3, isISO14443_4, isISO15693,
							isNFCForum);

			byte[] data = new byte[3];
			data[0] = (byte) 0x00;
			data[1] = configOptions;
			data[2] = (byte) 0x00;
			setConfigurationForDUOX((byte) 0x0F, data);
			return;
		}

		byte[] data = new byte[3];
		data[0] = (byte) 0x00;

		byte configOptions =
				generateProtocolOptionsAByte(isISO14443_3, isISO14443_4, isISO15693,
						isNFCForum);

		data[1] = configOptions;
		data[2] = (byte) 0x00;

		setConfigurationForDUOX((byte) 0x0F, data);
	}

    /**
     * Sends one PICC configuration byte as sub-command 0x00. createUniqueUIDEnabled gives 0x22
     * when encrypted and 0x02 otherwise, and extendedWtxmEnabled sets bit 0. Encryption without
     * createUniqueUIDEnabled is logged as an error, and nothing is sent.
     */
    @Override
    public void setConfigurationForPICCConfiguration(boolean encrypted, boolean createUniqueUIDEnabled, boolean extendedWtxmEnabled) {
        int state = Base64;
        int counter = state + 119;
        int next = counter % 128;
        apduExchange = next;

        byte configByte = (byte) (counter % 2 == 0 ? 0x01 : 0x00);
        if (!createUniqueUIDEnabled) {
            state += 41;
            next = state % 128;
            apduExchange = next;
            if (encrypted) {
                char key = (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                long uptimeMillis = SystemClock.uptimeMillis();
                int start = 889 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                int length = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 54;
                Object[] text = new Object[1];
                decodeString(key, start, length, text);
                DebugLog.logError(((String) text[0]).intern());
                return;
            }
        }
        if(createUniqueUIDEnabled)
            configByte = (byte) (encrypted ? 0x22 : 0x02);
        if(extendedWtxmEnabled) {
            next += 63;
            Base64 = next % 128;
            configByte |= 0x01;
        }

        setConfigurationForDUOX((byte) 0x00, new byte[]{configByte});
    }

    /**
     * Sends [SAKConfig, UIDLength] as sub-command 0x03; both branches build the same two bytes.
     */
    @Override
    public void setConfigurationForSAKUpdate(byte SAKConfig, byte UIDLength) {
        int counter = Base64 + 71;
        apduExchange = counter % 128;
        if(counter % 2 == 0)
        {
            byte[] cmdData = new byte[2];
            cmdData[0] = SAKConfig;
            cmdData[1] = UIDLength;
            setConfigurationForDUOX((byte) 0x03, cmdData);
        }
        else
            setConfigurationForDUOX((byte) 0x03, new byte[]{SAKConfig, UIDLength});
        Base64 = (apduExchange + 115) % 128;
    }

    /**
     * Builds a policy byte: bit 6 secure messaging, bit 5 NIST P-256, bit 4 for disabling the ISO
     * format of the card UID command, bit 3 ECDSA-signed reads, bit 2 for disabling the version
     * command. It sends 00 and the policy, then the curve value when signed reads are on and
     * cryptoalg when secure messaging is on, as sub-command 0x04.
     */
    @Override
    public void setConfigurationForSecureMessagingConfiguration(boolean secureMsgCmd, boolean useNistP256Curve, boolean disableISO7816_4FormatForGetCardUIDCmd, boolean ecdsaSignedReadOfMessRef, boolean disableGetISOVersionCmd,
             CurveID curveID, byte  cryptoalg) {
        byte secpolicy = 0;
        if (secureMsgCmd) {
            Base64 = (apduExchange + 57) % 128;
            secpolicy |= 1<<6;
        }
        if(useNistP256Curve)
            secpolicy |= 1<<5;

        if(disableISO7816_4FormatForGetCardUIDCmd) {
            int counter = apduExchange + 49;
            Base64 = counter % 128;
            secpolicy = (byte) (counter % 2 != 0 ? secpolicy | 0x72 : secpolicy | 1<<4);
        }
        if(ecdsaSignedReadOfMessRef) {
            apduExchange = (Base64 + 117) % 128;
            secpolicy |= 1<<3;
        }
        if(disableGetISOVersionCmd) {
            int counter = apduExchange + 87;
            Base64 = counter % 128;
            int parity = counter % 2;
            secpolicy |= 1<<2;
        }

        // secureMsgCmd and useNistP256Curve alone give policy 0x60, so the data becomes 00 60
        // followed by cryptoalg.
        byte[] cmdData = new byte[]{0x00, secpolicy};

        if(ecdsaSignedReadOfMessRef)
        {
            apduExchange = (Base64 + 25) % 128;
            cmdData = CustomModules.getUtility().appendByte(cmdData, curveID.mValue);
        }

        if(secureMsgCmd)
        {
            cmdData = CustomModules.getUtility().appendByte(cmdData, cryptoalg);
        }

        setConfigurationForDUOX((byte) 0x04, cmdData);
    }


    /**
     * Sends a VCIID, optionally followed by an 8-byte ISO DF name, as sub-command 0x06. A null
     * VCIID or one over 16 bytes, or a missing or wrong-length DF name when writeAppISODFName is
     * set, is logged as an error, and nothing is sent.
     */
    @Override
    public void setConfigurationForVCIIDOrApplicationISODFNameRenaming(byte[] vcid, boolean writeAppISODFName, byte[] appISODFName) {
        int counter = apduExchange + 105;
        Base64 = counter % 128;
        if (counter % 2 != 0) {
            int unused = 33 / 0;
        }

        if(vcid != null && vcid.length <= 16)
        {
            // A vcid of up to 16 bytes is length-prefixed and zero-padded to 17 bytes: 5 bytes
            // become 05, the bytes, then 11 zeros.
            vcid = ((Utilities) CustomModules.getUtility()).prependByte((byte)vcid.length, vcid);
            if(vcid.length != 17)
                vcid = CustomModules.getUtility().concat(new byte[][]{vcid, new byte[17 - vcid.length]});

            if(writeAppISODFName)
            {
                // An 8-byte DF name is appended after the padded vcid, giving 25 bytes.
                if(appISODFName != null && appISODFName.length == 8)
                {
                    vcid = CustomModules.getUtility().concat(new byte[][]{vcid, appISODFName});
                }
                else
                {
                    char key = (char) (15702 - View.getDefaultSize(0, 0));
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    int start = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 1149;
                    int length = 32 - ExpandableListView.getPackedPositionType(0L);
                    Object[] text = new Object[1];
                    decodeString(key, start, length, text);
                    DebugLog.logError(((String) text[0]).intern());
                    return;
                }
            }

        }
        else
        {
            Object[] text = new Object[1];
            decodeString((char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 16768), 1097 - TextUtils.indexOf("", '0', 0, 0), 52 - (ViewConfiguration.getKeyRepeatDelay() >> 16), text);
            DebugLog.logError(((String) text[0]).intern());
            return;
        }

        // Sub-command 0x06, through the common Enciphered path.
        setConfigurationForDUOX((byte) 0x06, vcid);
        apduExchange = (Base64 + 15) % 128;
    }

    /**
     * Stores the DESFire auth type and mirrors only AES into mCurrentDUOXAuth; any other type
     * clears it, which getAuthStatus then shows as the decoded placeholder.
     */
    @Override
    public void setCurrentAuth(IDESFireEV1.AuthType authType) {
        int counter = apduExchange + 39;
        Base64 = counter % 128;
        this.mCurrentAuth = authType;
        if (counter % 2 != 0) {
            int unused = 49 / 0;
        }
        if(mCurrentAuth == IDESFireEV1.AuthType.AES) {
            Base64 = (apduExchange + 93) % 128;
            mCurrentDUOXAuth = IMifareDUOX.AuthType.AES;
        }
        else
            mCurrentDUOXAuth = null;
    }

    /**
     * Shared exchange for simple commands. It builds a DESFireCommand with or without data, reads
     * the response in the same mode, raises on a bad status through invalidResponse and returns
     * the response data. Most single-frame commands in this class go through it.
     */
    public byte[] transceiveHelper(byte cmd,  byte[] cmdData, CommunicationType commType) {
        DESFireResponse responseWrapper;

        DESFireCommand command = new DESFireCommand(cmd, commType, this.getCommandSet());
        if (cmdData != null) {
            command = new DESFireCommand(cmd, cmdData, commType, this.getCommandSet());
        }

        responseWrapper = new DESFireResponse(commType,this.getCommandSet());
        this.transceive(command,responseWrapper);
        responseWrapper.invalidResponse();
        byte[] data = responseWrapper.getData();
        int counter = apduExchange + 85;
        Base64 = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        return data;
    }

    /**
     * Option 2 of manageKeyPair: the old diversification input fills the private-key slot,
     * KeyPairVer the format byte and the new input the public-key slot.
     */
    @Override
    public void updateMetaDataForKeyPair(int KeyPairNo, CurveID newCurveID, byte[] oldKeyPairDiverseInput, byte KeyPairVer, byte[] newKeyPairDiverseInput, CommunicationType commType) {
        Base64 = (apduExchange + 87) % 128;
        manageKeyPair(KeyPairNo, 0x02,newCurveID, oldKeyPairDiverseInput, KeyPairVer, newKeyPairDiverseInput, null, commType);
        int counter = Base64 + 29;
        apduExchange = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
    }



    /**
     * Writes data with an explicit offset and length. An offset that is not 2 bytes, empty data or
     * a negative dataLength is logged as an error, and nothing is sent. The command byte comes
     * from the parent's frame and write-command helpers. With a private key, an ECDSA signature
     * over command byte, header and payload is appended to the payload.
     */
    @Override
    public void writeData(int fileNo, byte[] offset, int dataLength, byte[] dataToWrite, boolean hasPrivateKey, PrivateKey keyToUse, CommunicationType commType) {
        int counter = Base64 + 69;
        apduExchange = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }

        if(offset != null && offset.length == 2) {
            if(dataToWrite != null && dataToWrite.length != 0 ) {
                if(dataLength >= 0)
                {
                    NxpLogger logger = modulesObj.logger;
                    ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
                    Object[] tagText = new Object[1];
                    decodeString((char) (37466 - TextUtils.getOffsetAfter("", 0)), Color.argb(0, 0, 0, 0) + 77, Drawable.resolveOpacity(0, 0) + 10, tagText);
                    String tag = ((String) tagText[0]).intern();
                    StringBuilder builder = new StringBuilder();
                    Object[] fileText = new Object[1];
                    decodeString((char) (android.os.Process.myTid() >> 22), TextUtils.indexOf("", '0', 0) + 4048, View.resolveSizeAndState(0, 0, 0) + 31, fileText);
                    builder.append(((String) fileText[0]).intern());
                    builder.append(fileNo);
                    Object[] lengthText = new Object[1];
                    decodeString((char) View.MeasureSpec.getMode(0), 4078 - Color.green(0), View.combineMeasuredStates(0, 0) + 9, lengthText);
                    LogFormatter.appendField(dataLength, (String) lengthText[0], builder);
                    char dataKey = (char) (22071 - TextUtils.indexOf("", '0', 0, 0));
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    int dataStart = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 4086;
                    Object[] dataText = new Object[1];
                    decodeString(dataKey, dataStart, 7 - (ViewConfiguration.getKeyRepeatDelay() >> 16), dataText);
                    StringBuilder message = builder.append(((String) dataText[0]).intern()).append(mUtility.toHexString(dataToWrite));
                    Object[] commText = new Object[1];
                    decodeString((char) TextUtils.getOffsetAfter("", 0), 2142 - TextUtils.lastIndexOf("", '0'), 20 - (ViewConfiguration.getPressedStateDuration() >> 16), commText);
                    logger.log(level, tag, message.append(((String) commText[0]).intern()).append(commType.name()).toString());

                    // The command byte starts from 0x3D (61) and is adjusted first for the payload
                    // length and then for the frame type by the two parent helpers.
                    byte cmd = getProperFrameCommand(getProperWriteDataCommand(dataToWrite.length, (byte) 61));

                    // Header: file number, two offset bytes, dataLength in 3 bytes and the payload
                    // length in 3 bytes.
                    byte[]  fileNoCommLenData = CustomModules.getUtility().concat(new byte[][]{ new byte[]{(byte)fileNo}, offset, mUtility.intToBytes(dataLength, 3),mUtility.intToBytes(dataToWrite.length, 3)});

                    // With a private key, the payload is extended by an ECDSA signature computed
                    // over the command byte, the header and the payload.
                    if(hasPrivateKey) {
                        dataToWrite = mUtility.concat(new byte[][]{dataToWrite, ISOGeneralAuthenticateHelper.generateECDSASignature(keyToUse, mUtility.concatWithPrefix(cmd, fileNoCommLenData, dataToWrite))});
                        apduExchange = (Base64 + 113) % 128;
                    }

                    DESFireCommand command = new DESFireCommand(cmd,  fileNoCommLenData, dataToWrite, commType, this.getCommandSet());

                    DESFireResponse responseWrapper = new DESFireResponse(CommunicationType.Plain, this.getCommandSet());
                    this.transceive(command,responseWrapper);
                    responseWrapper.invalidResponse();

                    NxpLogger resultLogger = modulesObj.logger;
                    char doneTagKey = (char) (37466 - (ViewConfiguration.getScrollBarSize() >> 8));
                    int doneTagStart = View.getDefaultSize(0, 0) + 77;
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    int doneTagLength = 11 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
                    Object[] doneTagText = new Object[1];
                    decodeString(doneTagKey, doneTagStart, doneTagLength, doneTagText);
                    String doneTag = ((String) doneTagText[0]).intern();
                    Object[] doneText = new Object[1];
                    decodeString((char) (TextUtils.indexOf("", "", 0) + 54527), TextUtils.indexOf("", '0', 0, 0) + 4095, 25 - View.getDefaultSize(0, 0), doneText);
                    resultLogger.log(level, doneTag, ((String) doneText[0]).intern());
                }
                else
                {
                    Object[] text = new Object[1];
                    decodeString((char) (TextUtils.lastIndexOf("", '0') + 60952), 4007 - Color.green(0), (ViewConfiguration.getScrollBarSize() >> 8) + 40, text);
                    DebugLog.logError(((String) text[0]).intern());
                }
            }
            else
            {
                char key = (char) (55727 - Drawable.resolveOpacity(0, 0));
                int start = android.os.Process.getGidForName("") + 3992;
                float minVolume = AudioTrack.getMinVolume();
                int length = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 16;
                Object[] text = new Object[1];
                decodeString(key, start, length, text);
                DebugLog.logError(((String) text[0]).intern());
            }
        }
        else
        {
            char key = (char) TextUtils.indexOf("", "", 0, 0);
            int start = (KeyEvent.getMaxKeyCode() >> 16) + 3963;
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            int length = 28 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
            Object[] text = new Object[1];
            decodeString(key, start, length, text);
            DebugLog.logError(((String) text[0]).intern());
        }
    }

    /**
     * Passes every argument unchanged to the five-argument createMISmartApplication.
     */
    @Override
    public void createDelegatedAppSymmetricAuth(byte[] delegatedAppDFName, EV3ApplicationKeySettings appKeySettings, DelegatedApplicationSettings delegatedAppSettings, byte[] appPermissions, byte[] addParams) {
        Base64 = (apduExchange + 33) % 128;
        createMISmartApplication(delegatedAppDFName, appKeySettings, delegatedAppSettings, appPermissions, addParams);
        apduExchange = (Base64 + 65) % 128;
    }

    /**
     * Passes every argument unchanged to generateMISmartAppMAC and returns its MAC.
     */
    @Override
    public byte[] generateDelegatedAppMAC(byte[] delegateAppDFName, EV3ApplicationKeySettings appKeySettings, DelegatedApplicationSettings delegatedAppSettings, byte[] appPermissions, IKeyData delegateAppMasterKey, com.ralvelor.nfclib.KeyType macKeyType, byte[] delegatedAppCryptoRequest, byte[] appNonce) {
        Base64 = (apduExchange + 125) % 128;
        byte[] mac = generateMISmartAppMAC(delegateAppDFName, appKeySettings, delegatedAppSettings,appPermissions, delegateAppMasterKey, macKeyType, delegatedAppCryptoRequest, appNonce);
        Base64 = (apduExchange + 75) % 128;
        return mac;
    }

    /**
     * Sends command byte 0x65, or 0x3E when the counter sum is even, with no data, Enciphered, and
     * returns the response data.
     */
    @Override
    public byte[] getConfiguration() {
        int counter = Base64 + 73;
        apduExchange = counter % 128;
        return transceiveHelper(counter % 2 == 0 ? (byte) 0x3E : (byte) 0x65, null, CommunicationType.Enciphered);
    }

    /**
     * Single-byte variant: the possibly remapped file number alone starts the request that
     * createFileIntern completes. An index error is logged, and the method returns.
     */
    @Override
    public void createFile(int fileNo, MifareDUOXFile.DUOXFileSettings fileSettings) {
        Base64 = (apduExchange + 121) % 128;
        try {
            int newFileNo = DESFireUtil.updateKeyNumOrFileNumIfSAIEnabled(mSelectedApplication, iSAI, fileNo);

            ParameterValidator.validateNotNull(fileSettings);
            ParameterValidator.validateFileNumber(fileNo);
            createFileIntern(new byte[]{(byte) newFileNo}, fileSettings);
        } catch (ArrayIndexOutOfBoundsException e) {
            Object[] text = new Object[1];
            decodeString((char) (ViewConfiguration.getDoubleTapTimeout() >> 16), View.combineMeasuredStates(0, 0) + 2649, 39 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), text);
            DebugLog.logException(((String) text[0]).intern());
            return;
        }
        int counter = apduExchange + 113;
        Base64 = counter % 128;
        if (counter % 2 != 0) {
            int unused = 77 / 0;
        }
    }


    /**
     * Authenticates at card level with the default AES key and passes keyNumForAuth as the NDEF
     * file size with no replacement key, so all four access bytes of both NDEF files end up as
     * 0x0E.
     */
    @Override
    public void formatT4T(int keyNumForAuth) {
        int counter = apduExchange;
        Base64 = (counter + 79) % 128;
        if (!isFormatT4tInvoked) {
            counter += 77;
            Base64 = counter % 128;
            if (keyNumForAuth < 0) {
                Object[] text = new Object[1];
                decodeString((char) (Color.argb(0, 0, 0, 0) + 55413), 1847 - ExpandableListView.getPackedPositionGroup(0L), (android.os.Process.getThreadPriority(0) + 20 >> 6) + 54, text);
                DebugLog.logError(((String) text[0]).intern());
                return;
            }
        }

        KeyData keyData = new KeyData();
        byte[] keyBytes = DESFireKeyUtils.KEY_AES128_DEFAULT;
        Object[] algorithm = new Object[1];
        decodeString((char) TextUtils.indexOf("", "", 0), 1784 - Drawable.resolveOpacity(0, 0), 2 - TextUtils.indexOf("", '0', 0), algorithm);
        keyData.secretKey = new SecretKeySpec(keyBytes, ((String) algorithm[0]).intern());

        formatT4TDUOX(keyNumForAuth, keyData, null);
        int end = apduExchange + 35;
        Base64 = end % 128;
        if (end % 2 != 0) {
            int unused = 83 / 0;
        }
    }

    /**
     * Passes the arguments to the seven-argument variant with option as the key version byte and
     * no delegated key blocks.
     */
    @Override
    public void createDelegatedAppAsymmetricAuth(byte[] delegatedAppDFName, EV3ApplicationKeySettings appKeySettings, DelegatedApplicationSettings delegatedAppSettings, byte[] appPermissions, byte option) {
        Base64 = (apduExchange + 57) % 128;
        this.createDelegatedAppAsymmetricAuth(delegatedAppDFName, appKeySettings, delegatedAppSettings, appPermissions, option, null, null);
        int counter = Base64 + 27;
        apduExchange = counter % 128;
        if (counter % 2 == 0) {
            int unused = 27 / 0;
        }
    }

    /**
     * With a native command set, payloads of maxAPDULength or more switch to 64-byte frames; the
     * saved frame size is restored after super.writeData returns.
     */
    @Override
    public void writeData(int fileNo, int pageId, byte[] e2ePayload, CommunicationType commType) {
        PICCFrameSize frameSize = piccFrameSize;
        if(e2ePayload.length >= maxAPDULength)
        {
            int counter = Base64 + 105;
            apduExchange = counter % 128;
            if (counter % 2 == 0) {
                throw null;
            }
            if(this.mCmdSet == CommandSet.Native)
                setPICCFrameSize(PICCFrameSize.PICC_FRAME_SIZE_64);
        }
        fileNo = DESFireUtil.updateKeyNumOrFileNumIfSAIEnabled(mSelectedApplication, iSAI,fileNo);

        super.writeData(fileNo, pageId, e2ePayload, commType);
        setPICCFrameSize(frameSize);
        Base64 = (apduExchange + 71) % 128;
    }

    /**
     * Writes only standard and backup data files; other types are logged, and the method returns.
     * The mode comes from getCorrectCommunicationSettingsApplied for command 0x3D.
     */
    @Override
    public void writeData(int fileNo, byte[] offset, int dataLength, byte[] dataToWrite, boolean hasPrivateKey, PrivateKey keyToUse) {
        apduExchange = (Base64 + 93) % 128;
        fileNo = DESFireUtil.updateKeyNumOrFileNumIfSAIEnabled(mSelectedApplication, iSAI, fileNo);

        MifareDUOXFile.DUOXFileSettings fileSettings = getFileSettingsForMifareDUOX(fileNo);
        MifareDUOXFile.MifareDUOXFileType fileType = fileSettings.type;

        if(fileType != MifareDUOXFile.MifareDUOXFileType.DataBackup)
        {
            int counter = Base64 + 7;
            apduExchange = counter % 128;
            if (counter % 2 == 0) {
                throw null;
            }
            if (fileType != MifareDUOXFile.MifareDUOXFileType.DataStandard) {
                char key = (char) (10924 - (android.os.Process.myTid() >> 22));
                int start = 3921 - (android.os.Process.myPid() >> 22);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                int length = 43 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                Object[] text = new Object[1];
                decodeString(key, start, length, text);
                DebugLog.logError(((String) text[0]).intern());
                return;
            }
        }

        writeData((byte) fileNo, offset, dataLength, dataToWrite, hasPrivateKey, keyToUse, getCorrectCommunicationSettingsApplied(fileSettings, (byte) 61));
        int end = Base64 + 71;
        apduExchange = end % 128;
        if (end % 2 == 0) {
            throw null;
        }
    }
    // Control-flow counters shared with the other parts of this class
    private static int entryCounter;
    private static int exitCounter;

    /**
     * Looks up the file settings first: null settings or a file that is not a standard or backup
     * data file throw UsageException, and an index error is logged. The mode for the write comes
     * from getCorrectCommunicationSettingsApplied for 0x3D.
     */
    @Override
    public void writeData(int fileno, int offset, byte[] data) {
        int counter = exitCounter + 33;
        entryCounter = counter % 128;
        int parity = counter % 2;
        MifareDUOXFile.DUOXFileSettings duoxFileSettings;
        fileno = DESFireUtil.updateKeyNumOrFileNumIfSAIEnabled(mSelectedApplication, iSAI, fileno);
        try {
            duoxFileSettings = this.getFileSettingsForMifareDUOX(fileno);
            if (parity != 0) {
                int trap = 12 / 0;
            }
            if (duoxFileSettings == null) {
                char key = (char) (TextUtils.lastIndexOf("", '0') + 1);
                int start = 3891 - TextUtils.indexOf("", '0');
                int length = Gravity.getAbsoluteGravity(0, 0) + 29;
                Object[] result = new Object[1];
                decodeString(key, start, length, result);
                throw new UsageException(((String) result[0]).intern());
            }
            MifareDUOXFile.MifareDUOXFileType type = duoxFileSettings.type;
            // Only standard and backup data files can be written
            if (type != MifareDUOXFile.MifareDUOXFileType.DataBackup
                    && type != MifareDUOXFile.MifareDUOXFileType.DataStandard) {
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                char key = (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)
                        + 10923);
                int start = 3921 - KeyEvent.getDeadChar(0, 0);
                int length = ImageFormat.getBitsPerPixel(0) + 43;
                Object[] result = new Object[1];
                decodeString(key, start, length, result);
                throw new UsageException(((String) result[0]).intern());
            }
            this.writeData(
                    fileno,
                    offset,
                    data,
                    getCorrectCommunicationSettingsApplied(duoxFileSettings, (byte)0x3D));
        } catch (ArrayIndexOutOfBoundsException e) {
            float complexToFloat = TypedValue.complexToFloat(0);
            char key = (char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            int start = 1810 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
            int length = AndroidCharacter.getMirror('0') - 29;
            Object[] result = new Object[1];
            decodeString(key, start, length, result);
            DebugLog.d(((String) result[0]).intern());
            return;
        }
        int next = entryCounter + 3;
        exitCounter = next % 128;
        if (next % 2 == 0) {
            int trap = 21 / 0;
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler treat any throwable as T, so checked exceptions
        // pass without a throws clause; the RuntimeException return type allows the throw
        // rethrow(x) form at call sites.
        throw (T) thrown;
    }
}
