package com.ralvelor.nfclib.defaultimpl;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.desfire.EV1PICCKeySettings;
import com.ralvelor.nfclib.desfire.MFPDESFireFile;
import com.ralvelor.nfclib.desfire.MISmartApplicationSettings;
import com.ralvelor.nfclib.interfaces.ICrypto;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.IUtility;
import com.support.util.DecodeState;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class Crypto implements ICrypto 
{
	public IUtility utility;
	public static int cryptoCounter=1;
	public static int counter;
		
	@Override
	public final ICryptoGram createCryptogram(CryptAlgoMode algo) 
	{
		int n = cryptoCounter + 75;
		counter = n % 128;
		if (n % 2 != 0) {
			throw null;
		}
		IUtility utility = this.utility;
		ModeCryptogram cryptogram = new ModeCryptogram();
		cryptogram.cipher = null;
		cryptogram.utility = utility;
		cryptogram.algoMode = algo;
		try {
			StringBuilder builder = new StringBuilder();
			int prefixParam = 4 - View.MeasureSpec.getSize(0);
			Object[] prefixArr = new Object[1];
			ModeCryptogram.decodeString("", prefixParam, prefixArr);
			StringBuilder transformation = builder.append(((String) prefixArr[0]).intern()).append(algo.toString());
			long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			int suffixParam = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 9;
			Object[] suffixArr = new Object[1];
			ModeCryptogram.decodeString("", suffixParam, suffixArr);
			cryptogram.cipher = Cipher.getInstance(transformation.append(((String) suffixArr[0]).intern()).toString());
		} catch (NoSuchAlgorithmException e) {
			DebugLog.logMessage(e.getMessage());
			return null;
		} catch (NoSuchPaddingException e) {
			DebugLog.logMessage(e.getMessage());
			return null;
		}
		int m = cryptoCounter + 7;
		counter = m % 128;
		if (m % 2 != 0) {
			throw null;
		}
		return cryptogram;
	}

	public final ICryptoGram createCipherGram(CryptAlgoMode algo) 
	{
		cryptoCounter = (counter + 119) % 128;
		IUtility utility = this.utility;
		CipherGram rc = new CipherGram();
		rc.cipher = null;
		rc.utility = utility;
		rc.algoMode = algo;
		switch (algo) {
			case PRIMARY_CIPHER:
				try {
					short s = (short) View.resolveSizeAndState(0, 0, 0);
					int i = 17 - (ViewConfiguration.getEdgeSlop() >> 16);
					float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
					byte b1 = (byte) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
					int i1 = -481275383 - (ViewConfiguration.getScrollBarSize() >> 8);
					int i2 = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 1274097754;
					Object[] cryptogramObjectArr = new Object[1];
					CipherGram.decodeString(s, i, b1, i1, i2, cryptogramObjectArr);
					rc.cipher = Cipher.getInstance(((String) cryptogramObjectArr[0]).intern());
					return rc;
				} catch (NoSuchAlgorithmException e) {
					DebugLog.logMessage(e.getMessage());
					break;
				} catch (NoSuchPaddingException e) {
					DebugLog.logMessage(e.getMessage());
					break;
				}
			case ALTERNATE_CIPHER:
				try {
					short s = (short) Drawable.resolveOpacity(0, 0);
					int i = TextUtils.getTrimmedLength("") + 17;
					long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
					byte b1 = (byte) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1);
					int i1 = Color.green(0) - 481275383;
					long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
					int i2 = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 1274097772;
					Object[] cryptogramObjectArr = new Object[1];
					CipherGram.decodeString(s, i, b1, i1, i2, cryptogramObjectArr);
					rc.cipher = Cipher.getInstance(((String) cryptogramObjectArr[0]).intern());
					return rc;
				} catch (NoSuchAlgorithmException e) {
					DebugLog.logMessage(e.getMessage());
					break;
				} catch (NoSuchPaddingException e) {
					DebugLog.logMessage(e.getMessage());
					break;
				}
			default:
				return rc;
		}
		return null;
	}

	@Override
	public final byte[] generateRandom(int numOfBytes) 
	{
		counter = (cryptoCounter + 87) % 128;
		byte[] array = new byte[numOfBytes];
		try{
			int[] decodeParams = {};
			Object[] cryptogramObjectArr = new Object[1];
			decode(decodeParams, cryptogramObjectArr);
			SecureRandom.getInstance(((String) cryptogramObjectArr[0]).intern()).nextBytes(array);
		}
		catch (NoSuchAlgorithmException e){
			e.getStackTrace();
			// Never hand out unfilled bytes as random data
			new SecureRandom().nextBytes(array);
		}
		int n = cryptoCounter + 85;
		counter = n % 128;
		if (n % 2 != 0) {
			int unused = 37 / 0;
		}
		return array;
	}

	public final ECDSASecp224Cryptogram newSecp224Cryptogram() 
	{		
		final ECDSASecp224Cryptogram cryptogram = (new ECDSASecp224Cryptogram());
		cryptoCounter = (counter + 95) % 128;
		return cryptogram;
	}
	
	public static final char[] charTable = new char[]{};
	public static final int ONE =1;
	// Decodes an obfuscated string from the character table into refStr[0],
	// using offset, length, chaining and rotation taken from arrstring.
	public static void decode(int[] arrstring, Object[] refStr) {
		try {
			int n = (ONE+123) % 2;
			if (n != 0) {
				throw null;
			}
			byte[] arrby = (byte[]) "".getBytes("");
			DecodeState cryptogram = new DecodeState();
			int offset = arrstring[0];
			int length = arrstring[1];
			int chaining = arrstring[2];
			int rotate = arrstring[3];
			char[] array = new char[117];
			int i = 0;
			while (i < 117) {
				array[i] = MFPDESFireFile.DataFileSettings.decodeTableChar((char) charTable[i]);
				i=i+ONE;
			}
			char[] inString = new char[length];
			char[] outString = new char[length];
			System.arraycopy((Object)array, (int)offset, (Object)inString, (int)0, (int)length);
			if (arrby != null) {
				char last = '\u0000';
				cryptogram.decode = 0;
				while (cryptogram.decode < length) {
					if (arrby[cryptogram.decode] == ONE) {
						outString[cryptogram.decode] = EV1PICCKeySettings.Builder.decodeFlaggedChar((char)inString[cryptogram.decode], (char)last);
					} else {
						outString[cryptogram.decode] = KeyData.decodePlainChar((char)inString[cryptogram.decode], (char)last);
					}
					last = outString[cryptogram.decode];
					MISmartApplicationSettings.advanceDecode(cryptogram, cryptogram);
				}
				inString = outString;
			}
			if (rotate > 0) {
				outString = new char[length];
				System.arraycopy((Object)inString, (int)0, (Object)outString, (int)0, (int)length);
				System.arraycopy((Object)outString, (int)0, (Object)inString, (int)(length - rotate), (int)rotate);
				System.arraycopy((Object)outString, (int)rotate, (Object)inString, (int)0, (int)(length - rotate));
			}
			if (chaining > 0) {
				cryptogram.decode = 0;
				while (cryptogram.decode < length) {
					inString[cryptogram.decode] = (char) (inString[cryptogram.decode] - arrstring[2]);
					cryptogram.decode=cryptogram.decode+ONE;
				}
			}
			refStr[0] = new String(inString);
			return;
		}
		catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}
	
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
	
}
