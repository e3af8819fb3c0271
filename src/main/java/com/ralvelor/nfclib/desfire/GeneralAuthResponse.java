/*
 * Mutable holder: both fields start null, the setters store the array and list by reference, and
 * the getters return them without copies.
 */
package com.ralvelor.nfclib.desfire;

import java.security.cert.X509Certificate;
import java.util.List;

/** What ISO General Authenticate of a DUOX card returns: the card's PD capabilities and its certificates. */
public class GeneralAuthResponse {

    private byte[] pdCap2;
    private List<X509Certificate> certB;

    public byte[] getPdCap2() {
        return pdCap2;
    }

    public void setPdCap2(byte[] pdCap2) {
        this.pdCap2 = pdCap2;
    }

    public List<X509Certificate> getCertB() {
        return certB;
    }

    public void setCertB(List<X509Certificate> certB) {
        this.certB = certB;
    }
}
