/*
 * Both builderOf and of return a new StringBuilder seeded with the given text, so either gives the
 * same result, and a null text throws NullPointerException.
 */
package unnamed;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class StringBuilders {
    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder of(String text) {
        return new StringBuilder(text);
    }
}
