package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.IUtility;

/**
 * This class provides an interface to build file settings for DESFire card files.
 *
 * <br>Refer DesFireEV1 protocol for more information.
 */
public final class DESFireFile {
    /**
     * Shared encoder, assigned by every FileSettings constructor and read by the static
     * toByteArray methods. A settings object passed to them has already run that constructor, so
     * the encoder is set by then.
     */
    private static IUtility utility = null;

    private DESFireFile()
    {

    }

    /**
     * Settings for a transaction MAC file. They serialize as the 3 common bytes, one key option
     * byte, the key bytes and one key version byte.
     */
    public static class Ev2TransactionMacFileSettings extends FileSettings {

        private byte tmKeyOption = 0;
        private byte[] tmKey = null;
        private byte tmKeyVersion = 0;

        /**
         * Constructor.
         *
         * @param comSettings          Type of communication.
         * @param readAccess           It is the access condition for file read operations in CAPDU.
         * @param writeAccess          It is the access condition for file write operations in CAPDU.
         * @param readWriteAccess      It is the access condition for file write operations in CAPDU.
         *                             It is also an access condition for file read operations in CAPDU.
         * @param changeAccess         It is an access condition for file setting change and delete operations in CAPDU.
         * @param tmKeyOption          Contains configuration options for transaction MAC file.
         * @param tmKey                TMAC key
         * @param tmKeyVersion         Version of the TMAC key.
         */
        public Ev2TransactionMacFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess, byte tmKeyOption, byte[] tmKey, byte tmKeyVersion) {
            super(FileType.TransactionMac, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess);

            this.tmKeyOption = tmKeyOption;
            this.tmKeyVersion = tmKeyVersion;

            this.tmKey = tmKey;
            // A null key is refused with UsageException. The constructor without a key produces a
            // block with no key bytes.
            if(null == tmKey) {
                throw new UsageException("Transcation MAC key parameter [tmKey] cannot be null");
            }
        }

