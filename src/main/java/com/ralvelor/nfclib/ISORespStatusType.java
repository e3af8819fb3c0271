package com.ralvelor.nfclib;

import java.util.Arrays;

/**
 * An ISO 7816 status word (SW1 SW2), the key of the status-text tables.
 */
public class ISORespStatusType {

    public final byte sw1;
    public final byte sw2;

    public ISORespStatusType(byte sw1, byte sw2) {
        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ISORespStatusType
                && ((ISORespStatusType) other).sw1 == sw1 && ((ISORespStatusType) other).sw2 == sw2;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new byte[]{sw1, sw2});
    }
}
