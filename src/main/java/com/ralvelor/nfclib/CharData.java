package com.ralvelor.nfclib;

public class CharData {
    public static void fillChars(String p0, String p1, char[] p2, int p3, int p4) {
        
    }
}
