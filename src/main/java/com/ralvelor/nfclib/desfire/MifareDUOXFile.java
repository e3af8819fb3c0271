/*
 * Builds the settings a DUOX card file is created with and serialises them into bytes.
 * DUOXFileSettings holds the type, communication settings and four access nibbles, and writes a
 * common 3-byte header. The data, value and record subclasses call that header writer first and
 * then append their own little-endian fields. The CRL and transaction MAC subclasses reuse an
 * inherited encoding unchanged. Each toByteArray is static, so the declared class named in the
 * call picks the encoding, not the object's runtime class.
 */
package com.ralvelor.nfclib.desfire;

/**
 * The files of a MIFARE DUOX card: their types and the settings they are created with.
 */
public class MifareDUOXFile {

    /** The file types of a DUOX card and their type codes. */
    public enum MifareDUOXFileType {
        DataStandard((byte) 0x00),
        DataBackup((byte) 0x01),
        Value((byte) 0x02),
        RecordLinear((byte) 0x03),
        RecordCyclic((byte) 0x04),
        TransactionMac((byte) 0x05);

        public final byte mValue;

        MifareDUOXFileType(byte value) {
            this.mValue = value;
        }

        /**
         * Linear scan over values(). A code that matches no type, such as 0x09, returns
         * DataStandard, the same result as 0x00.
         */
        public static MifareDUOXFileType get(byte fileTypeValue) {
            for (MifareDUOXFileType type : values()) {
                if (type.mValue == fileTypeValue) {
                    return type;
                }
            }
            return DataStandard;
        }
    }

    /** Settings every DUOX file has: type, communication mode and the four access conditions. */
    public static abstract class DUOXFileSettings {
        public IDESFireEV1.CommunicationType getComSettings() {
            return comSettings;
        }

        public MifareDUOXFileType getType() {
            return type;
        }

        /** The number of additional access conditions (0 when the file has none). */
        byte numberOfAdditionalAccessConditions;
        /** The additional access rights, two bytes each, or null. */
        byte[] additionalAccessRights;

        public byte getNumberOfAdditionalAccessConditions() {
            return numberOfAdditionalAccessConditions;
        }

        /**
         * Returns the additionalAccessRights array itself, or null, not a count. The count comes
         * from getNumberOfAdditionalAccessConditions.
         */
        public byte[] getNumberOfAdditionalAccessRights() {
            return additionalAccessRights;
        }

        /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
        public static char transformChar(int value, int offset, long key) {
            return (char) value;
        }

        /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
        public static char scrambleChar(int value, int offset, long key) {
            return (char) value;
        }

        /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
        public static char unmaskChar(int value, int offset, long key) {
            return (char) value;
        }

        /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
        public static char mixChar(int value, int offset, long key) {
            return (char) value;
        }

        /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
        public static char mixBits(int value, int offset, long key) {
            return (char) value;
        }

        /**
         * These are final, so the type, communication settings and access nibbles are fixed once
         * the object is built. Only the additional-access fields above stay writable, which lets
         * the subclass constructors fill them in after super returns.
         */
        final MifareDUOXFileType type;
        final IDESFireEV1.CommunicationType comSettings;
        final byte readWriteAccess;
        final byte changeAccess;
        final byte readAccess;
        final byte writeAccess;

        /**
         * The parameter order is readWrite, change, read, write, which follows the byte order of
         * the header. Every subclass constructor takes read, write, readWrite, change and reorders
         * the arguments when it calls this one.
         */
        public DUOXFileSettings(MifareDUOXFileType type, IDESFireEV1.CommunicationType comSettings,
                byte readWriteAccess, byte changeAccess, byte readAccess, byte writeAccess) {
            this.type = type;
            this.comSettings = comSettings;
            this.readWriteAccess = readWriteAccess;
            this.changeAccess = changeAccess;
            this.readAccess = readAccess;
            this.writeAccess = writeAccess;
        }

