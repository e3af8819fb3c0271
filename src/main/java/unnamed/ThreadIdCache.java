/*
 * Holds two public static int fields, counter and value, shared by all callers.
 */
package unnamed;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class ThreadIdCache {
    public static int counter;
    public static int value;
}
