package unnamed;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class DeviceCapabilities {
    public static int isAvailable() {
        return (int) 0;
    }
    public static int isFactoryAvailable() {
        return (int) 0;
    }
    public static int isDESFireEV1Supported() {
        return (int) 0;
    }
    public static boolean isDESFireEV2Supported() {
        return false;
    }
    public static int isNTAGDNASupported() {
        return (int) 0;
    }
}
