package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.DebugLog;

class ParameterValidator {
    private static final byte[] decodeTable = null;
    // Counters that drive the opaque branch predicates.
    private static int branchCounter;
    private static int branchState;

    /**
     * Checks the SDM fields of an EV3C standard data file. Each failed check reports one message
     * through DebugLog.reportError and returns, so only the first problem is reported and later
     * fields are not examined. Nothing is returned, so a caller cannot learn from this method
     * whether the settings passed.
     */
    public static void validateFileSettingsForDESFireEV3C(DESFireEV3CFile.EV3CFileSettings evc3fileSettings) {
        int step = branchCounter + 53;
        branchState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        if (evc3fileSettings != null) {
            if (evc3fileSettings.type == DESFireEV3File.EV3FileType.DataStandard) {
                // The cast relies on DataStandard settings being EV3CDataFileSettings. Any other
                // subclass with that type raises ClassCastException here.
                DESFireEV3CFile.EV3CDataFileSettings eV3CDataFileSettings = (DESFireEV3CFile.EV3CDataFileSettings) evc3fileSettings;
                if (eV3CDataFileSettings.isSDMEnabled()) {
                    if (eV3CDataFileSettings.getSdmAccessRights() != null && eV3CDataFileSettings.getSdmAccessRights().length == 2) {
                        // High nibble of the second access rights byte
                        byte readAccess = (byte) (eV3CDataFileSettings.getSdmAccessRights()[1] >> 4 & 0xf);
                        // The shift sign-extends the byte, so the mask is what keeps readAccess in
                        // 0..15. For 0xE3 the shift alone gives -2, and the mask turns that into
                        // 14.
                        uidCheck: {
                            if (readAccess == 14) {
                                branchState = (branchCounter + 41) % 128;
                                if (eV3CDataFileSettings.isUIDMirroringEnabled()) {
                                    if (eV3CDataFileSettings.getUidOffset() != null) {
                                        int nextStep = branchState + 35;
                                        branchCounter = nextStep % 128;
                                        if (nextStep % 2 != 0 ? eV3CDataFileSettings.getUidOffset().length == 5
                                                : eV3CDataFileSettings.getUidOffset().length == 3) {
                                            break uidCheck;
                                        }
                                    }
                                    int offset = (byte) KeyEvent.getModifierMetaStateMask() + 2671;
                                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                    char key = (char) (29030
                                            - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
                                    int length = 50 - KeyEvent.getDeadChar(0, 0);
                                    Object[] out = new Object[1];
                                    decodeString(offset, key, length, out);
                                    DebugLog.reportError(((String) out[0]).intern());
                                    return;
                                }
                            }
                        }
                        // With readAccess 14 and the read counter enabled, the counter offset must
                        // be a 3-byte array. A null offset is reported the same way as a wrong
                        // length.
                        if (readAccess == 14 && eV3CDataFileSettings.isSDMReadCounterEnabled() && (eV3CDataFileSettings.getSdmReadCounterOffset()
                                == null || eV3CDataFileSettings.getSdmReadCounterOffset().length != 3)) {
                            int offset = (ViewConfiguration.getTouchSlop() >> 8) + 2720;
                            char key = (char) KeyEvent.normalizeMetaState(0);
                            int length = 63 - ExpandableListView.getPackedPositionType(0L);
                            Object[] out = new Object[1];
                            decodeString(offset, key, length, out);
                            DebugLog.reportError(((String) out[0]).intern());
                            return;
                        }
                        // After the mask readAccess is never negative, so the lower bound rejects
                        // nothing. Values 0 to 4 require the PICC data offset to be a 3-byte
                        // array, and null fails the same way as a wrong length.
                        if (readAccess >= 0 && readAccess <= 4) {
                            branchCounter = (branchState + 115) % 128;
                            if (eV3CDataFileSettings.getPiccDataOffset() == null || eV3CDataFileSettings.getPiccDataOffset().length != 3) {
                                int offset = 2783 - ExpandableListView.getPackedPositionType(0L);
                                char key = (char) KeyEvent.getDeadChar(0, 0);
                                int length = (ViewConfiguration.getPressedStateDuration() >> 16) + 51;
                                Object[] out = new Object[1];
                                decodeString(offset, key, length, out);
                                DebugLog.reportError(((String) out[0]).intern());
                                return;
                            }
                        }
                        // The low nibble of the same byte gates the MAC checks. 0xE3 gives 3, so
                        // the MAC input offset is required. 0xEF gives 15, which skips this whole
                        // block, encryption fields included.
                        if ((byte) (eV3CDataFileSettings.getSdmAccessRights()[1] & 0xf) != 15) {
                            if (eV3CDataFileSettings.getSdmMacInputOffset() == null || eV3CDataFileSettings.getSdmMacInputOffset().length != 3) {
                                int offset = 2833 - (byte) KeyEvent.getModifierMetaStateMask();
                                char key = (char) (ExpandableListView.getPackedPositionGroup(0L) + 16317);
                                int length = 60 - TextUtils.indexOf("", "", 0, 0);
                                Object[] out = new Object[1];
                                decodeString(offset, key, length, out);
                                DebugLog.reportError(((String) out[0]).intern());
                                return;
                            }
                            // Encryption adds three more fields, checked in the order encryption
                            // offset, encryption length, MAC offset. This block is reached only
                            // after the MAC input offset has passed.
                            if (eV3CDataFileSettings.isSDMEncryptFileDataEnabled()) {
                                if (eV3CDataFileSettings.getSdmEncryptionOffset() == null
                                        || eV3CDataFileSettings.getSdmEncryptionOffset().length != 3) {
                                    int offset = 2893 - android.os.Process.getGidForName("");
                                    char key = (char) (18397 - TextUtils.getOffsetBefore("", 0));
                                    int length = 67 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                                    Object[] out = new Object[1];
                                    decodeString(offset, key, length, out);
                                    DebugLog.reportError(((String) out[0]).intern());
                                    return;
                                }
                                if (eV3CDataFileSettings.getSdmEncryptionLength() == null
                                        || eV3CDataFileSettings.getSdmEncryptionLength().length != 3) {
                                    int offset = 2961 - TextUtils.indexOf("", "", 0);
                                    char key = (char) (37689 - (ViewConfiguration.getScrollBarFadeDuration() >> 16));
                                    int length = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 67;
                                    Object[] out = new Object[1];
                                    decodeString(offset, key, length, out);
                                    DebugLog.reportError(((String) out[0]).intern());
                                    return;
                                }
                                if (eV3CDataFileSettings.getSdmMacOffset() == null || eV3CDataFileSettings.getSdmMacOffset().length != 3) {
                                    int offset = View.MeasureSpec.getMode(0) + 3028;
                                    char key = (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 17100);
                                    int length = 54 - (android.os.Process.myPid() >> 22);
                                    Object[] out = new Object[1];
                                    decodeString(offset, key, length, out);
                                    DebugLog.reportError(((String) out[0]).intern());
                                    return;
                                }
                            }
                        }
                        // The read counter limit is checked last and does not depend on the
                        // access-rights nibbles. When it fails, the report falls through to the
                        // shared return below instead of returning here.
                        if (eV3CDataFileSettings.isSDMReadCounterLimitEnabled()) {
                            if (eV3CDataFileSettings.getSdmReadCounterLimit() != null) {
                                int nextStep = branchState + 91;
                                branchCounter = nextStep % 128;
                                if (nextStep % 2 != 0 ? eV3CDataFileSettings.getSdmReadCounterLimit().length == 2
                                        : eV3CDataFileSettings.getSdmReadCounterLimit().length == 3) {
                                    return;
                                }
                            }
                            int offset = 3081 - TextUtils.lastIndexOf("", '0', 0, 0);
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            char key = (char) ((currentThreadTimeMillis < -1L ? -1
                                    : currentThreadTimeMillis == -1L ? 0 : 1) - 1);
                            int length = (ViewConfiguration.getTapTimeout() >> 16) + 62;
                            Object[] out = new Object[1];
                            decodeString(offset, key, length, out);
                            DebugLog.reportError(((String) out[0]).intern());
                        }
                        return;
                    }
                    // Reached when SDM is enabled but the access rights are null or not exactly 2
                    // bytes. Both nibbles are read from index 1, so a shorter array cannot be
                    // examined at all.
                    int offset = Color.blue(0) + 2615;
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    char key = (char) (15030 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                    int length = 55 - Drawable.resolveOpacity(0, 0);
                    Object[] out = new Object[1];
                    decodeString(offset, key, length, out);
                    DebugLog.reportError(((String) out[0]).intern());
                }
            }
            // Files that are not DataStandard, or that have SDM disabled, pass with no report.
            return;
        }
        // A null settings object is reported rather than dereferenced.
        int offset = Color.argb(0, 0, 0, 0) + 2581;
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        char key = (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1);
        float minVolume = AudioTrack.getMinVolume();
        int length = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 34;
        Object[] out = new Object[1];
        decodeString(offset, key, length, out);
        DebugLog.reportError(((String) out[0]).intern());
    }

    /**
     * Checks the SDM fields of a DUOX standard data file in the same order as the EV3C check: UID
     * offset, read counter offset, PICC data offset, MAC fields, read counter limit. Only the
     * first failure is reported. Any Throwable raised inside, including ClassNotFoundException
     * from the class lookup, is passed to rethrow, and whatever that returns is thrown.
     */
    public static void validateFileSettingsForDUOX(MifareDUOXFile.DUOXFileSettings duoXFileSettings) {
        try {
            int step = branchCounter + 117;
            branchState = step % 128;
            if (step % 2 == 0) {
                throw null;
            }
            if (duoXFileSettings != null) {
                if (duoXFileSettings.type == MifareDUOXFile.MifareDUOXFileType.DataStandard) {
                    byte tableKey = (byte) (decodeTable[58] - 1);
                    byte tableKeyCopy = (byte) tableKey;
                    Object[] classNameOut = new Object[1];
                    decodeTableString(tableKey, tableKeyCopy, (byte) tableKeyCopy, classNameOut);
                    // Settings that are instances of the looked-up class skip every SDM check
                    // below and reach the final return without any report.
                    if (!Class.forName((String) classNameOut[0]).isInstance(duoXFileSettings)) {
                        // The cast relies on DataStandard settings being StdDataFileSettingsDUOX.
                        // Any other subclass with that type raises ClassCastException, which the
                        // catch below hands to rethrow.
                        MifareDUOXFile.StdDataFileSettingsDUOX stdDataFileSettingsDUOX = (MifareDUOXFile.StdDataFileSettingsDUOX) duoXFileSettings;
                        if (stdDataFileSettingsDUOX.isSDMEnabled()) {
                            if (stdDataFileSettingsDUOX.getSdmAccessRights() != null && stdDataFileSettingsDUOX.getSdmAccessRights().length == 2) {
                                // High nibble of the second access rights byte
                                byte readAccess = (byte) (stdDataFileSettingsDUOX.getSdmAccessRights()[1] >> 4 & 0xf);
                                // The shift sign-extends the byte, so the mask is what keeps
                                // readAccess in 0..15. For 0xE3 the shift alone gives -2, and the
                                // mask turns that into 14.
                                uidCheck: {
                                    if (readAccess == 14) {
                                        int nextStep = branchState + 101;
                                        branchCounter = nextStep % 128;
                                        if (nextStep % 2 != 0) {
                                            boolean uidMirroringEnabled = stdDataFileSettingsDUOX.isUIDMirroringEnabled();
                                            int trap = 73 / 0;
                                            if (!uidMirroringEnabled) {
                                                break uidCheck;
                                            }
                                        } else if (!stdDataFileSettingsDUOX.isUIDMirroringEnabled()) {
                                            break uidCheck;
                                        }
                                        // With readAccess 14 and UID mirroring on, the UID offset
                                        // must be exactly 3 bytes. A null offset is reported the
                                        // same way as a wrong length.
                                        if (stdDataFileSettingsDUOX.getUidOffset() == null || stdDataFileSettingsDUOX.getUidOffset().length != 3) {
                                            int offset = 2670 - Color.red(0);
                                            char key = (char) (29029 - (ViewConfiguration.getTapTimeout() >> 16));
                                            int length = View.combineMeasuredStates(0, 0) + 50;
                                            Object[] out = new Object[1];
                                            decodeString(offset, key, length, out);
                                            DebugLog.reportError(((String) out[0]).intern());
                                            return;
                                        }
                                    }
                                }
                                readCounterCheck: {
                                    if (readAccess == 14) {
                                        branchCounter = (branchState + 71) % 128;
                                        if (stdDataFileSettingsDUOX.isSDMReadCounterEnabled()) {
                                            if (stdDataFileSettingsDUOX.getSdmReadCounterOffset() != null) {
                                                int nextStep = branchCounter + 89;
                                                branchState = nextStep % 128;
                                                if (nextStep % 2 == 0 ? stdDataFileSettingsDUOX.getSdmReadCounterOffset().length == 5
                                                        : stdDataFileSettingsDUOX.getSdmReadCounterOffset().length == 3) {
                                                    break readCounterCheck;
                                                }
                                            }
                                            int offset = 2720 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                                            char key = (char) KeyEvent.normalizeMetaState(0);
                                            int length = 62 - TextUtils.lastIndexOf("", '0');
                                            Object[] out = new Object[1];
                                            decodeString(offset, key, length, out);
                                            DebugLog.reportError(((String) out[0]).intern());
                                            return;
                                        }
                                    }
                                }
                                piccDataCheck: {
                                    if (readAccess >= 0) {
                                        int counter = branchCounter;
                                        branchState = (counter + 41) % 128;
                                        if (readAccess <= 4) {
                                            counter += 97;
                                            branchState = counter % 128;
                                            if (stdDataFileSettingsDUOX.getPiccDataOffset() != null) {
                                                int nextStep = branchCounter + 99;
                                                branchState = nextStep % 128;
                                                if (nextStep % 2 == 0 ? stdDataFileSettingsDUOX.getPiccDataOffset().length == 2
                                                        : stdDataFileSettingsDUOX.getPiccDataOffset().length == 3) {
                                                    break piccDataCheck;
                                                }
                                            }
                                            int offset = AndroidCharacter.getMirror('0') + 2735;
                                            char key = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
                                            int length = 51 - ExpandableListView.getPackedPositionType(0L);
                                            Object[] out = new Object[1];
                                            decodeString(offset, key, length, out);
                                            DebugLog.reportError(((String) out[0]).intern());
                                            return;
                                        }
                                    }
                                }
                                // The low nibble of the same byte gates the MAC checks. 0xE3 gives
                                // 3, so the MAC input offset is required. 0xEF gives 15, which
                                // skips this whole block, encryption fields included.
                                if ((byte) (stdDataFileSettingsDUOX.getSdmAccessRights()[1] & 0xf) != 15) {
                                    if (stdDataFileSettingsDUOX.getSdmMacInputOffset() == null || stdDataFileSettingsDUOX.getSdmMacInputOffset().length != 3) {
                                        int offset = KeyEvent.normalizeMetaState(0) + 2834;
                                        float complexToFloat = TypedValue.complexToFloat(0);
                                        char key = (char) (16317
                                                - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
                                        int length = 60 - TextUtils.indexOf("", "", 0);
                                        Object[] out = new Object[1];
                                        decodeString(offset, key, length, out);
                                        DebugLog.reportError(((String) out[0]).intern());
                                        return;
                                    }
                                    // Encryption adds three more fields, checked in the order
                                    // encryption offset, encryption length, MAC offset. This block
                                    // is reached only after the MAC input offset has passed.
                                    if (stdDataFileSettingsDUOX.isSDMEncryptFileDataEnabled()) {
                                        if (stdDataFileSettingsDUOX.getSdmEncryptionOffset() == null
                                                || stdDataFileSettingsDUOX.getSdmEncryptionOffset().length != 3) {
                                            int offset = 2894 - ExpandableListView.getPackedPositionGroup(0L);
                                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                            char key = (char) (18397 - (packedPositionForGroup < 0L ? -1
                                                    : packedPositionForGroup == 0L ? 0 : 1));
                                            int length = View.MeasureSpec.makeMeasureSpec(0, 0) + 67;
                                            Object[] out = new Object[1];
                                            decodeString(offset, key, length, out);
                                            DebugLog.reportError(((String) out[0]).intern());
                                            return;
                                        }
                                        if (stdDataFileSettingsDUOX.getSdmEncryptionLength() == null
                                                || stdDataFileSettingsDUOX.getSdmEncryptionLength().length != 3) {
                                            int offset = 2960 - (byte) KeyEvent.getModifierMetaStateMask();
                                            char key = (char) (View.resolveSize(0, 0) + 37689);
                                            int length = 67 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                                            Object[] out = new Object[1];
                                            decodeString(offset, key, length, out);
                                            DebugLog.reportError(((String) out[0]).intern());
                                            return;
                                        }
                                        if (stdDataFileSettingsDUOX.getSdmMacOffset() == null || stdDataFileSettingsDUOX.getSdmMacOffset().length != 3) {
                                            int offset = Color.red(0) + 3028;
                                            char key = (char) (TextUtils.lastIndexOf("", '0') + 17101);
                                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0,
                                                    0);
                                            int length = 53 - (packedPositionForChild < 0L ? -1
                                                    : packedPositionForChild == 0L ? 0 : 1);
                                            Object[] out = new Object[1];
                                            decodeString(offset, key, length, out);
                                            DebugLog.reportError(((String) out[0]).intern());
                                            return;
                                        }
                                    }
                                }
                                // A read counter limit that is null or not 3 bytes is always
                                // reported here. This is the last check, so passing it means the
                                // settings passed.
                                if (stdDataFileSettingsDUOX.isSDMReadCounterLimitEnabled() && (stdDataFileSettingsDUOX.getSdmReadCounterLimit() == null
                                        || stdDataFileSettingsDUOX.getSdmReadCounterLimit().length != 3)) {
                                    int offset = TextUtils.getCapsMode("", 0, 0) + 3082;
                                    char key = (char) (KeyEvent.getMaxKeyCode() >> 16);
                                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    int length = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)
                                            + 61;
                                    Object[] out = new Object[1];
                                    decodeString(offset, key, length, out);
                                    DebugLog.reportError(((String) out[0]).intern());
                                    return;
                                }
                            } else {
                                // Reached when SDM is enabled but the access rights are null or
                                // not exactly 2 bytes. Both nibbles are read from index 1, so a
                                // shorter array cannot be examined at all.
                                long uptimeMillis = SystemClock.uptimeMillis();
                                int offset = 2616 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                                char key = (char) ((android.os.Process.myTid() >> 22) + 15029);
                                int length = 55 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                                Object[] out = new Object[1];
                                decodeString(offset, key, length, out);
                                DebugLog.reportError(((String) out[0]).intern());
                            }
                        }
                    }
                }
                // Files that are not DataStandard, or that have SDM disabled, pass with no report.
                return;
            }
            // A null settings object is reported rather than dereferenced.
            int offset = -16774635 - Color.rgb(0, 0, 0);
            char key = (char) View.resolveSizeAndState(0, 0, 0);
            int length = 33 - android.os.Process.getGidForName("");
            Object[] out = new Object[1];
            decodeString(offset, key, length, out);
            DebugLog.reportError(((String) out[0]).intern());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Checks, in order, that settings exist, that the communication mode is known and that the
     * file is a record file. Each failure reports once and returns, so a null object never reaches
     * the mode or type checks.
     */
    public static void validateFileSettingsForRecordFile(MFPDESFireFile.FileSettings settings) {
        int step = branchCounter + 105;
        branchState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        if (settings != null) {
            if (settings.getCommunicationMode() != MFPCard.CommunicationMode.Unknown) {
                MFPDESFireFile.FileType fileType = settings.getFileType();
                MFPDESFireFile.FileType type = MFPDESFireFile.FileType.RECORD_FILE;
                if (fileType == type) {
                    int nextStep = branchCounter + 99;
                    branchState = nextStep % 128;
                    if (nextStep % 2 == 0) {
                        throw null;
                    }
                    return;
                }
                int offset = Color.alpha(0) + 1052;
                char key = (char) View.combineMeasuredStates(0, 0);
                int length = 19 - ImageFormat.getBitsPerPixel(0);
                Object[] out = new Object[1];
                decodeString(offset, key, length, out);
                // The type passed to reportTypeError is the expected RECORD_FILE, not the type the
                // settings actually hold.
                DebugLog.reportTypeError(((String) out[0]).intern(), type);
                return;
            }
            // Reached for CommunicationMode.Unknown, before the file type is looked at, so an
            // unknown mode hides a wrong type.
            int offset = 998 - Color.green(0);
            char key = (char) (63787 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
            int length = View.MeasureSpec.makeMeasureSpec(0, 0) + 54;
            Object[] out = new Object[1];
            decodeString(offset, key, length, out);
            DebugLog.reportError(((String) out[0]).intern());
            return;
        }
        // Reached when settings is null.
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        int offset = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 962;
        float pointLength = PointF.length(0.0F, 0.0F);
        char key = (char) ((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 40124);
        int length = Color.rgb(0, 0, 0) + 16777251;
        Object[] out = new Object[1];
        decodeString(offset, key, length, out);
        DebugLog.reportError(((String) out[0]).intern());
    }

    /**
     * A false flag is reported and a true flag passes silently. The method reports only and gives
     * the caller no result.
     */
    public static void validateForRestoreSourceFileNo(boolean sourceFileNoValid) {
        int counter = branchCounter;
        int step = counter + 45;
        branchState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        if (sourceFileNoValid) {
            counter += 121;
            branchState = counter % 128;
            if (counter % 2 == 0) {
                throw null;
            }
            return;
        }
        int offset = 4389 - View.resolveSize(0, 0);
        char key = (char) (15069 - android.os.Process.getGidForName(""));
        int length = (ViewConfiguration.getTouchSlop() >> 8) + 68;
        Object[] out = new Object[1];
        decodeString(offset, key, length, out);
        DebugLog.reportError(((String) out[0]).intern());
    }

    /**
     * initVector is checked before messageData, so a missing or wrong-length IV hides a bad
     * message length. Once initVector is a 3-byte array, messageData is read without a null check,
     * so callers must pass a non-null array.
     */
    public static void validateGenerateMISmartAppMAC(byte[] initVector, byte[] messageData) {
        int counter = branchState;
        branchCounter = (counter + 47) % 128;
        if (initVector != null) {
            if (initVector.length == 3) {
                // Only message lengths of 32 and 48 bytes are accepted. Any other length,
                // including 0, is reported.
                if (messageData.length != 32) {
                    counter += 41;
                    branchCounter = counter % 128;
                    if (messageData.length == 48) {
                        return;
                    }
                    float minVolume = AudioTrack.getMinVolume();
                    int offset = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 3814;
                    char key = (char) (-1 - ImageFormat.getBitsPerPixel(0));
                    int length = 37 - ExpandableListView.getPackedPositionGroup(0L);
                    Object[] out = new Object[1];
                    decodeString(offset, key, length, out);
                    DebugLog.reportError(((String) out[0]).intern());
                }
                return;
            }
            // initVector is present but its length is not exactly 3.
            int offset = 3605 - View.combineMeasuredStates(0, 0);
            char key = (char) (54811 - View.getDefaultSize(0, 0));
            int length = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 38;
            Object[] out = new Object[1];
            decodeString(offset, key, length, out);
            DebugLog.reportError(((String) out[0]).intern());
            return;
        }
        // Reached when initVector is null, in which case messageData is never read.
        int offset = (ViewConfiguration.getJumpTapTimeout() >> 16) + 3776;
        float complexToFloat = TypedValue.complexToFloat(0);
        char key = (char) (14721 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
        float maxVolume = AudioTrack.getMaxVolume();
        int length = 39 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
        Object[] out = new Object[1];
        decodeString(offset, key, length, out);
        DebugLog.reportError(((String) out[0]).intern());
    }
}
