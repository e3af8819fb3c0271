package com.ralvelor.nfclib.desfire;

/**
 * A MIFARE Prime command run step by step.
 */
public interface IMIFAREPrimeCommand {

    boolean isExecutionOver();
}
