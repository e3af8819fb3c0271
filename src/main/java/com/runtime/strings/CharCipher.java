/*
 * Seven public int fields, all zero by default, plus a static mixRound that returns its first char
 * and ignores the other three arguments.
 */
package com.runtime.strings;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class CharCipher {
    public int position;
    public int activityState;
    public int second;
    public int col;
    public int row;
    public int firstRow;
    public int firstCol;
    public static char mixRound(char p0, int p1, int p2, char p3) {
        return p0;
    }
}
