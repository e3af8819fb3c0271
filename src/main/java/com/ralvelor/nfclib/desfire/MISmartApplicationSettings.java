package com.ralvelor.nfclib.desfire;

public class MISmartApplicationSettings {
    private byte[] damSlotNo;
    private byte damSlotVersion;
    private byte[] quotaLimit;

    static {
        System.loadLibrary("");
    }

    public byte[] getDamSlotNo() {
        return this.damSlotNo;
    }

    public byte getDamSlotVersion() {
        return this.damSlotVersion;
    }

    public byte[] getQuotaLimit() {
        return this.quotaLimit;
    }

    public void setDamSlotNo(byte[] damSlotNo) {
        this.damSlotNo = damSlotNo;
    }

    public void setDamSlotVersion(byte damSlotVersion) {
        this.damSlotVersion = damSlotVersion;
    }

    public void setQuotaLimit(byte[] quotaLimit) {
        this.quotaLimit = quotaLimit;
    }

    public static native void g(Object first, Object second);

    /** Plain holder used by the string-table routines: a loop step, no decoding. */
    public static void advanceCipherState(com.cipher.state.CipherState counter, com.cipher.state.CipherState next) {
        next.index = counter.index + 1;
    }

    /** Plain holder used by the string-table routines: a loop step, no decoding. */
    public static void advance(com.text.decoding.DecodeState counter, com.text.decoding.DecodeState next) {
        next.index = counter.index + 1;
    }
}
