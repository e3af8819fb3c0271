/*
 * Declares one static create method that maps a string argument to a StringBuilder reference.
 */
package unnamed;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class StringBuilderFactory {
    public static StringBuilder create(String p0) {
        return null;
    }
}
