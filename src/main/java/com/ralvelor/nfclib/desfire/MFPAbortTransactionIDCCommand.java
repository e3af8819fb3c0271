/*
 * Builds and handles one fixed card command. generateAPDU returns the four header bytes 0x90,
 * 0xA7, 0x00, 0x00, and handleResponse checks the returned status, logs it and marks the command
 * finished. The command needs no authentication and returns no response value. It asks for MAC on
 * both command and response in standard mode, and plain transfer otherwise. Log tags are decoded
 * at run time by the local unscrambleString, and most methods rewrite static int fields that all
 * instances share.
 */
package com.ralvelor.nfclib.desfire;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.runtime.strings.CharCipher;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.desfire.MFPCard.APDUFormat;
import com.ralvelor.nfclib.desfire.MFPCard.CommunicationMode;
import com.ralvelor.nfclib.exceptions.NotSupportedException;
import com.ralvelor.nfclib.interfaces.ILogger;

import java.util.Arrays;

class MFPAbortTransactionIDCCommand extends AbstractMIFAREPrimeCommand{

	/**
	 * Set from the DESFireLightContext singleton in the instance initializer, which runs before
	 * the constructor body.
	 */
	private final ILogger mLogger; 
	private static int counter=0x01; 
	private static char mask; 
	/**
	 * Grid of chars that unscrambleString reads as rows of width columns, after passing each char
	 * through NotSupportedException.transform.
	 */
	private static char[] charTable; 
	private static int seed; 
	private static int stateIndex; 
	private static int scratchIndex; 
	private static int scratchBase=0x01; 
	private static int state=0x01; 
	private static final String TAG;
	
	{
		mLogger = DESFireLightContext.getInstance().getLogger();
	}

	public MFPAbortTransactionIDCCommand() {
	}

	@Override
	public void handleResponse(ResponseAPDU response) {

		// Runs before logging and setExecutionOver, so whatever the check does with an error
		// status happens before the command is marked over.
		Error.checkForISO7816Error(response.getResponseCode());

		StringBuilder builder=new StringBuilder();
		Object[] objArray = new Object[1];
		unscrambleString("", 0x0B + (ViewConfiguration.getFadingEdgeLength()>>0x10), 
				(byte)(0x79 -TextUtils.lastIndexOf("", '0', 0x00, 0x00)), objArray);
		builder.append(((String)objArray[0]).intern());
		builder.append(Arrays.toString(response.getResponseCode()));
		logDebug(builder.toString());
		// No response data is kept, which matches returnResponse returning null.
		setExecutionOver(true);
		state = (stateIndex + 0x57)%0x80;
		if(state % 0x02 == 0)
		{
			state = state / 0x00;
		}

	}

	@Override
	public MIFAREPrimeAPDU generateAPDU(APDUFormat format) {
		// Header bytes only; no data field is added.
		MIFAREPrimeAPDU apdu=new MIFAREPrimeAPDU((byte)0x90, (byte)0xA7, (byte)0x00,(byte) 0x00);
		stateIndex = (state + 0x67)%0x80;
		return apdu;
	}


	@Override
	public boolean isAuthenticationRequired() {
		stateIndex = (state+0x3F)%0x80;
		if(stateIndex%0x02!=0) {
			throw null;
		}
		return false;
	}

	@Override
	public Object returnResponse() {

		stateIndex = (state + 0x0B)%0x80;
		if(stateIndex%0x02!=0)
		{
			stateIndex= stateIndex/0x00;
		}
	return null;
	}

	@Override
	public CommunicationMode getCommandCommunicationMode(boolean isStandardMode) {
		// Standard mode asks for MAC on the command; any other mode sends it plain.
		if(isStandardMode){
			stateIndex = (state+0x13)%0x80;
			CommunicationMode blah = CommunicationMode.MAC;
			stateIndex = (state + 0x27)%0x80;
			if (stateIndex % 0x02 != 0) {
				throw null;
			}
			return blah;
		}else{
			return CommunicationMode.Plain;
		}
	}

	@Override
	public CommunicationMode getResponseCommunicationMode(boolean isStandardMode) {
		state= (stateIndex + 0x4D)%0x80;
		if(state % 0x02 == 0) {
			throw null;
		}
		if(isStandardMode){
			CommunicationMode blah = CommunicationMode.MAC;
			state = (stateIndex + 0x59)%0x80;
			return blah;
		}else{
			CommunicationMode blah = CommunicationMode.Plain;
			state = (stateIndex + 0x61)%0x80;
			return blah;
		}

	}
	/**
	 * Logs at DEBUG under one of two decoded tags, chosen by the parity of stateIndex after it is
	 * recomputed from state.
	 */
	private  void logDebug(String mssg) {
		stateIndex = (state + 0x23)%0x80;
		if(stateIndex%0x02!=0)
		{
			Object[] objArray = new Object[1];
			unscrambleString("", 0x54 / (ViewConfiguration.getZoomControlsTimeout()>0x01? 0x01 : (ViewConfiguration.getZoomControlsTimeout()==0x01? 0x00 : -0x01)), 
					(byte)(0x2C -TextUtils.lastIndexOf("", 'e', 0x01, 0x00)), objArray);
			mLogger.log(ILogger.LogLevel.DEBUG, ((String)objArray[0]).intern(), mssg);

		}else{
			Object[] objArray = new Object[1];
			unscrambleString("", 0x1E - (ViewConfiguration.getZoomControlsTimeout()<0x00? -0x01 : (ViewConfiguration.getZoomControlsTimeout()==0x00? 0x00 : 0x01)), 
					(byte)(0x15 + TextUtils.lastIndexOf("", '0', 0x00, 0x00)), objArray);
			mLogger.log(ILogger.LogLevel.DEBUG, ((String)objArray[0]).intern(), mssg);
		}
		stateIndex = (state + 0x65)%0x80;
	}
	static {

		// Must run before TAG is decoded, because unscrambleString reads charTable and mask.
		initTable();
		Object[] objArray = new Object[1];
		unscrambleString("", 0x1C - (byte) KeyEvent.getModifierMetaStateMask(), 
				(byte)(0x14 - (ExpandableListView.getPackedPositionForGroup(0x00)<0x00? -0x01 : (ExpandableListView.getPackedPositionForGroup(0x00)==0x00? 0x00 : 0x01))), objArray);
		TAG=((String)objArray[0]).intern();
		// seed is never assigned in this class, so counter becomes 3.
		counter = (seed+0x03)%0x80;		
	}

