/*
 * Implements IMIFAREIdentity on top of a CustomModules object. The reader comes from those
 * modules, and selecting the identity application always throws NotSupportedException.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.exceptions.NotSupportedException;
import com.ralvelor.nfclib.interfaces.IReader;

/**
 * The MIFARE Identity card as the DESFire factory makes it, with the modules it works with. The
 * identity application's selection (its AID and FCI handling) is not in this repository.
 */
public class MIFAREIdentity implements IMIFAREIdentity {

    final CustomModules modulesObj;

    public MIFAREIdentity(CustomModules modulesObj) {
        this.modulesObj = modulesObj;
    }

    @Override
    public IReader getReader() {
        // Reads modulesObj.reader on every call instead of caching it.
        return modulesObj.reader;
    }

    @Override
    public byte[] selectMIFAREIdentityAppAndReturnFCI() {
        throw new NotSupportedException("MIFARE Identity application selection");
    }
}
