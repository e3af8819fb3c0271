package com.ralvelor.nfclib.desfire;

/**
 * Configuration of GPIO 1 of a DUOX card. Its power-downstream modes and their codes are not in this
 * repository.
 */
public class GPIO1Configuration {

    /** A power-downstream mode of the GPIO and the code the card takes for it. */
    public enum PowerDownstream {
        ;

        public final byte mValue;

        PowerDownstream(byte value) {
            this.mValue = value;
        }
    }
}
