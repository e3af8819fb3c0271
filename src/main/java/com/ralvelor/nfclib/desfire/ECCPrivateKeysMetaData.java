/*
 * Splits one DUOX key-settings record into key number, curve id, two-byte key policy and write
 * access, keeping every byte after the fifth untouched in remainder; entryCount comes from the
 * caller.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

/**
 * One record of the ECC private keys (key set 1) a DUOX card lists in GetKeySettings. The layout past
 * the key number, curve, key policy and write access is not in this repository: those bytes are kept
 * as given.
 */
public class ECCPrivateKeysMetaData extends DUOXKeySettings {
	byte[] keyPolicy;

	byte[] remainder;

	/** data holds one 13-byte record; entryCount is stored as given, not read from data. */
	public ECCPrivateKeysMetaData(byte[] data, int entryCount) {
		super();
		// data must hold at least five bytes or data[4] throws; a 13-byte record leaves 8 bytes in
		// remainder.
		this.keyNo = data[0];
		this.curveId = data[1];
		this.keyPolicy = Arrays.copyOfRange(data, 2, 4);
		this.writeAccess = data[4];
		this.remainder = Arrays.copyOfRange(data, 5, data.length);
		this.entryCount = entryCount;
	}
}
