/*
 * Read-only holder: it has no setters and no constructor of its own, so as written every file
 * number reads -1 and both ID arrays read null.
 */
package com.ralvelor.nfclib.desfire;

/**
 * Renaming of up to two files: old and new file number and the new ISO file id of each (-1: not set).
 */
public class FileRenamingConfigurationStructure {

    private byte firstFileOldNumber = -1;
    private byte firstFileNewNumber = -1;
    private byte[] firstFileNewID;
    private byte secondFileOldNumber = -1;
    private byte secondFileNewNumber = -1;
    private byte[] secondFileNewID;

    public byte getFirstFileOldNumber() {
        return firstFileOldNumber;
    }

    public byte getFirstFileNewNumber() {
        return firstFileNewNumber;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to it reach this object.
     */
    public byte[] getFirstFileNewID() {
        return firstFileNewID;
    }

    public byte getSecondFileOldNumber() {
        return secondFileOldNumber;
    }

    public byte getSecondFileNewNumber() {
        return secondFileNewNumber;
    }

    public byte[] getSecondFileNewID() {
        return secondFileNewID;
    }
}
