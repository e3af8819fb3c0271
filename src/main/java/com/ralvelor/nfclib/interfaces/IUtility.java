/*
 * Declares byte-array building, conversion, checksum and hex-formatting operations for
 * implementers to supply. No behaviour is defined here, so byte order, padding and error handling
 * are left to the implementing class.
 */
package com.ralvelor.nfclib.interfaces;

/**
 * Byte-array helpers the card classes build and log their frames with. The card classes reach
 * several of them under more than one name.
 */
public interface IUtility {

    byte[] append(byte[]... parts);

    byte[] concat(byte[]... parts);

    /**
     * Overloads concat with a single trailing byte; a call with one byte[] and a byte resolves
     * here, since a byte cannot match the varargs byte[] form.
     */
    byte[] concat(byte[] data, byte value);

    byte[] concatenate(byte[]... parts);

    /**
     * Takes one command byte and an array of parts; how the command is joined to the parts is up
     * to the implementer.
     */
    byte[] prependCommandToAll(byte command, byte[][] parts);

    byte[] toByteArray(byte[] data);

    int checksum16(byte[] data);

    boolean checkCrc16(byte[] data);

    boolean checkCrc32(byte[] data);

    byte[] combine(byte[]... parts);

    byte[] concatArrays(byte[][] parts);

    byte[] concatThree(byte[] first, byte[] second, byte[] third);

    byte[] frameCommand(byte command, byte[] data);

    byte[] prependCommand(byte command, byte[] data);

    byte[] joinWithCommand(byte command, byte[][] parts);

    byte[] concatWithPrefix(byte prefix, byte[]... parts);

    byte[] appendByte(byte[] data, byte value);

    /**
     * Takes an explicit output length, so the caller decides how many bytes an int fills; the byte
     * order is up to the implementer.
     */
    byte[] intToBytes(int value, int length);

    int bytesToInt(byte[] data);

    int toInt(byte[] data);

    byte[] reverse(byte[] data);

    byte[] reverseBytes(byte[] data);

    byte[] toFileIdBytes(byte[] fileId);

    byte[] toIsoFileId(byte[] fileId);

    byte[] rotateLeft(byte[] data);

    byte[] xor(byte[] first, byte[] second);

    byte[] applyKeyVersion(byte[] key, byte keyVersion);

    int computeCrc(byte[] data);

    int calculateCrc(byte[] data);

    int checksum32(byte[] data);

    String bytesToString(byte[] data);

    String bytesToHexString(byte[] data);

    String bytesToHex(byte[] data);

    String toHexString(byte[] data);

    String formatBytes(byte[] data);

    String dumpBytes(byte[] data);
}
