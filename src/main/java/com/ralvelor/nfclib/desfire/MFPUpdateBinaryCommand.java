/*
 * Writes a byte array into a card file with an ISO 7816 UPDATE BINARY command (class 0x00,
 * instruction 0xD6) and splits data longer than 248 bytes over several calls. Each generateAPDU
 * call returns one command, keeps the unsent rest in data and advances offset, so every
 * generateAPDU must be paired with handleResponse until execution is marked over. No
 * authentication is needed and only plain communication is supported. The static counters
 * stateIndex and stateFlag are shared by all instances and are updated modulo 128 by each
 * overridden method.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.common.cipher.DecoderState;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.util.Arrays;

class MFPUpdateBinaryCommand extends AbstractMIFAREPrimeCommand {

	private byte[] data;
	private byte[] fileId;
	private int offset;
	/**
	 * This flag is set only when the final chunk is generated, and handleResponse copies it into
	 * the base flag, so earlier responses leave execution open for the next chunk.
	 */
	private boolean isExecutionOver;

	/**
	 * fileId may be null to write to the current file, and otherwise the second byte of its
	 * convertBytes result supplies the short file id.
	 */
	public MFPUpdateBinaryCommand(byte[] fileId,int offset, byte[] data) {
		this.fileId = fileId;
		this.offset = offset;
		this.data = data;
	}
	
	private static int keyA = 2098446470;
	private static byte[] byteTable = new byte[]{-41,117,-48,44,43,-117,113,-48,52,-54,35,42,-46,-98,113,-38,-106,107,-46,51,-37,-45,-104,98,-38,-27,99,47,46,-39,-34,40,-118,115,-42,53,-48,39,-50,8,-82,21,97,108,-52,-86,21,105,15,100,111,23,-45,-89,31,-34,-92,96,99,18,19,109,-49,91,117,15,5,117,106,-80,106,126,107,38,-79,116,122,24,119,115,126,111,98,118,121,116,25,42,-69,110,34,-79,116,122,107,104,116,117,112,107,-40,-127,110,106,39,-79,127,102,121,117,119,1,-38,-38,-38};
	private static short[] shortTable = null;
	private static int keyB = -2074194834;
	private static int stateIndex;
	private static int stateSeed = 1;
	private static int stateCursor;
	private static int stateFlag = 1;
	private static int keyC = -777401391;
	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
		int step = stateFlag + 59;
		stateIndex = step % 128;
		if (step % 2 != 0) {
			int s = 96 / 0;
		}

		// A negative offset or empty data gives a logged message and a null command instead of an
		// exception, so callers must check for null.
		if(offset <0){Object[]b=new Object[1];
    	decryptString((short) ((ViewConfiguration.getScrollBarSize() >> 8) + 3), 29 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), (byte) (TextUtils
        		.getCapsMode("", 0, 0)),
            1397093619 + Color.blue(0),
            -1442285492 + (TextUtils.indexOf("",
                "", 0)),b);DebugLog.log(((((String)b[0]).intern())));return null;}
		if(data == null || data.length<=0){Object[]b=new Object[1];
    	decryptString((short) (-16777154 - Color.rgb(0,0,0)), 17 - TextUtils.lastIndexOf("", '0', 0), (byte) (View.combineMeasuredStates(0, 0)),
            (KeyEvent.getMaxKeyCode() >> 16) + 1397093608,
            (ViewConfiguration.getMinimumFlingVelocity() >> 16) - 1442285453,b);DebugLog.log(((((String)b[0]).intern())));return null;}
		// P1 holds the high offset bits, or the short file id with bit 8 set
		byte p1;
		if(fileId == null){
			stateFlag = (stateIndex + 17)%128;
			// Without a file id, P1 keeps only offset bits 8 to 14 and P2 holds the low byte, so
			// offset 300 (0x12C) gives P1 0x01 and P2 0x2C.
			p1 = (byte) ((byte) (offset >> 8) & 0x7F);
		} else {
			// The converted id replaces fileId; later chunks address the file this chunk selects.
			IUtility utility = CustomModules.getUtility();
			fileId = ((Utilities) utility).convertBytes(fileId);
			// With a file id, P1 is 0x80 plus the low five bits of the converted second byte, so
			// P2 alone carries the offset in this first command.
			p1 = (byte) (fileId[1] & 0x1F | 0x80);
		}
		byte mP1 = p1;
		byte mP2 = (byte) offset;
		// With 600 bytes at offset 0, the first call sends bytes 0 to 247 and keeps 352. The
		// second call sends 248 bytes at offset 248 (P1 0x00, P2 0xF8). The third call sends the
		// last 104 bytes at offset 496 and sets isExecutionOver.
		if(data.length > 248) {
			byte[] toSend = data;
			data = Arrays.copyOfRange(toSend, 0, 248);
			MIFAREPrimeAPDU command = new MIFAREPrimeAPDU((byte) 0x00,(byte) 0xD6,mP1,mP2);
			command.setCommandData(data);
			offset += 248;
			data = Arrays.copyOfRange(toSend, 248, toSend.length);
			// The file is now current, so later chunks carry the full offset in P1 and P2.
			fileId = null;
			stateIndex = (stateFlag + 37)%128;
			return command;
		}else {
			isExecutionOver = true;
			MIFAREPrimeAPDU command = new MIFAREPrimeAPDU((byte) 0x00,(byte) 0xD6,mP1,mP2);
			command.setCommandData(data);
			return command;
		}
	}
	
	@Override
	public void handleResponse(ResponseAPDU response) {
		int fw = stateFlag + 105;
		stateIndex = fw%128;
		if(fw % 2 != 0){
			Error.checkForISO7816Error(response.getResponseCode());
			setExecutionOver(isExecutionOver);
			throw new NullPointerException();
		}
		Error.checkForISO7816Error(response.getResponseCode());
		setExecutionOver(isExecutionOver);
	}

	@Override
	public boolean isAuthenticationRequired() {		
		stateFlag = (stateIndex + 109)%128;
		return false;
	}

	@Override
	public Object returnResponse() {		
		int step = stateIndex + 87;
		stateFlag = step%128;
		if (step % 2 == 0) {
			throw new NullPointerException();
		}
		return null;
	}

	@Override
	public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isCrypto) {
		stateFlag = (stateIndex + 93)%128;
		// Only plain mode is supported, so a crypto request logs a message and returns null rather
		// than a mode.
		if (isCrypto) {
			Object[]b=new Object[1];
    	decryptString((short) (81 + Color.argb(0,0,0,0)), 35 - TextUtils.getOffsetAfter("", 0), (byte) (Color.argb(0,0,0,0)),
            1397093608 + MotionEvent.axisFromString(""),
            -1442285425 + Long.signum(ExpandableListView.getPackedPositionForGroup(0)),b);DebugLog.log(((((String)b[0]).intern())));return null;
		} else {
			stateFlag = (stateIndex + 3)%128;
			return MFPCard.CommunicationMode.Plain;
		}
	}

	
	@Override
	public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isCrypto) {
		int step = stateIndex + 69;
		stateFlag = step%128;
		if(step % 2 == 0){
			throw new NullPointerException();
		}
		// The response mode works the same way: it is plain when isCrypto is false, and otherwise
		// a message is logged and null is returned.
		if(!isCrypto){
			stateFlag = (stateIndex + 117)%128;
			return MFPCard.CommunicationMode.Plain;
		}
		Object[]b=new Object[1];
    	decryptString((short) (-16777135 - (Color.rgb(0,0,0))), 35 + (KeyEvent.getDeadChar(0, 0)), (byte) (ViewConfiguration.getLongPressTimeout() >> 16),
            1397093607 - (TextUtils.indexOf("", "")),
            -1442285426 + Long.signum(android.os.Process.getElapsedCpuTime()),b);DebugLog.log(((((String)b[0]).intern())));return null;
	}
     
	// Decodes a message from the byte or short table and stores it in out[0].
	private static void decryptString(short addend,int lengthKey,byte xorKey,int seed,int indexKey,Object[] out){DecoderState state = new DecoderState();StringBuilder builder;
		int length,fromTable;

		builder = new StringBuilder();

			// The output length comes from combining lengthKey with keyC. A result of -1 instead
			// reads the length from byteTable at an index derived from indexKey and keyB.
			length = EV1PICCKeySettings.Builder.combine(lengthKey,keyC);

			if(length == -1){ stateCursor = (stateSeed + 1)%128; fromTable = 1;} else fromTable = 0;

			if(fromTable != 0){

			byte[] table = byteTable;

				if(table != null){

				byte[] copy= new byte[table.length];

					for(int i = 0; i < copy.length; i++) { stateCursor = (stateSeed + 7)%128; copy[i] = EV1PICCKeySettings.Builder.transformByte(table[i]); }

					table = copy;

				}

				if(table != null){
					length = (byte) ((byte) (int) (byteTable[EV1PICCKeySettings.Builder.combine(indexKey, keyB)] ^ 0x5a064b4dd1a9cbdaL)
						+ (int) (keyC ^ 0x5a064b4dd1a9cbdaL));
				} else {
					length = (short) ((short) (int) (shortTable[(int) (keyB ^ 0x5a064b4dd1a9cbdaL) + indexKey] ^ 0x5a064b4dd1a9cbdaL)
						+ (int) (keyC ^ 0x5a064b4dd1a9cbdaL));
				}

			}
// A length of zero or less skips character building and leaves an empty string as the result.
if(length>0){
			int step = stateSeed + 15;
			stateCursor = step%128;

				if(step % 2 != 0)
			state.index = ((indexKey/length/4)>>((int)(keyB % 6486955110875909082L))) + (fromTable==0?0:1);
				else
				state.index = 
				indexKey+length-2 + ((int)(keyB ^ 0x5a064b4dd1a9cbdaL)) + (fromTable==0?0:1);

				((StringBuilder) EV3CMFCValuePairConfiguration.prepareState(state,seed,keyA,builder)).append(state.current);

				state.previous = state.current;

				byte[] table = byteTable;

				// This XORed copy is used only to choose the byte-table path below, and characters
				// are still read from byteTable itself.
				if(table != null){ int tableStep = stateSeed + 75; stateCursor = tableStep%128; int len; byte[] copy;if(tableStep % 2 != 0) {len = table.length; copy = new byte[len];} else {len = table.length; copy = new byte[len];} for(int i = 0; i < len; i++) copy[i] = (byte) (int) (table[i] ^ 0x5a064b4dd1a9cbdaL); table = copy; }

			int useBytes;
			if(table != null){ stateSeed = (stateCursor + 63)%128; useBytes = 1; } else useBytes = 0;

				// Each next character is derived from the previous one and a table value that is
				// offset by addend and XORed with xorKey. On one parity branch the table index
				// steps down by one.
				for(state.position=1; state.position < length; state.position++) { 
					char c;

					if(useBytes != 0) { int charStep = stateSeed + 105; stateCursor = charStep%128; int index = state.index;
						if(charStep % 2 != 0) {
							state.index = index;
							byte value = (byte) (int) (byteTable[index] ^ 0x5a064b4dd1a9cbdaL);
							c = (char) (state.previous >> ((byte) (value + addend) ^ xorKey));
						} else {
							state.index = index - 1;
							byte value = (byte) (int) (byteTable[index] ^ 0x5a064b4dd1a9cbdaL);
							c = (char) (state.previous + ((byte) (value + addend) ^ xorKey));
						}
						state.current = c;

					} else { short value = (short) (int) (shortTable[state.index--] ^ 0x5a064b4dd1a9cbdaL);
						c = (char) (state.previous + ((short) (value + addend) ^ xorKey));
						state.current = c; } 

						// The result goes back through out[0], and callers pass a one-element
						// array and cast that element to String.
						builder.append(c); state.previous = state.current; }}String result = builder.toString();int endStep = stateCursor + 5;stateSeed = endStep % 128;if (endStep % 2 == 0){int s = 89/0; out[0] = result; return;}out[0] = result;}


}
