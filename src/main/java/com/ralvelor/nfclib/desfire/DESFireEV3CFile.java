package com.ralvelor.nfclib.desfire;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.text.decode.DecodeState;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.ErrorHandler;
import com.ralvelor.nfclib.cloud.RestfulRequestParameters;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IUtility;

/**
 * This class defines all the files supported by EV3C card
 */
public class DESFireEV3CFile extends DESFireEV3File {
    private static IUtility mUtility;

    /**
     * File settings for EV3C cards
     */
    public static abstract class EV3CFileSettings extends EV3FileSettings {
        /**
         * Constructor of EV3CFileSettings
         *
         * @param mFileType        {@link DESFireEV3File.EV3FileType} instance
         * @param communicationType {@link IDESFireEV1.CommunicationType} for communication
         * @param readWriteRights  read write access for the file
         * @param changeRights     change rights for the file
         * @param readRights       read rights for the file
         * @param writeRights      write rights for the file
         */
        public EV3CFileSettings(EV3FileType mFileType, IDESFireEV1.CommunicationType communicationType, byte readWriteRights, byte changeRights, byte readRights, byte writeRights) {
            super(mFileType, communicationType, readWriteRights, changeRights, readRights, writeRights);
            DESFireEV3CFile.mUtility = CustomModules.getUtility();
        }
    }

    public static class ValueFileSettings extends EV3CFileSettings {
        final int lowerLimit;
        final int upperLimit;
        final boolean limitedCreditValueEnabled;
        final int initialValue;
        final boolean getFreeValueEnabled;
        final byte numberOfAdditionalAccessConditions;
        final byte[] numberOfAdditionalAccessRights;
        boolean mifareClassicFileLevelSupport;

        /**
         * Constructor of ValueFileSettings
         *
         * @param communicationType         {@link IDESFireEV1.CommunicationType} of the file
         * @param readWriteRights           read write access for the file
         * @param changeRights              change rights for the file
         * @param readRights                read rights for the file
         * @param writeRights               write rights for the file
         * @param lowerLimit                value file type lower limit
         * @param upperLimit                value file type upper limit
         * @param initialValue              value file type initial value
         * @param limitedCreditValueEnabled boolean value to indicate whether or not to enable
         *                                  limited credited value feature.
         * @param getFreeValueEnabled       boolean value to indicate whether or not to enable
         *                                  free get value
         */
        public ValueFileSettings(IDESFireEV1.CommunicationType communicationType, byte readWriteRights, byte changeRights, byte readRights, byte writeRights, int lowerLimit, int upperLimit, int initialValue, boolean limitedCreditValueEnabled, boolean getFreeValueEnabled) {

            super(EV3FileType.Value, communicationType, readWriteRights, changeRights, readRights, writeRights);
            this.lowerLimit = lowerLimit;
            this.upperLimit = upperLimit;
            this.limitedCreditValueEnabled = limitedCreditValueEnabled;
            this.initialValue = initialValue;
            this.getFreeValueEnabled = getFreeValueEnabled;
            numberOfAdditionalAccessConditions = 0;
            numberOfAdditionalAccessRights = null;
        }

        public ValueFileSettings(IDESFireEV1.CommunicationType communicationType, byte readWriteRights, byte changeRights, byte readRights, byte writeRights, int lowerLimit, int upperLimit, int initialValue, boolean limitedCreditValueEnabled, boolean getFreeValueEnabled, byte numberOfAdditionalAccessConditions, byte[] numberOfAdditionalAccessRights) {
            super(EV3FileType.Value, communicationType, readWriteRights, changeRights, readRights, writeRights);
            this.lowerLimit = lowerLimit;
            this.upperLimit = upperLimit;
            this.limitedCreditValueEnabled = limitedCreditValueEnabled;
            this.initialValue = initialValue;
            this.getFreeValueEnabled = getFreeValueEnabled;
            this.numberOfAdditionalAccessConditions = numberOfAdditionalAccessConditions;
            this.numberOfAdditionalAccessRights = numberOfAdditionalAccessRights;
        }

