/*
 * Base for IMIFAREPrimeCommand commands: each instance holds a completion flag, false until
 * setExecutionOver changes it, and private helpers pass messages at four levels to the logger of
 * the DESFireLightContext singleton. A static counter shared by all instances limits how often
 * free memory is read.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.ILogger.LogLevel;

public abstract class AbstractMIFAREPrimeCommand implements IMIFAREPrimeCommand {

	/**
	 * Resolved at run time, so the tag is the concrete subclass name rather than this abstract
	 * class.
	 */
	private final String TAG = this.getClass().getSimpleName();
	public static int sampleCounter = 0;
	public static int freeMemorySample = 0;
	private boolean isExecutionOver = false;

	// Refreshes the cached free memory value only once every 7815538 calls
	public static int sampleFreeMemory() {
		// The counter starts at 0, so the first call reads memory and the next 7815537 calls
		// return the cached value.
		if (sampleCounter++ % 7815538 != 0)
			return freeMemorySample;
		return freeMemorySample = (int) Runtime.getRuntime().freeMemory();
	}

	private void logDebug(String message) {
		ILogger logger = DESFireLightContext.getInstance().getLogger();
		logger.log(LogLevel.DEBUG, TAG, message);
	}

	private void logError(String message) {
		ILogger logger = DESFireLightContext.getInstance().getLogger();
		logger.log(LogLevel.ERROR, TAG, message);
	}

	private void logInfo(String message) {
		ILogger logger = DESFireLightContext.getInstance().getLogger();
		logger.log(LogLevel.INFO, TAG, message);
	}

	private void logWarning(String message) {
		ILogger logger = DESFireLightContext.getInstance().getLogger();
		logger.log(LogLevel.WARNING, TAG, message);
	}

	@Override
	public boolean isExecutionOver() {
		return isExecutionOver;
	}

	public void setExecutionOver(boolean isExecutionOver) {
		this.isExecutionOver = isExecutionOver;
	}

}
