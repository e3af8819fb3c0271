package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ICrypto;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.Arrays;

class DESFireEV1 implements IDESFireEV1  {
    private static int decodeIndex,readerIndex;
    private static final byte[] classNameBytes;

    IKeyData sessionKey = null;
    int mSelectedApplication = -1;
    byte[] mIV = null;
    boolean mIsAuthenticated = false;

    final CustomModules modulesObj;
    final ICrypto mCrypto ;
    final IUtility mUtility;
    
    
    private void isoAuthenticateHelper(int keyNo, KeyType cryptoAlgorithm, IKeyData keyData) {
        try {
            Object[] decoded = new Object[1];
            decodeString(77 - TextUtils.lastIndexOf("", '0', 0, 0), (char) (KeyEvent.getMaxKeyCode() >> 16),
                    11 - Long.signum(SystemClock.elapsedRealtime()), decoded);
            String tag = ((String) decoded[0]).intern();
            try {
                // The ISO exchange is only allowed when the ISO command set is active.
                if (getCommandSet() != CommandSet.ISO) {
                    decoded = new Object[1];
                    decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 7205,
                            (char) (android.os.Process.myPid() >> 22), MotionEvent.axisFromString("") + 35, decoded);
                    throw new UsageException(((String) decoded[0]).intern());
                }

                StringBuilder builder = new StringBuilder();
                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                decoded = new Object[1];
                decodeString(8540 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1), (char) (52335 - Color.red(0)),
                        40 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), decoded);
                builder.append(((String) decoded[0]).intern()).append(keyNo);
                decoded = new Object[1];
                decodeString(Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 8581,
                        (char) (32370 - (ViewConfiguration.getTapTimeout() >> 16)),
                        9 - TextUtils.lastIndexOf("", '0', 0), decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
                        builder.append(((String) decoded[0]).intern()).append(cryptoAlgorithm.name()).toString());