        public static byte[] toByteArray(ValueFileSettings mFileSettings) {
            int freeValueByte = 0x00;
            if (mFileSettings.limitedCreditValueEnabled)
                freeValueByte |= 0x01;
            if (mFileSettings.getFreeValueEnabled)
                freeValueByte |= 0x02;
            final byte[] outBuffer = DESFireEV3CFile.mUtility.concat(DESFireEV3File.EV3FileSettings.toByteArray(mFileSettings), DESFireEV3CFile.mUtility.intToBytes(mFileSettings.lowerLimit, 4), DESFireEV3CFile.mUtility.intToBytes(mFileSettings.upperLimit, 4), DESFireEV3CFile.mUtility.intToBytes(mFileSettings.initialValue, 4), new byte[]{(byte) freeValueByte});
            if (mFileSettings.numberOfAdditionalAccessRights != null) {
                outBuffer[0] |= (byte) 0X80;
            }
            if(mFileSettings.mifareClassicFileLevelSupport){
                outBuffer[0] |= (byte) 0x20;
            }

            return outBuffer;
        }

        public int getInitialValue() {
            return initialValue;
        }

        public int getLowerLimit() {
            return lowerLimit;
        }

        public byte getNumberOfAdditionalAccessConditions() {
            return numberOfAdditionalAccessConditions;
        }

        public byte[] getNumberOfAdditionalAccessRights() {
            return numberOfAdditionalAccessRights;
        }

        public int getUpperLimit() {
            return upperLimit;
        }

        public boolean isGetFreeValueEnabled() {
            return getFreeValueEnabled;
        }

        public boolean isLimitedCreditValueEnabled() {
            return limitedCreditValueEnabled;
        }

        public boolean isMifareClassicFileLevelSupportEnabled() {
            return mifareClassicFileLevelSupport;
        }

        public void setMifareClassicFileLevelSupport(boolean mifareClassicFileLevelSupport) {
            this.mifareClassicFileLevelSupport = mifareClassicFileLevelSupport;
        }
    }

    public static class RecordFileSettings extends EV3CFileSettings {
        final int recordSize;
        final int maxNumberOfRecords;
        final int currentNumberOfRecords;
        final byte numberOfAdditionalAccessConditions;
        final byte[] numberOfAdditionalAccessRights;

        /**
         * Constructor of RecordFileSettings
         *
         * @param type                 {@link DESFireEV3File.EV3FileType} file type
         * @param communicationType    {@link IDESFireEV1.CommunicationType} of the file
         * @param readWriteRights      read write access for the file
         * @param changeRights         change rights for the file
         * @param readRights           read rights for the file
         * @param writeRights          write rights for the file
         * @param recordSize           record size in bytes for writing file settings <br>
         * @param maxNumberOfRecords   the maximum number
         */
        public RecordFileSettings(EV3FileType type, IDESFireEV1.CommunicationType communicationType, byte readWriteRights, byte changeRights, byte readRights, byte writeRights, int recordSize, int maxNumberOfRecords, int currentNumberOfRecords, byte numberOfAdditionalAccessConditions, byte[] numberOfAdditionalAccessRights) {
            super(type, communicationType, readWriteRights, changeRights, readRights, writeRights);
            this.recordSize = recordSize;
            this.maxNumberOfRecords = maxNumberOfRecords;
            this.currentNumberOfRecords = currentNumberOfRecords;
            this.numberOfAdditionalAccessConditions = numberOfAdditionalAccessConditions;
            this.numberOfAdditionalAccessRights = numberOfAdditionalAccessRights;
        }

        public static byte[] toByteArray(RecordFileSettings mFileSettings) {
            final byte[] outBuffer = DESFireEV3CFile.mUtility.concat(DESFireEV3File.EV3FileSettings.toByteArray(mFileSettings), DESFireEV3CFile.mUtility.intToBytes(mFileSettings.recordSize, 3), DESFireEV3CFile.mUtility.intToBytes(mFileSettings.maxNumberOfRecords, 3));
            if (mFileSettings.numberOfAdditionalAccessRights != null) {
                outBuffer[0] |= (byte) 0X80;
            }
            return outBuffer;
        }

