package com.ralvelor.nfclib.cloud;

/**
 * Plain holder of the cloud thread's state value.
 */
public class CloudState {
    public static Object value;
}
