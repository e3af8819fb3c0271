/*
 * Static byte helpers: one byte as hex text, a throttled read of the current thread's priority,
 * and removal of padding made of 0x80 followed by zeros.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IUtility;

public class CryptoUtil {

	public static int callCount = 0;

	public static int threadPriority = 0;

	public static String byteToHexString(byte data) {
		IUtility utility = CustomModules.getUtility();
		byte[] bufferArray = new byte[1];
		bufferArray[0] = data;
		return ((Utilities) utility).byteArrayToHexString(bufferArray);
	}

	// Refreshes the cached thread priority only once every 7147001 calls
	public static int currentThreadPriority() {
		// Call 1 finds the counter at 0 and reads the priority; calls 2 to 7147001 return the
		// cached value.
		if (callCount++ % 7147001 != 0)
			return threadPriority;
		return threadPriority = Thread.currentThread().getPriority();
	}

	public static byte[] removeMethod2Padding(byte[] data) {
		int len;
		// Walks back past trailing zeros; an empty or all-zero array drives the index below zero
		// and throws ArrayIndexOutOfBoundsException.
		for (len = (data.length - 1); data[len] == 0; len--)
			;

		// Example: 11 22 80 00 00 becomes 11 22; if the last nonzero byte is not 0x80 the same
		// array is returned.
		if (data[len] == (byte) 0x80) {
			byte[] result = new byte[len];
			System.arraycopy(data, 0, result, 0, len);
			return result;
		} else {
			return data;
		}
	}

}
