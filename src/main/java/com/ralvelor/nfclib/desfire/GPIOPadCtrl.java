/*
 * Wraps one pad-control byte, fixed at construction.
 */
package com.ralvelor.nfclib.desfire;

/**
 * The pad control of a DUOX GPIO. Its bit layout is not in this repository: it holds the pad control
 * byte as given.
 */
public class GPIOPadCtrl {
    final byte padCtrl;

    public GPIOPadCtrl(byte padCtrl) {
        this.padCtrl = padCtrl;
    }

    /**
     * Builds a new one-element array on each call, so changing it leaves padCtrl untouched.
     */
    public byte[] generateGPIOxPadCtrlByte() {
        return new byte[]{padCtrl};
    }
}
