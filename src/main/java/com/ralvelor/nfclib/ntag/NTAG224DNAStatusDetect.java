/*
 * Subclass of NTAG224DNA whose static initializer runs initTable once, when the class loads.
 */
package com.ralvelor.nfclib.ntag;

import com.ralvelor.nfclib.LogFormatter;

public class NTAG224DNAStatusDetect extends NTAG224DNA implements
		INTAG224DNAStatusDetect {

	static {
		NTAG224DNAStatusDetect.initTable();
	}
	
	public static void initTable () {
		char[] table = new char[2133];
		String parTab = "";
		String charBuf = "ISO-8859-1";
		// Hands LogFormatter the whole 2133-char table, from offset 0, with the ISO-8859-1 charset
		// name.
		LogFormatter.fillChars(parTab,charBuf,table,0, 2133);
	    
	}

}
