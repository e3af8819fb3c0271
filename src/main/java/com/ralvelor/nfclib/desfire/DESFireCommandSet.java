/*
 * Holds the byte codes used when building commands and reading card responses, in constants
 * prefixed CMD_ and RESP_. Values above 0x7F need a (byte) cast because Java bytes are signed, so
 * 0xAF is stored as -81, which is how ChainingAwareMIFAREAPDUHandler writes it. Most constants are
 * package-private; KSTWO_KSTTHREE_PRESENCE and the memory-sampling members are public. Several
 * names share a value, so code that matches on one of them also matches the other.
 */
package com.ralvelor.nfclib.desfire;

public class DESFireCommandSet {

	static final byte CMD_ABORT_TRANSACTION = (byte) 0xA7;

	/**
	 * Equal to RESP_ADDITIONAL_FRAME; ChainingAwareMIFAREAPDUHandler sends this value, written as
	 * -81, as the instruction while the status stays 91 AF.
	 */
	static final byte CMD_ADDITIONAL_FRAME = (byte) 0xAF;

	static final byte CMD_AUTHENTICATE = (byte) 0x0A;

	static final byte CMD_AUTHENTICATE_AES = (byte) 0xAA;

	static final byte CMD_AUTHENTICATE_ISO = (byte) 0x1A;

	static final byte CMD_CHG_FILE_SETTINGS = (byte) 0x5F;

	static final byte CMD_CHG_KEY = (byte) 0xC4;

	static final byte CMD_CHG_KEY_SETTINGS = (byte) 0x54;

	static final byte CMD_CLEAR_RECORDS = (byte) 0xEB;

	static final byte CMD_COMMIT_READER_ID = (byte) 0xC8;

	static final byte CMD_COMMIT_TRANSACTION = (byte) 0xC7;

	static final byte CMD_CREATE_APP = (byte) 0xCA;

	static final byte CMD_CREATE_BACKUP_FILE = (byte) 0xCB;

	static final byte CMD_CREATE_CYCLIC_FILE = (byte) 0xC0;

	static final byte CMD_CREATE_DATA_FILE = (byte) 0xCD;

	static final byte CMD_CREATE_DELEGATE_APP = (byte) 0xC9;

	static final byte CMD_CREATE_LINEAR_FILE = (byte) 0xC1;

	static final byte CMD_CREATE_MFC_MAPPING = (byte) 0xCF;

	/**
	 * Shares 0xCE with CMD_CREATE_TRANSCATION_FILE below, so the two cannot both be case labels of
	 * one switch.
	 */
	static final byte CMD_CREATE_TRANSACTION_FILE = (byte) 0xCE;

	/**
	 * Same value as the constant above.
	 */
	static final byte CMD_CREATE_TRANSCATION_FILE = (byte) 0xCE;

	static final byte CMD_CREATE_VALUE_FILE = (byte) 0xCC;

	static final byte CMD_CREDIT = (byte) 0x0C;

	static final byte CMD_CRYPTO_REQUEST = (byte) 0x4C;

	static final byte CMD_DEBIT = (byte) 0xDC;

	static final byte CMD_DELETE_APP = (byte) 0xDA;

	static final byte CMD_DELETE_FILE = (byte) 0xDF;

	static final byte CMD_DESELECT_VC = (byte) 0x48;

	static final byte CMD_EV2_AUTH_FIRST = (byte) 0x71;   //Authenticate first

	static final byte CMD_EV2_AUTH_NON_FIRST = (byte) 0x77;   //Authenticate for non-first keys

	static final byte CMD_EV2_CHANGE_KEY = (byte) 0xC6;

	static final byte CMD_FINALIZE_KEYSET = 0x57;

	static final byte CMD_FORMAT_CARD = (byte) 0xFC;

	static final byte CMD_GET_AIDS = (byte) 0x6A;

	static final byte CMD_GET_CARD_UID = (byte) 0x51;

	static final byte CMD_GET_CONFIGURATION = (byte) 0x65;

	/**
	 * Shares 0x6C with CMD_GET_VALUE.
	 */
	static final byte CMD_GET_CREDIT = (byte) 0x6C;

