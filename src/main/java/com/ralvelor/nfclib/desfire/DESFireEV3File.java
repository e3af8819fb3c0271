/*
 * Models the files of an EV3 card as settings objects. An enum maps each file type to its one-byte
 * code, an abstract base holds the communication mode and four access values and serialises them
 * into a three-byte header, and a standard data file adds its size plus secure dynamic messaging
 * fields read through getters. Each subclass fixes its type in its constructor, so the type code
 * always matches the class.
 */
package com.ralvelor.nfclib.desfire;

/**
 * The files of a DESFire EV3 card: their types and the settings they are created with.
 */
public class DESFireEV3File {

    /** The file types of an EV3 card and their type codes. */
    public enum EV3FileType {
        DataStandard((byte) 0x00),
        DataBackup((byte) 0x01),
        Value((byte) 0x02),
        RecordLinear((byte) 0x03),
        RecordCyclic((byte) 0x04),
        TransactionMac((byte) 0x05);

        public final byte mValue;

        EV3FileType(byte value) {
            this.mValue = value;
        }

        /**
         * Linear search over the six codes; an unknown code such as 0x07 falls back to
         * DataStandard instead of failing, so a caller cannot tell it from a real 0x00.
         */
        public static EV3FileType get(byte fileTypeValue) {
            for (EV3FileType type : values()) {
                if (type.mValue == fileTypeValue) {
                    return type;
                }
            }
            return DataStandard;
        }
    }

    /** Settings every EV3 file has: type, communication mode and the four access conditions. */
    public static abstract class EV3FileSettings {
        final EV3FileType type;
        final IDESFireEV1.CommunicationType comSettings;
        final byte readWriteAccess;
        final byte changeAccess;
        final byte readAccess;
        final byte writeAccess;

        public EV3FileSettings(EV3FileType type, IDESFireEV1.CommunicationType comSettings, byte readWriteAccess,
                byte changeAccess, byte readAccess, byte writeAccess) {
            this.type = type;
            this.comSettings = comSettings;
            this.readWriteAccess = readWriteAccess;
            this.changeAccess = changeAccess;
            this.readAccess = readAccess;
            this.writeAccess = writeAccess;
        }

        /** The 3-byte header: communication settings, then RW|Change and R|W access nibbles. */
        public static byte[] toByteArray(EV3FileSettings settings) {
            byte[] data = new byte[3];
            data[0] = settings.comSettings.ˋ;
            // Only the low nibble of each access value is used; e.g. readWrite 0x1, change 0x0,
            // read 0xE and write 0x3 give the bytes 10 and E3.
            data[1] = (byte) (((settings.readWriteAccess << 4) & 0xF0) | (settings.changeAccess & 0x0F));
            data[2] = (byte) (((settings.readAccess << 4) & 0xF0) | (settings.writeAccess & 0x0F));
            return data;
        }

        public EV3FileType getType() {
            return type;
        }

        public IDESFireEV1.CommunicationType getComSettings() {
            return comSettings;
        }
    }

    /** A standard data file of an EV3 card. */
    public static class StdEV3DataFileSettings extends EV3FileSettings {

        /**
         * These fields are package-private and the constructor never sets them, so a new instance
         * reports null offsets and false flags until other code in the package assigns them.
         */
        byte[] sdmAccessRights;
        byte[] uidOffset;
        byte[] sdmReadCounterOffset;
        byte[] piccDataOffset;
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

        /**
         * Stored as given without any range check; this class has no getter for it.
         */
        int fileSize;

        public StdEV3DataFileSettings(IDESFireEV1.CommunicationType comSettings, byte readWriteAccess, byte changeAccess,
                byte readAccess, byte writeAccess, int fileSize) {
            // The type is always DataStandard for this class, whatever access values the caller
            // passes.
            super(EV3FileType.DataStandard, comSettings, readWriteAccess, changeAccess, readAccess, writeAccess);
            this.fileSize = fileSize;
        }
    }
}
