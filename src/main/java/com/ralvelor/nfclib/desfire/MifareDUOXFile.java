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

        /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
        public static char transformChar(int value, int offset, long key) {
            return (char) value;
        }

        /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
        public static char scrambleChar(int value, int offset, long key) {
            return (char) value;
        }

        final MifareDUOXFileType type;
        final IDESFireEV1.CommunicationType comSettings;
        final byte readWriteAccess;
        final byte changeAccess;
        final byte readAccess;
        final byte writeAccess;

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
            data[0] = settings.comSettings.ˋ;
            data[1] = (byte) (((settings.readWriteAccess << 4) & 0xF0) | (settings.changeAccess & 0x0F));
            data[2] = (byte) (((settings.readAccess << 4) & 0xF0) | (settings.writeAccess & 0x0F));
            return data;
        }
    }

    /** A standard data file of a DUOX card, with its secure dynamic messaging (SDM) settings. */
    public static class StdDataFileSettingsDUOX extends DUOXFileSettings {
        int fileSize;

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

        public StdDataFileSettingsDUOX(IDESFireEV1.CommunicationType comSettings, byte readWriteAccess,
                byte changeAccess, byte readAccess, byte writeAccess, int fileSize) {
            super(MifareDUOXFileType.DataStandard, comSettings, readWriteAccess, changeAccess, readAccess, writeAccess);
            this.fileSize = fileSize;
        }
    }
}
