package com.ralvelor.nfclib.ultralight;

/**
 * A MIFARE Ultralight EV1 card.
 */
public interface IUltralightEV1 extends IUltralight {
}
