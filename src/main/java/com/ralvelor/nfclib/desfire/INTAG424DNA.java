package com.ralvelor.nfclib.desfire;

/** The card interface the DESFire factory hands out for this card type. */
public interface INTAG424DNA {
}
