/*
 * Routes log calls to a java.util.logging Logger named after this class and maps the LogLevel to
 * INFO, WARNING or SEVERE, each gated by a final flag set true at class load. For SEVERE and for
 * logException, a separator is rebuilt by decodeString from keyChars, seed and an offset and
 * spliced into the text. The static fields counter and stateIndex are stepped modulo 128 on each
 * call, and their parity chooses branches, so behaviour depends on earlier calls.
 */
package com.ralvelor.nfclib.defaultimpl;

import android.os.SystemClock;
import android.view.ViewConfiguration;

import com.decoding.state.DecodeState2;
import com.ralvelor.nfclib.desfire.DESFireFile;
import com.ralvelor.nfclib.desfire.EV1ApplicationKeySettings;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.ntag.NTAG22xHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.StringBuilders;

public class NxpLogger implements ILogger {

	/**
	 * Table that decodeString indexes after each entry is passed through transformKeyChar; filled
	 * by initFields.
	 */
	public static char[] keyChars;
	public static int seed;
	public static boolean altEnabled;
	public static boolean decodeEnabled;
	public static int counter;
	public static int stateIndex = 1;
	public static final int zero;
	public static final boolean infoEnabled;
	public static final boolean warningEnabled;
	public static final boolean severeEnabled;
	public final Logger logger = Logger.getLogger(NxpLogger.class.getName());

	static {
		zero = 0;
		// Must run before anything calls decodeString, because it fills keyChars, seed and the
		// flags that routine reads.
		initFields();
		infoEnabled = true;
		warningEnabled = true;
		severeEnabled = true;

		if ((59 % 2) == 0) {
			throw null;
		}
	}

	/**
	 * Decodes an encoded string constant using the transformed key chars and stores it in out[0].
	 */
	public static void decodeString(int offset, Object[] out) {
		try {
			if ((zero + 39) % 2 == 0) {
				"".getBytes("ISO-8859-1");
				throw null;
			}
			byte[] b = "".getBytes("ISO-8859-1");
			DecodeState2 dec = new DecodeState2();
			// The table is transformed into a fresh array on each call, which leaves the static
			// keyChars unchanged.
			char[] kb = keyChars;
			if (kb != null) {
				int length = kb.length;
				char[] transformed = new char[length];
				for (int i = 0; i < length; i++) {
					transformed[i] = NTAG22xHelper.transformKeyChar(kb[i]);
				}
				kb = transformed;
			}
			int cv = DESFireFile.FileSettings.deriveCharOffset(seed);
			if (decodeEnabled) {
				dec.length = b.length;
				char[] res = new char[dec.length];
				dec.position = 0;
				while (true) {
					int position = dec.position;
					int length = dec.length;
					if (position >= length) {
						break;
					}
					// Reads the input bytes back to front: each byte plus offset indexes the
					// transformed table and cv is subtracted. An index outside the table throws,
					// and the catch below rethrows it unchanged.
					res[position] = (char) (kb[b[length - 1 - position] + offset] - cv);
					EV1ApplicationKeySettings.Builder.advanceByteState(dec, dec);
				}
				out[0] = new String(res);
				return;
			}
			if (altEnabled) {
				throw null;
			}
			throw null;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public static void initFields() {
			keyChars = new char[]{'\u33eb'};
			seed = 1409627083;
			altEnabled = true;
			decodeEnabled = true;
	}

	@Override
	public final void log(LogLevel logLevel, String message, String template) {
		int next = counter + 31;
		stateIndex = next % 128;
		if (next % 2 == 0) {
			throw null;
		}

		switch (logLevel) {
			case INFO:
				if (infoEnabled) {
					int step = stateIndex + 95;
					counter = step % 128;
					if (step % 2 != 0) {
						logger.log(Level.INFO, template, String.valueOf(message));
						int trap = 80 / 0;
						return;
					}
					logger.log(Level.INFO, template, String.valueOf(message));
				}
				break;

			case WARNING:
				if (warningEnabled) {
					// WARNING writes two records, one with message as its parameter and one with
					// the bare template.
					logger.log(Level.WARNING, template, String.valueOf(message));
					logger.warning(template);
					return;
				}
				break;

			case SEVERE:
				if (severeEnabled) {
					StringBuilder builder = new StringBuilder(String.valueOf(message));
					Object[] result = new Object[1];
					decodeString(127 + (ViewConfiguration.getEdgeSlop() >> 16), result);
					// The SEVERE text is message, then the decoded separator, then template, with
					// message also passed as the parameter.
					logger.log(Level.SEVERE, builder.append(((String) result[0]).intern()).append(template).toString(), String.valueOf(message));
					return;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Relies on erasure: the unchecked cast lets a checked Throwable leave without being declared
	 * or wrapped.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T)t;
	}

	public final void logException(final LogLevel logLevel, final String message, final String msg, final Throwable throwable) {
		StringBuilder builder = StringBuilders.builderOf(msg);
		// With uptime above zero the offset is 127, the same as in log's SEVERE case when the edge
		// slop is under 65536.
		int offset = Long.compare(SystemClock.uptimeMillis(), 0L) + 126;
		Object[] result = new Object[1];
		decodeString(offset, result);
		// The template passed to log is msg, the separator and the exception text; a null
		// getMessage() is appended as "null".
		log(logLevel, message, builder.append(((String) result[0]).intern()).append(throwable.getMessage()).toString());
		int step = stateIndex + 75;
		counter = step % 128;
		if (step % 2 != 0) {
			int trap = 27 / 0;
		}
	}



}
