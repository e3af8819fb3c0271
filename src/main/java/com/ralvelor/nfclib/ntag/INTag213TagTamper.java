/*
 * Declares the operations a tamper-detecting NTAG 213 variant adds over INTag210u. These cover
 * page and dynamic-block locking, configuration locking, password programming and authentication,
 * ASCII mirroring, counters, TT status reads, fast reads and raw configuration bytes. MirrorType
 * encodes the mirrored values as a three-bit code, where each combined constant is the bitwise OR
 * of UID (1), NFC counter (2) and TT status (4); for example, UID_TT_ASCII_MIRROR is 1 | 4 = 5.
 */
package com.ralvelor.nfclib.ntag;

public interface INTag213TagTamper extends INTag210u {

    public void blockDynamicLocking(int blockNumber);

    public boolean isBlockOfPageLocked(int pageNumber);

    public void lockBlockOfPage(int pageNumber);

    public void lockTheBlockingOfAllDynamicPages();

    public void lockTheConfiguration();

    public enum MirrorType {
        /**
         * No ASCII mirror
         */
        NO_ASCII_MIRROR((byte) 0x00),
        /**
         * UID mirror
         */
        UID_ASCII_MIRROR((byte) 0x01),
        /**
         * NFC counter mirror
         */
        NFC_CNT_ASCII_MIRROR((byte) 0x02),
        /**
         * UID and NFC counter mirror
         */
        UID_NFC_CNT_ASCII_MIRROR((byte) 0x03),
        /**
         * TT status mirror
         */
        TT_ASCII_MIRROR((byte) 0x04),
        /**
         * UID and TT status mirror
         */
        UID_TT_ASCII_MIRROR((byte) 0x05),
        /**
         * NFC counter and TT status mirror
         */

        NFC_CNT_TT_ASCII_MIRROR((byte) 0x06),
        /**
         * UID, NFC counter and TT status mirror
         */
        UID_NFC_CNT_TT_ASCII_MIRROR((byte) 0x07);

        /**
         * The zero initializer is always replaced in the constructor, since every constant passes
         * its own code.
         */
        private byte code = 0x00;

        MirrorType(byte code) {
            this.code = code;
        }

        /**
         * This accessor is package-private, so only code in this package reads the raw code. A
         * null argument throws NullPointerException when the field is dereferenced.
         */
        static byte getCode(MirrorType mirrorType) {
            return mirrorType.code;
        }
    }

    /**
     * Reads the tag signature.
     *
     * @return byte[] the signature bytes.
     */
    @Override
    public byte[] readSignature();

    public void setNegativePwdLimit(byte limit);

    void programPWDPack(byte[] password, byte[] pack);

    void authenticatePwd(byte[] password, byte[] pack);

    void enablePasswordProtection(boolean pwdProtectionEnabled, int startPage);

    void enableMirroring(MirrorType mirrorType, int byteCount, byte startPage);

    void setMirrorPage(int pageNum);

    void writeCompatibility(int pageNum, byte[] data);

    void enableConfigPwdProtection(boolean isPwdProtRWConfig);

    @Override
    void makeCardReadOnly();

    void enableCounter(boolean isCountersEnabled);

    byte[] readCounter();

    @Override
    byte[] getVersion();

    byte[] readTTStatus();

    byte[] fastRead(int fromPage, int toPage);

    void writeCustomTTMessage(byte[] message);


    public byte[] getConfigBytes();

    public void writeConfigBytes(byte[] configBytes);


}
