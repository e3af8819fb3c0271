/*
 * Static byte-array helpers: hex conversion, prefix and equality checks, slicing, concatenation,
 * in-place reversal, random bytes and one-byte rotations. Each call works on its arguments alone;
 * the only shared state is one SecureRandom for the class.
 */
package com.calrovik.kerberos.nfc.utils;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

/**
 * Byte-array helpers of the legacy card emulation (NfcHceService).
 */
public final class ByteUtils {
    /**
     * One generator reused by every randomBytes call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private ByteUtils() {}

    /** Upper-case hex, two digits a byte; null gives null. */
    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // The byte is boxed and formatted with %02X, which prints its unsigned value, so -1 gives
        // FF rather than a sign.
        for (byte b : bytes) sb.append(String.format(Locale.US, "%02X", b));
        return sb.toString();
    }

    public static byte[] hexStringToByteArray(String hex) {
        int len = hex.length();
        // Each pair of hex digits becomes one byte, so "0AFF" gives 0A FF. With an odd length, the
        // last digit has no pair and is dropped.
        byte[] out = new byte[len / 2];
        for (int i = 0; i + 1 < len; i += 2) {
            out[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return out;
    }

    public static boolean startsWith(byte[] data, byte[] prefix) {
        // An empty prefix matches any non-null data.
        if (data == null || prefix == null || data.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) return false;
        }
        return true;
    }

    /** The bytes from start to the end; null when start lies beyond the data. */
    public static byte[] subbytes(byte[] data, int start) {
        // Returns null, not an empty array, when start equals the length, so callers must check
        // for null.
        if (data == null || start < 0 || start >= data.length) return null;
        return Arrays.copyOfRange(data, start, data.length);
    }

    /** The bytes from start (inclusive) to end (exclusive). */
    public static byte[] subbytes(byte[] data, int start, int end) {
        // Out-of-range bounds throw here, whereas the two-argument form returns null.
        return Arrays.copyOfRange(data, start, end);
    }

    /** True when data is exactly the one byte value. */
    public static boolean equals(byte[] data, byte value) {
        return data != null && data.length == 1 && data[0] == value;
    }

    public static boolean equals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static byte[] concatArrays(byte[] a, byte[] b) {
        // Copies a and then appends b after it; both arrays must be non-null.
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** Reverses the bytes in place (DESFire sends numbers LSB first). */
    public static void reverseByteArray(byte[] data) {
        if (data == null) return;
        // Swaps from both ends toward the middle. The middle byte of an odd length stays put, and
        // empty data does nothing.
        for (int i = 0, j = data.length - 1; i < j; i++, j--) {
            byte t = data[i];
            data[i] = data[j];
            data[j] = t;
        }
    }

    public static byte[] randomBytes(int length) {
        byte[] out = new byte[length];
        RANDOM.nextBytes(out);
        return out;
    }

    /** Rotates left by one byte: 01 02 03 gives 02 03 01. */
    public static byte[] shiftLeft(byte[] data) {
        // Data must hold at least one byte; a one-byte array comes back as an equal copy.
        byte[] out = new byte[data.length];
        System.arraycopy(data, 1, out, 0, data.length - 1);
        out[data.length - 1] = data[0];
        return out;
    }

    /** Rotates right by one byte: 02 03 01 gives 01 02 03. */
    public static byte[] shiftRight(byte[] data) {
        // Same precondition as shiftLeft; the last byte moves to the front.
        byte[] out = new byte[data.length];
        System.arraycopy(data, 0, out, 1, data.length - 1);
        out[0] = data[data.length - 1];
        return out;
    }
}