	static final byte CMD_GET_DELGATE_APP_INFO = (byte) 0x69;

	static final byte CMD_GET_DF_NAMES = (byte) 0x6D;

	static final byte CMD_GET_FIDS = (byte) 0x6F;

	static final byte CMD_GET_FILE_COUNTERS = (byte) 0xF6;

	static final byte CMD_GET_FILE_SETTINGS = (byte) 0xF5;

	static final byte CMD_GET_FREE_MEMORY = (byte) 0x6E;

	static final byte CMD_GET_ISO_FIDS = (byte) 0x61;

	static final byte CMD_GET_KEY_SETTINGS = (byte) 0x45;

	static final byte CMD_GET_KEY_VERSION = (byte) 0x64;

	/**
	 * Declared without a cast because 0x6C fits in a signed byte; the value equals CMD_GET_CREDIT.
	 */
	static final byte CMD_GET_VALUE = 0x6C;

	static final byte CMD_GET_VERSION = (byte) 0x60;
	static final byte CMD_GET_VERSION_OPTION_BYTE = (byte) 0x01;

	/**
	 * Shared by every caller of sampleMaxMemory and incremented on each call.
	 */
	public static int sampleCounter = 0;

	public static int maxMemorySample = 0;

	// Refreshes the cached max memory value only once every 5030636 calls
	public static int sampleMaxMemory() {
		// Call 1 finds the counter at 0 and reads the runtime; calls 2 to 5030636 return the
		// cached value and call 5030637 reads again.
		if (sampleCounter++ % 5030636 != 0)
			return maxMemorySample;
		// maxMemory returns a long, narrowed here to an int.
		return maxMemorySample = (int) Runtime.getRuntime().maxMemory();
	}

	static final byte CMD_INITIALIZE_KEYSET = 0x56;

	static final byte CMD_ISO_APPEND_RECORD = (byte) 0xE2;

	static final byte CMD_ISO_EXT_AUTHENTICATE = (byte) 0x82;

	static final byte CMD_ISO_GENERAL_AUTHENTICATE = (byte) 0x87;

	static final byte CMD_ISO_GET_CHALLENGE = (byte) 0x84;

	static final byte CMD_ISO_INT_AUTHENTICATE = (byte) 0x88;

	static final byte CMD_ISO_READ_BINARY = (byte) 0xB0;

	static final byte CMD_ISO_READ_RECORD = (byte) 0xB2;

	static final byte CMD_ISO_SELECT_FILE = (byte) 0xA4;

	/**
	 * CommandAPDU.getBytes compares byte 1 of the frame with this value to drop the trailing le
	 * byte.
	 */
	static final byte CMD_ISO_UPDATE_BINARY = (byte) 0xD6;

	/**
	 * Same value as RESP_ILLEGAL_COMMAND_CODE.
	 */
	static final byte CMD_LIMITED_CREDIT = 0x1C;

	/**
	 * Equal to RESP_OPERATION_OK.
	 */
	static final byte CMD_OPERATION_OK = 0x00;

	static final byte CMD_PREPARE_PC = (byte) 0xF0; // Proximity Check

	static final byte CMD_PROXIMITY_CHECK = (byte) 0xF2; // Proximity Check

	static final byte CMD_RATS = (byte) 0xE0;

	static final byte CMD_READ_DATA = (byte) 0xBD;

	static final byte CMD_READ_DATA_L4_CHAINING = (byte) 0xAD;

	static final byte CMD_READ_RECORDS = (byte) 0xBB;

	static final byte CMD_READ_RECORDS_L4_CHAINING = (byte) 0xAB;

	static final byte CMD_READ_SIG = 0x3C;

	static final byte CMD_RESTORE_TRANSFER = (byte) 0xB1;

	static final byte CMD_RESTRICT_MFC_UPDATE = (byte) 0xBF;

	static final byte CMD_ROLL_KEYSET = 0x55;

	static final byte CMD_SELECT_APP = 0x5A;

	static final byte CMD_SELECT_VC = 0x40;

	static final byte CMD_SET_CONFIG = 0x5C;

	static final byte CMD_UPDATE_RECORD = (byte) 0xDB;

	static final byte CMD_UPDATE_RECORD_L4_CHAINING = (byte) 0xBA;

