/*
 * Declares one static withPrefix method that maps a string argument to a StringBuilder reference.
 */
package unnamed;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class StringBuilderUtil {
    public static StringBuilder withPrefix(String p0) {
        return null;
    }
}
