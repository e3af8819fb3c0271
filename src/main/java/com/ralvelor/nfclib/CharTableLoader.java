package com.ralvelor.nfclib;

public class CharTableLoader {
    public static void load(String p0, String p1, char[] p2, int p3, int p4) {
        
    }
}
