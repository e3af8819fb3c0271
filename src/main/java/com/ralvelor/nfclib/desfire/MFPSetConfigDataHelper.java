/*
 * Builds the data bytes for SetConfiguration commands, one static method per kind of setting. Most
 * methods put an option number first and pack their arguments after it at fixed offsets.
 * Validation of structured arguments is left to ParameterValidator before any bytes are built. The
 * stateA to stateD fields are class-wide counters that each method advances modulo 128. In several
 * methods the parity of that sum changes the output, so results can depend on earlier calls.
 * decodeString builds message text used for error reports and console output.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.support.decoding.LoopCounter;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.icode.IICodeBase;

public final class MFPSetConfigDataHelper {
    static final byte OPTION_1 = 1;
    static final byte OPTION_2 = 2;
    static final byte OPTION_3 = 3;
    static final byte OPTION_6 = 6;
    private static final byte OPTION_10 = 10;
    private static final byte OPTION_0 = 0;
    private static final byte OPTION_5 = 5;
    private static final byte OPTION_4 = 4;
    private static final byte OPTION_9 = 9;
    private static final byte OPTION_8 = 8;
    private static final byte OPTION_7 = 7;
    private static final byte OPTION_11  = 11;
    private static char[] encodedChars = new char[]{};
    private static int stateD;
    private static int stateA;
    private static int stateB;
    private static int stateC;
    /**
     * key and seed go with every char and its index into the per-char transform in decodeString's
     * first pass.
     */
    private static long key;

    static {
        stateD = 1;
        stateB = 1;
        key = 595602833213020687L;
    }


    public MFPSetConfigDataHelper() {
        super();
        return;
    }

    // Decodes an obfuscated string constant into out[0].
    private static void decodeString(int offset, char seed, int length, Object[] out) {
        long[] plainTextChars;
        char[] decodedChars;
        LoopCounter loopCounter = new LoopCounter();
        plainTextChars = new long[length];
        loopCounter.index = 0;
        stateA = (stateB + 47) % 128;
        while (true) {
            int i = loopCounter.index;
            if (i >= length) {
                break;
            }
            int round = stateB + 73;
            stateA = round % 128;
            if (round % 2 != 0) {
                plainTextChars[i] = MFPCard.e(TrustIdCloudClient.a(MFPSetConfigDataHelper.encodedChars[offset % i]), i, key, seed);
            } else {
                plainTextChars[i] = MFPCard.e(TrustIdCloudClient.a(MFPSetConfigDataHelper.encodedChars[offset + i]), i, key, seed);
            }
            IICodeBase.CardDetails.d(loopCounter, loopCounter);
        }
        decodedChars = new char[length];
        loopCounter.index = 0;
        while (true) {
            int i = loopCounter.index;
            if (i >= length) {
                break;
            }
            int round = stateA + 87;
            stateB = round % 128;
            if (round % 2 == 0) {
                decodedChars[i] = (char) (int) plainTextChars[i];
                IICodeBase.CardDetails.d(loopCounter, loopCounter);
                throw null;
            }
            decodedChars[i] = (char) (int) plainTextChars[i];
            IICodeBase.CardDetails.d(loopCounter, loopCounter);
        }
        out[0] = new String(decodedChars);
    }

    public static byte[] generateCapabilityDataConfig(boolean enabled, byte[] dataBytes) {
        int round = stateC + 117;
        int state = round % 128;
        stateD = state;
        byte[] CDC;
        // The parity of stateC + 117 picks the buffer. With stateC at its start value 0 the sum is
        // 117, which is odd, so an 11-byte array with 5 in byte 0 is built. The even branch gives
        // 20 bytes with 5 in byte 1.
        if (round % 2 == 0) {
            CDC = new byte[20];
            CDC[1] = 5;
            if (enabled) {
                state += 89;
                stateC = state % 128;
                // Both sizes are at least 11, so bytes 5, 9 and 10 always fit; dataBytes must hold
                // at least two bytes.
                CDC[5] = 2;
            }
        } else {
            CDC = new byte[11];
            CDC[0] = 5;
            if (enabled) {
                state += 89;
                stateC = state % 128;
                CDC[5] = 2;
            }
        }

        CDC[9] = dataBytes[0];
        CDC[10] = dataBytes[1];

        return CDC;
    }

    public static  byte[] generateFailedAuthenticationCounterConfig(boolean isLimitedCreditEnabled,
                                                                    int authenticationLimit,
                                                                    int reserved2) {
        byte[] configurationData;

        // The parameters are checked before any conversion, so invalid values never reach
        // intToBytes.
        ParameterValidator.validateSetFailedAuthenticationParams(isLimitedCreditEnabled,
                authenticationLimit,
                reserved2);

        byte[] authenticationLimitBytes = CustomModules.getUtility().intToBytes(authenticationLimit, 2);
        byte[] reserved2Bytes = CustomModules.getUtility().intToBytes(reserved2, 2);
        int enabledFlag;

        if (isLimitedCreditEnabled) {
            int round = stateD + 3;
            stateC = round % 128;
            // With limited credit enabled, the flag still depends on parity: with stateD at its
            // start value 1 the sum is 4, which is even, so the flag is 1.
            if (round % 2 == 0) {
                enabledFlag = 1;
            } else {
                enabledFlag = 0;
            }
        } else {
            stateD = (stateC + 79) % 128;
            enabledFlag = 0;
        }
        // The layout is option 10, the enabled flag, two limit bytes, then two reserved bytes,
        // giving six bytes in all.
        configurationData = new byte[6];
        configurationData[0] = OPTION_10;
        configurationData[1] = (byte) enabledFlag;
        System.arraycopy(authenticationLimitBytes, 0, configurationData, 2, 2);
        System.arraycopy(reserved2Bytes, 0, configurationData, 4, 2);
        return configurationData;
    }

    public static byte[] generateHardwareConfigData(MFPCard.HardwareOption option) {
        int modulation;

        stateC = (stateD + 17) % 128;
        switch(option) {
            // There is no break here, so StandardBackModulation falls through to the default case
            // and also gets modulation 0; only StrongBackModulation gives 1, producing {11, 1}.
            case StandardBackModulation:
                stateC = (stateD + 103) % 128;
            default:
                modulation = 0;
                break;
            case StrongBackModulation:
                modulation = 1;
                break;
        }

        byte[] v1 = new byte[]{11, ((byte)modulation)};

        return v1;
    }

    public static byte[] generatePICCConfiguration(boolean randomIdEnabled, MFPCard.RandomIDType randomIDType) {
        int state = (stateD + 25) % 128;
        stateC = state;
        // LegacyRandomID keeps this initial value
        int piccConfigOption = 34;
        if (randomIdEnabled) {
            state += 9;
            stateD = state % 128;
            // The null type is reported and rejected here because the switch below would otherwise
            // throw NullPointerException on a null enum.
            if (randomIDType == null) {
                int offset = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 13;
                char seed = (char) (TextUtils.indexOf("", '0', 0, 0) + 18955);
                float origin = PointF.length(0.0F, 0.0F);
                int length = 34 - (origin > 0.0F ? 1 : origin == 0.0F ? 0 : -1);
                Object[] out = new Object[1];
                decodeString(offset, seed, length, out);
                DebugLog.reportInvalidParameter(((String) out[0]).intern());
                return null;
            }
        }
        if (randomIdEnabled) {
            // ISOCompliantRandomID gives {0, 2} and LegacyRandomID gives {0, 34}. Any other type,
            // or random ID disabled, gives {0, 0}.
            switch (randomIDType) {
                case ISOCompliantRandomID:
                    piccConfigOption = 2;
                    break;
                case LegacyRandomID:
                    break;
                default:
                    piccConfigOption = 0;
                    break;
            }
        }else {
            piccConfigOption = 0;
        }

        byte[] v1 = new byte[]{OPTION_0, (byte) piccConfigOption};
        return v1;
    }

    public static byte[] generateSecureMessagingConfig(boolean enabled) {
        byte[] pollingConfig;

        int state = (stateD + 117) % 128;
        stateC = state;
        if (enabled) {

            // Enabled yields {0, 4} and disabled {0, 0}. Either array is then passed with OPTION_4
            // to the Utilities prepend call, which requires the configured utility to be a
            // Utilities instance.
            pollingConfig = new byte[]{OPTION_0, OPTION_4};
        } else {
            pollingConfig = new byte[]{OPTION_0, 0};
            state += 79;
            stateD = state % 128;
        }

        return ((Utilities) CustomModules.getUtility()).prepend(OPTION_4, pollingConfig);
    }

    public static  byte[] generateSetConfigDataForRenameFile(FileRenamingConfigurationStructure
                                                    fileRenamingConfStructure) {
        byte[] configDataBuffer;
        byte[] fileIdIx;

        boolean configureSecondFile;
        boolean configureISOFIDForFD;
        int currentFileNoLen;
        byte securityMode;

        ParameterValidator.validateFileRenamingConfiguration(fileRenamingConfStructure);

        // A second-file new number of -1 marks that no second file is being renamed.
        configureSecondFile = (fileRenamingConfStructure.getSecondFileNewNumber() != -1);
        configureISOFIDForFD = (fileRenamingConfStructure.getFirstFileNewID() != null ||
                                fileRenamingConfStructure.getSecondFileNewID() != null);

        if (configureISOFIDForFD) {
            currentFileNoLen = 4;
        } else {
            currentFileNoLen = 2;
        }

        // Bit 0 of securityMode is set when new ISO file IDs are given and bit 1 when a second
        // file is present. Both together give 3.
        if (configureSecondFile) {
            securityMode = (byte) ((configureISOFIDForFD ? 1 : 0) | 0x02);
            int secondFileLen;
            if (configureISOFIDForFD) {
                int round = stateC + 93;
                stateD = round % 128;
                secondFileLen = round % 2 == 0 ? 3 : 4;
            } else {
                secondFileLen = 2;
            }
            // The count excludes the two leading option and mode bytes. With ISO IDs and a second
            // file it is 4 + 4 = 8, so the buffer is 10 bytes.
            currentFileNoLen += secondFileLen;
        } else {
            securityMode = (byte) (configureISOFIDForFD ? 1 : 0);
        }

        int offset = ViewConfiguration.getLongPressTimeout() >> 16;
        char seed = (char) (Color.alpha(0) + 48094);
        int length = 13 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
        Object[] out = new Object[1];
        decodeString(offset, seed, length, out);
        // The decoded text and the computed length are printed to standard output, not to
        // DebugLog.
        System.out.println(((String) out[0]).intern() + currentFileNoLen);

        configDataBuffer = new byte[currentFileNoLen + 2];

        configDataBuffer[0] = OPTION_8;
        configDataBuffer[1] = securityMode;
        configDataBuffer[2] = fileRenamingConfStructure.getFirstFileOldNumber();
        configDataBuffer[3] = fileRenamingConfStructure.getFirstFileNewNumber();
        // currentFileNoLen is reused as the write offset, starting just after the option, mode and
        // first file's old and new numbers.
        currentFileNoLen = 4;
        if (configureISOFIDForFD) {

            stateC = (stateD + 89) % 128;
            // The first file's new ID is written with its bytes reversed into two bytes starting
            // at offset 4.
            fileIdIx = CustomModules.getUtility().reverse(fileRenamingConfStructure.getFirstFileNewID());
            System.arraycopy(fileIdIx, 0, configDataBuffer, currentFileNoLen, 2);
            stateD = (stateC + 9) % 128;
            currentFileNoLen += 2;
        }
        if (configureSecondFile) {
            // The second file's numbers follow the first file's data, at offset 6 when ISO IDs are
            // present and at offset 4 otherwise.
            configDataBuffer[currentFileNoLen] = fileRenamingConfStructure.getSecondFileOldNumber();
            configDataBuffer[currentFileNoLen + 1] = fileRenamingConfStructure.getSecondFileNewNumber();
            if (configureISOFIDForFD) {
                int round = stateD + 39;
                stateC = round % 128;
                if (round % 2 != 0) {
                    fileIdIx = CustomModules.getUtility().reverse(
                            fileRenamingConfStructure.getSecondFileNewID());
                    System.arraycopy(fileIdIx, 0, configDataBuffer, 113, 5);
                }
                else {
                    fileIdIx = CustomModules.getUtility().reverse(
                            fileRenamingConfStructure.getSecondFileNewID());
                    System.arraycopy(fileIdIx, 0, configDataBuffer, 8, 2);
                }

            }

        }
        stateD = (stateC + 1) % 128;
        return configDataBuffer;
    }

    public static  byte[] generateSetConfigDataForValueFile(ValueFileConfigurationStructure
                                                    valueFileConfStructure) {
        byte[] configData;
        int limitCreditDisabled;

        ParameterValidator.validateSetValueConfigParams(valueFileConfStructure);

        configData = new byte[15];

        // The layout is option 9 and the file number, then lower limit, upper limit and value in
        // four bytes each at offsets 2, 6 and 10, with the flag byte at offset 14.
        byte fileNoV2 = (byte)valueFileConfStructure.getFileNumber();
        byte[] arrLower = CustomModules.getUtility().intToBytes(valueFileConfStructure.getLowerLimit(), 4);
        byte[] arrUpper = CustomModules.getUtility().intToBytes(valueFileConfStructure.getUpperLimit(), 4);
        byte[] arrValue = CustomModules.getUtility().intToBytes(valueFileConfStructure.getValue(), 4);
        boolean isGetValueCommandWithoutAuthEnabled =
                valueFileConfStructure.isSetFreeAccessToGetValueCommand();

        boolean isEnableLimitedCreditCommand = valueFileConfStructure.isEnableLimitedCreditCommand();
        // Without free GetValue access the flag is 1 for limited credit and 0 otherwise. With free
        // access it is 3 when limited credit is also on. With free access alone it becomes 2 only
        // when stateD + 85 is even and otherwise stays 3.
        if (isGetValueCommandWithoutAuthEnabled == false) {
            stateC = (stateD + 79) % 128;
            limitCreditDisabled = isEnableLimitedCreditCommand ? 1 : 0;
        }else{
            limitCreditDisabled = 3;
            if (isEnableLimitedCreditCommand  == false) {
                int round = stateD + 85;
                stateC = round % 128;
                if (round % 2 == 0) {
                    limitCreditDisabled = 2;
                }
            }else{
                stateD = (stateC +47) % 128;
            }
        }

        configData[0] = OPTION_9;
        configData[1] = fileNoV2;
        System.arraycopy(arrLower, 0, configData, 2, 4);
        System.arraycopy(arrUpper, 0, configData, 6, 4);
        System.arraycopy(arrValue, 0, configData, 10, 4);


        configData[14] = (byte) limitCreditDisabled;
        return configData;
    }

    public static byte[] generateTagTamperConfigData(boolean tamperStatusDisplay, byte permission){
        // Three bytes: option 7, the tamper-status display flag (1 when on, 0 otherwise) and the
        // permission byte.
        byte[] configBytes = new byte[1+1+1];
        configBytes[0] = OPTION_7;

        if (tamperStatusDisplay) {
            int round = stateD + 89;
            stateC = round % 128;
            if (round % 2 != 0) {
                configBytes[1] = 1;
            } else {
                configBytes[1] = 1;
            }
        }
        configBytes[2] = permission;
        int round = stateD + 21;
        stateC = round % 128;
        // An odd stateD + 21 throws NullPointerException after the bytes are filled in. With
        // stateD at its start value 1 the sum is 22, so the array is returned.
        if (round % 2 != 0) {
            throw null;
        }
        return configBytes;
    }
}
