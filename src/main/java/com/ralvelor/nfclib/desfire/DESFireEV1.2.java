package com.ralvelor.nfclib.desfire;
import com.ralvelor.nfclib.LogFormatter;

class DESFireEV1 implements IDESFireEV1 {
	
	private static char[] decodedChars;
	private static long key;

    public static void init() {
        {
            // Decoded encoded char array
            char[] cs = new char[10666];
            LogFormatter.copyChars("", "ISO-8859-1", cs, 0, 10666);
            decodedChars = cs;
            key = -1334267878179080531l;
        }
    }
	
}