        public int getCurrentNumberOfRecords() {
            return currentNumberOfRecords;
        }

        public int getMaxNumberOfRecords() {
            return maxNumberOfRecords;
        }

        public byte getNumberOfAdditionalAccessConditions() {
            return numberOfAdditionalAccessConditions;
        }

        public byte[] getNumberOfAdditionalAccessRights() {
            return numberOfAdditionalAccessRights;
        }

        public int getRecordSize() {
            return recordSize;
        }

    }

    public static class LinearRecordFileSettings extends RecordFileSettings {

        /**
         * Constructor of LinearRecordFileSettings
         *
         * @param communicationType    {@link IDESFireEV1.CommunicationType} of the file
         * @param readWriteRights      read write access for the file
         * @param changeRights         change rights for the file
         * @param readRights           read rights for the file
         * @param writeRights          write rights for the file
         * @param recordSize           record size in bytes for writing file settings <br>
         * @param maxNumberOfRecords   the maximum number
         * @param currentNumberOfRecords
         */
        public LinearRecordFileSettings(IDESFireEV1.CommunicationType communicationType, byte readWriteRights, byte changeRights, byte readRights, byte writeRights, int recordSize, int maxNumberOfRecords, int currentNumberOfRecords) {
            super(EV3FileType.RecordLinear, communicationType, readWriteRights, changeRights, readRights, writeRights, recordSize, maxNumberOfRecords, currentNumberOfRecords, (byte) 0, null);
        }

        public LinearRecordFileSettings(IDESFireEV1.CommunicationType communicationType, byte readWriteRights, byte changeRights, byte readRights, byte writeRights, int recordSize, int maxNumberOfRecords, int currentNumberOfRecords, byte numberOfAdditionalAccessConditions, byte[] numberOfAdditionalAccessRights) {
            super(EV3FileType.RecordLinear, communicationType, readWriteRights, changeRights, readRights, writeRights, recordSize, maxNumberOfRecords, currentNumberOfRecords, numberOfAdditionalAccessConditions, numberOfAdditionalAccessRights);
        }

        public static byte[] toByteArray(DESFireFile.RecordFileSettings mFileSettings) {
            return DESFireFile.RecordFileSettings.toByteArray(mFileSettings);
        }

    }

    public static class CyclicRecordFileSettings extends RecordFileSettings {

        /**
         * Constructor of CyclicRecordFileSettings
         *
         * @param communicationType    {@link IDESFireEV1.CommunicationType} of the file
         * @param readWriteRights      read write access for the file
         * @param changeRights         change rights for the file
         * @param readRights           read rights for the file
         * @param writeRights          write rights for the file
         * @param recordSize           record size in bytes for writing file settings <br>
         * @param maxNumberOfRecords   the maximum number
         * @param currentNumberOfRecords
         */
        public CyclicRecordFileSettings(IDESFireEV1.CommunicationType communicationType, byte readWriteRights, byte changeRights, byte readRights, byte writeRights, int recordSize, int maxNumberOfRecords, int currentNumberOfRecords) {
            super(EV3FileType.RecordCyclic, communicationType, readWriteRights, changeRights, readRights, writeRights, recordSize, maxNumberOfRecords, currentNumberOfRecords, (byte) 0, null);
        }

        public CyclicRecordFileSettings(IDESFireEV1.CommunicationType communicationType, byte readWriteRights, byte changeRights, byte readRights, byte writeRights, int recordSize, int maxNumberOfRecords, int currentNumberOfRecords, byte numberOfAdditionalAccessConditions, byte[] numberOfAdditionalAccessRights) {
            super(EV3FileType.RecordCyclic, communicationType, readWriteRights, changeRights, readRights, writeRights, recordSize, maxNumberOfRecords, currentNumberOfRecords, numberOfAdditionalAccessConditions, numberOfAdditionalAccessRights);
        }

