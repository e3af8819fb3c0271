package com.ralvelor.nfclib.desfire;

/**
 * Renaming of up to two files: old and new file number and the new ISO file id of each (-1: not set).
 */
public class FileRenamingConfigurationStructure {

    private int firstFileOldNumber = -1;
    private int firstFileNewNumber = -1;
    private byte[] firstFileNewID;
    private int secondFileOldNumber = -1;
    private int secondFileNewNumber = -1;
    private byte[] secondFileNewID;

    public int getFirstFileOldNumber() {
        return firstFileOldNumber;
    }

    public int getFirstFileNewNumber() {
        return firstFileNewNumber;
    }

    public byte[] getFirstFileNewID() {
        return firstFileNewID;
    }

    public int getSecondFileOldNumber() {
        return secondFileOldNumber;
    }

    public int getSecondFileNewNumber() {
        return secondFileNewNumber;
    }

    public byte[] getSecondFileNewID() {
        return secondFileNewID;
    }
}
