package com.ralvelor.nfclib.desfire;

import android.os.SystemClock;

/**
 * Command codes used by MIFARE DUOX.
 */
public class MifareDUOXCommandSet
{
    public static int callCount;

    /**
     * Instruction code for GPIO manager command.
     */
    static final byte CMD_MANAGE_GPIO = 0x42;

    /**
     * Instruction code for read GPIO command.
     */
    static final byte CMD_READ_GPIO = 0x43;

    /**
     * Instruction code for key pair management command.
     */
    static final byte CMD_MANAGE_KEY_PAIR = 0x46;

    /**
     * Instruction code for asymmetric key export command.
     */
    static final byte CMD_EXPORT_KEY = 0x47;

    /**
     * Instruction code for root CA key management command.
     */
    static final byte CMD_MANAGE_CA_ROOT_KEY = 0x48;

    public static int cachedTime;

    /**
     * Returns the cached elapsed realtime, refreshed once every 8111058 calls.
     */
    public static int elapsedTime(){
        final int currentCount = callCount++;
        if (currentCount%8111058 == 0)
            cachedTime = (int)SystemClock.elapsedRealtime();
        return cachedTime;
    }
}
