package com.ralvelor.nfclib.defaultimpl;

public class SecureKeyGenerator {

	/**
	 * The constructor.
	 */
	private SecureKeyGenerator() {
		/* Nothing to be done */
	}

	static {
		init();
	}

	public static void init() {
	}

}