	public static void initTable() {
		charTable = new char[] {};
		mask = 0xF514;
	}

	// Decodes an obfuscated string constant pairwise, looking both characters up in a character grid.
	private static void unscrambleString(String scrambled, int length, byte offset, Object[] out) {
		char[] data;
		if (scrambled != null) {
			scratchIndex = (scratchBase + 0x29) % 0x80;
			data = scrambled.toCharArray();
		} else {
			data = null;
		}
		CharCipher pair = new CharCipher();
		int factor = 0x359a;

		char[] tempTable;
		// The grid is copied char by char through NotSupportedException.transform; a null grid is
		// used as it is.
		if(charTable != null) {
			tempTable = new char[charTable.length];
			for(int i = 0; i < charTable.length; i++) {
				scratchIndex = (scratchBase + 0x15) % 0x80;
				tempTable[i] = NotSupportedException.transform(charTable[i]);
			}
		} else {
			tempTable = charTable;
		}

		// width is the column count, so grid position (row, col) maps to index row * width + col.
		char width = NotSupportedException.transform(mask);
		char[] decode =  new char[length];
		int end;
		// With an odd length, the last char has no partner and is decoded alone by subtracting
		// offset; pairs then cover indices 0 to end − 1.
		if((length%2)!=0){
			end = length - 1;
			decode[end]=(char)(data[end]-offset);
		} else {
			end = length;
		}
		if(end>0x01){
			pair.position = 0;
			while(pair.position < end){
				int loop = pair.position;
				scratchBase = (scratchIndex + 0x53) % 0x80;
				// The parity of scratchBase, rewritten just above, decides whether the char at
				// loop pairs with the one before it or the one after it.
				if(scratchBase % 0x02 == 0) {
					pair.activityState = data[loop];
					pair.second = data[loop-1];
				} else {
					pair.activityState = data[loop];
					pair.second = data[loop+1];
				}
				// Equal chars skip the grid; both are just lowered by offset.
				if(pair.activityState==pair.second){
					decode[loop]=(char)(pair.activityState-offset);
					decode[loop+1]=(char)(pair.second-offset);
				}
				else {
					// The first column comes back from locatePair; the code below reads the other
					// grid positions from pair's row, col, firstRow and firstCol fields.
					int firstCol = GPIO2Configuration.locatePair(pair, pair, width, pair, pair, width, pair, pair, width, pair, pair, width, pair);
					int secondCol = pair.col;
					if (firstCol == secondCol) {
						int index = EV3CApplicationKeySettings.Builder.sameColumnIndex(pair, pair, width, width, pair, pair, width, width, pair, width, pair);
						int secondIndex = pair.row * width + pair.col;
						loop = pair.position;
						decode[loop] = tempTable[index];
						decode[loop + 1] = tempTable[secondIndex];
					} else {
						int firstRow = pair.firstRow;
						int secondRow = pair.row;
						// Same row: each column goes through LogFormatter.addModulo with width and
						// 1 before the lookup, and the row is kept.
						if (firstRow == secondRow) {
							int savedIndex = scratchIndex;
							scratchBase = (savedIndex + 0x4D) % 0x80;
							int shiftedFirstCol = pair.firstCol = LogFormatter.addModulo(pair.firstCol, width, 1, width);
							int shiftedSecondCol = pair.col = LogFormatter.addModulo(secondCol, width, 1, width);
							loop = pair.position;
							decode[loop] = tempTable[firstRow * width + shiftedFirstCol];
							decode[loop + 1] = tempTable[secondRow * width + shiftedSecondCol];
							scratchBase = (savedIndex + 0x0D) % 0x80;
						} else {
							// Different row and column: each char takes the other's column in its
							// own row. With width 5, (1,2) and (3,0) give indices 1·5+0 = 5 and
							// 3·5+2 = 17.
							int secondIndex = secondRow * width + pair.firstCol;
							loop = pair.position;
							decode[loop] = tempTable[firstRow * width + secondCol];
							decode[loop + 1] = tempTable[secondIndex];
						}
					}
				}
				loop+=0x02;
				pair.position = loop;
			}
		}
		int l = 0;
		// Every decoded char, including an odd trailing one, is finally XORed with 0x359A.
		while(l < decode.length) 
		{
			decode[l] ^= factor;
			l++;
		}

		out[0] = new String(decode);
	}
}
