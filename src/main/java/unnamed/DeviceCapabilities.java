/*
 * Five static capability checks that each return false on every call, so any branch guarded by one
 * of them never runs.
 */
package unnamed;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class DeviceCapabilities {
    public static boolean isAvailable() {
        return false;
    }
    public static boolean isFactoryAvailable() {
        return false;
    }
    public static boolean isDESFireEV1Supported() {
        return false;
    }
    public static boolean isDESFireEV2Supported() {
        return false;
    }
    public static boolean isNTAGDNASupported() {
        return false;
    }
}
