/*
 * Gives access to the reader in use and to selection of the identity application; no other
 * commands are declared.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.interfaces.IReader;

/** The card interface the DESFire factory hands out for a MIFARE Identity card. */
public interface IMIFAREIdentity {

    IReader getReader();

    /** Selects the MIFARE Identity application and returns the FCI the card answers with. */
    byte[] selectMIFAREIdentityAppAndReturnFCI();
}
