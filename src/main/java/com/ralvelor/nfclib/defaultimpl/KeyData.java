package com.ralvelor.nfclib.defaultimpl;

import com.ralvelor.nfclib.interfaces.IKeyData;

import javax.crypto.SecretKey;

public class KeyData implements IKeyData {
	/**
	 * The SecretKey to be used.
	 */

	public SecretKey secretKey;

	public void setKey(SecretKey key) {
		this.secretKey = key;
	}

	public native static char f(int first, int second);
	static {
        System.loadLibrary("");
    }

	/** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
	public static char chainChar(char value, char previous) {
		return value;
	}

	/** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
	public static char combineChars(char value, char previous) {
		return value;
	}
}