        public static byte[] toByteArray(RecordFileSettings mFileSettings) {
            return RecordFileSettings.toByteArray(mFileSettings);
        }

    }

    /**
     * Data file settings for EV3C cards
     */
    public static class EV3CDataFileSettings extends EV3CFileSettings {
        final int fileSize;
        final byte numberOfAdditionalAccessConditions;
        final byte[] numberOfAdditionalAccessRights;
        byte[] sdmReadCounterLimit;
        byte[] uidOffset;
        byte[] piccDataOffset;
        byte[] sdmMacOffset;
        byte[] sdmEncryptionOffset;
        byte[] sdmEncryptionLength;
        byte[] sdmReadCounterOffset;
        byte[] sdmMacInputOffset;
        byte[] sdmAccessRights;
        boolean isSDMReadCounterLimitEnabled, isSDMEncryptFileDataEnabled, isUIDMirroringEnabled, isSDMReadCounterEnabled, isSDMEnabled;
        boolean mifareClassicFileLevelSupport;


        /**
         * Constructor of EV3CDataFileSettings
         *
         * @param mFileType            {@link DESFireEV3File.EV3FileType} file type
         * @param communicationType    {@link IDESFireEV1.CommunicationType} of the file
         * @param readWriteRights      read write access for the file
         * @param changeRights         Change right for the file                          <br>
         * @param readRights           Read right for the file                            <br>
         * @param writeRights          Write right for the file                           <br>
         * @param fileSize             file size in bytes
         */
        public EV3CDataFileSettings(DESFireEV3File.EV3FileType mFileType, IDESFireEV1.CommunicationType communicationType, byte readWriteRights,
                                    byte changeRights, byte readRights, byte writeRights, int fileSize, byte numberOfAdditionalAccessConditions,
                                    byte[] numberOfAdditionalAccessRights) {
            super(mFileType, communicationType, readWriteRights, changeRights, readRights, writeRights);
            this.fileSize = fileSize;
            this.numberOfAdditionalAccessConditions = numberOfAdditionalAccessConditions;
            this.numberOfAdditionalAccessRights = numberOfAdditionalAccessRights;
        }

        public static byte[] toByteArray(EV3CDataFileSettings mFileSettings) {
            final byte[] outBuffer = DESFireEV3CFile.mUtility.concat(DESFireEV3File.EV3FileSettings.toByteArray(mFileSettings), DESFireEV3CFile.mUtility.intToBytes(mFileSettings.fileSize, 3));
            if (mFileSettings.numberOfAdditionalAccessRights != null) {
                outBuffer[0] |= (byte) 0X80;
            }
            return outBuffer;
        }

        /**
         * gets the file size
         *
         * @return file size
         */
        public int getFileSize() {
            return fileSize;
        }

        /**
         * gets number of additional access conditions
         *
         * @return number of additional access conditions
         */
        public byte getNumberOfAdditionalAccessConditions() {
            return numberOfAdditionalAccessConditions;
        }

        /**
         * gets number of additional access rights
         *
         * @return number of additional access rights
         */
        public byte[] getNumberOfAdditionalAccessRights() {
            return numberOfAdditionalAccessRights;
        }

        public byte[] getPiccDataOffset() {
            return piccDataOffset;
        }

        public byte[] getSdmAccessRights() {
            return sdmAccessRights;
        }

        public byte[] getSdmEncryptionLength() {
            return sdmEncryptionLength;
        }

        public byte[] getSdmEncryptionOffset() {
            return sdmEncryptionOffset;
        }

        public byte[] getSdmMacInputOffset() {
            return sdmMacInputOffset;
        }

        public byte[] getSdmMacOffset() {
            return sdmMacOffset;
        }

        public byte[] getSdmReadCounterLimit() {
            return sdmReadCounterLimit;
        }

        public byte[] getSdmReadCounterOffset() {
            return sdmReadCounterOffset;
        }

        public byte[] getUidOffset() {
            return uidOffset;
        }

        public boolean isMifareClassicFileLevelSupportEnabled() {
            return mifareClassicFileLevelSupport;
        }