        /** The 3-byte header: communication settings, then RW|Change and R|W access nibbles. */
        public static byte[] toByteArray(DUOXFileSettings settings) {
            byte[] data = new byte[3];
            // Byte 0 is copied from the communication type's ˋ field. A null comSettings throws
            // NullPointerException here.
            data[0] = settings.comSettings.ˋ;
            // Example: readWrite 0x03 and change 0x00 give 0x30, and read 0x0E and write 0x0E give
            // 0xEE. Bits above the low nibble of each access byte are dropped by the
            // shift-and-mask.
            data[1] = (byte) (((settings.readWriteAccess << 4) & 0xF0) | (settings.changeAccess & 0x0F));
            data[2] = (byte) (((settings.readAccess << 4) & 0xF0) | (settings.writeAccess & 0x0F));
            return data;
        }
    }

    /** A data file (standard or backup) of a DUOX card, with its secure dynamic messaging (SDM) settings. */
    public static abstract class DUOXDataFileSettings extends DUOXFileSettings {
        int fileSize;

        /**
         * No toByteArray in this file writes any SDM field. They are only stored through the
         * setters below.
         */
        byte[] sdmAccessRights;
        byte[] uidOffset;
        byte[] sdmReadCounterOffset;
        byte[] piccDataOffset;
        byte[] gpioStatusOffset;
        byte[] sdmMacInputOffset;
        byte[] sdmEncryptionOffset;
        byte[] sdmEncryptionLength;
        byte[] sdmMacOffset;
        byte[] sdmReadCounterLimit;
        boolean sdmEnabled;
        boolean uidMirroringEnabled;
        boolean sdmReadCounterEnabled;
        boolean sdmReadCounterLimitEnabled;
        boolean sdmEncryptFileDataEnabled;
        boolean gpioStatusEnabled;

        /**
         * Package-private, so only this package's subclasses can create data-file settings.
         * fileSize is the one field here that the constructor sets.
         */
        DUOXDataFileSettings(MifareDUOXFileType type, IDESFireEV1.CommunicationType comSettings, byte readAccess,
                byte writeAccess, byte readWriteAccess, byte changeAccess, int fileSize) {
            super(type, comSettings, readWriteAccess, changeAccess, readAccess, writeAccess);
            this.fileSize = fileSize;
        }

        /** The header, then the 3-byte file size (LSB first). */
        public static byte[] toByteArray(DUOXDataFileSettings settings) {
            // Builds on the base header, so every data-file encoding starts with the same three
            // bytes.
            byte[] header = DUOXFileSettings.toByteArray(settings);
            byte[] data = new byte[header.length + 3];
            System.arraycopy(header, 0, data, 0, header.length);
            // Example: fileSize 256 (0x000100) encodes as 00 01 00. Only the low 24 bits are kept,
            // so 0x01000000 encodes as 00 00 00, and a negative size keeps the low bytes of its
            // two's-complement form.
            data[header.length] = (byte) settings.fileSize;
            data[header.length + 1] = (byte) (settings.fileSize >> 8);
            data[header.length + 2] = (byte) (settings.fileSize >> 16);
            return data;
        }

        public byte[] getSdmAccessRights() {
            return sdmAccessRights;
        }

        public byte[] getUidOffset() {
            return uidOffset;
        }

        public byte[] getSdmReadCounterOffset() {
            return sdmReadCounterOffset;
        }

        public byte[] getPiccDataOffset() {
            return piccDataOffset;
        }

        public byte[] getGpioStatusOffset() {
            return gpioStatusOffset;
        }

        public byte[] getSdmMacInputOffset() {
            return sdmMacInputOffset;
        }

        public byte[] getSdmEncryptionOffset() {
            return sdmEncryptionOffset;
        }

        public byte[] getSdmEncryptionLength() {
            return sdmEncryptionLength;
        }

        public byte[] getSdmMacOffset() {
            return sdmMacOffset;
        }

        public byte[] getSdmReadCounterLimit() {
            return sdmReadCounterLimit;
        }

        public boolean isSDMEnabled() {
            return sdmEnabled;
        }

        public boolean isUIDMirroringEnabled() {
            return uidMirroringEnabled;
        }

        public boolean isSDMReadCounterEnabled() {
            return sdmReadCounterEnabled;
        }

        public boolean isSDMReadCounterLimitEnabled() {
            return sdmReadCounterLimitEnabled;
        }

