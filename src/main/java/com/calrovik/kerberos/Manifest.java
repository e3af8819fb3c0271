package com.calrovik.kerberos;

/**
 * Declares the custom permission defined in the app Manifest.
 */
public final class Manifest {

    /**
     * Permission to receive ADM messages (defined in Manifest).
     */
    public static final class permission {
        /**
         * Must match the permission name declared in the app manifest exactly.
         */
        public static final String RECEIVE_ADM_MESSAGE = "com.calrovik.kerberos.permission.RECEIVE_ADM_MESSAGE";
    }
}