                if (null == keyData) {
                    decoded = new Object[1];
                    decodeString(8591 - Long.signum(android.os.Process.getElapsedCpuTime()),
                            (char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
                            (ViewConfiguration.getKeyRepeatDelay() >> 16) + 44, decoded);
                    throw new UsageException(((String) decoded[0]).intern());
                }

                // Only key numbers 0 to 14 are accepted, so keyNo always fits the low nibble used
                // in P2 below.
                if (keyNo < 0 || keyNo > 14) {
                    decoded = new Object[1];
                    decodeString(8633 - TextUtils.lastIndexOf("", '0', 0), (char) (android.os.Process.myTid() >> 22),
                            40 - Long.compare(SystemClock.currentThreadTimeMillis(), -1L), decoded);
                    throw new UsageException(((String) decoded[0]).intern());
                }

                byte[] keyBytes;
                int blocksize;
                // The key buffer and IV sizes are fixed by the algorithm ordinal. Ordinal 2 keeps
                // an 8-byte IV but uses 16-byte random numbers. Any other ordinal is rejected
                // here, so the later default branches are never reached.
                switch (cryptoAlgorithm.ordinal()) {
                case 0:
                case 1:
                    keyBytes = new byte[24];
                    mIV = new byte[8];
                    blocksize = 8;
                    break;
                case 2:
                    keyBytes = new byte[24];
                    mIV = new byte[8];
                    blocksize = 16;
                    break;
                case 3:
                    keyBytes = new byte[16];
                    mIV = new byte[16];
                    blocksize = 16;
                    break;
                default:
                    decoded = new Object[1];
                    decodeString(615 - (KeyEvent.getMaxKeyCode() >> 16),
                            (char) (25604 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
                            24 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), decoded);
                    throw new UsageException(((String) decoded[0]).intern());
                }

                // During the exchange sessionKey holds the supplied key. It is replaced by the
                // derived key only once the challenge check passes.
                this.sessionKey = keyData;

                byte[] RndA = new byte[blocksize];
                byte[] RndB = new byte[blocksize];

                RndA = mCrypto.getRandomBytes(blocksize);
                byte[] B = mCrypto.getRandomBytes(blocksize);

                decoded = new Object[1];
                decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 8673,
                        (char) TextUtils.getCapsMode("", 0, 0), 19 - View.resolveSizeAndState(0, 0, 0), decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

                // get random B from card
                DESFireCommand cmd = new DESFireCommand((byte) 0x84, (byte) 0x00, (byte) 0x00, (byte) RndA.length,
                        CommunicationType.Plain);
                DESFireResponse resp = new DESFireResponse(CommunicationType.Plain, getCommandSet());

                transceive(cmd, resp);
                resp.invalidResponse();
                byte[] A = resp.getData();
                // RndA is passed first and the card's challenge data second. The encrypted result
                // is what is sent back to the card.
                A = mUtility.combine(RndA, A);
                byte[] bA;
                switch (cryptoAlgorithm.ordinal()) {
                case 0:
                case 1:
                case 2:
                    bA = tripleDes(A, DESFireConstants.CipherMode.ENCRYPT);
                    break;
                case 3:
                    bA = aes(A, DESFireConstants.CipherMode.ENCRYPT);
                    break;
                default:
                    bA = null;
                    break;
                }

                decoded = new Object[1];
                decodeString(8692 - Color.blue(0), (char) (14446 - Gravity.getAbsoluteGravity(0, 0)),
                        android.os.Process.getGidForName("") + 28, decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

                // send challenge response
                byte param;
                // bA is null only for ordinals past 3, which the first switch already rejected.
                if (bA != null) {
                    // With application 0 selected, P2 is 0x00. Otherwise bit 7 is set and the key
                    // number goes in the low nibble, e.g. keyNo 5 gives 0x85.
                    if ((mSelectedApplication == 0)) {
                        param = 0x00;
                    } else {
                        param = (byte) (0x80 | (keyNo & 0x0F));
                    }
                    cmd = new DESFireCommand((byte) 0x82, (byte) 0x00, (byte) param, bA, CommunicationType.Plain);
                }
                resp = new DESFireResponse(CommunicationType.Plain, getCommandSet());

                transceive(cmd, resp);
                resp.invalidResponse();

                decoded = new Object[1];
                decodeString(8718 - TextUtils.indexOf("", '0', 0), (char) (KeyEvent.keyCodeFromString("") + 19746),
                        27 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

                // get challenge from reader
                if ((mSelectedApplication == 0)) {
                    param = 0x00;
                } else {
                    param = (byte) (0x80 | (keyNo & 0x0F));
                }
                // B is sent as this reader's challenge. Le asks for two blocks back: 16 bytes when
                // blocksize is 8, 32 when it is 16.
                cmd = new DESFireCommand((byte) 0x88, (byte) 0x00, (byte) param, B, (byte) (blocksize * 2),
                        CommunicationType.Plain);
                resp = new DESFireResponse(CommunicationType.Plain, getCommandSet());

                transceive(cmd, resp);
                resp.invalidResponse();
                byte[] Ahead;
                switch (cryptoAlgorithm.ordinal()) {
                case 0:
                case 1:
                case 2:
                    Ahead = tripleDes(resp.getData(), DESFireConstants.CipherMode.DECRYPT);
                    break;
                case 3:
                    Ahead = aes(resp.getData(), DESFireConstants.CipherMode.DECRYPT);
                    break;
                default:
                    Ahead = null;
                    break;
                }

                // The card's reply must decrypt to at least two blocks, and its second block must
                // equal B. A short or missing reply fails this check instead of throwing an index
                // exception.
                boolean challengeMatches = Ahead != null && Ahead.length >= (blocksize << 1)
                        && Arrays.equals(Arrays.copyOfRange(Ahead, blocksize, blocksize << 1), B);

                if (!challengeMatches) {
                    decoded = new Object[1];
                    decodeString(View.MeasureSpec.getSize(0) + 8746,
                            (char) (Long.compare(SystemClock.currentThreadTimeMillis(), -1L) - 1),
                            30 - TextUtils.getOffsetAfter("", 0), decoded);
                    modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());
                    decoded = new Object[1];
                    decodeString(TextUtils.getOffsetAfter("", 0) + 8776, (char) KeyEvent.normalizeMetaState(0),
                            TextUtils.getOffsetAfter("", 0) + 36, decoded);
                    throw new com.ralvelor.nfclib.exceptions.SecurityException(((String) decoded[0]).intern());
                }

                // The first decrypted block is kept as the card's random number and feeds the
                // session key derivation below.
                byte[] Btemp = Arrays.copyOfRange(Ahead, 0, blocksize);
                Ahead = Btemp;

                // session key is built from parts of both random numbers
                switch (cryptoAlgorithm.ordinal()) {
                // The 24-byte key is RndA[0..3], card[0..3], then the same eight bytes again, and
                // bytes 16..23 repeat bytes 0..7. All three 8-byte parts are therefore equal.
                case 0:
                    System.arraycopy(RndA, 0, keyBytes, 0, 4);
                    System.arraycopy(Ahead, 0, keyBytes, 4, 4);
                    System.arraycopy(RndA, 0, keyBytes, 8, 4);
                    System.arraycopy(Ahead, 0, keyBytes, 12, 4);
                    System.arraycopy(Arrays.copyOfRange(keyBytes, 0, 8), 0, keyBytes, 16, 8);
                    setCurrentAuth(AuthType.ISO);
                    break;

                // The first 8 bytes come from offset 0 of each random and the second 8 from offset
                // 4. The third 8 bytes repeat the first, so only two distinct parts exist.
                case 1:
                    System.arraycopy(RndA, 0, keyBytes, 0, 4);
                    System.arraycopy(Ahead, 0, keyBytes, 4, 4);
                    System.arraycopy(RndA, 4, keyBytes, 8, 4);
                    System.arraycopy(Ahead, 4, keyBytes, 12, 4);
                    System.arraycopy(Arrays.copyOfRange(keyBytes, 0, 8), 0, keyBytes, 16, 8);
                    setCurrentAuth(AuthType.ISO);
                    break;

                // With 16-byte randoms, 4 bytes are taken from offsets 0, 6 and 12 of each,
                // interleaved RndA then card, to fill all 24 bytes.
                case 2:
                    System.arraycopy(RndA, 0, keyBytes, 0, 4);
                    System.arraycopy(Ahead, 0, keyBytes, 4, 4);
                    System.arraycopy(RndA, 6, keyBytes, 8, 4);
                    System.arraycopy(Ahead, 6, keyBytes, 12, 4);
                    System.arraycopy(RndA, 12, keyBytes, 16, 4);
                    System.arraycopy(Ahead, 12, keyBytes, 20, 4);
                    setCurrentAuth(AuthType.ISO);
                    break;

                // The 16-byte key uses offsets 0 and 12 of each random, interleaved RndA then
                // card.
                case 3:
                    System.arraycopy(RndA, 0, keyBytes, 0, 4);
                    System.arraycopy(Ahead, 0, keyBytes, 4, 4);
                    System.arraycopy(RndA, 12, keyBytes, 8, 4);
                    System.arraycopy(Ahead, 12, keyBytes, 12, 4);
                    setCurrentAuth(AuthType.AES);
                    break;

                default:
                    break;
                }

                // Only after this point does sessionKey stop holding the caller's keyData. An
                // exception thrown earlier leaves sessionKey and mIV as set above.
                mIsAuthenticated = true;
                if (cryptoAlgorithm == KeyType.AES128)
                    sessionKey = this.getmCbcAESCryptogram().toKeyData(keyBytes);
                else
                    sessionKey = this.getmECBdesCipher().toKeyData(keyBytes);
                // The IV starts at zero for traffic under the new session key.
                Arrays.fill(mIV, (byte) 0);

                decoded = new Object[1];
                decodeString(8812 - View.MeasureSpec.getMode(0),
                        (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 29853),
                        14 - TextUtils.indexOf("", '0'), decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

                decoded = new Object[1];
                decodeString((android.os.Process.myTid() >> 22) + 8827,
                        (char) (63415 - Long.signum(ViewConfiguration.getGlobalActionKeyTimeout())),
                        30 - MotionEvent.axisFromString(""), decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());
                return;
            } catch (ArrayIndexOutOfBoundsException e) {
                // fall through to the error report below
            }
            decoded = new Object[1];
            decodeString(Long.signum(ViewConfiguration.getZoomControlsTimeout()) + 1159,
                    (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 60361),
                    19 - (android.os.Process.myTid() >> 22), decoded);
            DebugLog.report(((String) decoded[0]).intern());
        } catch (Throwable thrown) {
            // Any other failure, including the usage and security exceptions above, is passed on
            // to the caller.
            throw rethrow(thrown);
        }
    }
    