        public boolean isSDMEnabled() {
            return isSDMEnabled;
        }

        public boolean isSDMEncryptFileDataEnabled() {
            return isSDMEncryptFileDataEnabled;
        }

        public boolean isSDMReadCounterEnabled() {
            return isSDMReadCounterEnabled;
        }

        public boolean isSDMReadCounterLimitEnabled() {
            return isSDMReadCounterLimitEnabled;
        }

        public boolean isUIDMirroringEnabled() {
            return isUIDMirroringEnabled;
        }

        public void setMifareClassicFileLevelSupport(boolean mifareClassicFileLevelSupport) {
            this.mifareClassicFileLevelSupport = mifareClassicFileLevelSupport;
        }

        public void setPiccDataOffset(byte[] piccDataOffset) {
            this.piccDataOffset = piccDataOffset;
        }

        public void setSDMEnabled(boolean SDMFunction) {
            this.isSDMEnabled = SDMFunction;
        }

        public void setSDMEncryptFileDataEnabled(boolean SDMEncryptFileDataFunction) {
            this.isSDMEncryptFileDataEnabled = SDMEncryptFileDataFunction;
        }

        public void setSDMReadCounterEnabled(boolean SDMReadCounterFunction) {
            this.isSDMReadCounterEnabled = SDMReadCounterFunction;
        }

        public void setSDMReadCounterLimitEnabled(boolean SDMLimitFunction) {
            this.isSDMReadCounterLimitEnabled = SDMLimitFunction;
        }

        public void setSdmAccessRights(byte[] sdmAccessRights) {
            this.sdmAccessRights = sdmAccessRights;
        }

        public void setSdmEncryptionLength(byte[] sdmEncryptionLength) {
            this.sdmEncryptionLength = sdmEncryptionLength;
        }

        public void setSdmEncryptionOffset(byte[] sdmEncryptionOffset) {
            this.sdmEncryptionOffset = sdmEncryptionOffset;
        }

        public void setSdmMacInputOffset(byte[] sdmMacInputOffset) {
            this.sdmMacInputOffset = sdmMacInputOffset;
        }

        public void setSdmMacOffset(byte[] sdmMacOffset) {
            this.sdmMacOffset = sdmMacOffset;
        }

        public void setSdmReadCounterLimit(byte[] sdmReadCounterLimit) {
            this.sdmReadCounterLimit = sdmReadCounterLimit;
        }

        public void setSdmReadCounterOffset(byte[] sdmReadCounterOffset) {
            this.sdmReadCounterOffset = sdmReadCounterOffset;
        }

        public void setUIDMirroringEnabled(boolean UIDMirroringFunction) {
            this.isUIDMirroringEnabled = UIDMirroringFunction;
        }

        public void setUidOffset(byte[] uidOffset) {
            this.uidOffset = uidOffset;
        }
    }

    public static class StdEV3CDataFileSettings extends EV3CDataFileSettings {
        /**
         * Constructor of StdEV3CDataFileSettings keeps the configuration for a standard data file
         *
         * @param mCommunicationType   {@link IDESFireEV1.CommunicationType} of the file
         * @param readWriteRights      read write access for the file
         * @param changeRights
         * @param readRights
         * @param writeRights
         * @param fileSize             The file size to be allocated in bytes
         */
        public StdEV3CDataFileSettings(IDESFireEV1.CommunicationType mCommunicationType, byte readWriteRights, byte changeRights, byte readRights, byte writeRights, int fileSize) {
            super(EV3FileType.DataStandard, mCommunicationType, readWriteRights, changeRights, readRights, writeRights, fileSize, (byte) 0, null);
        }

        public StdEV3CDataFileSettings(IDESFireEV1.CommunicationType mCommunicationType, byte readWriteRights, byte changeRights, byte readRights, byte writeRights, int fileSize, byte numberOfAdditionalAccessConditions, byte[] numberOfAdditionalAccessRights) {
            super(EV3FileType.DataStandard, mCommunicationType, readWriteRights, changeRights, readRights, writeRights, fileSize, numberOfAdditionalAccessConditions, numberOfAdditionalAccessRights);
        }

