/*
 * Adapts an Android MifareClassic tag to IReader: connect, transceive and both setTimeout forms
 * pass straight through, and IOException is rethrown as NxpNfcLibException, except in close, which
 * only logs it. The constructor writes the tech into a static field, so every instance uses
 * whichever tag was passed to the most recently built reader. getProtocolDetails reads UID and
 * maximum transceive length, then fetches NfcA for the same tag.
 */
package com.ralvelor.nfclib.classic;

import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;

import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.ProtocolDetails;
import com.ralvelor.nfclib.exceptions.NxpNfcLibException;
import com.ralvelor.nfclib.interfaces.IReader;

import java.io.IOException;

public class MFClassicReader implements IReader
{
	public static MifareClassic mifareClassic = null;
	public static NfcA nfcA = null;
	public MFClassicReader(MifareClassic tech)
	{
		mifareClassic = tech;
	}
	
	@Override
	public final ProtocolDetails getProtocolDetails() {
		ProtocolDetails pDetails = new ProtocolDetails();
		
		pDetails.maxTransceiveLength = mifareClassic.getMaxTransceiveLength();
		pDetails.ats = null;
		pDetails.uid = mifareClassic.getTag().getId();
		
		nfcA = NfcA.get(mifareClassic.getTag());
		short sak = nfcA.getSak();
		// SAK and ATQA are copied only for SAK 0x08 or 0x18; any other SAK leaves both fields at
		// their defaults.
		if (sak == 0x18 || sak == 0x08) {
			pDetails.sak = sak;
			pDetails.atqa = nfcA.getAtqa();
		}
		return pDetails;
	}

	@Override
	public final void setTimeout() {
		mifareClassic.setTimeout(2 * 1000); // Time out set to 2 sec
	}

	@Override
	public final void setTimeout(int timeout) {
		mifareClassic.setTimeout(timeout);
	}

	@Override
	public final byte[] transceive(byte[] command) {
		try {
			return mifareClassic.transceive(command);
		} catch (IOException e) {
			throw new NxpNfcLibException(e.getMessage(), e);
		}
	}

	@Override
	public final void close() {
		try {
			mifareClassic.close();
		} catch (IOException e) {
			DebugLog.logError(e.getMessage());
		}
	}

	@Override
	public final void connect() {
		try {
			mifareClassic.connect();
		} catch (IOException e) {
			throw new NxpNfcLibException(e.getMessage() ,e);
		}
	}

	@Override
	public final boolean isConnected() {
		return mifareClassic.isConnected();
	}
}
