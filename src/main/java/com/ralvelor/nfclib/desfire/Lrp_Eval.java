/*
 * Builds a keyed evaluation of a byte string, four bits at a time, using only calls to one shared
 * Cipher. The constructor copies the key and fetches the Cipher. generateSecretPlaintexts must run
 * before doEval, setCheckpoint or rewindUpdatedKey, because it allocates the 17-slot table they
 * read and write. Slots 0–15 are picked by nibble value and slot 16 holds the current updated key.
 * doEval chains cipher calls from slot 16 through the slots its input nibbles select. The static
 * int fields are shared by every instance, most methods rewrite them, and their parity steers
 * branches in several methods.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import com.runtime.strings.CharCipher;
import com.runtime.strings.IndexHolder;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.interfaces.ILogger;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class Lrp_Eval 
{	
	private static final String TAG;
	CustomModules modulesObj = new CustomModules();
	/**
	 * Bits per nibble; 2^4 = 16 is both the number of nibble-indexed slots and the index of the
	 * updated-key slot.
	 */
	private final int nibbleWidth=0x04;
	private byte[] key;
	/**
	 * Stays null until generateSecretPlaintexts allocates it with 2^4 + 1 = 17 entries.
	 */
	private byte[][] secretPlaintexts;
	/**
	 * Left null if getInstance fails in the constructor; each aesOperation call re-initialises it
	 * with that call's key.
	 */
	private Cipher cipher;
	private static int state=0x01;
	private static char charA;
	private static char charB;
	private static char charC;
	private static char charD;
	private static int counter=0x01;
	private static int seed; 
	private static int stateIndex; 
	private static int scratchIndex; 
	private static int scratchBase=0x01; 

	static {
		// Must run before TAG is decoded, since unscrambleString reads the four chars it sets.
		initChars();
		Object[] objArray = new Object[1];
		unscrambleString("", 0x07 - ImageFormat.getBitsPerPixel(0x00), objArray);
		TAG=((String)objArray[0]).intern();
		// seed is never assigned in this class, so next is 21 and counter becomes 21.
		int next = seed + 0x15;
		counter = next % 0x80;
		if(next % 0x02 == 0) {
			throw null;
		}
	}
	public static void initChars() {
		charB = 0x5762;
		charA = 0x1910;
		charC =0xB731;
		charD =0x374E;
	}
	public Lrp_Eval( byte[] key){

		// The key is copied before the Cipher lookup; a lookup failure is only logged at DEBUG.
		setKey(key);

		try {
			Object[] objArray = new Object[1];
			unscrambleString("", 0x11 + (ViewConfiguration.getJumpTapTimeout()>>0x10), objArray);
			cipher = Cipher.getInstance(((String)objArray[0]).intern());

		} catch (NoSuchAlgorithmException e) {
			Object[] objArray = new Object[1];
			unscrambleString("", 0x08 - (TypedValue.complexToFloat(0x00)>0.0f? 0x01 : (TypedValue.complexToFloat(0x00)==0.0f? 0x00 : -0x01)), objArray);
			modulesObj.logger.log(ILogger.LogLevel.DEBUG, ((String)objArray[0]).intern(), e.getMessage());
		}catch (NoSuchPaddingException e) {
			Object[] objArray = new Object[1];
			unscrambleString("", 0x08 - (TypedValue.complexToFloat(0x00)>0.0f? 0x01 : (TypedValue.complexToFloat(0x00)==0.0f? 0x00 : -0x01)), objArray);
			modulesObj.logger.log(ILogger.LogLevel.DEBUG, ((String)objArray[0]).intern(), e.getMessage());
		}
	}
	/**
	 * Stores the updated key for position length in slot 16. It starts from getPRG(key, 1), then
	 * runs length + 1 rounds: each writes getPRG(dataT, 1) to slot 16 and steps dataT to
	 * getPRG(dataT, 0). Each round overwrites the previous one, so for length 0 the slot ends as
	 * getPRG(getPRG(key, 1), 1).
	 */
	private void generateUpdatedKey(final int length ){
		stateIndex = (state+0x79)%0x80;
		byte[] dataT=getPRG(key, 0x01);
		state = (stateIndex+0x29)%0x80;

		for(int index=0;index<=length;index++){

			secretPlaintexts[(int) Math.pow(0x02, nibbleWidth)]=getPRG(dataT, 0x01);

			dataT=getPRG(dataT, 0x00);

		}
	}
	/**
	 * Reads the 4-bit value at bit position index, counted from the top bit of plaintext[0]. index
	 * is a multiple of 4 here, so bitstart is 0 (high nibble) or 4 (low nibble). For byte 0xA7,
	 * index 0 masks 0xA0 and shifts by 4 to give 10; index 4 masks 0x07, shifts by 0 and gives 7.
	 */
	private int getNibbleValue(byte[] plaintext, int index) {
		stateIndex = (state + 0x25)%0x80;
		int bitoffset = index/0x08;
		int bitstart = index%0x08;

		// The mask is a positive int, so the sign bits of a negative byte are cleared here.
		int nibbleValue = plaintext[bitoffset]&(0xF0>>bitstart);
		nibbleValue = nibbleValue >> (0x04 - bitstart);
		stateIndex = (state+0x69)%0x80;
		if(stateIndex % 0x02 != 0) {
			stateIndex = stateIndex / 0x00;
		}
		return nibbleValue;
	}
	/**
	 * Runs the cipher over a 16-byte block filled with 0x55 when value is 0, or 0xAA otherwise,
	 * with data as the key.
	 */
	private byte[] getPRG(byte[] data, int value) {
		state = (stateIndex+0x19)%0x80;
		if (state % 0x02 == 0) {
			throw null;
		}
		byte byteValue;
		if (value == 0x00) {
			byteValue = 0x55;
			stateIndex = (state+0x2F)%0x80;
		} else {
			byteValue = (byte) 0xAA;
		}
		byte[] byteData= new byte[0x10];
		Arrays.fill(byteData, byteValue);
		return aesOperation(data, byteData, true);
	}
	/**
	 * Runs the cipher over a 16-byte block of zeros keyed by the given value; doEval uses it as
	 * its optional last step.
	 */
	private byte[] withenOutput(byte[] key) {
		stateIndex = (state+0x29)%0x80;
		byte[] output=new byte[0x10];
		byte[] dataT=aesOperation(key, output, true);
		stateIndex = (state+0x37)%0x80;
		return dataT;
	}
	/**
	 * Builds a key spec from key and an algorithm name decoded at run time, re-initialises the
	 * shared cipher and runs doFinal over data. Block-size and padding failures are logged at
	 * ERROR and return null; a rejected key is only logged.
	 */
	public byte[] aesOperation(byte[] key, byte[] data, boolean encrypt) {
		Object[] objArray = new Object[1];
		unscrambleString("", 0x03 + (TextUtils.getOffsetAfter("", 0x00)), objArray);
		SecretKeySpec skeySpec = new SecretKeySpec(key, ((String)objArray[0]).intern());
		if(encrypt){
			stateIndex = (state+0x1D)%0x80;
			try {
				if(stateIndex%0x02!=0){
					cipher.init(0x00, skeySpec);
				}else{
					cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
				}
			} catch (InvalidKeyException e) {
				Object[] objArray1 = new Object[1];
				unscrambleString("", 0x08 - (ViewConfiguration.getTouchSlop()>>0x08), objArray1);
				modulesObj.logger.log(ILogger.LogLevel.ERROR, ((String)objArray1[0]).intern(), e.getMessage());
			}
		}else{
			try {
				cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			} catch (InvalidKeyException e) {
				Object[] objArray1 = new Object[1];
				unscrambleString("", 0x08 - (ViewConfiguration.getTouchSlop()>>0x08), objArray1);
				modulesObj.logger.log(ILogger.LogLevel.ERROR, ((String)objArray1[0]).intern(), e.getMessage());
			}
		}
		byte[] dataT = null;
		try {
			dataT = cipher.doFinal(data);
		} catch (IllegalBlockSizeException e) {

			Object[] objArray1 = new Object[1];
			unscrambleString("", 0x08 + (PointF.length(0f, 0f)>0.0f? 0x01 : (PointF.length(0f, 0f)==0.0f? 0x00 : -0x01)), objArray1);
			modulesObj.logger.log(ILogger.LogLevel.ERROR, ((String)objArray1[0]).intern(), e.getMessage());
			return dataT;

		} catch (BadPaddingException e) {
			Object[] objArray1 = new Object[1];
			unscrambleString("", 0x08 + (PointF.length(0f, 0f)>0.0f? 0x01 : (PointF.length(0f, 0f)==0.0f? 0x00 : -0x01)), objArray1);
			modulesObj.logger.log(ILogger.LogLevel.ERROR, ((String)objArray1[0]).intern(), e.getMessage());
			return dataT;
		}
		stateIndex = (state + 0x0D)%0x80;
		return dataT;
	}
	/**
	 * nibbleLength is the number of 4-bit digits to consume, so the loop visits bit positions 0,
	 * 4, … up to 4·nibbleLength − 4. plaintext needs at least (nibbleLength + 1) / 2 bytes. Each
	 * step keys the cipher with the running result and feeds it the slot picked by the next
	 * nibble. For nibbleLength 2 and plaintext byte 0x3C, slot 3 is used, then slot 12.
	 */
	public byte[] doEval(byte[] plaintext, final int nibbleLength, boolean calculateOutput){
		stateIndex = (state+0x47)%0x80;

		// Cloned so that when no nibble is read and no output step follows, the caller gets a copy
		// rather than the stored slot.
		byte[] result_1 = secretPlaintexts[secretPlaintexts.length-1].clone();
		for(int loop=0;loop<(nibbleLength<<2);loop+=nibbleWidth){
			stateIndex = (state+0x45)%0x80;
			if(stateIndex%0x02!=0){
				result_1 = aesOperation(result_1, secretPlaintexts[getNibbleValue(plaintext, loop)], false);
			}else{
				result_1 = aesOperation(result_1, secretPlaintexts[getNibbleValue(plaintext, loop)], true);
			}
		}
		if(calculateOutput){
			stateIndex = (state+0x53)%0x80;
			return withenOutput(result_1);
		}else{
			return result_1;
		}
	}
	/**
	 * Walks a chain that starts at getPRG(key, 0). Each slot 0–15 gets getPRG(dataT, 1), and dataT
	 * then steps to getPRG(dataT, 0). Slot 16 is then filled by generateUpdatedKey for the same
	 * length.
	 */
	public void generateSecretPlaintexts(final int length ){
		byte[] dataT=getPRG(key, 0x00);
		secretPlaintexts=new byte[(int) (Math.pow(0x02, nibbleWidth)+0x01)][];
		// Stops one short of the table length, leaving slot 16 for the updated key.
		for(int index=0;index<secretPlaintexts.length-0x01;index++){
			stateIndex = (state+0x23)%0x80;
			secretPlaintexts[index]=getPRG(dataT, 0x01);
			dataT=getPRG(dataT, 0x00);
			stateIndex = (state+0x15)%0x80;
		}
		generateUpdatedKey( length );
	}
	/**
	 * Recomputes slot 16 from the stored key, replacing any earlier checkpoint; the table must
	 * already exist.
	 */
	public void rewindUpdatedKey(final  int length) {
		stateIndex = (state + 0x61)%0x80;
		generateUpdatedKey(length);
		stateIndex = (state + 0x11)%0x80;
		if(stateIndex%0x02 != 0) {
			throw null;
		}
	}
	/**
	 * Puts a copy of checkPoint into the updated-key slot, so later edits to the caller's array
	 * don't reach doEval.
	 */
	public void setCheckpoint(byte[] checkPoint) {
		state = (stateIndex + 0x51)%0x80;
		if (state % 0x02 == 0) {
		secretPlaintexts[(int) Math.pow(0x02, nibbleWidth)]= checkPoint.clone();
			throw null;
		}
		secretPlaintexts[(int) Math.pow(0x02, nibbleWidth)]= checkPoint.clone();
		stateIndex = (state + 0x11)%0x80;
	}

	/**
	 * The derived table is not rebuilt here, so generateSecretPlaintexts must run again before it
	 * reflects the new key.
	 */
	public void setKey(byte[] key) {
		stateIndex = (state + 0x23)%0x80;
		this.key = key.clone();
		state = (stateIndex + 0x13)%0x80;
	}

	// Decodes an obfuscated string constant, two characters per block over 16 mixing rounds.
	private static void unscrambleString(String scrambled, int length, Object[] out) {
		char[] data;
		if (scrambled != null) {
			scratchIndex = (scratchBase + 0x63) % 0x80;
			data = scrambled.toCharArray();
		} else {
			data = null;
		}
		IndexHolder holder = new IndexHolder();
		char[] decode = new char[data.length];
		holder.index = 0;
		char[] block = new char[2];
		// Each pass writes two output chars at holder.index, then moves holder on through
		// EV1ApplicationKeySettings.Builder.advance.
		while (holder.index < data.length) {
			int position = holder.index;
			// scratchBase is only read in this class, so it stays 1 and next is 14, which is even.
			// The else branch then takes two consecutive chars as the block.
			int next = scratchBase + 0x0D;
			scratchIndex = next % 0x80;
			if (next % 0x02 != 0) {
				block[0] = data[position];
				block[1] = data[position];
			} else {
				block[0] = data[position];
				position++;
				block[1] = data[position];
			}
			// Each of the 16 rounds updates both halves in turn, mixing one half with a value
			// built from the other half, the running sum and a key char. sum starts at 58224 and
			// drops by 40503 per round, so it is 17721 in the second round.
			int sum = 58224;
			for (int round = 0; round < 16; round++) {
				char left = block[0];
				char mixed = CharCipher.mixRound(block[1], left + sum ^ (left << 4) + (char) (int) (charC ^ 0x4c2ea7e0a7c114d0L), left >>> 5, charD);
				block[1] = mixed;
				block[0] = CharCipher.mixRound(block[0], mixed + sum ^ (mixed << 4) + (char) (int) (charB ^ 0x4c2ea7e0a7c114d0L), mixed >>> 5, charA);
				sum -= 40503;
			}
			int start = holder.index;
			decode[start] = block[0];
			decode[start + 1] = block[1];
			EV1ApplicationKeySettings.Builder.advance(holder, holder);
		}

		// Only the first length decoded chars form the result, so length must not exceed the
		// buffer.
		out[0] = new String(decode, 0, length);
	}
}