        public boolean isSDMEncryptFileDataEnabled() {
            return sdmEncryptFileDataEnabled;
        }

        public boolean isGpioStatusEnabled() {
            return gpioStatusEnabled;
        }

        public void setSdmAccessRights(byte[] value) {
            // Stores the caller's array without copying it, so later changes to that array show up
            // here. The same holds for every array setter below.
            sdmAccessRights = value;
        }

        public void setUidOffset(byte[] value) {
            uidOffset = value;
        }

        public void setSdmReadCounterOffset(byte[] value) {
            sdmReadCounterOffset = value;
        }

        public void setPiccDataOffset(byte[] value) {
            piccDataOffset = value;
        }

        public void setGpioStatusOffset(byte[] value) {
            gpioStatusOffset = value;
        }

        public void setSdmMacInputOffset(byte[] value) {
            sdmMacInputOffset = value;
        }

        public void setSdmEncryptionOffset(byte[] value) {
            sdmEncryptionOffset = value;
        }

        public void setSdmEncryptionLength(byte[] value) {
            sdmEncryptionLength = value;
        }

        public void setSdmMacOffset(byte[] value) {
            sdmMacOffset = value;
        }

        public void setSdmReadCounterLimit(byte[] value) {
            sdmReadCounterLimit = value;
        }

        public void setSDMEnabled(boolean value) {
            sdmEnabled = value;
        }

        public void setUIDMirroringEnabled(boolean value) {
            uidMirroringEnabled = value;
        }

        public void setSDMReadCounterEnabled(boolean value) {
            sdmReadCounterEnabled = value;
        }

        public void setSDMReadCounterLimitEnabled(boolean value) {
            sdmReadCounterLimitEnabled = value;
        }

        public void setSDMEncryptFileDataEnabled(boolean value) {
            sdmEncryptFileDataEnabled = value;
        }

        public void setGpioStatusEnabled(boolean value) {
            gpioStatusEnabled = value;
        }
    }

    /** A standard data file of a DUOX card. */
    public static class StdDataFileSettingsDUOX extends DUOXDataFileSettings {
        public StdDataFileSettingsDUOX(IDESFireEV1.CommunicationType comSettings, byte readAccess,
                byte writeAccess, byte readWriteAccess, byte changeAccess, int fileSize) {
            // Leaves the additional access fields at their defaults, a count of 0 and a null
            // rights array.
            super(MifareDUOXFileType.DataStandard, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize);
        }

        public StdDataFileSettingsDUOX(IDESFireEV1.CommunicationType comSettings, byte readAccess,
                byte writeAccess, byte readWriteAccess, byte changeAccess, int fileSize,
                byte numberOfAdditionalAccessConditions, byte[] additionalAccessRights) {
            this(comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize);
            // Set after this(...) because the base constructors do not take these values. The
            // count is not checked against the array length.
            this.numberOfAdditionalAccessConditions = numberOfAdditionalAccessConditions;
            this.additionalAccessRights = additionalAccessRights;
        }
    }

    /** A backup data file of a DUOX card. */
    public static class BackupDataFileSettingsDUOX extends DUOXDataFileSettings {
        public BackupDataFileSettingsDUOX(IDESFireEV1.CommunicationType comSettings, byte readAccess,
                byte writeAccess, byte readWriteAccess, byte changeAccess, int fileSize) {
            super(MifareDUOXFileType.DataBackup, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize);
        }

        public BackupDataFileSettingsDUOX(IDESFireEV1.CommunicationType comSettings, byte readAccess,
                byte writeAccess, byte readWriteAccess, byte changeAccess, int fileSize,
                byte numberOfAdditionalAccessConditions, byte[] additionalAccessRights) {
            this(comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize);
            this.numberOfAdditionalAccessConditions = numberOfAdditionalAccessConditions;
            this.additionalAccessRights = additionalAccessRights;
        }
    }

    /** A data file holding a certificate revocation list (CRL), standard or backup. */
    public static abstract class CRLFileSettings extends DUOXDataFileSettings {
        boolean crlSignMonotonicCRLVersionRequired;
        boolean crlVersionRequiredToIncrementBy1;
        boolean certificateRevocationDisabled;
        byte csnSize;
        byte crlSignatureKey;