        /**
         * Constructor.
         *
         * @param comSettings          Type of communication.
         * @param readAccess           It is the access condition for file read operations in CAPDU.
         * @param writeAccess          It is the access condition for file write operations in CAPDU.
         * @param readWriteAccess      It is the access condition for file write operations in CAPDU.
         *                             It is also an access condition for file read operations in CAPDU.
         * @param changeAccess         It is an access condition for file setting change and delete operations in CAPDU.
         * @param tmKeyOption          Contains configuration options for transaction MAC file.
         * @param tmKeyVersion         Version of the TMAC key.
         */
        public Ev2TransactionMacFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess, byte tmKeyOption, byte tmKeyVersion) {
            super(FileType.TransactionMac, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess);

            this.tmKeyOption = tmKeyOption;
            this.tmKeyVersion = tmKeyVersion;
            // With an empty key, toByteArray emits only the option and version bytes after the
            // header: 3 + 1 + 0 + 1 = 5 bytes.
            this.tmKey = new byte[0];
        }

        /**
         * Converts the file settings to byte array to transmit them to the card.
         *
         * @param settings This is the file settings object.
         * @return This is the byte array of the file settings.
         */
        public static byte[] toByteArray(FileSettings settings) {
            Ev2TransactionMacFileSettings tmSettings = (Ev2TransactionMacFileSettings) settings;
            byte[] bytes = utility.append(FileSettings.toByteArray(settings), new byte[]{tmSettings.tmKeyOption});

            // With a 16-byte key, for example, the result is 3 + 1 + 16 + 1 = 21 bytes.
            return CustomModules.getUtility().append(bytes, tmSettings.tmKey, new byte[]{tmSettings.tmKeyVersion});
        }
    }

    /**
     * Represents the file settings of Cyclic Record File type for creating a file in an application.
     */
    public static class CyclicRecordFileSettings extends RecordFileSettings {

        /**
         * Constructor.
         *
         * @param comSettings           Type of communication.
         * @param readAccess            It is the access condition for file read operations in CAPDU.
         * @param writeAccess           It is the access condition for file write operations in CAPDU.
         * @param readWriteAccess       It is the access condition for file write operations in CAPDU.
         *                              It is also an access condition for file read operations in CAPDU.
         * @param changeAccess          It is an access condition for file setting change and delete operations in CAPDU.
         * @param recordSize            Size of the record in bytes.
         * @param maxNumberOfRecords    Maximum number of records.
         * @param currentNumberOfRecords     Current number of records.
         */
        public CyclicRecordFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                                        byte readWriteAccess, byte changeAccess, int recordSize,
                                        int maxNumberOfRecords, int currentNumberOfRecords) {
            // Null rights make toByteArray leave out both the count byte and the rights.
            super(FileType.RecordCyclic, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, recordSize,
                    maxNumberOfRecords, currentNumberOfRecords, (byte)0, null);
        }

        /**
         * Constructor
         *
         * @param comSettings                       Type of communication.
         * @param readAccess                        It is the access condition for file read operations in CAPDU.
         * @param writeAccess                       It is the access condition for file write operations in CAPDU.
         * @param readWriteAccess                   It is the access condition for file write operations in CAPDU.
         *                                          It is also an access condition for file read operations in CAPDU.
         * @param changeAccess                      It is an access condition for file setting change and delete operations in CAPDU.
         * @param recordSize                        Size of the record in bytes.
         * @param maxNumberOfRecords                Maximum number of records.
         * @param currentNumberOfRecords            Current number of records.
         * @param numberOfAdditionalAccessConditions     Number of additional access conditions
         * @param additionalAccessRights               array of additional access rights
         */
        public CyclicRecordFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess, int recordSize, int maxNumberOfRecords, int currentNumberOfRecords, byte numberOfAdditionalAccessConditions, byte[] additionalAccessRights) {
            // The count byte is written exactly as passed; it is not derived from the length of
            // additionalAccessRights.
            super(FileType.RecordCyclic, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, recordSize, maxNumberOfRecords, currentNumberOfRecords,
                    numberOfAdditionalAccessConditions, additionalAccessRights);
        }

        /**
         * Converts the file settings to byte array to transmit them to the card.
         *
         * @param settings This is the file settings object.
         * @return This is the byte array of the file settings.
         */
        public static byte[] toByteArray(RecordFileSettings settings) {
            return RecordFileSettings.toByteArray(settings);
        }

    }

    /**
     * Represents the file settings of Linear Record File type for creating a file in an application.
     */
    public static class LinearRecordFileSettings extends RecordFileSettings {

        /**
         * Constructor.
         *
         * @param comSettings           Type of communication.
         * @param readAccess            It is the access condition for file read operations in CAPDU.
         * @param writeAccess           It is the access condition for file write operations in CAPDU.
         * @param readWriteAccess       It is the access condition for file write operations in CAPDU.
         *                              It is also an access condition for file read operations in CAPDU.
         * @param changeAccess          It is an access condition for file setting change and delete operations in CAPDU.
         * @param recordSize            Size of the record in bytes.
         * @param maxNumberOfRecords    Maximum number of records.
         * @param currentNumberOfRecords     Current number of records.
         */
        public LinearRecordFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                                        byte readWriteAccess, byte changeAccess, int recordSize,
                                        int maxNumberOfRecords, int currentNumberOfRecords) {
            // Null rights make toByteArray leave out both the count byte and the rights.
            super(FileType.RecordLinear, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, recordSize,
                    maxNumberOfRecords, currentNumberOfRecords, (byte)0, null);
        }

        /**
         * Constructor
         *
         * @param comSettings                       Type of communication.
         * @param readAccess                        It is the access condition for file read operations in CAPDU.
         * @param writeAccess                       It is the access condition for file write operations in CAPDU.
         * @param readWriteAccess                   It is the access condition for file write operations in CAPDU.
         *                                          It is also an access condition for file read operations in CAPDU.
         * @param changeAccess                      It is an access condition for file setting change and delete operations in CAPDU.
         * @param recordSize                        Size of the record in bytes.
         * @param maxNumberOfRecords                Maximum number of records.
         * @param currentNumberOfRecords            Current number of records
         * @param numberOfAdditionalAccessConditions     Number of additional access conditions
         * @param additionalAccessRights               array of additional access rights
         */
        public LinearRecordFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess, int recordSize, int maxNumberOfRecords, int currentNumberOfRecords, byte numberOfAdditionalAccessConditions, byte[] additionalAccessRights) {
            // The count byte is written exactly as passed; it is not derived from the length of
            // additionalAccessRights.
            super(FileType.RecordLinear, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, recordSize, maxNumberOfRecords, currentNumberOfRecords,
                    numberOfAdditionalAccessConditions, additionalAccessRights);
        }

        /**
         * Converts the file settings to byte array to transmit them to the card.
         *
         * @param settings This is the file settings object.
         * @return This is the byte array of the file settings.
         */
        public static byte[] toByteArray(RecordFileSettings settings) {
            return RecordFileSettings.toByteArray(settings);
        }

    }

    /**
     * Shared layout for linear and cyclic record files. The subclasses only fix the file type.
     */
    static class RecordFileSettings extends FileSettings {
        final int recordSize; // LINEAR and CYCLIC
        final int maxNumberOfRecords; // LINEAR and CYCLIC
        /**
         * Kept only for reading back; toByteArray does not write it.
         */
        final int currentNumberOfRecords; // LINEAR and CYCLIC
        private byte numberOfAdditionalAccessConditions;
        private byte[] numberOfAdditionalAccessRights;

        /**
         * Constructor
         *
         * @param type                                   Type of the file to be created.
         * @param comSettings                            Type of communication.
         * @param readAccess                             It is the access condition for file read operations in CAPDU.
         * @param writeAccess                            It is the access condition for file write operations in CAPDU.
         * @param readWriteAccess                        It is the access condition for file write operations in CAPDU.
         *                                               It is also an access condition for file read operations in CAPDU.
         * @param changeAccess                           It is an access condition for file setting change and delete operations in CAPDU.
         * @param recordSize                             Size of the record in bytes.
         * @param maxNumberOfRecords                     Maximum number of records.
         * @param currentNumberOfRecords                 Current number of records.
         * @param numberOfAdditionalAccessConditions     Number of additional access conditions
         * @param additionalAccessRights                         array of additional access rights
         */
        public RecordFileSettings(FileType type, IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess, int recordSize, int maxNumberOfRecords, int currentNumberOfRecords, byte numberOfAdditionalAccessConditions, byte[] additionalAccessRights) {
            super(type, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess);

            this.recordSize = recordSize;
            this.maxNumberOfRecords = maxNumberOfRecords;
            this.currentNumberOfRecords = currentNumberOfRecords;
            this.numberOfAdditionalAccessConditions = numberOfAdditionalAccessConditions;
            this.numberOfAdditionalAccessRights = additionalAccessRights;
        }

        /**
         * Converts the file settings to byte array to transmit them to the card.
         *
         * @param settings This is the file settings object.
         * @return This is the byte array of the file settings.
         */
        public static byte[] toByteArray(RecordFileSettings settings) {
            // Layout is 3 common bytes, a 3-byte record size and a 3-byte maximum record count, 9
            // bytes in all. A non-null rights array, even an empty one, adds the count byte and
            // then the array. For example, four rights bytes give 9 + 1 + 4 = 14 bytes.
            if(null == settings.numberOfAdditionalAccessRights) {
                return utility.append(FileSettings.toByteArray(settings), utility.intToBytes(settings.recordSize, 3),
                        utility.intToBytes(settings.maxNumberOfRecords, 3));
            } else {
                return utility.append(FileSettings.toByteArray(settings), utility.intToBytes(settings.recordSize, 3),
                        utility.intToBytes(settings.maxNumberOfRecords, 3), new byte[]{settings.numberOfAdditionalAccessConditions},
                        settings.numberOfAdditionalAccessRights);
            }
        }

        public int getCurrentNumberOfRecords() {
            return this.currentNumberOfRecords;
        }

        public int getMaxNumberOfRecords() {
            return this.maxNumberOfRecords;
        }

        public int getRecordSize() {
            return this.recordSize;
        }

        public byte getNumberOfAdditionalAccessConditions() {
            return this.numberOfAdditionalAccessConditions;
        }

        public byte[] getNumberOfAdditionalAccessRights() {
            return this.numberOfAdditionalAccessRights;
        }

    }

    /**
     * Settings for a value file. The lower limit, upper limit and initial value are each written
     * as a 4-byte field.
     */
    public static class ValueFileSettings extends FileSettings {
        final int lowerLimit;
        final int upperLimit;
        private boolean limitedCreditValueEnabled;
        private int initialValue;
        final boolean getFreeValueEnabled;

        private byte numberOfAdditionalAccessConditions;
        private byte[] numberOfAdditionalAccessRights;

        /**
         * Constructor.
         *
         * @param comSettings                   Type of communication.
         * @param readAccess                    It is the access condition for file read operations in CAPDU.
         * @param writeAccess                   It is the access condition for file write operations in CAPDU.
         * @param readWriteAccess               It is the access condition for file write operations in CAPDU.
         *                                      It is also an access condition for file read operations in CAPDU.
         * @param changeAccess                  It is an access condition for file setting change and delete operations in CAPDU.
         * @param lowerLimit                    Lower boundary of the value.
         * @param upperLimit                    Upper boundary of the value.
         * @param initialValue                  Initial value of the file.
         * @param limitedCreditValueEnabled     A limited credit command should be allowed to.
         * @param getFreeValueEnabled           Get Value operation should be allowed on this file.
         */
        public ValueFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess,
                                 int lowerLimit, int upperLimit, int initialValue, boolean limitedCreditValueEnabled, boolean getFreeValueEnabled) {

            super(FileType.Value, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess);
            this.lowerLimit = lowerLimit;
            this.upperLimit = upperLimit;
            this.limitedCreditValueEnabled = limitedCreditValueEnabled;
            this.initialValue = initialValue;
            this.getFreeValueEnabled = getFreeValueEnabled;

            // With no extra rights, toByteArray writes neither the count byte nor any rights.
            this.numberOfAdditionalAccessConditions = 0;
            this.numberOfAdditionalAccessRights = null;
        }

        /**
         * Constructor.
         *
         * @param comSettings                           Type of communication.
         * @param readAccess                            It is the access condition for file read operations in CAPDU.
         * @param writeAccess                           It is the access condition for file write operations in CAPDU.
         * @param readWriteAccess                       It is the access condition for file write operations in CAPDU.
         *                                              It is also an access condition for file read operations in CAPDU.
         * @param changeAccess                          It is an access condition for file setting change and delete operations in CAPDU.
         * @param lowerLimit                            Lower boundary of the value.
         * @param upperLimit                            Upper boundary of the value.
         * @param initialValue                          Initial value of the file.
         * @param limitedCreditValueEnabled             A limited credit command should be allowed to.
         * @param getFreeValueEnabled                   Get Value operation should be allowed on this file.
         * @param numberOfAdditionalAccessConditions    Number of additional access conditions
         * @param additionalAccessRights                array of additional access rights
         */
        public ValueFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess, int lowerLimit, int upperLimit,int initialValue, boolean limitedCreditValueEnabled, boolean getFreeValueEnabled, byte numberOfAdditionalAccessConditions, byte[] additionalAccessRights) {
            super(FileType.Value, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess);
            this.lowerLimit = lowerLimit;
            this.upperLimit = upperLimit;
            this.limitedCreditValueEnabled = limitedCreditValueEnabled;
            this.initialValue = initialValue;
            this.getFreeValueEnabled = getFreeValueEnabled;

            this.numberOfAdditionalAccessConditions = numberOfAdditionalAccessConditions;
            this.numberOfAdditionalAccessRights = additionalAccessRights;
        }

        /**
         * Converts the file settings to byte array to transmit them to the card.
         *
         * @param settings This is the file settings object.
         * @return This is the byte array of the file settings.
         */
        public static byte[] toByteArray(ValueFileSettings settings) {
            // In the flag byte, bit 0 is limited credit and bit 1 is free get value. Both enabled
            // gives 0x03; neither gives 0x00.
            int temp = 0;
            if (settings.limitedCreditValueEnabled) {
                temp = 1;
            }
            if (settings.getFreeValueEnabled) {
                temp |= 0x02;
            }

            // 3 common bytes, three 4-byte values and the flag byte make 16 bytes. Non-null rights
            // add 1 count byte plus the array.
            if (null == settings.numberOfAdditionalAccessRights) {
                return utility.append(FileSettings.toByteArray(settings), utility.intToBytes(settings.lowerLimit, 4),
                        utility.intToBytes(settings.upperLimit, 4), utility.intToBytes(settings.initialValue, 4), new byte[]{(byte) temp});
            } else {
                return utility.append(FileSettings.toByteArray(settings), utility.intToBytes(settings.lowerLimit, 4),
                        utility.intToBytes(settings.upperLimit, 4), utility.intToBytes(settings.initialValue, 4), new byte[]{(byte) temp}, new byte[]{settings.numberOfAdditionalAccessConditions},
                        settings.numberOfAdditionalAccessRights);
            }
        }

        public byte getNumberOfAdditionalAccessConditions() {
            return this.numberOfAdditionalAccessConditions;
        }

        public byte[] getNumberOfAdditionalAccessRights() {
            return this.numberOfAdditionalAccessRights;
        }

        public boolean isLimitedCreditValueEnabled() {
            return this.limitedCreditValueEnabled;
        }

        public boolean isGetFreeValueEnabled() {
            return this.getFreeValueEnabled;
        }

        public int getUpperLimit() {
            return this.upperLimit;
        }

        public int getLowerLimit() {
            return this.lowerLimit;
        }

        public int getInitialValue() {
            return this.initialValue;
        }

    }

    /**
     * Represents the file settings of Backup File type for creating a file in an application.
     */
    public static class BackupDataFileSettings extends DataFileSettings {

        /**
         * Constructor.
         *
         * @param comSettings           Type of communication.
         * @param readAccess            It is the access condition for file read operations in CAPDU.
         * @param writeAccess           It is the access condition for file write operations in CAPDU.
         * @param readWriteAccess       It is the access condition for file write operations in CAPDU.
         *                              It is also an access condition for file read operations in CAPDU.
         * @param changeAccess          It is an access condition for file setting change and delete operations in CAPDU.
         * @param fileSize              Size of the file in bytes to be set.
         */
        public BackupDataFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess,
                                      byte writeAccess, byte readWriteAccess, byte changeAccess, int fileSize) {
            // Null rights make toByteArray leave out both the count byte and the rights.
            super(FileType.DataBackup, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize,
                    (byte)0 , null);
        }

        /**
         * Constructor
         *
         * @param comSettings                           Type of communication.
         * @param readAccess                            It is the access condition for file read operations in CAPDU.
         * @param writeAccess                           It is the access condition for file write operations in CAPDU.
         * @param readWriteAccess                       It is the access condition for file write operations in CAPDU.
         *                                              It is also an access condition for file read operations in CAPDU.
         * @param changeAccess                          It is an access condition for file setting change and delete operations in CAPDU.
         * @param fileSize                              Size of the file in bytes to be set.
         * @param numberOfAdditionalAccessConditions    Number of additional access conditions.
         * @param additionalAccessRights                Byte array of additional access rights.
         */
        public BackupDataFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess,
                                      int fileSize, byte numberOfAdditionalAccessConditions, byte[] additionalAccessRights) {

            // The count byte is written exactly as passed; it is not derived from the length of
            // additionalAccessRights.
            super(FileType.DataBackup, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize,
                    numberOfAdditionalAccessConditions, additionalAccessRights);
        }

        /**
         * Converts the file settings to byte array to transmit them to the card.
         *
         * @param settings This is the file settings object.
         * @return This is the byte array of the file settings.
         */
        public static byte[] toByteArray(DataFileSettings settings) {
            return DataFileSettings.toByteArray(settings);
        }
    }

    /**
     * Represents the file settings of Standard File type for creating a file in an application.
     */
    public static class StdDataFileSettings extends DataFileSettings {

        /**
         * Constructor
         *
         * @param comSettings           Type of communication.
         * @param readAccess            It is the access condition for file read operations in CAPDU.
         * @param writeAccess           It is the access condition for file write operations in CAPDU.
         * @param readWriteAccess       It is the access condition for file write operations in CAPDU.
         *                              It is also an access condition for file read operations in CAPDU.
         * @param changeAccess          It is an access condition for file setting change and delete operations in CAPDU.
         * @param fileSize              Size of the file to be set in the created file.
         */
        public StdDataFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                                   byte readWriteAccess, byte changeAccess, int fileSize) {
            // Null rights make toByteArray leave out both the count byte and the rights.
            super(FileType.DataStandard, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize,
                    (byte)0, null );
        }

        /**
         * Constructor
         *
         * @param comSettings                           Type of communication.
         * @param readAccess                            It is the access condition for file read operations in CAPDU.
         * @param writeAccess                           It is the access condition for file write operations in CAPDU.
         * @param readWriteAccess                       It is the access condition for file write operations in CAPDU.
         *                                              It is also an access condition for file read operations in CAPDU.
         * @param changeAccess                          It is an access condition for file setting change and delete operations in CAPDU.
         * @param fileSize                              Size of file in bytes that needs to be set.
         * @param numberOfAdditionalAccessConditions    Number of additional access conditions.
         * @param additionalAccessRights                additional access rights.
         */
        public StdDataFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess, int fileSize, byte numberOfAdditionalAccessConditions,
                                   byte[] additionalAccessRights) {
            // The count byte is written exactly as passed; it is not derived from the length of
            // additionalAccessRights.
            super(FileType.DataStandard, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize, numberOfAdditionalAccessConditions, additionalAccessRights);
        }

        /**
         * Converts the file settings to byte array to transmit them to the card.
         *
         * @param settings This is the file settings object.
         * @return This is the byte array of the file settings.
         */
        public static byte[] toByteArray(DataFileSettings settings) {
            return DataFileSettings.toByteArray(settings);
        }

    }

    /**
     * Shared layout for standard and backup data files. The subclasses only fix the file type.
     */
    static class DataFileSettings extends FileSettings {
        final int fileSize;
        private byte numberOfAdditionalAccessConditions;
        private byte[] numberOfAdditionalAccessRights;

        /**
         * Constructor
         *
         * @param type                                  Type of file to be created.
         * @param comSettings                           Type of communication.
         * @param readAccess                            It is the access condition for file read operations in CAPDU.
         * @param writeAccess                           It is the access condition for file write operations in CAPDU.
         * @param readWriteAccess                       It is the access condition for file write operations in CAPDU.
         *                                              It is also an access condition for file read operations in CAPDU.
         * @param changeAccess                          It is an access condition for file setting change and delete operations in CAPDU.
         * @param fileSize                              Size of the file in bytes to be set.
         * @param numberOfAdditionalAccessConditions    Number of additional access conditions
         * @param additionalAccessRights                additional access rights
         */
        public DataFileSettings(FileType type, IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess, int fileSize,
                byte numberOfAdditionalAccessConditions, byte[] additionalAccessRights) {
            super(type, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess);
            this.fileSize = fileSize;
            this.numberOfAdditionalAccessConditions = numberOfAdditionalAccessConditions;
            this.numberOfAdditionalAccessRights = additionalAccessRights;
        }

        /**
         * Converts the file settings to byte array to transmit them to the card.
         *
         * @param settings This is the file settings object.
         * @return This is the byte array of the file settings.
         */
        public static byte[] toByteArray(DataFileSettings settings) {

            // 3 common bytes plus a 3-byte file size make 6 bytes. A non-null rights array, even
            // an empty one, adds the count byte and then the array. For example, two rights bytes
            // give 6 + 1 + 2 = 9 bytes.
            if(null == settings.numberOfAdditionalAccessRights) {
                return utility.append(FileSettings.toByteArray(settings), utility.intToBytes(settings.fileSize, 3));
            } else {
                return utility.append(FileSettings.toByteArray(settings), utility.intToBytes(settings.fileSize, 3),
                        new byte[]{settings.numberOfAdditionalAccessConditions}, settings.numberOfAdditionalAccessRights);
            }
        }

        public int getFileSize() {
            return this.fileSize;
        }

        public byte getNumberOfAdditionalAccessConditions() {
            return this.numberOfAdditionalAccessConditions;
        }

        public byte[] getNumberOfAdditionalAccessRights() {
            return this.numberOfAdditionalAccessRights;
        }
    }

    /**
     * Base class of the file settings used to create a file in an application.
     */
    public static abstract class FileSettings {
        /** Plain holder used by the string-table routines: the value is returned as given, no decoding. */
        public static int deriveKey(int seed) {
            return seed;
        }

        /** Plain holder used by the string-table routines: the value is returned as given, no decoding. */
        public static int scrambleInt(int value) {
            return value;
        }


        /** Plain holder used by the string-table routines: no decoding, no offset. */
        public static int deriveCharOffset(int seed) {
            return 0;
        }

        /** Plain holder used by the string-table routines: no decoding, no key. */
        public static int deriveTableKey(int seed) {
            return 0;
        }

        /** Plain holder used by the string-table routines: the value is returned as given, no round. */
        public static int applyRound(com.strings.cipher.CipherStepper state, int value,
                com.strings.cipher.CipherStepper left, com.strings.cipher.CipherStepper right) {
            return value;
        }


        final FileType fileType;
        final IDESFireEV1.CommunicationType comSettings;
        final byte readAccess;
        final byte writeAccess;
        final byte readWriteAccess;
        final byte changeAccess;

        /**
         * Constructor
         *
         * @param type              Type of file to be created.
         * @param comSettings       Type of communication.
         * @param readAccess        It is the access condition for file read operations in CAPDU.
         * @param writeAccess       It is the access condition for file write operations in CAPDU.
         * @param readWriteAccess   It is the access condition for file write operations in CAPDU.
         * @param changeAccess      It is an access condition for file setting change and delete operations in CAPDU.
         */
        public FileSettings(FileType type, IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess) {
            this.fileType = type;
            this.comSettings = comSettings;
            this.readAccess = readAccess;
            this.writeAccess = writeAccess;
            this.readWriteAccess = readWriteAccess;
            this.changeAccess = changeAccess;
            // Sets the shared encoder that every static toByteArray relies on.
            utility = CustomModules.getUtility();
        }

        /**
         * Converts the file settings to byte array to transmit them to the card.
         *
         * @param settings This is the file settings object.
         * @return This is the byte array of the file settings.
         */
        public static byte[] toByteArray(FileSettings settings) {
            // This is the common 3-byte header of every file type; the file type itself is not
            // part of it.
            byte[] data = new byte[3];
            data[0] = settings.comSettings.ˋ;
            // Each access value keeps only its low nibble, so 0x13 packs like 0x3. Byte 1 holds
            // readWrite in the high nibble and change in the low nibble: readWriteAccess 0x3 and
            // changeAccess 0x0 give 0x30.
            data[1] = (byte) ((((settings.readWriteAccess << 4) & 0xF0)) | (settings.changeAccess & 0x0F));
            // Byte 2 holds read in the high nibble and write in the low nibble: readAccess 0x1 and
            // writeAccess 0x2 give 0x12.
            data[2] = (byte) ((((settings.readAccess << 4) & 0xF0)) | (settings.writeAccess & 0x0F));
            return data;
        }

        /**
         * This returns the type of the file for which the file settings object is created.
         *
         * @return This is the type of the file.
         */
        public FileType getType() {
            return this.fileType;
        }

        /**
         * This returns the type of the communication.
         *
         * @return This is the type of the communication.
         */
        public IDESFireEV1.CommunicationType getComSettings() {
            return this.comSettings;
        }

        /**
         * This returns the read access of the file for which the file settings object is created.
         *
         * @return This is the read access of the file.
         */
        public byte getReadAccess() {
            return this.readAccess;
        }

        /**
         * This returns the write access for which the file settings object is created.
         *
         * @return This is the write access of the file.
         */
        public byte getWriteAccess() {
            return this.writeAccess;
        }

        /**
         * This returns the read-write access of the file for which the file settings object is created.
         *
         * @return This is the read-write access of the file.
         */
        public byte getReadWriteAccess() {
            return this.readWriteAccess;
        }

        /**
         * This returns the change access of the file for which the file settings object is created.
         *
         * @return This is the change access of the file
         */
        public byte getChangeAccess() {
            return this.changeAccess;
        }

    }

    /**
     * This enum shows the availability of various file type of a DESFire card application.
     *
     */
    public static enum FileType {
        /**
         * Each constant carries its one-byte file type code, which get matches against.
         */
        DataStandard((byte) 0x00),
        DataBackup((byte) 0x01),
        Value((byte) 0x02),
        RecordLinear((byte) 0x03),
        RecordCyclic((byte) 0x04),
        TransactionMac ((byte) 0x05)
        ;

        /**
         * This is the type of the file.
         */
        public byte mValue = 0;

        private FileType(byte value) {
            this.mValue = value;
        }

        /**
         * This returns the object of the enum FileType that currently holds the given enum value.
         *
         * @param fileTypeValue This is the value of the file type enum.
         * @return This is the FileType object.
         */
        public static FileType get(byte fileTypeValue) {

            for (FileType type : FileType.values()) {
                if (type.mValue == fileTypeValue) {
                    return type;
                }
            }
            // Any byte without a match maps to DataStandard. The result is therefore never null,
            // and an unknown byte cannot be told apart from 0x00.
            return DataStandard;
        }
    }

}
