package com.ralvelor.nfclib;

import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.ICrypto;
import com.ralvelor.nfclib.interfaces.IReader;
import com.ralvelor.nfclib.interfaces.IUtility;

/**
 * The modules a card object works with: logger, reader, APDU handler and crypto provider, each
 * under the names the card classes reach it by. Only a registered activity is given modules.
 */
public class CustomModules {

    public NxpLogger logger;
    public IReader reader;
    public IReader transceiver;
    public AndroidApduHandler apduHandler;
    public AndroidApduHandler readerModule;
    public ICrypto crypto;
    public ICrypto cryptoProvider;
    public ICrypto cryptoModule;

    public NxpLogger getLogger() {
        return logger;
    }

    public AndroidApduHandler getTransceive() {
        return apduHandler;
    }

    public ICrypto getCrypto() {
        return crypto;
    }

    public static IUtility getUtility() {
        return new Utilities();
    }
}
