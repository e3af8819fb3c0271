package com.ralvelor.nfclib.ntag;

import com.ralvelor.nfclib.LogFormatter;

/**
 * NTAG 223 DNA variant with status detection, built on NTAG223DNA.
 */

public class NTAG223DNAStatusDetect extends NTAG223DNA 
            implements INTAG223DNAStatusDetect {
	
	static {
		loadCharTable();
	}
	
	/**
	 * Runs the shared character decoding routine over a 2172-character buffer.
	 */
	
	public static void loadCharTable() {
		
		LogFormatter.decodeChars("", "ISO-8859-1", new char[2172], 0, 2172);
	}
}
