package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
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

class MifareDUOX extends DESFireEV3 implements IMifareDUOX {

    private static byte[] encodedBytes = null;
    private static int encodedBytesKey = 0;
    private static int decodeFlowState;
    private static int decodeFlowCounter = 1;
    private static char[] encodedChars;
    private static long decodeKey;
    private static int branchCounter;
    private static int branchState;
    private IMifareDUOX.CurveID curveID;

    private byte[] cryptoRequestECCSignHelper(byte buffIndex, byte zBufferLength, byte useDefaultPlainTextKey,
                                              byte[] data, IDESFireEV1.CommunicationType commType) {
        int flow = branchCounter + 91;
        int state = flow % 128;
        branchState = state;
        byte dataLength;
        byte[] tempBuff;

        if (flow % 2 == 0) {
            dataLength = (byte) data.length;
            if (buffIndex == 2) {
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
        if (buffIndex != 3) {
            tempBuff = new byte[]{(byte) 3, buffIndex, zBufferLength, useDefaultPlainTextKey, (byte) 0xF0, dataLength};
        } else {
            tempBuff = new byte[]{(byte) 3, buffIndex, (byte) 0xF0, dataLength};
        }
        return transceiveHelper((byte) 0x4C, mUtility.concat(tempBuff, data), commType);
    }

    private static void decodeString(char plain, int pos, int length, Object[] cookedChar) {
        ApduCounter wrapper1 = new ApduCounter();
        long[] encodedValue = new long[length];
        wrapper1.count = 0;
        while (wrapper1.count < length) {
            int index = wrapper1.count;
            int flow = decodeFlowCounter + 105;
            decodeFlowState = flow % 128;
            if (flow % 2 != 0) {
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
            decodeFlowCounter = (decodeFlowState + 71) % 128;
            decodedChars[index] = (char) (int) encodedValue[index];
            IICodeBase.CardDetails.increment(wrapper1, wrapper1);
        }

        cookedChar[0] = new String(decodedChars);
    }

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
            logger.log(level, ((String) tag[0]).intern(), ((String) message[0]).intern() + size);

            if (!isT4T()) {
                selectApplication(0);
                authenticateEV2First(0, authkey, null);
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

                int nDEFAppId = getUniqueAppIdForNdefAppUse().intValue();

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

                createApplication((byte[]) mUtility.intToBytes(nDEFAppId,
                        3), (EV1ApplicationKeySettings) nDEFAppKeySett,
                        (byte[]) mUtility.toIsoFileId(DESFireConstants.NDEF_APP_FID),
                        DESFireConstants.NDEF_APP_DFNAME);

                selectApplication(nDEFAppId);
                authenticateEV2First(0, DESFireKeyUtils.getAESDefaultKeyData(), null);

                // 0x0E grants free access
                if (tagentr != null) {
                    changeKey(0, keyType, DESFireKeyUtils.KEY_AES128_DEFAULT, tagentr, (byte) 0x00);
                    KeyData keyData = new KeyData();
                    long cpuTime = android.os.Process.getElapsedCpuTime();
                    char algorithmKey = (char) (1 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1));
                    float length = PointF.length(0.0F, 0.0F);
                    int algorithmPos = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 1784;
                    int algorithmLength = (ViewConfiguration.getJumpTapTimeout() >> 16) + 3;
                    Object[] algorithm = new Object[1];
                    decodeString(algorithmKey, algorithmPos, algorithmLength, algorithm);
                    keyData.key = new SecretKeySpec(tagentr, ((String) algorithm[0]).intern());
                    authenticateEV2First(0, keyData, null);
                    createFile(1, mUtility.toIsoFileId(DESFireConstants.NDEF_FID_CC),
                            new MifareDUOXFile.StdDataFileSettingsDUOX(IDESFireEV1.CommunicationType.Plain,
                                    (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x00, 0x0F));
                    authenticateEV2First(0, keyData, null);
                } else {
                    createFile(1, mUtility.toIsoFileId(DESFireConstants.NDEF_FID_CC),
                            new MifareDUOXFile.StdDataFileSettingsDUOX(IDESFireEV1.CommunicationType.Plain,
                                    (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, 0x0F));
                }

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
                writeDataHelper(1, 0, new byte[]{(byte) 0, (byte) 0x0F, (byte) 0x20, (byte) 0,
                        (byte) 0x3B, (byte) 0, (byte) 0x34, (byte) 4, (byte) 6,
                        dataFileId[0], dataFileId[1],
                        nDEFFielSize[1], nDEFFielSize[0], (byte) 0, (byte) 0});

                IUtility bZID = mUtility;
                if (tagentr == null) {
                    createFile(2, bZID.toIsoFileId(dataFileId),
                            new MifareDUOXFile.StdDataFileSettingsDUOX(IDESFireEV1.CommunicationType.Plain,
                                    (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, size));
                } else {
                    createFile(2, bZID.toIsoFileId(dataFileId),
                            new MifareDUOXFile.StdDataFileSettingsDUOX(IDESFireEV1.CommunicationType.Plain,
                                    (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x00, size));
                    branchState = (branchCounter + 9) % 128;
                }

                byte[] EMPTY_NDEF_MESSAGE = new byte[]{};
                writeDataHelper(2, 0, EMPTY_NDEF_MESSAGE);
                selectApplication(0);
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
            char failureKey = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int failurePos = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 1809;
            int failureLength = 19 - (android.os.Process.myPid() >> 22);
            Object[] failure = new Object[1];
            decodeString(failureKey, failurePos, failureLength, failure);
            DebugLog.log(((String) failure[0]).intern());
        }
    }

    private static void decodeBytes(short rij3, short grij3j, int slkj,
                                    Object[] rij3ijk) {
        int scaledSeed = rij3 * 3;
        int ji3 = 99 - grij3j * 2;
        byte[] k3 = encodedBytes;
        int o = slkj * 59 + 4;
        byte[] ji3k = new byte[63 - scaledSeed];
        int lastIndex = 62 - scaledSeed;
        int index;
        if (k3 == null) {
            ji3 = lastIndex + o - 1;
            o++;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            ji3k[index] = (byte) ji3;
            int next = index + 1;
            if (index == lastIndex) {
                rij3ijk[0] = new String(ji3k, 0);
                return;
            }
            ji3 = ji3 + k3[o] - 1;
            o++;
            index = next;
        }
    }

    private IDESFireEV1.CommunicationType getCommModeForGetValueCmd(MifareDUOXFile.DUOXFileSettings settings) {
        MifareDUOXFile.ValueFileSettings valueSettings = (MifareDUOXFile.ValueFileSettings) settings;
        // 0x0E on all access rights means free access
        boolean freeAccess;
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

        boolean freeValueEnabled = valueSettings.getFreeValueEnabled;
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
            return IDESFireEV1.CommunicationType.Plain;
        }

        IDESFireEV1.CommunicationType comSettings = settings.comSettings;
        int flow = branchState + 27;
        branchCounter = flow % 128;
        if (flow % 2 != 0) {
            throw null;
        }
        return comSettings;
    }

    private DESFireEV1.NativeNdefInfo getNativeNdefAppInfo() {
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
                selectApplication(i);
                KeyData keyData = new KeyData();
                byte[] defaultKey = DESFireKeyUtils.KEY_AES128_DEFAULT;
                Object[] algorithm = new Object[1];
                decodeString((char) TextUtils.getOffsetBefore("", 0),
                        1784 - Drawable.resolveOpacity(0, 0),
                        3 - (KeyEvent.getMaxKeyCode() >> 16), algorithm);
                keyData.key = new SecretKeySpec(defaultKey, ((String) algorithm[0]).intern());
                authenticateEV2First(0, keyData, null);
                IUtility utility = this.mUtility;
                int fileIdInt = utility.bytesToInt(utility.toIsoFileId(DESFireConstants.NDEF_FID_CC));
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
                        break;
                    }
                }
            }
            return this.infoObj;
        } catch (NxpNfcLibException e) {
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

    public static void initEncodedBytes() {
        encodedBytes = new byte[]{};
        encodedBytesKey = 224;
    }

    private boolean isCurveNIST() {
        branchCounter = (branchState + 65) % 128;
        boolean z = curveID.equals(IMifareDUOX.CurveID.NIST_P256);
        int flow = branchCounter + 15;
        branchState = flow % 128;
        if (flow % 2 == 0) {
            throw null;
        }
        return z;
    }

}
