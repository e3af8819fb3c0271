package com.ralvelor.nfclib.ultralight;

/**
 * A MIFARE Ultralight card.
 */
public interface IUltralight {
}