        CRLFileSettings(MifareDUOXFileType type, IDESFireEV1.CommunicationType comSettings, byte readAccess,
                byte writeAccess, byte readWriteAccess, byte changeAccess, int fileSize,
                byte numberOfAdditionalAccessConditions, byte[] additionalAccessRights) {
            // Sets the additional access fields here so that both CRL subclasses only need to pass
            // them through.
            super(type, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize);
            this.numberOfAdditionalAccessConditions = numberOfAdditionalAccessConditions;
            this.additionalAccessRights = additionalAccessRights;
        }

        public static byte[] toByteArray(CRLFileSettings settings) {
            // Adds none of the CRL flags, the CSN size or the signature key. The result is exactly
            // the data-file encoding: 3-byte header plus 3-byte size.
            return DUOXDataFileSettings.toByteArray(settings);
        }

        public boolean isCRLSignMonotonicCRLVersionRequired() {
            return crlSignMonotonicCRLVersionRequired;
        }

        public void setCRLSignMonotonicCRLVersionRequired(boolean value) {
            crlSignMonotonicCRLVersionRequired = value;
        }

        public boolean isCRLVersionRequiredToIncrementBy1() {
            return crlVersionRequiredToIncrementBy1;
        }

        public void setCRLVersionRequiredToIncrementBy1(boolean value) {
            crlVersionRequiredToIncrementBy1 = value;
        }

        public boolean isCertificateRevocationDisabled() {
            return certificateRevocationDisabled;
        }

        public void setCertificateRevocationDisabled(boolean value) {
            certificateRevocationDisabled = value;
        }

        public byte getCSNSize() {
            return csnSize;
        }

        public void setCSNSize(byte value) {
            csnSize = value;
        }

        public byte getCRLSignatureKey() {
            return crlSignatureKey;
        }

        public void setCRLSignatureKey(byte value) {
            crlSignatureKey = value;
        }
    }

    /** A standard data file holding a CRL. */
    public static class StdDataCRLFileSettings extends CRLFileSettings {
        public StdDataCRLFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                byte readWriteAccess, byte changeAccess, int fileSize) {
            // Passes 0 and null, so the file has no additional access conditions.
            this(comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize, (byte) 0, null);
        }

