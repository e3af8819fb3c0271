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
}
