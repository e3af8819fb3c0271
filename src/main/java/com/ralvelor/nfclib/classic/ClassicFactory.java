/*
 * Non-instantiable holder whose class loading runs init, an empty static method.
 */
package com.ralvelor.nfclib.classic;

public class ClassicFactory {

	static {
	    init();
	}

	 private ClassicFactory() {
	}

	public static void init() {
	}
}
