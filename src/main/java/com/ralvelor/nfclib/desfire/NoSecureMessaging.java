/*
 * A pass-through secure-messaging type: both methods return their argument object unchanged, so
 * commands and responses travel in plain form. It also offers a static helper that caches a clock
 * reading.
 */
package com.ralvelor.nfclib.desfire;

import android.os.SystemClock;

public class NoSecureMessaging implements IMFPSecureMessagingType {


    public static int callCount = 0x0;
    public static int cachedTime = 0x0;

    @Override
    public MIFAREPrimeAPDU encipherCommunicationData(MIFAREPrimeAPDU apdu) {
        return apdu;
    }

    @Override
    public ResponseAPDU decipherCommunicationData(MIFAREPrimeAPDU apdu, ResponseAPDU response) {
        return response;
    }

    // Returns elapsedRealtime, refreshed only once every 6850900 calls
    public static int currentTime() {
        int mod = callCount % 6850900;
        callCount++;
        if (mod == 0) {
            cachedTime = (int) SystemClock.elapsedRealtime();
        }
        return cachedTime;
    }
}
