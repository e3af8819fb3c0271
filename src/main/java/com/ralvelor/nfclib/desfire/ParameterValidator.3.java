package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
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

import java.util.Arrays;

class ParameterValidator {
    // Counters that drive the opaque branch conditions below.
    private static int branchCounter;
    private static int checkCounter;

    public static void validateCreateTMACParams(int fileNumber,
                                                MFPDESFireFile.TransactionMACFileSettings mfpdesFireFileSettings,
                                                byte[] key) {
        int step = checkCounter + 97;
        branchCounter = step % 128;
        missingSettings: {
            if (step % 2 != 0) {
                validateFileNumber(fileNumber);
                int trap = 39 / 0;
                if (mfpdesFireFileSettings == null) {
                    break missingSettings;
                }
            } else {
                validateFileNumber(fileNumber);
                if (mfpdesFireFileSettings == null) {
                    break missingSettings;
                }
            }
            if (mfpdesFireFileSettings.getCommunicationMode() != null) {
                if (key.length == 16) {
                    if (mfpdesFireFileSettings.getWriteAccess() == 15) {
                        int next = checkCounter + 63;
                        branchCounter = next % 128;
                        if (next % 2 != 0) {
                            throw null;
                        }
                        return;
                    }
                    int offset = ExpandableListView.getPackedPositionType(0L) + 801;
                    char seed = (char) View.MeasureSpec.getSize(0);
                    int length = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 28;
                    Object[] decoded = new Object[1];
                    decodeString(offset, seed, length, decoded);
                    DebugLog.log(((String) decoded[0]).intern());
                    return;
                }
                int offset = 767 - (byte) KeyEvent.getModifierMetaStateMask();
                char seed = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                int length = (ViewConfiguration.getPressedStateDuration() >> 16) + 33;
                Object[] decoded = new Object[1];
                decodeString(offset, seed, length, decoded);
                DebugLog.log(((String) decoded[0]).intern());
                return;
            }
            int offset = 532 - KeyEvent.keyCodeFromString("");
            char seed = (char) (View.resolveSize(0, 0) + 49533);
            int length = 84 - AndroidCharacter.getMirror('0');
            Object[] decoded = new Object[1];
            decodeString(offset, seed, length, decoded);
            DebugLog.log(((String) decoded[0]).intern());
            return;
        }
        int offset = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 737;
        char seed = (char) TextUtils.getTrimmedLength("");
        int length = (byte) KeyEvent.getModifierMetaStateMask() + 32;
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    public static void validateDataFileType(MFPDESFireFile.FileSettings fileSettings) {
        branchCounter = (checkCounter + 113) % 128;
        if (fileSettings.fileType == MFPDESFireFile.FileType.DATA_FILE) {
            int step = checkCounter + 123;
            branchCounter = step % 128;
            if (step % 2 != 0) {
                int trap = 76 / 0;
            }
            return;
        }
        int offset = 1639 - TextUtils.getCapsMode("", 0, 0);
        char seed = (char) (Color.argb(0, 0, 0, 0) + 52111);
        int length = Color.alpha(0) + 17;
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    public static void validateEV3CValueFileType(DESFireEV3CFile.EV3CFileSettings newSettings) {
        branchCounter = (checkCounter + 103) % 128;
        if (newSettings.type == DESFireEV3File.EV3FileType.Value) {
            checkCounter = (branchCounter + 47) % 128;
            return;
        }
        float complexToFloat = TypedValue.complexToFloat(0);
        int offset = 4146 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        char seed = (char) (1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1));
        int length = 44 - (android.os.Process.myTid() >> 22);
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    public static void validateDataForRecordFile(byte[] data) {
        int counter = checkCounter;
        int step = counter + 109;
        branchCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        if (data != null) {
            if (data.length != 0) {
                counter += 103;
                branchCounter = counter % 128;
                return;
            }
            int offset = 4213 - TextUtils.getCapsMode("", 0, 0);
            char seed = (char) (ViewConfiguration.getPressedStateDuration() >> 16);
            int length = (KeyEvent.getMaxKeyCode() >> 16) + 39;
            Object[] decoded = new Object[1];
            decodeString(offset, seed, length, decoded);
            DebugLog.log(((String) decoded[0]).intern());
            return;
        }
        int offset = 4190 - Color.red(0);
        char seed = (char) (3203 - ExpandableListView.getPackedPositionType(0L));
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int length = 24 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    public static void validateFileNumberForMFCMapping(int fileNumber) {
        int counter = checkCounter;
        int step = counter + 57;
        branchCounter = step % 128;
        if (step % 2 != 0 ? fileNumber <= 89 : fileNumber <= 31) {
            counter += 7;
            branchCounter = counter % 128;
            if (counter % 2 != 0) {
                int trap = 74 / 0;
            }
            return;
        }
        int offset = TextUtils.getTrimmedLength("") + 4719;
        char seed = (char) (47743 - (ViewConfiguration.getFadingEdgeLength() >> 16));
        int length = View.MeasureSpec.makeMeasureSpec(0, 0) + 36;
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    public static void validateFileIdentifier(byte[] fileIdentifier) {
        int counter = checkCounter;
        branchCounter = (counter + 77) % 128;
        if (fileIdentifier != null && fileIdentifier.length != 0
                && fileIdentifier.length <= 2) {
            counter += 39;
            branchCounter = counter % 128;
            if (counter % 2 != 0) {
                throw null;
            }
            return;
        }
        int offset = 1617 - KeyEvent.getDeadChar(0, 0);
        char seed = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
        int length = View.MeasureSpec.getSize(0) + 22;
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    public static void validateFileDFName(byte[] fileDFName) {
        if (fileDFName != null && fileDFName.length != 0) {
            int counter = (checkCounter + 105) % 128;
            branchCounter = counter;
            if (fileDFName.length <= 16) {
                counter += 95;
                checkCounter = counter % 128;
                return;
            }
        }
        int offset = (android.os.Process.myTid() >> 22) + 395;
        char seed = (char) TextUtils.indexOf("", "");
        int length = 63 - TextUtils.indexOf("", "", 0);
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    public static void validateFileNumber(int fileNumber) {
        int counter = branchCounter;
        checkCounter = (counter + 13) % 128;
        if (fileNumber >= 0) {
            counter += 11;
            checkCounter = counter % 128;
            if (fileNumber <= 31) {
                return;
            }
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int offset = 830 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
        char seed = (char) (28552 - Color.argb(0, 0, 0, 0));
        int length = 32 - (ViewConfiguration.getScrollBarSize() >> 8);
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    public static void validateFileNumberForDESFire(int fileNumber) {
        int counter = (branchCounter + 11) % 128;
        checkCounter = counter;
        if (fileNumber >= 0) {
            counter += 47;
            branchCounter = counter % 128;
            return;
        }
        int offset = (ViewConfiguration.getEdgeSlop() >> 16) + 829;
        char seed = (char) (ExpandableListView.getPackedPositionGroup(0L) + 28552);
        int length = 31 - android.os.Process.getGidForName("");
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    public static void validateFileNumberForRecordFile(int filId) {
        int counter = (checkCounter + 35) % 128;
        branchCounter = counter;
        if (filId <= 31) {
            counter += 123;
            checkCounter = counter % 128;
            if (counter % 2 == 0) {
                int trap = 99 / 0;
            }
            return;
        }
        int offset = KeyEvent.getDeadChar(0, 0) + 3381;
        char seed = (char) TextUtils.getOffsetAfter("", 0);
        int length = (android.os.Process.myPid() >> 22) + 63;
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    public static void validateFileNumberRangeForDESFire(int fileNumber) {
        int step = branchCounter + 115;
        int counter = step % 128;
        checkCounter = counter;
        if (step % 2 == 0 ? (fileNumber & 0x78) <= 0x2B : (fileNumber & 0x7F) <= 0x1F) {
            counter += 3;
            branchCounter = counter % 128;
            if (counter % 2 != 0) {
                throw null;
            }
            return;
        }
        int offset = 3380 - TextUtils.indexOf("", '0', 0, 0);
        char seed = (char) TextUtils.indexOf("", "", 0);
        int length = AndroidCharacter.getMirror('0') + 15;
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    public static void validateFileRenamingConfiguration(
            FileRenamingConfigurationStructure fileRenamingConfigurationStructure) {

        if (fileRenamingConfigurationStructure != null) {
            invalidFirstPair: {
                if ((fileRenamingConfigurationStructure.getFirstFileOldNumber() != -1
                        || fileRenamingConfigurationStructure.getFirstFileNewNumber() == -1)
                        && (fileRenamingConfigurationStructure.getFirstFileNewNumber() != -1
                        || fileRenamingConfigurationStructure.getFirstFileOldNumber() == -1)) {
                    if (fileRenamingConfigurationStructure.getFirstFileNewNumber() == -1) {
                        branchCounter = (checkCounter + 57) % 128;
                        if (fileRenamingConfigurationStructure.getFirstFileOldNumber() == -1) {
                            break invalidFirstPair;
                        }
                    }
                    if (fileRenamingConfigurationStructure.getFirstFileOldNumber() >= 0) {
                        branchCounter = (checkCounter + 55) % 128;
                        if (fileRenamingConfigurationStructure.getFirstFileOldNumber() <= 0x1F) {
                            if (fileRenamingConfigurationStructure.getFirstFileNewNumber() >= 0
                                    && fileRenamingConfigurationStructure.getFirstFileNewNumber() <= 0x1F) {
                                invalidSecondPair: {
                                    if (fileRenamingConfigurationStructure.getSecondFileOldNumber() != -1
                                            || fileRenamingConfigurationStructure.getSecondFileNewNumber() == -1) {
                                        if (fileRenamingConfigurationStructure.getSecondFileNewNumber() == -1) {
                                            branchCounter = (checkCounter + 75) % 128;
                                            if (fileRenamingConfigurationStructure.getSecondFileOldNumber() != -1) {
                                                break invalidSecondPair;
                                            }
                                        }
                                        if (fileRenamingConfigurationStructure.getSecondFileOldNumber() != -1
                                                && (fileRenamingConfigurationStructure.getSecondFileOldNumber() < 0
                                                || fileRenamingConfigurationStructure.getSecondFileOldNumber() > 0x1F)) {
                                            int offset = 1990 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                                            char seed = (char) (20432
                                                    - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                                            float pointLength = PointF.length(0.0F, 0.0F);
                                            int length = 44 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
                                            Object[] decoded = new Object[1];
                                            decodeString(offset, seed, length, decoded);
                                            DebugLog.log(((String) decoded[0]).intern());
                                            return;
                                        }
                                        if (fileRenamingConfigurationStructure.getSecondFileNewNumber() != -1) {
                                            checkCounter = (branchCounter + 37) % 128;
                                            if (fileRenamingConfigurationStructure.getSecondFileNewNumber() < 0
                                                    || fileRenamingConfigurationStructure
                                                    .getSecondFileNewNumber() > 0x1F) {
                                                int offset = KeyEvent.keyCodeFromString("") + 2034;
                                                char seed = (char) ((android.os.Process.myPid() >> 22) + 10130);
                                                int length = 43 - ExpandableListView.getPackedPositionChild(0L);
                                                Object[] decoded = new Object[1];
                                                decodeString(offset, seed, length, decoded);
                                                DebugLog.log(((String) decoded[0]).intern());
                                                return;
                                            }
                                        }
                                        if (fileRenamingConfigurationStructure.getFirstFileNewID() != null) {
                                            branchCounter = (checkCounter + 79) % 128;
                                            if (fileRenamingConfigurationStructure.getFirstFileNewID().length != 2) {
                                                int offset = 2078 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                                                float minVolume = AudioTrack.getMinVolume();
                                                char seed = (char) (1094
                                                        - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
                                                float maxVolume = AudioTrack.getMaxVolume();
                                                int length = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 75;
                                                Object[] decoded = new Object[1];
                                                decodeString(offset, seed, length, decoded);
                                                DebugLog.log(((String) decoded[0]).intern());
                                                return;
                                            }
                                        }
                                        validFirstId: {
                                            if (fileRenamingConfigurationStructure.getFirstFileNewID() != null) {
                                                if (!Arrays.equals(fileRenamingConfigurationStructure
                                                        .getFirstFileNewID(), new byte[] { 0x00, 0x00 })
                                                        && !Arrays.equals(fileRenamingConfigurationStructure
                                                        .getFirstFileNewID(), new byte[] {})) {
                                                    checkCounter = (branchCounter + 113) % 128;
                                                    if (!Arrays.equals(fileRenamingConfigurationStructure
                                                            .getFirstFileNewID(), new byte[] {})
                                                            && !Arrays.equals(fileRenamingConfigurationStructure
                                                            .getFirstFileNewID(), new byte[] { (byte) 0xFF,
                                                            (byte) 0xFF })) {
                                                        break validFirstId;
                                                    }
                                                }
                                                int offset = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 2154;
                                                long packedPositionForChild = ExpandableListView
                                                        .getPackedPositionForChild(0, 0);
                                                char seed = (char) ((packedPositionForChild < 0L ? -1
                                                        : packedPositionForChild == 0L ? 0 : 1) + 51994);
                                                int length = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 65;
                                                Object[] decoded = new Object[1];
                                                decodeString(offset, seed, length, decoded);
                                                DebugLog.log(((String) decoded[0]).intern());
                                                return;
                                            }
                                        }
                                        if (fileRenamingConfigurationStructure.getSecondFileNewID() != null) {
                                            int step = checkCounter + 119;
                                            branchCounter = step % 128;
                                            if (step % 2 != 0) {
                                                fileRenamingConfigurationStructure.getFirstFileNewID();
                                                throw null;
                                            }
                                            if (fileRenamingConfigurationStructure.getFirstFileNewID() == null) {
                                                int offset = 2218 - ExpandableListView.getPackedPositionChild(0L);
                                                char seed = (char) (15256
                                                        - (ViewConfiguration.getScrollBarSize() >> 8));
                                                long packedPositionForGroup = ExpandableListView
                                                        .getPackedPositionForGroup(0);
                                                int length = 70 - (packedPositionForGroup < 0L ? -1
                                                        : packedPositionForGroup == 0L ? 0 : 1);
                                                Object[] decoded = new Object[1];
                                                decodeString(offset, seed, length, decoded);
                                                DebugLog.log(((String) decoded[0]).intern());
                                                return;
                                            }
                                        }
                                        if (fileRenamingConfigurationStructure.getFirstFileNewID() != null
                                                && fileRenamingConfigurationStructure.getSecondFileOldNumber() != -1
                                                && fileRenamingConfigurationStructure.getSecondFileNewNumber() != -1
                                                && fileRenamingConfigurationStructure.getSecondFileNewID() == null) {
                                            int offset = 2219 - (ViewConfiguration.getPressedStateDuration() >> 16);
                                            char seed = (char) (Drawable.resolveOpacity(0, 0) + 15256);
                                            int length = 70 - (ViewConfiguration.getEdgeSlop() >> 16);
                                            Object[] decoded = new Object[1];
                                            decodeString(offset, seed, length, decoded);
                                            DebugLog.log(((String) decoded[0]).intern());
                                            return;
                                        }
                                        if (fileRenamingConfigurationStructure.getSecondFileNewID() != null
                                                && fileRenamingConfigurationStructure.getSecondFileNewID().length != 2) {
                                            float maxVolume = AudioTrack.getMaxVolume();
                                            int offset = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 2288;
                                            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                            char seed = (char) ((complexToFraction > 0.0F ? 1
                                                    : complexToFraction == 0.0F ? 0 : -1) + 53100);
                                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                            int length = (elapsedCpuTime < 0L ? -1
                                                    : elapsedCpuTime == 0L ? 0 : 1) + 76;
                                            Object[] decoded = new Object[1];
                                            decodeString(offset, seed, length, decoded);
                                            DebugLog.log(((String) decoded[0]).intern());
                                            return;
                                        }
                                        if (fileRenamingConfigurationStructure.getSecondFileNewID() != null) {
                                            if (!Arrays.equals(fileRenamingConfigurationStructure
                                                    .getSecondFileNewID(), new byte[] { 0x00, 0x00 })
                                                    && !Arrays.equals(fileRenamingConfigurationStructure
                                                    .getSecondFileNewID(), new byte[] {})) {
                                                int step = checkCounter + 7;
                                                branchCounter = step % 128;
                                                if (step % 2 != 0) {
                                                    Arrays.equals(fileRenamingConfigurationStructure
                                                            .getSecondFileNewID(), new byte[] {});
                                                    throw null;
                                                }
                                                if (!Arrays.equals(fileRenamingConfigurationStructure
                                                        .getSecondFileNewID(), new byte[] {})
                                                        && !Arrays.equals(fileRenamingConfigurationStructure
                                                        .getSecondFileNewID(), new byte[] { (byte) 0xFF,
                                                        (byte) 0xFF })) {
                                                    checkCounter = (branchCounter + 77) % 128;
                                                    return;
                                                }
                                            }
                                            int offset = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 2366;
                                            char seed = (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16)
                                                    + 64565);
                                            int length = (ViewConfiguration.getWindowTouchSlop() >> 8) + 66;
                                            Object[] decoded = new Object[1];
                                            decodeString(offset, seed, length, decoded);
                                            DebugLog.log(((String) decoded[0]).intern());
                                            return;
                                        }
                                        checkCounter = (branchCounter + 77) % 128;
                                        return;
                                    }
                                }
                                float maxVolume = AudioTrack.getMaxVolume();
                                int offset = 1917 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
                                char seed = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                                int length = 74 - View.resolveSizeAndState(0, 0, 0);
                                Object[] decoded = new Object[1];
                                decodeString(offset, seed, length, decoded);
                                DebugLog.log(((String) decoded[0]).intern());
                                return;
                            }
                            int offset = 1873 - Drawable.resolveOpacity(0, 0);
                            char seed = (char) TextUtils.getTrimmedLength("");
                            int length = (ViewConfiguration.getScrollBarSize() >> 8) + 43;
                            Object[] decoded = new Object[1];
                            decodeString(offset, seed, length, decoded);
                            DebugLog.log(((String) decoded[0]).intern());
                            return;
                        }
                    }
                    int offset = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 1830;
                    char seed = (char) (TextUtils.indexOf("", '0', 0, 0) + 7022);
                    int length = 42 - TextUtils.indexOf("", '0');
                    Object[] decoded = new Object[1];
                    decodeString(offset, seed, length, decoded);
                    DebugLog.log(((String) decoded[0]).intern());
                    return;
                }
            }
            int offset = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 1757;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            char seed = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 7556);
            int length = 73 - (ViewConfiguration.getLongPressTimeout() >> 16);
            Object[] decoded = new Object[1];
            decodeString(offset, seed, length, decoded);
            DebugLog.log(((String) decoded[0]).intern());
            return;
        }
        int offset = TextUtils.getOffsetBefore("", 0) + 1706;
        char seed = (char) (KeyEvent.keyCodeFromString("") + 21041);
        int length = (ViewConfiguration.getScrollBarSize() >> 8) + 51;
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

}
