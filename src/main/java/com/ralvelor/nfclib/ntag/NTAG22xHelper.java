/*
 * Four static char functions, each returning its argument unchanged; none holds or reads state.
 */
package com.ralvelor.nfclib.ntag;

public class NTAG22xHelper {
    public static char transformKeyChar(char p0) {
        return p0;
    }
    public static char mapChar(char p0) {
        return p0;
    }
    public static char unmaskChar(char p0) {
        return p0;
    }
    public static char mapTableChar(char p0) {
        return p0;
    }
}