        public static byte[] toByteArray(StdEV3CDataFileSettings mFileSettings) {
            final byte[] outBuffer = EV3CDataFileSettings.toByteArray(mFileSettings);
            if(mFileSettings.isMifareClassicFileLevelSupportEnabled()){
                outBuffer[0] |= (byte) 0x20;  // set the 6th bit
            }
            if (mFileSettings.isSDMEnabled()) {
                outBuffer[0] |= (byte) 0x40; // set the 7th bit
            }
            return outBuffer;
        }
    }

    public static class BackupEV3CDataFileSettings extends EV3CDataFileSettings {
        /**
         * Constructor for BackupEV3CDataFileSettings
         *
         * @param communicationType    {@link IDESFireEV1.CommunicationType} of the file
         * @param readWriteRights      read write access for the file
         * @param changeRights         Change right for the file                          <br>
         * @param readRights           Read right for the file                            <br>
         * @param writeRights          Write right for the file
         * @param fileSize
         */
        public BackupEV3CDataFileSettings(IDESFireEV1.CommunicationType communicationType, byte readWriteRights, byte changeRights, byte readRights, byte writeRights, int fileSize) {
            super(EV3FileType.DataBackup, communicationType, readWriteRights, changeRights, readRights, writeRights, fileSize, (byte) 0, null);
        }

        public BackupEV3CDataFileSettings(IDESFireEV1.CommunicationType communicationType, byte readWriteRights, byte changeRights, byte readRights, byte writeRights, int fileSize, byte numberOfAdditionalAccessConditions, byte[] numberOfAdditionalAccessRights) {
            super(EV3FileType.DataBackup, communicationType, readWriteRights, changeRights, readRights, writeRights, fileSize, numberOfAdditionalAccessConditions, numberOfAdditionalAccessRights);
        }

        public static byte[] toByteArray(BackupEV3CDataFileSettings mFileSettings) {
            final byte[] outBuffer = EV3CDataFileSettings.toByteArray(mFileSettings);
            if (mFileSettings.isMifareClassicFileLevelSupportEnabled()) {
                outBuffer[0] |= (byte) 0x20;
            }
            return outBuffer;
        }
    }

    public static class EV3CTransactionMacFileSettings extends EV3CFileSettings {
        private static int stateCounterA = 0;
        private static int stateCounterB = 1;
        private static int stateIndexA = 0;
        private static int decodeKey = -1380306993;
        private static int stateIndexB = 1;
        byte[] mKey;
        byte mTmKeyOption;
        byte mTmKeyVersion;
        private byte[] tmcLimit;
        private boolean isTMCLimitEnabled;

        /**
         * Constructor of EV3CTransactionMacFileSettings
         *
         * @param communicationType {@link IDESFireEV1.CommunicationType} of the file
         * @param readWriteRights   read write access for the file
         * @param changeRights      The access rights set to change access rights
         * @param readRights        The access rights set to read data
         * @param writeRights       The access rights set to write data
         * @param tmKeyOption
         */
        public EV3CTransactionMacFileSettings(IDESFireEV1.CommunicationType communicationType, byte readWriteRights, byte changeRights, byte readRights, byte writeRights, byte tmKeyOption, byte tmKeyVersion) {
            super(EV3FileType.TransactionMac, communicationType, readWriteRights, changeRights, readRights, writeRights);
            mTmKeyOption = tmKeyOption;
            mTmKeyVersion = tmKeyVersion;
            mKey = new byte[0];
        }

        public EV3CTransactionMacFileSettings(IDESFireEV1.CommunicationType communicationType, byte readWriteRights, byte changeRights, byte readRights, byte writeRights, byte tmKeyOption, byte[] tmKey, byte tmKeyVersion) {
            super(EV3FileType.TransactionMac, communicationType, readWriteRights, changeRights, readRights, writeRights);
            mTmKeyOption = tmKeyOption;
            mTmKeyVersion = tmKeyVersion;
            mKey = tmKey;
            if (tmKey != null) {
                return;
            }
            int size = KeyEvent.keyCodeFromString("") + 52;
            int keyXor = MotionEvent.axisFromString("") + 226;
            int round = View.resolveSizeAndState(0, 0, 0) + 16;
            Object[] message = new Object[1];
            decodeString(size, keyXor, round, false,
                    "",
                    message);
            ErrorHandler.raise(((String) message[0]).intern());
            throw null;
        }

