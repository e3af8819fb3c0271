/*
 * Non-instantiable holder whose static initializer calls System.loadLibrary; it declares the
 * native method a and static helpers that map a char to long.
 */
package com.ralvelor.nfclib.cloud;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;

public class TrustIdCloudClient  {

	static 
	{
		System.loadLibrary("");
	}

    public final class CloudThread extends Thread
    {

        @Override
        public final void run() {
            Object state = CloudState.value;
			try {
                if (false) {
                    throw (SocketTimeoutException) null;
                }
                Locale.getDefault();
            } catch (IOException | CloudException e) {
                return;
            }
            throw null;
        }

    }


	private TrustIdCloudClient() 
	{
	}
	
	/**
	 * Native, so any call fails unless the library load in the static initializer succeeded.
	 */
	public static native long a(int versionMajor);	
	// Plain holders the string-table routines of the library call: each widens the char, no decoding.
	public static long charCode(char c) {
		return c;
	}
	/**
	 * Example: 'A' gives 65; char is unsigned, so results lie in 0 to 65535.
	 */
	public static long charToCode(char c) {
		return c;
	}
	public static long convertChar(char c) {
		return c;
	}
	public static long encodedValue(char c) {
		return c;
	}
	public static long mapChar(char c) {
		return c;
	}
	public static long toCharCode(char c) {
		return c;
	}
	public static long toCode(char c) {
		return c;
	}
	public static long toCodePoint(char c) {
		return c;
	}
	public static long widenChar(char c) {
		return c;
	}
}
