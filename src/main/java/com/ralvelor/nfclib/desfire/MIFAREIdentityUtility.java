package com.ralvelor.nfclib.desfire;

/**
 * Provides helper factories for MIFARE Identity data.
 */
public class MIFAREIdentityUtility {

    private static MIFAREIdentityUtility singleton = null;
    private MIFAREIdentityUtility() {
    }
    
    /**
     * 
     * @return Singleton instance of MIFARE Identity Utility.
     */
    public static MIFAREIdentityUtility getInstance() {
        // The instance is created on the first call, and later calls return that same object.
        if(singleton == null) {
            singleton = new MIFAREIdentityUtility();
        }
        
        return singleton;
    }
    
    /**
     * 
     * @param fci FCI bytes of the application
     * 
     * @return IdentityFCIInfoForC1Type built from fci
     */
    public IdentityFCIInfoForC1Type getFCIInfoObjectForC1Type(byte fci[]) {
        // A new object is built from the given FCI bytes on every call.
        return new IdentityFCIInfoForC1Type(fci);
    }
}
