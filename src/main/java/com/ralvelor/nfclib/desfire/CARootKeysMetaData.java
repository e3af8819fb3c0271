/*
 * Unpacks a fixed-position byte record into key number, curve, access bytes and CRL file details,
 * storing the shared ones in fields inherited from DUOXKeySettings; the entry count comes from the
 * caller, not from the record.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

public class CARootKeysMetaData extends DUOXKeySettings {
	byte[] accessRights;

	byte crlFile;

	byte[] crlFileAid;

	byte readAccess;

	/**
	 * Needs at least seven bytes, since data[6] is read; with seven or eight bytes, copyOfRange
	 * pads crlFileAid with zero bytes.
	 */
	public CARootKeysMetaData(byte[] data, int entryCount) {
		super();
		this.keyNo = data[0];
		this.curveId = data[1];
		// A two-byte copy of data[2] and data[3].
		this.accessRights = Arrays.copyOfRange(data, 2, 2 + 2);
		this.writeAccess = data[4];
		this.readAccess = data[5];
		this.crlFile = data[6];
		this.crlFileAid = Arrays.copyOfRange(data, 7, 7 + 2);
		this.entryCount = entryCount;
	}

	public byte[] getAccessRights() {
		return accessRights;
	}

	public byte getCrlFile() {
		return crlFile;
	}

	public byte[] getCrlFileAid() {
		return crlFileAid;
	}

	public byte getCurveId() {
		return curveId;
	}

	public int getEntryCount() {
		return entryCount;
	}

	public byte getKeyNo() {
		return keyNo;
	}

	public byte getReadAccess() {
		return readAccess;
	}

	public byte getWriteAccess() {
		return writeAccess;
	}

}
