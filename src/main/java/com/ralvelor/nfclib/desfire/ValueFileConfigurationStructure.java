package com.ralvelor.nfclib.desfire;

/**
 * <ul>
 * <li>fileNumber</li>
 * <li>lowerLimit</li>
 * <li>upperLimit </li>
 * <li>value </li>
 * <li>setFreeAccessToGetValueCommand </li>
 * <li>enableLimitedCreditCommand </li>
 * </ul>
 */
public final class ValueFileConfigurationStructure {


	private final int fileNumber;
	private final int lowerLimit;
	private final int upperLimit;
	private final int value;
	private final boolean setFreeAccessToGetValueCommand;
	private final boolean enableLimitedCreditCommand;

	static {
		System.loadLibrary("");
	}

	private ValueFileConfigurationStructure(int fileNumber, int lowerLimit, int upperLimit, int value, boolean setFreeAccessToGetValueCommand, boolean enableLimitedCreditCommand) {


		this.fileNumber = fileNumber;
		this.lowerLimit = lowerLimit;
		this.upperLimit = upperLimit;
		this.value = value;
		this.setFreeAccessToGetValueCommand = setFreeAccessToGetValueCommand;
		this.enableLimitedCreditCommand = enableLimitedCreditCommand;
	}

	public final int getFileNumber() {
		return this.fileNumber;
	}

	public final int getLowerLimit() {
		return this.lowerLimit;
	}

	public final int getUpperLimit() {
		return this.upperLimit;
	}

	public final int getValue() {
		return this.value;
	}

	public final boolean isSetFreeAccessToGetValueCommand() {
		return this.setFreeAccessToGetValueCommand;
	}

	public final boolean isEnableLimitedCreditCommand() {
		return this.enableLimitedCreditCommand;
	}



	/**
	 * Factory method to get instance of ValueFileConfigurationStructure.
	 *
	 * @param fileNumber
	 * @param lowerlimit
	 * @param upperlimit
	 * @param value
	 * @param setGetValueWithoutAuth <CODE>true</CODE> to give free access to the GetValue command
	 * @param enableCommittedTransaction <CODE>true</CODE> to enable the limited credit command
	 * @return instance of ValueFileConfigurationStructure.
	 */

	public static ValueFileConfigurationStructure getInstance(int fileNumber, int lowerlimit, int upperlimit, int value, boolean setGetValueWithoutAuth, boolean enableCommittedTransaction) {


		return new ValueFileConfigurationStructure(fileNumber, lowerlimit, upperlimit, value, setGetValueWithoutAuth, enableCommittedTransaction);
	}


	/**
	 * Byte array representation of this structure.
	 *
	 * @return always <CODE>null</CODE>
	 */
	public final byte[] generateByteArrayRepresentation() {

		final byte[] byteArray = null;

		return byteArray;
	}

	public static native char z(int p0, int p1);

    /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
    public static char combine(int key, char value) {
        return value;
    }

    /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
    public static char mixKeyChar(int key, char value) {
        return value;
    }

    /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
    public static char combineKeys(int key, char value) {
        return value;
    }
}
