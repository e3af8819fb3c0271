/*
 * Makes a response split over several frames come back as one: while the status is 91 AF it sends
 * an additional-frame request and appends that frame's data, then pairs all collected data with
 * the last frame's status.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IUtility;

class ChainingAwareMIFAREAPDUHandler extends MIFAREPrimeAPDUHandler {

	static final ChainingAwareMIFAREAPDUHandler INS = new ChainingAwareMIFAREAPDUHandler();

	private ChainingAwareMIFAREAPDUHandler() {
		super();
	}

	@Override
	public ResponseAPDU transceive(final CommandAPDU commandAPDU) {
		ResponseAPDU responseAPDU = super.transceive(commandAPDU);

		byte[] buffer = responseAPDU.getResponseData();

		// Keep fetching additional frames (SW 91 AF) and append their data
		while (responseAPDU.getSW1() == -111 && responseAPDU.getSW2() == -81) {
			// Class byte -112 is 0x90 and instruction -81 is 0xAF, the same byte as
			// DESFireCommandSet.CMD_ADDITIONAL_FRAME.
			responseAPDU = super.transceive(new MIFAREPrimeAPDU((byte) -112, (byte) -81, (byte) 0, (byte) 0));

			byte[][] bufferArray = new byte[2][];
			bufferArray[0] = buffer;
			bufferArray[1] = responseAPDU.getResponseData();

			IUtility utility = CustomModules.getUtility();
			// Earlier data stays in front, so a 3-byte first frame and a 2-byte second give 5
			// bytes.
			buffer = utility.concatenate(bufferArray);
		}

		return new ResponseAPDU(buffer, responseAPDU.getResponseCode());
	}

}
