/*
 * Models file settings for the DESFire-family cards. The FileType enum maps each file type to its
 * one-byte code. The abstract FileSettings base holds the communication mode and four access
 * bytes, and toByteArray packs them into a 3-byte header. The data, value and transaction MAC
 * subclasses add their own fields and getters, but no serialisation of their own. The fields are
 * package-private and not final, so other classes in this package can set them after construction.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.KeyType;

/**
 * The files of the MIFARE Prime DESFire family (NTAG 424 / 413 / X DNA, DESFire Light): their types and
 * the settings they are created and changed with.
 */
public class MFPDESFireFile {

    /** The file types and their type codes. */
    public enum FileType {
        DATA_FILE((byte) 0x00),
        BACKUP_DATA_FILE((byte) 0x01),
        VALUE_FILE((byte) 0x02),
        RECORD_FILE((byte) 0x03),
        CYCLIC_RECORD_FILE((byte) 0x04),
        TRANSACTION_MAC_FILE((byte) 0x05);

        public final byte mValue;

        FileType(byte value) {
            this.mValue = value;
        }

        public byte getFileType() {
            return mValue;
        }

        /**
         * Scans values() in declaration order and returns the first match. Any byte that matches
         * no code, such as 0x07, falls back to DATA_FILE, so an unknown code and 0x00 both yield
         * DATA_FILE.
         */
        public static FileType get(byte fileTypeValue) {
            for (FileType type : values()) {
                if (type.mValue == fileTypeValue) {
                    return type;
                }
            }
            return DATA_FILE;
        }
    }

    /** Settings every file has: type, communication mode and the four access conditions. */
    public static abstract class FileSettings {
        public byte getReadAccess() {
            return readAccess;
        }

        public byte getWriteAccess() {
            return writeAccess;
        }

        public byte getReadWriteAccess() {
            return readWriteAccess;
        }

        public byte getChangeAccess() {
            return changeAccess;
        }

        FileType fileType;
        MFPCard.CommunicationMode communicationMode;
        /**
         * Only the low four bits of each access byte reach the card header, because toByteArray
         * masks the rest away.
         */
        byte readAccess;
        byte writeAccess;
        byte readWriteAccess;
        byte changeAccess;

        /**
         * The parameter order is read, write, readWrite, change. The DUOX base constructor in
         * MifareDUOXFile takes readWrite, change, read, write instead, so the argument lists are
         * not interchangeable.
         */
        protected FileSettings(FileType fileType, MFPCard.CommunicationMode communicationMode, byte readAccess,
                byte writeAccess, byte readWriteAccess, byte changeAccess) {
            this.fileType = fileType;
            this.communicationMode = communicationMode;
            this.readAccess = readAccess;
            this.writeAccess = writeAccess;
            this.readWriteAccess = readWriteAccess;
            this.changeAccess = changeAccess;
        }

        public FileType getFileType() {
            return fileType;
        }

        public MFPCard.CommunicationMode getCommunicationMode() {
            return communicationMode;
        }

        /** The 3-byte header: communication mode, then RW|Change and R|W access nibbles. */
        public static byte[] toByteArray(FileSettings settings) {
            byte[] data = new byte[3];
            // A null communicationMode throws NullPointerException from the switch. Plain, Unknown
            // and any other value fall to the default 0x00.
            switch (settings.communicationMode) {
                case MAC:
                    data[0] = 0x01;
                    break;
                case Encrypted:
                    data[0] = 0x03;
                    break;
                default:
                    data[0] = 0x00;
                    break;
            }
            // Example: readWriteAccess 0x0E and changeAccess 0x00 give 0xE0. readAccess 0x0E and
            // writeAccess 0x01 then give 0xE1, so a MAC file's header is 01 E0 E1. A byte such as
            // 0x1E loses its high nibble, because (0x1E << 4) & 0xF0 is 0xE0.
            data[1] = (byte) (((settings.readWriteAccess << 4) & 0xF0) | (settings.changeAccess & 0x0F));
            data[2] = (byte) (((settings.readAccess << 4) & 0xF0) | (settings.writeAccess & 0x0F));
            return data;
        }
    }

    /** A standard data file. */
    public static class DataFileSettings extends FileSettings {
        /**
         * The constructor does not take a size, so fileSize stays 0 until setFileSize is called.
         */
        int fileSize;

        public DataFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess, byte writeAccess,
                byte readWriteAccess, byte changeAccess) {
            super(FileType.DATA_FILE, communicationMode, readAccess, writeAccess, readWriteAccess, changeAccess);
        }

        public int getFileSize() {
            return fileSize;
        }

        public void setFileSize(int fileSize) {
            this.fileSize = fileSize;
        }

        /** Plain holders used by the string-table routines: the character is returned as given, no decoding. */
        public static char mapTimestampChar(char value) {
            return value;
        }

        /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
        public static char unmaskChar(char value) {
            return value;
        }
    }

    /** A value file. */
    public static class ValueFileSettings extends FileSettings {
        boolean limitedCreditValueEnabled;
        /**
         * No constructor or setter here assigns getValueEnabled, so it reads false unless other
         * code in the package sets the field.
         */
        boolean getValueEnabled;

        public ValueFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess, byte writeAccess,
                byte readWriteAccess, byte changeAccess, boolean limitedCreditValueEnabled) {
            super(FileType.VALUE_FILE, communicationMode, readAccess, writeAccess, readWriteAccess, changeAccess);
            this.limitedCreditValueEnabled = limitedCreditValueEnabled;
        }

        public boolean isLimitedCreditValueEnabled() {
            return limitedCreditValueEnabled;
        }

        public boolean isGetValueEnabled() {
            return getValueEnabled;
        }
    }

    /** The transaction MAC file. */
    public static class TransactionMACFileSettings extends FileSettings {
        /**
         * The constructor sets none of these fields, so they keep their defaults (null, 0, false)
         * unless package code assigns them.
         */
        KeyType keyType;
        byte tmKeyVersion;
        boolean excludeUnAuthenticatedOpEnabled;
        boolean tmcLimitConfigEnabled;
        byte[] tmcLimit;

        public TransactionMACFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess,
                byte writeAccess, byte readWriteAccess, byte changeAccess) {
            super(FileType.TRANSACTION_MAC_FILE, communicationMode, readAccess, writeAccess, readWriteAccess,
                    changeAccess);
        }

        public KeyType getKeyType() {
            return keyType;
        }

        public byte getTmKeyVersion() {
            return tmKeyVersion;
        }

        public boolean isExcludeUnAuthenticatedOpEnabled() {
            return excludeUnAuthenticatedOpEnabled;
        }

        public boolean isTMCLimitConfigEnabled() {
            return tmcLimitConfigEnabled;
        }

        /**
         * Returns the stored array itself, so any change a caller makes to it shows up in these
         * settings.
         */
        public byte[] getTMCLimit() {
            return tmcLimit;
        }
    }
}
