/*
 * Holds the four header bytes and the expected-length byte of one command and turns them into wire
 * bytes. getBytes joins commandHeader and commandData into one body, then frames it: header plus
 * le when the body is empty, a one-byte length for bodies up to 255 bytes, and a three-byte length
 * form above that. The apduFormat value is only stored and returned.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.util.Arrays;

class CommandAPDU {
	private MFPCard.APDUFormat apduFormat;
	private final byte cla;
	private byte[] commandData;
	private byte[] commandHeader;
	private final byte ins;
	/**
	 * Zero unless given to the five-argument constructor.
	 */
	private byte le;

	private final byte p1;
	private final byte p2;

	public CommandAPDU(byte cla, byte ins, byte p1, byte p2) {
		super();
		this.le = 0;
		this.commandData = null;
		this.commandHeader = null;
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
	}

	public CommandAPDU(byte cla, byte ins, byte p1, byte p2, byte le) {
		super();
		this.commandData = null;
		this.commandHeader = null;
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		this.le = le;
	}

	/**
	 * Fills bytes 0 to 3, so every buffer passed in must have at least four.
	 */
	private void setAPDUHeader(byte[] command) {
		command[0] = cla;
		command[1] = ins;
		command[2] = p1;
		command[3] = p2;
	}

	public MFPCard.APDUFormat getApduFormat() {
		return apduFormat;
	}

	public byte[] getBytes() {
		IUtility utility = CustomModules.getUtility();
		byte[][] bufferArray = new byte[2][];
		bufferArray[0] = this.commandHeader;
		bufferArray[1] = this.commandData;

		// commandHeader comes first in the body, then commandData.
		byte[] command = utility.concatenate(bufferArray);
		byte[] buffer = null;
		if (command == null || command.length == 0) {
			buffer = new byte[5];
			this.setAPDUHeader(buffer);
			buffer[4] = this.le;
		} else {
			int len = command.length;
			// A 10-byte body gives 16 bytes: header, length 0x0A at byte 4, body at bytes 5 to 14
			// and le at byte 15.
			if (len <= 0xFF) {
				buffer = new byte[len + 6];
				this.setAPDUHeader(buffer);
				buffer[4] = (byte) len;
				buffer[len + 5] = this.le;

				System.arraycopy(command, 0, buffer, 5, len);
			} else {
				// Longer bodies put a zero marker at byte 4, a big-endian length after it and le at the end. 300 bytes give
				// 0x01 0x2C and 309 bytes in all.
				buffer = new byte[len + 9];
				this.setAPDUHeader(buffer);
				buffer[4] = 0;
				buffer[5] = (byte) (len >> 8);
				// Only the low 16 bits of the length are kept in bytes 5 and 6.
				buffer[6] = (byte) len;
				System.arraycopy(command, 0, buffer, 7, len);
				buffer[len + 8] = this.le;
			}
		}
		// ISO UpdateBinary is sent without the trailing Le byte
		if (buffer[1] == DESFireCommandSet.CMD_ISO_UPDATE_BINARY)
			return Arrays.copyOfRange(buffer, 0, buffer.length - 1);
		else
			return buffer;
	}

	public byte getCla() {
		return cla;
	}

	public byte[] getCommandData() {
		return commandData;
	}

	/**
	 * @return the commandHeader
	 */
	public byte[] getCommandHeader() {
		return this.commandHeader;
	}

	public byte getIns() {
		return ins;
	}

	public byte getLe() {
		return le;
	}

	public byte getP1() {
		return p1;
	}

	public byte getP2() {
		return p2;
	}

	public void setApduFormat(MFPCard.APDUFormat format) {
		this.apduFormat = format;
	}

	public CommandAPDU setCommandData(byte[] data) {
		// Copied, so later changes to the caller's array do not alter the command; a null argument
		// throws NullPointerException.
		this.commandData = data.clone();
		return this;
	}

	/**
	 * @param commandHeader
	 *            the commandHeader to set
	 */
	public CommandAPDU setCommandHeader(byte[] commandHeader) {
		// Kept by reference, unlike commandData.
		this.commandHeader = commandHeader;
		return this;
	}
}