        public static byte[] toByteArray(EV3CFileSettings mFileSettings) {
            stateIndexA = (stateIndexB + 79) % 128;
            IUtility utility = CustomModules.getUtility();
            EV3CTransactionMacFileSettings macSettings = (EV3CTransactionMacFileSettings) mFileSettings;
            final byte[] header = utility.concat(DESFireEV3File.EV3FileSettings.toByteArray(mFileSettings), new byte[]{macSettings.mTmKeyOption});
            IUtility keyUtility = CustomModules.getUtility();
            final byte[] outBuffer = keyUtility.concat(header, macSettings.mKey, new byte[]{macSettings.mTmKeyVersion});
            stateIndexB = (stateIndexA + 63) % 128;
            return outBuffer;
        }

        // Rebuilds a string from its encoded characters and stores it in temp[0]
        private static void decodeString(int size, int keyXor, int round, boolean noise, String data, Object[] temp) {
            Object source = data;
            if (data != null) {
                stateCounterA = (stateCounterB + 111) % 128;
                source = data.toCharArray();
            }
            char[] dataChars = (char[]) source;
            DecodeState state = new DecodeState();
            char[] output = new char[size];
            state.index = 0;
            while (state.index < size) {
                stateCounterA = (stateCounterB + 57) % 128;
                state.current = dataChars[state.index];
                output[state.index] = (char) (state.current + keyXor);
                output[state.index] = RestfulRequestParameters.decodeChar(output[state.index], decodeKey);
                INTag413DNA.CardDetails.advance(state, state);

            }
            if (round > 0) {
                stateCounterB = (stateCounterA + 79) % 128;
                state.rotation = round;
                char[] tempC = new char[size];
                System.arraycopy(output, 0, tempC, 0, size);
                System.arraycopy(tempC, 0, output, size - state.rotation, state.rotation);
                System.arraycopy(tempC, state.rotation, output, 0, size - state.rotation);
            }
            if (noise) {
                char[] tempC = new char[size];
                state.index = 0;
                // reverse the characters
                while (state.index < size) {
                    int guard = stateCounterB + 125;
                    stateCounterA = guard % 128;
                    if (guard % 2 != 0) {
                        tempC[state.index] = output[size << state.index];
                    } else {
                        tempC[state.index] = output[size - state.index - 1];
                    }
                    INTag413DNA.CardDetails.advance(state, state);
                }
                output = tempC;
            }
            temp[0] = new String(output);
        }

        public byte[] getTmcLimit() {
            stateIndexB = (stateIndexA + 113) % 128;
            final byte[] tempTmc = tmcLimit;
            int next = stateIndexB + 79;
            stateIndexA = next % 128;
            if (next % 2 != 0) {
                int guard = 62 / 0;
            }
            return tempTmc;
        }

        public boolean isTMCLimitEnabled() {
            int current = stateIndexA;
            int next = current + 17;
            stateIndexB = next % 128;
            int parity = next % 2;
            boolean tempFlag = isTMCLimitEnabled;
            if (parity == 0) {
                throw null;
            }
            current += 97;
            stateIndexB = current % 128;
            return tempFlag;
        }

        public void setTMCLimitEnabled(boolean TMCLimitFunction) {
            stateIndexB = (stateIndexA + 9) % 128;
            isTMCLimitEnabled = TMCLimitFunction;
            stateIndexA = (stateIndexB + 67) % 128;
        }

        public void setTmcLimit(byte[] tmcLimit) {
            int current = stateIndexA;
            this.tmcLimit = tmcLimit;
            stateIndexB = (current + 113) % 128;
        }
    }
}