    /**
     * Reads data with the ISO read binary command.
     *
     * @param offset offset of the first byte to read
     * @param length number of bytes to read
     * @return the data read, or null if reading failed
     */
    private byte[] isoReadBinaryHelper(int offset, int length) {
        int counter = readerIndex + 115;
        decodeIndex = counter % 128;
        Object[] decoded;
        try {
            if (counter % 2 != 0) {
                getCommandSet();
                throw null;
            }

            if (getCommandSet() == CommandSet.ISO) {
                decoded = new Object[1];
                decodeString(KeyEvent.normalizeMetaState(0) + 78,
                        (char) Long.signum(ExpandableListView.getPackedPositionForGroup(0)), Color.red(0) + 10, decoded);
                String tag = ((String) decoded[0]).intern();
                StringBuilder builder = new StringBuilder();
                decoded = new Object[1];
                decodeString(7612 - TextUtils.getOffsetBefore("", 0), (char) (TextUtils.lastIndexOf("", '0') + 45321),
                        36 - Long.signum(SystemClock.uptimeMillis()), decoded);
                builder.append(((String) decoded[0]).intern()).append(offset);
                decoded = new Object[1];
                decodeString((ViewConfiguration.getTapTimeout() >> 16) + 7647,
                        (char) (Long.signum(SystemClock.elapsedRealtime()) - 1), TextUtils.getTrimmedLength("") + 14,
                        decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
                        builder.append(((String) decoded[0]).intern()).append(length).toString());

                // P1 carries offset bits 8..14 and P2 the low byte, e.g. 0x1234 gives P1 0x12 and
                // P2 0x34. Bit 7 of P1 is forced to zero because ISO 7816-4 reads a set bit 7 in
                // READ BINARY as a short file identifier. Offsets above 0x7FFF therefore lose
                // their top bit.
                int secondaryOffset = (offset >> 8) & 0x7F;//Bring the bit 7 to Zero
                // Le keeps only the low 8 bits of length, e.g. 300 becomes 44.
                DESFireCommand cmd = new DESFireCommand((byte) 0xB0, (byte) secondaryOffset, (byte) offset,
                        (byte) length, CommunicationType.Plain);

                DESFireResponse resp = null;

                // After authentication the card's reply carries a MAC, so the response must be
                // parsed as MACed rather than plain.
                if (mIsAuthenticated) {
                    resp = new DESFireResponse(CommunicationType.MACed, CommandSet.ISO);
                    decodeIndex = (readerIndex + 47) % 128;
                } else {
                    resp = new DESFireResponse(CommunicationType.Plain, CommandSet.ISO);
                }

                // The expected length is set before transceive so the response can be checked
                // against it.
                resp.setExpectedDataLength(length);
                transceive(cmd, resp);
                resp.invalidResponse();

                byte[] dataBytes = resp.getData();
                float scrollFriction = ViewConfiguration.getScrollFriction();
                decoded = new Object[1];
                decodeString(79 - Long.signum(SystemClock.uptimeMillis()), (char) KeyEvent.normalizeMetaState(0),
                        11 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), decoded);
                String responseTag = ((String) decoded[0]).intern();
                decoded = new Object[1];
                decodeString(7661 - (KeyEvent.getMaxKeyCode() >> 16),
                        (char) (39630 - TextUtils.lastIndexOf("", '0', 0, 0)), 22 - View.resolveSizeAndState(0, 0, 0),
                        decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, responseTag, new StringBuilder()
                        .append(((String) decoded[0]).intern()).append(mUtility.bytesToHexString(dataBytes)).toString());
                return dataBytes;
            } else {
                float complexToFloat = TypedValue.complexToFloat(0);
                decoded = new Object[1];
                decodeString(7204 - Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)),
                        (char) (Long.signum(ViewConfiguration.getZoomControlsTimeout()) - 1),
                        (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 34, decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // fall through to the error report below
        }
        decoded = new Object[1];
        decodeString((ViewConfiguration.getJumpTapTimeout() >> 16) + 1160,
                (char) (60361 - (android.os.Process.myTid() >> 22)), KeyEvent.normalizeMetaState(0) + 19, decoded);
        DebugLog.report(((String) decoded[0]).intern());
        return null;
    }
}
