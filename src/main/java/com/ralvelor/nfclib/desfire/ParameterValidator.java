package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.LogFormatter;

class ParameterValidator {
	private static final byte[] emptyBytes = null;
	private static final int baseOffset = 0;
	private static int flowState;
	private static int flowStateNext = 1;
	private static int AndroidApduHandler;
	private static int Base64;
	private static char[] apduExchange;
	private static long getReader;
	static {
		initStatics();
		AndroidApduHandler = 0;
		Base64 = 1;
		// Fill the character table from its packed encoded form.
		char[] cs = new char[5149];
		LogFormatter
				.decodeInto(
						"",
						"ISO-8859-1",
						cs, 0,
						5149);
		apduExchange = cs;
		getReader = 6523402001600718994L;
	}

}
