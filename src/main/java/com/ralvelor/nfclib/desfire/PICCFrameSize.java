/*
 * Three frame-size limits, declared smallest to largest, so ordinal order follows size.
 */
package com.ralvelor.nfclib.desfire;

/**
 * Maximum frame size the PICC accepts.
 */
public enum PICCFrameSize {
    PICC_FRAME_SIZE_64, PICC_FRAME_SIZE_128, PICC_FRAME_SIZE_256
}