        public StdDataCRLFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                byte readWriteAccess, byte changeAccess, int fileSize,
                byte numberOfAdditionalAccessConditions, byte[] additionalAccessRights) {
            super(MifareDUOXFileType.DataStandard, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess,
                    fileSize, numberOfAdditionalAccessConditions, additionalAccessRights);
        }
    }

    /** A backup data file holding a CRL. */
    public static class BackupDataCRLFileSettings extends CRLFileSettings {
        public BackupDataCRLFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                byte readWriteAccess, byte changeAccess, int fileSize) {
            this(comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize, (byte) 0, null);
        }

        public BackupDataCRLFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                byte readWriteAccess, byte changeAccess, int fileSize,
                byte numberOfAdditionalAccessConditions, byte[] additionalAccessRights) {
            super(MifareDUOXFileType.DataBackup, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess,
                    fileSize, numberOfAdditionalAccessConditions, additionalAccessRights);
        }
    }

    /** A value file of a DUOX card: limits, value and the limited-credit / free-GetValue flags. */
    public static class ValueFileSettings extends DUOXFileSettings {
        /**
         * The constructors store the limits and value without checking that lowerLimit <= value <=
         * upperLimit.
         */
        int lowerLimit;
        int upperLimit;
        int value;
        boolean limitedCreditEnabled;
        boolean getFreeValueEnabled;

        public ValueFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                byte readWriteAccess, byte changeAccess, int lowerLimit, int upperLimit, int value,
                boolean limitedCreditEnabled, boolean getFreeValueEnabled) {
            super(MifareDUOXFileType.Value, comSettings, readWriteAccess, changeAccess, readAccess, writeAccess);
            this.lowerLimit = lowerLimit;
            this.upperLimit = upperLimit;
            this.value = value;
            this.limitedCreditEnabled = limitedCreditEnabled;
            this.getFreeValueEnabled = getFreeValueEnabled;
        }

        public ValueFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                byte readWriteAccess, byte changeAccess, int lowerLimit, int upperLimit, int value,
                boolean limitedCreditEnabled, boolean getFreeValueEnabled,
                byte numberOfAdditionalAccessConditions, byte[] additionalAccessRights) {
            this(comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, lowerLimit, upperLimit, value,
                    limitedCreditEnabled, getFreeValueEnabled);
            // Assigned after this(...) because the base constructor has no parameters for them.
            this.numberOfAdditionalAccessConditions = numberOfAdditionalAccessConditions;
            this.additionalAccessRights = additionalAccessRights;
        }

        /** The header, lower limit, upper limit and value (4 bytes each, LSB first), then the flags byte. */
        public static byte[] toByteArray(ValueFileSettings settings) {
            byte[] header = DUOXFileSettings.toByteArray(settings);
            // Adds 13 bytes to the header (three 4-byte ints plus one flags byte), 16 bytes in
            // all.
            byte[] data = new byte[header.length + 13];
            System.arraycopy(header, 0, data, 0, header.length);
            int[] values = {settings.lowerLimit, settings.upperLimit, settings.value};
            for (int i = 0; i < values.length; i++) {
                for (int j = 0; j < 4; j++) {
                    // Example: lowerLimit 0, upperLimit 1000 (0x3E8) and value 10 give 00 00 00
                    // 00, E8 03 00 00, 0A 00 00 00. A negative value keeps its two's-complement
                    // form, so -1 encodes as FF FF FF FF.
                    data[header.length + i * 4 + j] = (byte) (values[i] >> (8 * j));
                }
            }
            // Bit 0 carries limited credit and bit 1 free GetValue, so both on gives 0x03 and both
            // off gives 0x00. The other six bits are always 0.
            data[header.length + 12] = (byte) ((settings.limitedCreditEnabled ? 0x01 : 0)
                    | (settings.getFreeValueEnabled ? 0x02 : 0));
            return data;
        }
    }

    /** A record file of a DUOX card (linear or cyclic). */
    public static abstract class RecordFileSettings extends DUOXFileSettings {
        int recordSize;
        int maxNumberOfRecords;
        /**
         * Stored, but toByteArray does not encode it.
         */
        int currentNumberOfRecords;

        RecordFileSettings(MifareDUOXFileType type, IDESFireEV1.CommunicationType comSettings, byte readAccess,
                byte writeAccess, byte readWriteAccess, byte changeAccess, int recordSize, int maxNumberOfRecords,
                int currentNumberOfRecords, byte numberOfAdditionalAccessConditions, byte[] additionalAccessRights) {
            super(type, comSettings, readWriteAccess, changeAccess, readAccess, writeAccess);
            this.recordSize = recordSize;
            this.maxNumberOfRecords = maxNumberOfRecords;
            this.currentNumberOfRecords = currentNumberOfRecords;
            this.numberOfAdditionalAccessConditions = numberOfAdditionalAccessConditions;
            this.additionalAccessRights = additionalAccessRights;
        }

        /** The header, then record size and maximum number of records (3 bytes each, LSB first). */
        public static byte[] toByteArray(RecordFileSettings settings) {
            byte[] header = DUOXFileSettings.toByteArray(settings);
            // Adds 6 bytes to the header, 9 bytes in all.
            byte[] data = new byte[header.length + 6];
            System.arraycopy(header, 0, data, 0, header.length);
            for (int j = 0; j < 3; j++) {
                // Record size goes to offsets 3 to 5 and the maximum count to 6 to 8. Example:
                // recordSize 16 and maxNumberOfRecords 300 (0x12C) give 10 00 00 2C 01 00. A value
                // above 0xFFFFFF loses its top byte.
                data[header.length + j] = (byte) (settings.recordSize >> (8 * j));
                data[header.length + 3 + j] = (byte) (settings.maxNumberOfRecords >> (8 * j));
            }
            return data;
        }
    }

    /** A linear record file of a DUOX card. */
    public static class LinearRecordFileSettings extends RecordFileSettings {
        public LinearRecordFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                byte readWriteAccess, byte changeAccess, int recordSize, int maxNumberOfRecords,
                int currentNumberOfRecords) {
            // Passes 0 and null, so no additional access conditions are set.
            this(comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, recordSize, maxNumberOfRecords,
                    currentNumberOfRecords, (byte) 0, null);
        }

        public LinearRecordFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                byte readWriteAccess, byte changeAccess, int recordSize, int maxNumberOfRecords,
                int currentNumberOfRecords, byte numberOfAdditionalAccessConditions, byte[] additionalAccessRights) {
            super(MifareDUOXFileType.RecordLinear, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess,
                    recordSize, maxNumberOfRecords, currentNumberOfRecords, numberOfAdditionalAccessConditions,
                    additionalAccessRights);
        }
    }

    /** A cyclic record file of a DUOX card. */
    public static class CyclicRecordFileSettings extends RecordFileSettings {
        public CyclicRecordFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                byte readWriteAccess, byte changeAccess, int recordSize, int maxNumberOfRecords,
                int currentNumberOfRecords) {
            // Passes 0 and null, as the linear record file does.
            this(comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, recordSize, maxNumberOfRecords,
                    currentNumberOfRecords, (byte) 0, null);
        }

        public CyclicRecordFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                byte readWriteAccess, byte changeAccess, int recordSize, int maxNumberOfRecords,
                int currentNumberOfRecords, byte numberOfAdditionalAccessConditions, byte[] additionalAccessRights) {
            super(MifareDUOXFileType.RecordCyclic, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess,
                    recordSize, maxNumberOfRecords, currentNumberOfRecords, numberOfAdditionalAccessConditions,
                    additionalAccessRights);
        }
    }

    /** A transaction MAC file of a DUOX card. */
    public static class DUOXTransactionMacFileSettings extends DUOXFileSettings {
        /**
         * The constructor sets none of these fields, so they hold their defaults until the setters
         * run. transactionMacMode, transactionSignatureMode, keyType, tmKeyVersion and
         * transactionSignatureKeyNo have setters but no getters here.
         */
        boolean tmcLimitEnabled;
        boolean isTMIExclFileMapEnabled;
        boolean transactionMacMode;
        boolean transactionSignatureMode;
        com.ralvelor.nfclib.KeyType keyType;
        byte tmKeyVersion;
        byte transactionSignatureKeyNo;
        byte[] tmiExclFileMap;
        byte[] tmcLimit;

        public DUOXTransactionMacFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess,
                byte writeAccess, byte readWriteAccess, byte changeAccess) {
            super(MifareDUOXFileType.TransactionMac, comSettings, readWriteAccess, changeAccess, readAccess, writeAccess);
        }

        public static byte[] toByteArray(DUOXTransactionMacFileSettings settings) {
            // Produces the same bytes as the base header, so the key type, version, limit, file
            // map and modes set below never reach this encoding.
            return DUOXFileSettings.toByteArray(settings);
        }

        public boolean isTMCLimitEnabled() {
            return tmcLimitEnabled;
        }

        public void setTMCLimitEnabled(boolean value) {
            tmcLimitEnabled = value;
        }

        public boolean isTMIExclFileMapEnabled() {
            return isTMIExclFileMapEnabled;
        }

        public void setTMIExclFileMapEnabled(boolean value) {
            isTMIExclFileMapEnabled = value;
        }

        public void setTransactionMacMode(boolean value) {
            transactionMacMode = value;
        }

        public void setTransactionSignatureMode(boolean value) {
            transactionSignatureMode = value;
        }

        public void setKeyType(com.ralvelor.nfclib.KeyType value) {
            keyType = value;
        }

        public void setTMKeyVersion(byte value) {
            tmKeyVersion = value;
        }

        public void setTransactionSignatureKeyNo(byte value) {
            transactionSignatureKeyNo = value;
        }

        public byte[] getTMIExclFileMap() {
            return tmiExclFileMap;
        }

        public void setTMIExclFileMap(byte[] value) {
            tmiExclFileMap = value;
        }

        public byte[] getTmcLimit() {
            return tmcLimit;
        }

        public void setTmcLimit(byte[] value) {
            // Keeps the caller's array as given, without copying it; getTmcLimit hands that same
            // array back.
            tmcLimit = value;
        }
    }
}