	static final byte CMD_VC_SUPPORT = 0x42;

	static final byte CMD_VC_SUPPORT_LAST = 0x4B;

	static final byte CMD_VDE_CLA = (byte) 0x80;

	static final byte CMD_VERIFY_PC = (byte) 0xFD; // Proximity Check

	/**
	 * Public, unlike the other byte codes; 0x10 is one bit, clear of the 0x01, 0x02 and 0x04 used
	 * by the KSTHREE_ constants, so these can be combined with OR and tested with AND.
	 */
	public static final byte KSTWO_KSTTHREE_PRESENCE = 0x10;

	static final byte CMD_WRITE_DATA = (byte) 0x3D;

	static final byte CMD_WRITE_DATA_L4_CHAINING = (byte) 0x8D;

	static final byte CMD_WRITE_RECORD = (byte) 0x3B;

	static final byte CMD_WRITE_RECORD_L4_CHAINING = (byte) 0x8B;

	static final byte KSTHREE_APPLICATION_KEY_SETS_ENABLED = (byte) 0x01;

	static final byte KSTHREE_APPLICATION_SPECIFIC_CAPABILITY_DATA_ENABLED = (byte) 0x04;

	static final byte KSTHREE_APPLICATION_SPECIFIC_VCKEYS_ENABLED = (byte) 0x02;

	/**
	 * Same byte the chaining handler checks in SW2 as -81.
	 */
	static final byte RESP_ADDITIONAL_FRAME = (byte) 0xAF;

	static final byte RESP_APP_INTEGRITY_ERROR = (byte) 0xA1;

	static final byte RESP_APP_NOT_FOUND = (byte) 0xA0;

	static final byte RESP_AUTHENTICATION_ERROR = (byte) 0xAE;

	static final byte RESP_BOUNDARY_ERROR = (byte) 0xBE;

	static final byte RESP_CARD_DISABLED_ERROR = (byte) 0xCD;

	static final byte RESP_CARD_INTEGRITY_ERROR = (byte) 0xC1;

	/**
	 * Shares 0xCA with RESP_PC_COMMAND_ABORTED.
	 */
	static final byte RESP_COMMAND_ABORTED = (byte) 0xCA;

	static final byte RESP_COUNT_ERROR = (byte) 0xCE;

	static final byte RESP_DUPLICATE_ERROR = (byte) 0xDE;

	static final byte RESP_EEPROM_ERROR = (byte) 0xEE;

	static final byte RESP_FILE_INTEGRITY_ERROR = (byte) 0xF1;

	static final byte RESP_FILE_NOT_FOUND = (byte) 0xF0;

	static final byte RESP_ILLEGAL_COMMAND_CODE = 0x1C;

	static final byte RESP_INTEGRITY_ERROR = 0x1E;

	static final byte RESP_LENGTH_ERROR = 0x7E;

	/**
	 * 0x0C is also RESP_PC_ERROR_FORMAT.
	 */
	static final byte RESP_NO_CHANGES = 0x0C;

	static final byte RESP_NO_SUCH_KEY = 0x40;

	static final byte RESP_OPERATION_OK = 0x00;

	static final byte RESP_OUT_OF_EEPROM = 0x0E;

	static final byte RESP_PARAMETER_ERROR = (byte) 0x9E;

	static final byte RESP_PC_COMMAND_ABORTED = (byte) 0xCA;

	static final byte RESP_PC_COMMAND_OVERFLOW = 0x07;

	/**
	 * 0x0B is also RESP_UNKNOWN_ERROR.
	 */
	static final byte RESP_PC_ERROR_COMMAND_INVALID = 0x0B;

	static final byte RESP_PC_ERROR_FORMAT = 0x0C;

	/**
	 * Both PC success codes are 0x90, written with a cast since 0x90 exceeds 127.
	 */
	static final byte RESP_PC_OC_OPERATION_OK = (byte) 0x90;

	static final byte RESP_PC_OPERATION_OK = (byte) 0x90;

	static final byte RESP_PERMISSION_DENIED = (byte) 0x9D;

	static final byte RESP_UNKNOWN_ERROR = 0x0B;

}
