package com.ralvelor.nfclib.desfire;

import android.text.TextUtils;
import android.view.ViewConfiguration;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.ProtocolDetails;
import com.ralvelor.nfclib.TotalMemSize;
import com.ralvelor.nfclib.interfaces.ICrypto;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.IUtility;
import com.ralvelor.nfclib.LogFormatter;
import android.graphics.Color;
import android.text.AndroidCharacter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import com.common.util.ApduCounter;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.defaultimpl.KeyData;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.exceptions.NxpNfcLibException;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.icode.IICodeBase;
import com.ralvelor.nfclib.interfaces.ILogger;
import java.util.ArrayList;
import java.util.Arrays;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import com.ralvelor.nfclib.analytics.AnalyticsTracker;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import com.ralvelor.nfclib.AndroidApduHandler;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import unnamed.StringBuilderFactory;
import com.ralvelor.nfclib.ErrorHandler;
import com.ralvelor.nfclib.interfaces.IReader;
import java.util.List;
import java.util.Random;
import com.ralvelor.nfclib.ndef.INdefMessage;
import com.ralvelor.nfclib.ndef.NdefMessageWrapper;
import unnamed.StringBuilders;


/**
 * Holds per-card state on the instance: selected application, authentication, IV and session key.
 * The modules object is also copied into static fields of DESFireCommand and DESFireResponse.
 */
class DESFireEV1 implements IDESFireEV1 {

    private static final byte[] encodedStrings = null;
    private static final int encodedStringsOffset = 0;
    private static int guardCounter0;
    private static int guardCounter1 = 1;
    private static char[] stringTable;
    private static long stringKey;
    private static int flowState;
    private static int flowSeed;
    private static int flowStateAlt;
    private static int flowSeedAlt;
    private static final String TAG;

    static {
        initStatics();
        flowState = 0;
        flowSeed = 1;
        flowStateAlt = 0;
        flowSeedAlt = 1;
        init();
        // Decode the log tag from the string table
        int length = 78 - (ViewConfiguration.getLongPressTimeout() >> 16);
        char key = (char) (ViewConfiguration.getScrollBarSize() >> 8);
        int offset = 10 - TextUtils.getCapsMode("", 0, 0);
        Object[] result = new Object[1];
        decodeString(length, key, offset, result);
        // result[0] must hold a String after decodeString. Otherwise this cast or intern() fails
        // and class initialization aborts.
        TAG = ((String) result[0]).intern();
        int next = flowSeed + 77;
        flowState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    int maxAPDULength = 60;
    private int rndLength;
    private byte[] isoGetChallengeResp = null;
    private byte[] rndA1 = null;
    private byte[] rndA2 = null;
    private byte[] sessionKeyBytes = null;
    IKeyData sessionKey = null;

    private final TotalMemSize totalMemSize = TotalMemSize.NOT_SET;
    private int totalMem = 0;

    PICCFrameSize piccFrameSize = PICCFrameSize.PICC_FRAME_SIZE_64;

    DESFireConstants.SELECTED_ISO_FILE_TYPE mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
    NativeNdefInfo infoObj = null;
    int mPiccFrameSize = 64;
    int mPCDFrameSize = 255;
    int mPCDBaudRate = 0;
    int mPiccBaudRate = 0;
    private ProtocolDetails protdetObj = null;
    /**
     * Field initializers run in declaration order, so totalMemSize is already NOT_SET here.
     */
    TotalMemSize mSize = totalMemSize;
    ICryptoGram mEcbAESCryptogram;
    protected boolean mIsT4T = false;
    private byte[] mUID = null;

    public DESFireEV1(CustomModules modulesObj) {

        this.modulesObj = modulesObj;
        // These fields are static, so the most recently constructed instance's modules apply to
        // every instance.
        DESFireCommand.modulesObj = this.modulesObj ;
        DESFireResponse.modules = this.modulesObj ;
        mUtility = CustomModules.getUtility();
        mType = CardType.DESFireEV1;
        // modulesObj must not be null, or this dereference throws NullPointerException.
        mCrypto = modulesObj.crypto;
    }

    /* Currently selected application ID, -1 when none is selected */
    int mSelectedApplication = -1;
    boolean isPICCMasterApplicationSelected = false;
    AuthType mCurrentAuth = AuthType.Native;
    int mCurrentKeyNo = 0;
    byte[] mIV = null;
    final CustomModules modulesObj;
    final IUtility mUtility;
    final ICrypto mCrypto;
    boolean mIsAuthenticated = false;
    private ICryptoGram mCBCdesCipher;

    private ICryptoGram mECBdesCipher;
    IDESFireEV1.CommandSet mCmdSet = IDESFireEV1.CommandSet.Native;
    private ICryptoGram mCbcAESCryptogram;
    /**
     * Holds the NDEF application and file IDs together with a validity flag.
     */
    public static class NativeNdefInfo {
        int fileid;
        int appId;
        boolean isInfoValid = false;
        public static int counter;
        public static int lastValue;

        // Refreshes the cached free-memory value once every 6950598 calls.
        public static int nextValue() {
            // The first call (counter 0) reads memory. Calls 2 through 6950598 return the cached
            // value.
            if (counter++ % 6950598 == 0 ) {
                // freeMemory() returns a long, so values above Integer.MAX_VALUE are truncated by
                // this cast.
                return lastValue = (int) Runtime.getRuntime().freeMemory();
            }
            return lastValue;
        }
		public static int counterA;
		public static int counterB;

		public static int nextCounter() {
			int ret = NativeNdefInfo.counterB;
			int divisor = 6950598;
			NativeNdefInfo.counterB = (ret + 1);
			if (ret % divisor != 0) {
				return NativeNdefInfo.counterA;
			}
			NativeNdefInfo.counterA = (int) Runtime.getRuntime().freeMemory();
			return NativeNdefInfo.counterA;
		}
        public static int apduExchange;
        public static int getReader;

        // refreshes the cached value once every 6950598 calls
        public static int getReader() {
            // Case 0 falls through to default on purpose, so a refresh call stores the free heap
            // size and returns it. The first call, with the counter at 0, always refreshes.
            switch (getReader++ % 6950598) {
                case 0:
                    apduExchange = (int) (Runtime.getRuntime().freeMemory());
                default:
                    return apduExchange;
            }
        }
    }
	
	private static char[] decodedChars;
	private static long key;

    public static void init() {
        {
            // Decoded encoded char array
            char[] cs = new char[10666];
            LogFormatter.copyChars("", "ISO-8859-1", cs, 0, 10666);
            decodedChars = cs;
            key = -1334267878179080531l;
        }
    }
	private static byte[] classNameBytes = null;
	private static int initCounter = 0;
	private static int stateA;
	private static int decodeStep = 1;
	private static char[] decodeChars;
	private static long decodeKey;
	private static int auxCounter;
	private static int stateB;
	private static int stateC;

	// Rethrows any throwable, including checked ones, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static RuntimeException rethrow$(Throwable thrown) {
		return DESFireEV1.<RuntimeException>rethrow(thrown);
	}

	// Decodes an obfuscated string from decodeChars into array[0].
	private static void decodeString(final int n, final char fixedChar,
			final int n2, Object[] array) {
		ApduCounter counter = new ApduCounter();
		long[] decoded = new long[n2];
		counter.index = 0;
		stateA = (decodeStep + 69) % 128;
		while (counter.index < n2) {
			int i = counter.index;
			stateA = (decodeStep + 17) % 128;
			decoded[i] = MFPCard.decodeValue(
					TrustIdCloudClient.toCode(decodeChars[n + i]), i,
					decodeKey, fixedChar);
			IICodeBase.CardDetails.advance(counter, counter);
		}
		char[] result = new char[n2];
		counter.index = 0;
		while (counter.index < n2) {
			int i2 = counter.index;
			int step = decodeStep + 99;
			stateA = step % 128;
			if (step % 2 != 0)
			{
				result[i2] = (char) (int) decoded[i2];
				IICodeBase.CardDetails.advance(counter, counter);
				throw null;
			}
			result[i2] = (char) (int) decoded[i2];
			IICodeBase.CardDetails.advance(counter, counter);
		}
		array[0] = new String(result);
	}

	// Decodes an obfuscated string from classNameBytes into array[0].
	private static void decodeBytesToString(final short n, final short n2,
			final int n3, Object[] array) {
		int b = n * 4 + 99;
		int index = n3 * 52 + 4;
		byte[] copyClassNameBytes = classNameBytes;
		int doubled = n2 * 2;
		byte[] newResult = new byte[53 - doubled];
		int last = 52 - doubled;
		int j = -1;
		if (copyClassNameBytes == null) {
			b = index++ + b - 1;
		}
		while (true) {
			j++;
			newResult[j] = (byte) b;
			if (j == last) {
				array[0] = new String(newResult, 0);
				return;
			}
			byte next = copyClassNameBytes[index];
			index++;
			b = b + next - 1;
		}
	}

	private byte[] getCardUIDImpl() {
		try {
			final byte[] mUID = this.mUID;
			if (mUID != null) {
				stateC = (stateB + 69) % 128;
				return mUID;
			}
			final int n = stateB + 65;
			stateC = n % 128;
			if (n % 2 == 0) {
				throw null;
			}

			if (!this.mIsAuthenticated) {
				int n2 = 3024 - android.os.Process.getGidForName("");
				final char fixedChar = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
				int n4 = 23 - TextUtils.getOffsetAfter("", 0);
				Object[] array = new Object[1];
				decodeString(n2, fixedChar, n4, array);
				final String s = ((String) array[0]).intern();
				throw new UsageException(s);
			}
			final DESFireCommand desfireCommand = new DESFireCommand((byte) 81,
					this.getCommandCommunicationMode((byte) 81), this
							.getCommandSet());
			final DESFireResponse desfireResponse = new DESFireResponse(
					IDESFireEV1.CommunicationType.Enciphered, this
							.getCommandSet());
			desfireResponse.setExpectedDataLength(7);
			this.transceive(desfireCommand, desfireResponse);
			desfireResponse.invalidResponse();
			final byte[] data = desfireResponse.getData();
			NxpLogger logger = this.modulesObj.logger;
			ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;

			int n2 = ExpandableListView.getPackedPositionGroup(0L) + 78;
			final char fixedChar = (char) (-1 - (TextUtils.indexOf("", '0', 0)));
			int n3 = 10 - (ViewConfiguration.getJumpTapTimeout() >> 16);
			Object[] array2 = new Object[1];
			DESFireEV1.decodeString(n2, fixedChar, n3, array2);
			final String s = ((String) array2[0]).intern();
			StringBuilder cb = new StringBuilder();

			n2 = 3048 - (ViewConfiguration.getTouchSlop() >> 8);
			final char fixedChar2 = (char) (TextUtils.indexOf("", "") + 16681);

			n3 = 19 - (ViewConfiguration.getJumpTapTimeout() >> 16);
			array2 = new Object[1];
			DESFireEV1.decodeString(n2, fixedChar2, n3, array2);
			logger.log(logLevel, s, cb.append(((String) array2[0]).intern()).append(this.mUtility.bytesToString(data)).toString());
			this.mUID = data;
			return data;
		} catch (ArrayIndexOutOfBoundsException t) {
			// reported below
		}
		int n = android.os.Process.getGidForName("") + 1161;
		final char fixedChar = (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 60361);
		int n3 = 19 - (ViewConfiguration.getScrollBarSize() >> 8);
		Object[] array = new Object[1];
		decodeString(n, fixedChar, n3, array);
		DebugLog.debug(((String) array[0]).intern());
		return null;
	}

	private IDESFireEV1.CommunicationType getCommModeForGetValueCmd(
			final DESFireFile.FileSettings fileSettings) {
		DESFireFile.ValueFileSettings valueFileSettings = (DESFireFile.ValueFileSettings) fileSettings;
		boolean b = false;
		if (fileSettings.readAccess == 14
				&& fileSettings.readWriteAccess == 14
				&& fileSettings.writeAccess == 14) {
			stateB = (stateC + 89) % 128;
			b = true;
		}
		final boolean isFreeGetValueEnabled = valueFileSettings.getFreeValueEnabled;
		if (this.mIsAuthenticated) {
			if (isFreeGetValueEnabled) {
				if (IDESFireEV1.AuthType.Native == this.mCurrentAuth) {
					final int n = stateC + 3;
					stateB = n % 128;
					if (n % 2 != 0) {
						IDESFireEV1.CommunicationType result = IDESFireEV1.CommunicationType.Plain;
						int i = 16 / 0;
						return result;
					}
					return IDESFireEV1.CommunicationType.Plain;
				}
				return IDESFireEV1.CommunicationType.MACed;
			}
			final IDESFireEV1.CommunicationType plain = IDESFireEV1.CommunicationType.Plain;
			if (plain == fileSettings.getComSettings()
					|| b) {
				if (IDESFireEV1.AuthType.Native == this.mCurrentAuth) {
					stateC = (stateB + 57) % 128;
					return plain;
				}
				return IDESFireEV1.CommunicationType.MACed;
			}
		} else if (b || isFreeGetValueEnabled) {
			return IDESFireEV1.CommunicationType.Plain;
		}
		return fileSettings.comSettings;
	}

	private byte[] getNativeAuthChangeKeyCipherKeyData(int n, final byte b, final byte[] array, byte[] mUtilityDivKey, final byte b2, byte[] array2,
			final boolean b3) {
		byte[] divKey;
		if (mUtilityDivKey.length == 8) {
			divKey = this.mUtility.concat(mUtilityDivKey,
					mUtilityDivKey);
		} else {
			divKey = mUtilityDivKey;
		}
		byte[] array3;
		Label_0269: {
			if (b == this.mCurrentKeyNo) {
				int state = (stateC + 109) % 128;
				stateB = state;
				if (n == 0) {
					state += 107;
					stateC = state % 128;
					if (b3) {
						divKey = this.mUtility.applyKeyVersion(mUtilityDivKey,
								b2);
					}
					final int q = this.mUtility.computeCrc(divKey);
					array3 = this.mUtility.concat(divKey, new byte[] {
							(byte) q, (byte) (q >> 8) });
					break Label_0269;
				}
			}
			// changing another key: the new key is XORed with the old one
			final int q = this.mUtility.computeCrc(mUtilityDivKey);
			if (array2.length == 8) {
				stateC = (stateB + 107) % 128;
				for (int i = 0; i < mUtilityDivKey.length; i++) {
					stateB = (stateC + 9) % 128;
					mUtilityDivKey[i] ^= array2[i % 8];
				}
			} else {
				for (int i = 0; i < mUtilityDivKey.length; i++) {
					mUtilityDivKey[i] ^= array2[i];
				}
			}
			if (b3) {
				divKey = this.mUtility.applyKeyVersion(mUtilityDivKey,
						b2);
			} else if (mUtilityDivKey.length == 8) {
				divKey = this.mUtility.concat(mUtilityDivKey, mUtilityDivKey);
			}
			final int q2 = this.mUtility.computeCrc(divKey);
			byte[][] parts = new byte[2][];
			parts[0] = this.mUtility.concat(divKey, new byte[] {
					(byte) q2, (byte) (q2 >> 8) });
			parts[1] = new byte[] { (byte) q, (byte) (q >> 8) };
			array3 = this.mUtility.concat(parts);
		}
		final byte[] getResult = this.getmECBdesCipher().process(array3,
				ICryptoGram.PaddingMethod.DEFAULT, 0);
		NxpLogger logger = this.modulesObj.logger;
		ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;

		int n2 = 78 + (ViewConfiguration.getMaximumFlingVelocity() >> 16);
		long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
		final char fixedChar = (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1);
		int n3 = 10 - (KeyEvent.keyCodeFromString(""));
		Object[] array4 = new Object[1];
		DESFireEV1.decodeString(n2, fixedChar, n3, array4);
		final String s = ((String) array4[0]).intern();

		StringBuilder cb = new StringBuilder();

		n2 = 1201 + (View.MeasureSpec.getSize(0));
		final char fixedChar2 = (char) (ViewConfiguration.getScrollBarSize() >> 8);

		n3 = 35 + (android.os.Process.myPid() >> 22);
		array4 = new Object[1];
		DESFireEV1.decodeString(n2, fixedChar2, n3, array4);
		cb = cb.append(((String) array4[0]).intern()).append(getResult.length);

		n2 = 1236 + (View.combineMeasuredStates(0, 0));
		final char fixedChar3 = (char) (49931 - TextUtils.lastIndexOf("", '0'));

		n3 = 1 + View.MeasureSpec.makeMeasureSpec(0, 0);
		array4 = new Object[1];
		DESFireEV1.decodeString(n2, fixedChar3, n3, array4);
		logger.log(logLevel, s, LogFormatter.appendHex(this.mUtility, getResult, cb.append(((String) array4[0]).intern())));
		mUtilityDivKey = this.encrypt(getResult);
		if (null != mUtilityDivKey) {
			logger = this.modulesObj.logger;

			n2 = 78 - (ViewConfiguration.getEdgeSlop() >> 16);
			final char fixedChar4 = (char) (ExpandableListView.getPackedPositionGroup(0L));

			n3 = 11 + (ExpandableListView.getPackedPositionChild(0L));
			array4 = new Object[1];
			DESFireEV1.decodeString(n2, fixedChar4, n3, array4);
			final String s2 = ((String) array4[0]).intern();

			cb = new StringBuilder();

			n2 = 1237 + ExpandableListView.getPackedPositionType(0L);
			final char fixedChar5 = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);

			n3 = AndroidCharacter.getMirror('0') - 14;
			array4 = new Object[1];
			DESFireEV1.decodeString(n2, fixedChar5, n3, array4);

			cb = cb.append(((String) array4[0]).intern()).append(
							mUtilityDivKey.length);

			n2 = 1236 - View.MeasureSpec.getMode(0);
			final char fixedChar6 = (char) (49932 - (android.os.Process.myPid() >> 22));

			n3 = 1 + (Color.alpha(0));
			array4 = new Object[1];
			DESFireEV1.decodeString(n2, fixedChar6, n3, array4);

			logger.log(logLevel, s2, LogFormatter.appendHex(this.mUtility, mUtilityDivKey, cb.append(((String) array4[0]).intern())));
		}
		return this.mUtility.concat(array, mUtilityDivKey);
	}

	private NativeNdefInfo getNativeNdefAppInfo() {
		NativeNdefInfo current = this.infoObj;
		if (current == null || !current.isInfoValid) {
			this.infoObj = new NativeNdefInfo();
			ArrayList<Integer> list = new ArrayList<>();
			try {
				int[] applicationIDs = this.getApplicationIDs();
				for (int i = 1; i < applicationIDs.length; i++) {
					if (i % 3 == 0) {
						int[] group = Arrays.copyOfRange(applicationIDs, i - 3, i);
						list.add(Integer.valueOf(this.mUtility.bytesToInt(new byte[] { (byte) group[0],
								(byte) group[1], (byte) group[2] })));
					}
				}
				for (int i = 0; i < applicationIDs.length; i++) {
					stateB = (stateC + 121) % 128;
					int appId = applicationIDs[i];
					this.selectApplication(appId);
					KeyData data = this.getmECBdesCipher().toKeyData(DESFireKeyUtils.KEY_3DES_DEFAULT_24);
					this.authenticate(0, IDESFireEV1.AuthType.Native, KeyType.THREEDES, data);
					int ccFileId = this.mUtility.bytesToInt(this.mUtility.toByteArray(DESFireConstants.NDEF_FID_CC));
					int[] isoFileIDs = this.getISOFileIDs();
					byte[] fileIDs = this.getFileIDs();
					for (int j = 0; j < isoFileIDs.length; j++) {
						int n = stateB + 59;
						stateC = n % 128;
						if (n % 2 == 0) {
							int fileId = isoFileIDs[j];
							int k = 51 / 0;
						}
						if (ccFileId == isoFileIDs[j]) {
							NativeNdefInfo info = this.infoObj;
							info.appId = appId;
							info.fileid = fileIDs[j];
							info.isInfoValid = true;
							break;
						}
					}
					stateB = (stateC + 19) % 128;
				}
			} catch (NxpNfcLibException e) {
				NxpLogger logger = this.modulesObj.logger;
				ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
				int n = 78 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
				long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
				char fixedChar = (char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
				int n3 = 10 - Color.green(0);
				Object[] array = new Object[1];
				decodeString(n, fixedChar, n3, array);
				logger.logException(logLevel, ((String) array[0]).intern(), e.getMessage(), e);
			}
		}
		return this.infoObj;
	}

	public static void initStatics() {
		classNameBytes = new byte[] {};
		initCounter = 7;
	}
    private static int decodeIndex,readerIndex;
    
    
    private void isoAuthenticateHelper(int keyNo, KeyType cryptoAlgorithm, IKeyData keyData) {
        try {
            Object[] decoded = new Object[1];
            decodeString(77 - TextUtils.lastIndexOf("", '0', 0, 0), (char) (KeyEvent.getMaxKeyCode() >> 16),
                    11 - Long.signum(SystemClock.elapsedRealtime()), decoded);
            String tag = ((String) decoded[0]).intern();
            try {
                // The ISO exchange is only allowed when the ISO command set is active.
                if (getCommandSet() != CommandSet.ISO) {
                    decoded = new Object[1];
                    decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 7205,
                            (char) (android.os.Process.myPid() >> 22), MotionEvent.axisFromString("") + 35, decoded);
                    throw new UsageException(((String) decoded[0]).intern());
                }

                StringBuilder builder = new StringBuilder();
                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                decoded = new Object[1];
                decodeString(8540 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1), (char) (52335 - Color.red(0)),
                        40 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), decoded);
                builder.append(((String) decoded[0]).intern()).append(keyNo);
                decoded = new Object[1];
                decodeString(Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 8581,
                        (char) (32370 - (ViewConfiguration.getTapTimeout() >> 16)),
                        9 - TextUtils.lastIndexOf("", '0', 0), decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
                        builder.append(((String) decoded[0]).intern()).append(cryptoAlgorithm.name()).toString());

                if (null == keyData) {
                    decoded = new Object[1];
                    decodeString(8591 - Long.signum(android.os.Process.getElapsedCpuTime()),
                            (char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
                            (ViewConfiguration.getKeyRepeatDelay() >> 16) + 44, decoded);
                    throw new UsageException(((String) decoded[0]).intern());
                }

                // Only key numbers 0 to 14 are accepted, so keyNo always fits the low nibble used
                // in P2 below.
                if (keyNo < 0 || keyNo > 14) {
                    decoded = new Object[1];
                    decodeString(8633 - TextUtils.lastIndexOf("", '0', 0), (char) (android.os.Process.myTid() >> 22),
                            40 - Long.compare(SystemClock.currentThreadTimeMillis(), -1L), decoded);
                    throw new UsageException(((String) decoded[0]).intern());
                }

                byte[] keyBytes;
                int blocksize;
                // The key buffer and IV sizes are fixed by the algorithm ordinal. Ordinal 2 keeps
                // an 8-byte IV but uses 16-byte random numbers. Any other ordinal is rejected
                // here, so the later default branches are never reached.
                switch (cryptoAlgorithm.ordinal()) {
                case 0:
                case 1:
                    keyBytes = new byte[24];
                    mIV = new byte[8];
                    blocksize = 8;
                    break;
                case 2:
                    keyBytes = new byte[24];
                    mIV = new byte[8];
                    blocksize = 16;
                    break;
                case 3:
                    keyBytes = new byte[16];
                    mIV = new byte[16];
                    blocksize = 16;
                    break;
                default:
                    decoded = new Object[1];
                    decodeString(615 - (KeyEvent.getMaxKeyCode() >> 16),
                            (char) (25604 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
                            24 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), decoded);
                    throw new UsageException(((String) decoded[0]).intern());
                }

                // During the exchange sessionKey holds the supplied key. It is replaced by the
                // derived key only once the challenge check passes.
                this.sessionKey = keyData;

                byte[] RndA = new byte[blocksize];
                byte[] RndB = new byte[blocksize];

                RndA = mCrypto.getRandomBytes(blocksize);
                byte[] B = mCrypto.getRandomBytes(blocksize);

                decoded = new Object[1];
                decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 8673,
                        (char) TextUtils.getCapsMode("", 0, 0), 19 - View.resolveSizeAndState(0, 0, 0), decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

                // get random B from card
                DESFireCommand cmd = new DESFireCommand((byte) 0x84, (byte) 0x00, (byte) 0x00, (byte) RndA.length,
                        CommunicationType.Plain);
                DESFireResponse resp = new DESFireResponse(CommunicationType.Plain, getCommandSet());

                transceive(cmd, resp);
                resp.invalidResponse();
                byte[] A = resp.getData();
                // RndA is passed first and the card's challenge data second. The encrypted result
                // is what is sent back to the card.
                A = mUtility.combine(RndA, A);
                byte[] bA;
                switch (cryptoAlgorithm.ordinal()) {
                case 0:
                case 1:
                case 2:
                    bA = tripleDes(A, DESFireConstants.CipherMode.ENCRYPT);
                    break;
                case 3:
                    bA = aes(A, DESFireConstants.CipherMode.ENCRYPT);
                    break;
                default:
                    bA = null;
                    break;
                }

                decoded = new Object[1];
                decodeString(8692 - Color.blue(0), (char) (14446 - Gravity.getAbsoluteGravity(0, 0)),
                        android.os.Process.getGidForName("") + 28, decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

                // send challenge response
                byte param;
                // bA is null only for ordinals past 3, which the first switch already rejected.
                if (bA != null) {
                    // With application 0 selected, P2 is 0x00. Otherwise bit 7 is set and the key
                    // number goes in the low nibble, e.g. keyNo 5 gives 0x85.
                    if ((mSelectedApplication == 0)) {
                        param = 0x00;
                    } else {
                        param = (byte) (0x80 | (keyNo & 0x0F));
                    }
                    cmd = new DESFireCommand((byte) 0x82, (byte) 0x00, (byte) param, bA, CommunicationType.Plain);
                }
                resp = new DESFireResponse(CommunicationType.Plain, getCommandSet());

                transceive(cmd, resp);
                resp.invalidResponse();

                decoded = new Object[1];
                decodeString(8718 - TextUtils.indexOf("", '0', 0), (char) (KeyEvent.keyCodeFromString("") + 19746),
                        27 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

                // get challenge from reader
                if ((mSelectedApplication == 0)) {
                    param = 0x00;
                } else {
                    param = (byte) (0x80 | (keyNo & 0x0F));
                }
                // B is sent as this reader's challenge. Le asks for two blocks back: 16 bytes when
                // blocksize is 8, 32 when it is 16.
                cmd = new DESFireCommand((byte) 0x88, (byte) 0x00, (byte) param, B, (byte) (blocksize * 2),
                        CommunicationType.Plain);
                resp = new DESFireResponse(CommunicationType.Plain, getCommandSet());

                transceive(cmd, resp);
                resp.invalidResponse();
                byte[] Ahead;
                switch (cryptoAlgorithm.ordinal()) {
                case 0:
                case 1:
                case 2:
                    Ahead = tripleDes(resp.getData(), DESFireConstants.CipherMode.DECRYPT);
                    break;
                case 3:
                    Ahead = aes(resp.getData(), DESFireConstants.CipherMode.DECRYPT);
                    break;
                default:
                    Ahead = null;
                    break;
                }

                // The card's reply must decrypt to at least two blocks, and its second block must
                // equal B. A short or missing reply fails this check instead of throwing an index
                // exception.
                boolean challengeMatches = Ahead != null && Ahead.length >= (blocksize << 1)
                        && Arrays.equals(Arrays.copyOfRange(Ahead, blocksize, blocksize << 1), B);

                if (!challengeMatches) {
                    decoded = new Object[1];
                    decodeString(View.MeasureSpec.getSize(0) + 8746,
                            (char) (Long.compare(SystemClock.currentThreadTimeMillis(), -1L) - 1),
                            30 - TextUtils.getOffsetAfter("", 0), decoded);
                    modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());
                    decoded = new Object[1];
                    decodeString(TextUtils.getOffsetAfter("", 0) + 8776, (char) KeyEvent.normalizeMetaState(0),
                            TextUtils.getOffsetAfter("", 0) + 36, decoded);
                    throw new com.ralvelor.nfclib.exceptions.SecurityException(((String) decoded[0]).intern());
                }

                // The first decrypted block is kept as the card's random number and feeds the
                // session key derivation below.
                byte[] Btemp = Arrays.copyOfRange(Ahead, 0, blocksize);
                Ahead = Btemp;

                // session key is built from parts of both random numbers
                switch (cryptoAlgorithm.ordinal()) {
                // The 24-byte key is RndA[0..3], card[0..3], then the same eight bytes again, and
                // bytes 16..23 repeat bytes 0..7. All three 8-byte parts are therefore equal.
                case 0:
                    System.arraycopy(RndA, 0, keyBytes, 0, 4);
                    System.arraycopy(Ahead, 0, keyBytes, 4, 4);
                    System.arraycopy(RndA, 0, keyBytes, 8, 4);
                    System.arraycopy(Ahead, 0, keyBytes, 12, 4);
                    System.arraycopy(Arrays.copyOfRange(keyBytes, 0, 8), 0, keyBytes, 16, 8);
                    setCurrentAuth(AuthType.ISO);
                    break;

                // The first 8 bytes come from offset 0 of each random and the second 8 from offset
                // 4. The third 8 bytes repeat the first, so only two distinct parts exist.
                case 1:
                    System.arraycopy(RndA, 0, keyBytes, 0, 4);
                    System.arraycopy(Ahead, 0, keyBytes, 4, 4);
                    System.arraycopy(RndA, 4, keyBytes, 8, 4);
                    System.arraycopy(Ahead, 4, keyBytes, 12, 4);
                    System.arraycopy(Arrays.copyOfRange(keyBytes, 0, 8), 0, keyBytes, 16, 8);
                    setCurrentAuth(AuthType.ISO);
                    break;

                // With 16-byte randoms, 4 bytes are taken from offsets 0, 6 and 12 of each,
                // interleaved RndA then card, to fill all 24 bytes.
                case 2:
                    System.arraycopy(RndA, 0, keyBytes, 0, 4);
                    System.arraycopy(Ahead, 0, keyBytes, 4, 4);
                    System.arraycopy(RndA, 6, keyBytes, 8, 4);
                    System.arraycopy(Ahead, 6, keyBytes, 12, 4);
                    System.arraycopy(RndA, 12, keyBytes, 16, 4);
                    System.arraycopy(Ahead, 12, keyBytes, 20, 4);
                    setCurrentAuth(AuthType.ISO);
                    break;

                // The 16-byte key uses offsets 0 and 12 of each random, interleaved RndA then
                // card.
                case 3:
                    System.arraycopy(RndA, 0, keyBytes, 0, 4);
                    System.arraycopy(Ahead, 0, keyBytes, 4, 4);
                    System.arraycopy(RndA, 12, keyBytes, 8, 4);
                    System.arraycopy(Ahead, 12, keyBytes, 12, 4);
                    setCurrentAuth(AuthType.AES);
                    break;

                default:
                    break;
                }

                // Only after this point does sessionKey stop holding the caller's keyData. An
                // exception thrown earlier leaves sessionKey and mIV as set above.
                mIsAuthenticated = true;
                if (cryptoAlgorithm == KeyType.AES128)
                    sessionKey = this.getmCbcAESCryptogram().toKeyData(keyBytes);
                else
                    sessionKey = this.getmECBdesCipher().toKeyData(keyBytes);
                // The IV starts at zero for traffic under the new session key.
                Arrays.fill(mIV, (byte) 0);

                decoded = new Object[1];
                decodeString(8812 - View.MeasureSpec.getMode(0),
                        (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 29853),
                        14 - TextUtils.indexOf("", '0'), decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

                decoded = new Object[1];
                decodeString((android.os.Process.myTid() >> 22) + 8827,
                        (char) (63415 - Long.signum(ViewConfiguration.getGlobalActionKeyTimeout())),
                        30 - MotionEvent.axisFromString(""), decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());
                return;
            } catch (ArrayIndexOutOfBoundsException e) {
                // fall through to the error report below
            }
            decoded = new Object[1];
            decodeString(Long.signum(ViewConfiguration.getZoomControlsTimeout()) + 1159,
                    (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 60361),
                    19 - (android.os.Process.myTid() >> 22), decoded);
            DebugLog.report(((String) decoded[0]).intern());
        } catch (Throwable thrown) {
            // Any other failure, including the usage and security exceptions above, is passed on
            // to the caller.
            throw rethrow(thrown);
        }
    }
    
    /**
     * Reads data with the ISO read binary command.
     *
     * @param offset offset of the first byte to read
     * @param length number of bytes to read
     * @return the data read, or null if reading failed
     */
    private byte[] isoReadBinaryHelper(int offset, int length) {
        int counter = readerIndex + 115;
        decodeIndex = counter % 128;
        Object[] decoded;
        try {
            if (counter % 2 != 0) {
                getCommandSet();
                throw null;
            }

            if (getCommandSet() == CommandSet.ISO) {
                decoded = new Object[1];
                decodeString(KeyEvent.normalizeMetaState(0) + 78,
                        (char) Long.signum(ExpandableListView.getPackedPositionForGroup(0)), Color.red(0) + 10, decoded);
                String tag = ((String) decoded[0]).intern();
                StringBuilder builder = new StringBuilder();
                decoded = new Object[1];
                decodeString(7612 - TextUtils.getOffsetBefore("", 0), (char) (TextUtils.lastIndexOf("", '0') + 45321),
                        36 - Long.signum(SystemClock.uptimeMillis()), decoded);
                builder.append(((String) decoded[0]).intern()).append(offset);
                decoded = new Object[1];
                decodeString((ViewConfiguration.getTapTimeout() >> 16) + 7647,
                        (char) (Long.signum(SystemClock.elapsedRealtime()) - 1), TextUtils.getTrimmedLength("") + 14,
                        decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
                        builder.append(((String) decoded[0]).intern()).append(length).toString());

                // P1 carries offset bits 8..14 and P2 the low byte, e.g. 0x1234 gives P1 0x12 and
                // P2 0x34. Bit 7 of P1 is forced to zero because ISO 7816-4 reads a set bit 7 in
                // READ BINARY as a short file identifier. Offsets above 0x7FFF therefore lose
                // their top bit.
                int secondaryOffset = (offset >> 8) & 0x7F;//Bring the bit 7 to Zero
                // Le keeps only the low 8 bits of length, e.g. 300 becomes 44.
                DESFireCommand cmd = new DESFireCommand((byte) 0xB0, (byte) secondaryOffset, (byte) offset,
                        (byte) length, CommunicationType.Plain);

                DESFireResponse resp = null;

                // After authentication the card's reply carries a MAC, so the response must be
                // parsed as MACed rather than plain.
                if (mIsAuthenticated) {
                    resp = new DESFireResponse(CommunicationType.MACed, CommandSet.ISO);
                    decodeIndex = (readerIndex + 47) % 128;
                } else {
                    resp = new DESFireResponse(CommunicationType.Plain, CommandSet.ISO);
                }

                // The expected length is set before transceive so the response can be checked
                // against it.
                resp.setExpectedDataLength(length);
                transceive(cmd, resp);
                resp.invalidResponse();

                byte[] dataBytes = resp.getData();
                float scrollFriction = ViewConfiguration.getScrollFriction();
                decoded = new Object[1];
                decodeString(79 - Long.signum(SystemClock.uptimeMillis()), (char) KeyEvent.normalizeMetaState(0),
                        11 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), decoded);
                String responseTag = ((String) decoded[0]).intern();
                decoded = new Object[1];
                decodeString(7661 - (KeyEvent.getMaxKeyCode() >> 16),
                        (char) (39630 - TextUtils.lastIndexOf("", '0', 0, 0)), 22 - View.resolveSizeAndState(0, 0, 0),
                        decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, responseTag, new StringBuilder()
                        .append(((String) decoded[0]).intern()).append(mUtility.bytesToHexString(dataBytes)).toString());
                return dataBytes;
            } else {
                float complexToFloat = TypedValue.complexToFloat(0);
                decoded = new Object[1];
                decodeString(7204 - Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)),
                        (char) (Long.signum(ViewConfiguration.getZoomControlsTimeout()) - 1),
                        (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 34, decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // fall through to the error report below
        }
        decoded = new Object[1];
        decodeString((ViewConfiguration.getJumpTapTimeout() >> 16) + 1160,
                (char) (60361 - (android.os.Process.myTid() >> 22)), KeyEvent.normalizeMetaState(0) + 19, decoded);
        DebugLog.report(((String) decoded[0]).intern());
        return null;
    }

    /**
     * These counters are static, so every instance shares them. Each update takes a value modulo
     * 128, so both stay within 0..127.
     */
    private static int stateCounter = 0;
    private static int stateIndex = 0;

    /**
     * Read operation on Data file
     *
     * @param fileNo     file ID
     * @param offset     read offset
     * @param sizeToRead number of bytes to read
     */
    private byte[] readDataHelper(final int fileNo, final int offset, final int sizeToRead) {
        stateCounter = (stateIndex + 73) % 128;
        try {
            // A null settings result stops the read with a UsageException before any card command
            // is sent.
            DESFireFile.FileSettings fileSettings = getFileSettings(fileNo);
            if (fileSettings == null) {
                int strIndex = (ViewConfiguration.getJumpTapTimeout() >> 16) + 4063;
                char strKey = (char) (24344 - AndroidCharacter.getMirror('0'));
                int strLength = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 29;
                Object[] result = new Object[1];
                decodeString(strIndex, strKey, strLength, result);
                String message = ((String) result[0]).intern();
                throw new UsageException(message);
            }
            DESFireFile.FileType fileType = fileSettings.fileType;
            // Only backup, standard and transaction MAC files can be read here. Any other file
            // type ends in a UsageException.
            if (fileType != DESFireFile.FileType.DataBackup) {
                stateIndex = (stateCounter + 23) % 128;
                if (fileType != DESFireFile.FileType.DataStandard) {
                    int counter = stateCounter + 29;
                    stateIndex = counter % 128;
                    if (counter % 2 == 0) {
                        throw null;
                    }
                    if (fileType != DESFireFile.FileType.TransactionMac) {
                        int strIndex = (ViewConfiguration.getPressedStateDuration() >> 16) + 4828;
                        char strKey = (char) (46181 - android.os.Process.getGidForName(""));
                        int strLength = 24 - Color.blue(0);
                        Object[] result = new Object[1];
                        decodeString(strIndex, strKey, strLength, result);
                        String message = ((String) result[0]).intern();
                        throw new UsageException(message);
                    }
                }
            }
            // The cast to DataFileSettings happens only for backup and standard files. The
            // declared file size is passed on so that readData can work with the file's length.
            if (fileType != DESFireFile.FileType.TransactionMac) {
                DESFireFile.DataFileSettings dataFileSettings =
                        ((DESFireFile.DataFileSettings) fileSettings);
                return readData(fileNo, offset, sizeToRead,
                        getCorrectCommunicationSettingsApplied(fileSettings, (byte) -67),
                        dataFileSettings.fileSize);
            }
            stateIndex = (stateCounter + 113) % 128;
            // Transaction MAC files are read with a file size of 0 instead of a value from their
            // settings.
            return readData(fileNo, offset, sizeToRead,
                    getCorrectCommunicationSettingsApplied(fileSettings, (byte) -67),
                    0);
        } catch (ArrayIndexOutOfBoundsException e) {
            int strIndex = AndroidCharacter.getMirror('0') + 1112;
            char strKey = (char) (60361 - Color.red(0));
            int strLength = Color.red(0) + 19;
            Object[] result = new Object[1];
            decodeString(strIndex, strKey, strLength, result);
            DebugLog.logException(((String) result[0]).intern());
        }
        return null;
    }

    private void verifyReadRecordsParameters(int recordNo, int numRecords, int recordSize) {
        int counter = stateIndex + 117;
        int nextCounter = counter % 128;
        stateCounter = nextCounter;
        // recordNo is masked before the range test. With the 0x7f mask, 40 fails, while 130
        // becomes 2 and passes.
        if (counter % 2 != 0 ? (recordNo & 0x65) <= 97 : (recordNo & 0x7f) <= 31) {
            // Zero records and zero record size are accepted. Only negative values are rejected.
            if (numRecords >= 0 && recordSize >= 0) {
                nextCounter += 61;
                stateIndex = nextCounter % 128;
                return;
            }
            int strIndex = TextUtils.getOffsetAfter("", 0) + 6969;
            char strKey = (char) KeyEvent.keyCodeFromString("");
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int strLength = 29 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
            Object[] result = new Object[1];
            decodeString(strIndex, strKey, strLength, result);
            // Invalid parameters are only logged. The method returns normally, so the caller
            // continues with the same values.
            DebugLog.logInvalidParameter(((String) result[0]).intern());
            return;
        }
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int strIndex = 4529 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
        char strKey = (char) (57708 - MotionEvent.axisFromString(""));
        int strLength = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 63;
        Object[] result = new Object[1];
        decodeString(strIndex, strKey, strLength, result);
        DebugLog.logInvalidParameter(((String) result[0]).intern());
    }

    private void verifyWriteRecordParameters(byte[] recordData, int recordNo, int offset) {
        int counter = stateIndex;
        stateCounter = (counter + 1) % 128;
        // A null array and an empty array are rejected on separate paths, and each path logs its
        // own message.
        if (recordData != null) {
            if (recordData.length != 0) {
                // The record number is limited to 0..31 after masking to 7 bits. For example, 32
                // fails and 160 becomes 32 and fails.
                if ((recordNo & 0x7f) <= 31) {
                    // Offset 0 is valid. Only a negative offset is logged.
                    if (offset >= 0) {
                        counter += 65;
                        stateCounter = counter % 128;
                        if (counter % 2 != 0) {
                            throw null;
                        }
                        return;
                    }
                    float complexToFloat = TypedValue.complexToFloat(0);
                    int strIndex = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 6677;
                    char strKey = (char) (TextUtils.getTrimmedLength("") + 37514);
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    int strLength = 47 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
                    Object[] result = new Object[1];
                    decodeString(strIndex, strKey, strLength, result);
                    DebugLog.logInvalidParameter(((String) result[0]).intern());
                    return;
                }
                int strIndex = (byte) KeyEvent.getModifierMetaStateMask() + 4531;
                char strKey = (char) (57709 - TextUtils.indexOf("", "", 0));
                float scrollFriction = ViewConfiguration.getScrollFriction();
                int strLength = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 62;
                Object[] result = new Object[1];
                decodeString(strIndex, strKey, strLength, result);
                DebugLog.logInvalidParameter(((String) result[0]).intern());
                return;
            }
            int strIndex = View.MeasureSpec.makeMeasureSpec(0, 0) + 6638;
            char strKey = (char) (20647 - TextUtils.indexOf("", '0', 0, 0));
            int strLength = TextUtils.getTrimmedLength("") + 39;
            Object[] result = new Object[1];
            decodeString(strIndex, strKey, strLength, result);
            DebugLog.logInvalidParameter(((String) result[0]).intern());
            return;
        }
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int strIndex = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 5097;
        char strKey = (char) Color.alpha(0);
        int strLength = (android.os.Process.myTid() >> 22) + 23;
        Object[] result = new Object[1];
        decodeString(strIndex, strKey, strLength, result);
        DebugLog.logInvalidParameter(((String) result[0]).intern());
    }

    /**
     * Write operation on Data file
     *
     * @param fileNo   file ID
     * @param offset   write offset
     * @param dataToWr Data to write.
     */
    private void writeDataHelper(final int fileNo, final int offset, final byte[] dataToWr) {
        int counter = stateCounter + 43;
        stateIndex = counter % 128;
        try {
            if (counter % 2 == 0) {
                getFileSettings(fileNo);
                throw null;
            }
            // A missing file's settings lead to a UsageException before any write command is
            // built.
            DESFireFile.FileSettings fileSettings = getFileSettings(fileNo);
            if (fileSettings == null) {
                int strIndex = TextUtils.indexOf("", '0', 0, 0) + 4064;
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                char strKey = (char) (24297 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                int strLength = TextUtils.indexOf("", '0') + 30;
                Object[] result = new Object[1];
                decodeString(strIndex, strKey, strLength, result);
                String message = ((String) result[0]).intern();
                throw new UsageException(message);
            }
            DESFireFile.FileType fileType = fileSettings.fileType;
            // Writes are limited to backup and standard data files. Transaction MAC files cannot
            // be read back through this helper, and any type other than those two ends in a
            // UsageException.
            if (fileType != DESFireFile.FileType.DataBackup) {
                int typeCounter = stateIndex + 23;
                stateCounter = typeCounter % 128;
                if (typeCounter % 2 != 0) {
                    throw null;
                }
                if (fileType != DESFireFile.FileType.DataStandard) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    int strIndex = 5263 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                    char strKey = (char) (58463 - TextUtils.indexOf("", '0', 0, 0));
                    int strLength = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 42;
                    Object[] result = new Object[1];
                    decodeString(strIndex, strKey, strLength, result);
                    String message = ((String) result[0]).intern();
                    throw new UsageException(message);
                }
            }
            writeData(fileNo, offset, dataToWr, getCorrectCommunicationSettingsApplied(fileSettings, (byte) 61));
        } catch (ArrayIndexOutOfBoundsException e) {
            int strIndex = 1160 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
            char strKey = (char) (60360 - TextUtils.indexOf("", '0'));
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int strLength = 19 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
            Object[] result = new Object[1];
            decodeString(strIndex, strKey, strLength, result);
            DebugLog.logException(((String) result[0]).intern());
            return;
        }
        int doneCounter = stateCounter + 39;
        stateIndex = doneCounter % 128;
        if (doneCounter % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void abortTransaction() {
        try {
            IDESFireEV1.CommunicationType commType;
            // The abort is sent in plain communication, so it does not depend on the session key
            // or the IV.
            DESFireCommand command = new DESFireCommand((byte) -89, commType = IDESFireEV1.CommunicationType.Plain,
                    getCommandSet());
            DESFireResponse response = new DESFireResponse(commType, getCommandSet());
            transceive(command, response);
            // The response is checked right after the exchange and before the info message is
            // logged. The log entry therefore appears only after a response that passes this
            // check.
            response.invalidResponse();
            NxpLogger logger = modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.Info;
            int tagIndex = 78 - KeyEvent.normalizeMetaState(0);
            char tagKey = (char) (ExpandableListView.getPackedPositionChild(0L) + 1);
            int tagLength = 10 - Color.argb(0, 0, 0, 0);
            Object[] tagResult = new Object[1];
            decodeString(tagIndex, tagKey, tagLength, tagResult);
            String tag = ((String) tagResult[0]).intern();
            int strIndex = 7173 - ExpandableListView.getPackedPositionType(0L);
            char strKey = (char) (30653 - TextUtils.getTrimmedLength(""));
            int strLength = (ViewConfiguration.getWindowTouchSlop() >> 8) + 32;
            Object[] result = new Object[1];
            decodeString(strIndex, strKey, strLength, result);
            logger.log(level, tag, ((String) result[0]).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            int strIndex = Color.red(0) + 1160;
            char strKey = (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 60361);
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            int strLength = 19 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
            Object[] result = new Object[1];
            decodeString(strIndex, strKey, strLength, result);
            DebugLog.logException(((String) result[0]).intern());
            return;
        }
        stateIndex = (stateCounter + 85) % 128;
    }

    public byte[] addDelegatedApplicationMacForDesFireEV2(EV1PICCConfigurationSettings piccSettings,
                                                          byte[] headerParams)
            throws ClassNotFoundException {
        int counter = stateCounter + 119;
        stateIndex = counter % 128;
        // The result does not depend on piccSettings. headerParams is returned as it was passed
        // in.
        if (counter % 2 == 0) {
            int divisionTrap = 96 / 0;
        }
        return headerParams;
    }

    public byte[] aes(byte[] data, DESFireConstants.CipherMode aesMode) {
        stateCounter = (stateIndex + 85) % 128;
        byte[] aesDataOut;
        if (aesMode == DESFireConstants.CipherMode.ENCRYPT) {
            // The encrypted output of one call decides the IV of the next call. Calls must happen
            // in the same order as on the card, or decryption on the other side goes out of step.
            aesDataOut = getmCbcAESCryptogram().encrypt(this.mIV, data, this.sessionKey);
            // The new IV is the last cipher block of the output. For example, 32 bytes of output
            // with a 16-byte block keep bytes 16..31. The output must be at least one block long,
            // or copyOfRange gets a negative start index and throws.
            this.mIV = Arrays.copyOfRange(
                    aesDataOut, aesDataOut.length - getmEcbAESCryptogram().getBlockSize(),
                    aesDataOut.length);

            stateCounter = (stateIndex + 77) % 128;
        } else {
            // Decryption chains on the incoming ciphertext, not on the plaintext. So the IV below
            // is taken from data, which must hold at least one full block.
            aesDataOut = getmCbcAESCryptogram().decrypt(this.mIV, data, this.sessionKey);
            this.mIV = Arrays.copyOfRange(data, data.length - getmEcbAESCryptogram().getBlockSize(),
                    data.length);
        }
        return aesDataOut;
    }

    @Override
    public void authenticate(int keyNumber, AuthType authType, KeyType keyType, IKeyData keyData) {
        stateIndex = (stateCounter + 123) % 128;
        // Tracking runs before authenticateHelper. It is recorded for these card types even if
        // authentication later fails.
        if (mType == CardType.TrackedVariant) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            int strIndex = Color.red(0) + 216;
            char strKey = (char) (View.MeasureSpec.getSize(0) + 11786);
            int strLength = 68 - TextUtils.indexOf("", "", 0);
            Object[] result = new Object[1];
            decodeString(strIndex, strKey, strLength, result);
            tracker.parseAndTrack(((String) result[0]).intern());
        } else if (mType == CardType.AlternateVariant) {
            int counter = stateIndex + 121;
            stateCounter = counter % 128;
            AnalyticsTracker tracker;
            Object decoded;
            // Both branches track one decoded message through the same tracker, and only the
            // decoded string differs. Card types other than these two are not tracked.
            if (counter % 2 != 0) {
                tracker = AnalyticsTracker.getInstance();
                int strIndex = 3356 - (android.os.Process.myPid() - 83);
                char strKey = (char) (8831 >> Color.argb(0, 1, 0, 0));
                int strLength = 99 - View.MeasureSpec.getMode(1);
                Object[] result = new Object[1];
                decodeString(strIndex, strKey, strLength, result);
                decoded = result[0];
            } else {
                tracker = AnalyticsTracker.getInstance();
                int strIndex = 284 - (android.os.Process.myPid() >> 22);
                char strKey = (char) (Color.argb(0, 0, 0, 0) + 22004);
                int strLength = 68 - View.MeasureSpec.getMode(0);
                Object[] result = new Object[1];
                decodeString(strIndex, strKey, strLength, result);
                decoded = result[0];
            }
            tracker.parseAndTrack(((String) decoded).intern());
        }
        authenticateHelper(keyNumber, authType, keyType, keyData);
    }

	private static char[] keyChars;
	private static int decodeState;
	private static int readState;

	/**
	 * AES mutual authentication with key keyNo. It sends the auth command, answers the card's
	 * encrypted rndB with rndA plus rotated rndB, checks the card's rotated rndA, and then derives
	 * a 16-byte session key.
	 */
	public void authenticateAES(int keyNo, KeyType keyType, IKeyData keyData, AuthType authType) {
		try {
			Object[] tagOut = new Object[1];
			decodeString(78 - View.MeasureSpec.makeMeasureSpec(0, 0),
					(char) ExpandableListView.getPackedPositionType(0L),
					TextUtils.getTrimmedLength("") + 10, tagOut);
			String tagName = ((String) tagOut[0]).intern();

			Object[] startOut = new Object[1];
			decodeString(823 - Gravity.getAbsoluteGravity(0, 0),
					(char) View.combineMeasuredStates(0, 0),
					35 - (ViewConfiguration.getTouchSlop() >> 8), startOut);
			modulesObj.logger.log(ILogger.LogLevel.DEBUG,
					tagName,
					LogFormatter.appendNumber(keyNo, (String) startOut[0], new StringBuilder()));

			byte[] rndA = mCrypto.getRandomBytes(16);
			// The caller's key is stored first and is replaced by the derived session key only
			// after the card's answer matches.
			sessionKey = keyData;
			byte[] sessionKeyBytes = new byte[16];
			byte[] cmdRndBEnced;
			// Only the Native and ISO command sets are handled. Any other set throws a usage
			// error before anything is sent.
			switch (getCommandSet()) {
			case Native: {
				Object[] out = new Object[1];
				decodeString(858 - (ViewConfiguration.getWindowTouchSlop() >> 8),
						(char) (ExpandableListView.getPackedPositionChild(0L) + 1),
						AndroidCharacter.getMirror('0') - 24, out);
				modulesObj.logger.log(ILogger.LogLevel.DEBUG,
						tagName,
						((String) out[0]).intern());

				// The key number is cast to a byte, so only its low 8 bits reach the card.
				byte[] command = mUtility.frameCommand((byte) 0xAA, new byte[] { (byte) keyNo });

				cmdRndBEnced = sendCommandAndGenerateRandomNumberB(command,
						authType, keyType, keyData);
				break;
			}
			case ISO: {
				Object[] out = new Object[1];
				decodeString(858 - Color.argb(0, 0, 0, 0),
						(char) Color.blue(0),
						(KeyEvent.getMaxKeyCode() >> 16) + 24, out);
				modulesObj.logger.log(ILogger.LogLevel.DEBUG,
						tagName,
						((String) out[0]).intern());

				// This is the ISO wrapping of the native 0xAA command: CLA 0x90, INS 0xAA, P1 and
				// P2 are 0, Lc is 1, the data is the key number, and Le is 0.
				byte[] dataModeCommand = mUtility.concatArrays(new byte[][] {
						{ (byte) 0x90, (byte) 0xAA, 0x00, 0x00, 0x01, (byte) keyNo, 0x00 } });

				cmdRndBEnced = sendCommandAndGenerateRandomNumberB(dataModeCommand,
						authType, keyType, keyData);
				decodeState = (readState + 31) % 128;
				break;
			}
			default: {
				float maxVolume = AudioTrack.getMaxVolume();
				long uptimeMillis = SystemClock.uptimeMillis();
				long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
				Object[] out = new Object[1];
				decodeString((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 503,
						(char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 31675),
						19 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), out);
				throw new UsageException(((String) out[0]).intern());
			}
			}

			// The card's rndB is rotated left and appended to rndA, so the card gets 32 bytes to
			// decrypt: rndA first, then rotated rndB. The card must find its own rndB, rotated, in
			// the second half.
			byte[] randomBRotator = mUtility.rotateLeft(cmdRndBEnced);
			byte[] encryptedConcatedBytes = aes(mUtility.concat(rndA, randomBRotator),
					DESFireConstants.CipherMode.ENCRYPT);

			byte[] rndBEncryptedResponse;
			switch (getCommandSet()) {
			case Native: {
				Object[] out = new Object[1];
				decodeString((ViewConfiguration.getEdgeSlop() >> 16) + 882,
						(char) (ViewConfiguration.getPressedStateDuration() >> 16),
						View.resolveSizeAndState(0, 0, 0) + 24, out);
				modulesObj.logger.log(ILogger.LogLevel.DEBUG,
						tagName,
						((String) out[0]).intern());

				byte[] response = modulesObj.apduHandler.apduExchange(
						mUtility.frameCommand((byte) 0xAF, encryptedConcatedBytes));

				DESFireUtil.invalidResponse(response);

				// A native response starts with one status byte. The encrypted payload follows it.
				rndBEncryptedResponse = Arrays.copyOfRange(response,
						1, response.length);
				break;
			}
			case ISO: {
				Object[] out = new Object[1];
				decodeString(ExpandableListView.getPackedPositionGroup(0L) + 882,
						(char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
						24 - Color.alpha(0), out);
				modulesObj.logger.log(ILogger.LogLevel.DEBUG,
						tagName,
						((String) out[0]).intern());

				AndroidApduHandler apduHandler = modulesObj.apduHandler;
				IUtility utility = CustomModules.getUtility();
				// Lc is rndA.length << 1, so 16 << 1 = 32, the length of the encrypted rndA plus
				// rotated rndB. The trailing 0x00 is Le.
				byte[][] commandParts = {
						{ (byte) 0x90, (byte) 0xAF, 0x00, 0x00, (byte) (rndA.length << 1) },
						encryptedConcatedBytes,
						{ 0x00 } };
				byte[] response = apduHandler.apduExchange(utility.concatArrays(commandParts));

				DESFireUtil.invalidResponseISO(response);

				// An ISO response ends with two status bytes, SW1 and SW2, which are cut off.
				rndBEncryptedResponse = Arrays.copyOfRange(response,
						0, response.length - 2);
				break;
			}
			default: {
				float complexToFloat = TypedValue.complexToFloat(0);
				long uptimeMillis = SystemClock.uptimeMillis();
				Object[] out = new Object[1];
				decodeString((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 504,
						(char) (31677 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
						19 - View.getDefaultSize(0, 0), out);
				throw new UsageException(((String) out[0]).intern());
			}
			}

			byte[] rndBDecrypted = aes(rndBEncryptedResponse,
					DESFireConstants.CipherMode.DECRYPT);

			byte[] rndARotated = mUtility.rotateLeft(rndA);

			decodeState = (readState + 109) % 128;
			// The card proves it holds the same key by sending back rndA rotated left. On a
			// mismatch a SecurityException is thrown and no session key is derived.
			if (!Arrays.equals(rndARotated, rndBDecrypted)) {
				Object[] out = new Object[1];
				decodeString(906 - View.resolveSizeAndState(0, 0, 0),
						(char) (Drawable.resolveOpacity(0, 0) + 7349),
						(ViewConfiguration.getScrollBarFadeDuration() >> 16) + 29, out);
				modulesObj.logger.log(ILogger.LogLevel.DEBUG,
						tagName,
						((String) out[0]).intern());

				Object[] errorOut = new Object[1];
				decodeString(935 - (android.os.Process.myPid() >> 22),
						(char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 38848),
						TextUtils.getTrimmedLength("") + 15, errorOut);
				throw new SecurityException(((String) errorOut[0]).intern());
			}

			// 0-3 bytes of rndA
			System.arraycopy(rndA, 0, sessionKeyBytes, 0, 4);
			// 0-3 bytes of rndB
			System.arraycopy(cmdRndBEnced, 0, sessionKeyBytes, 4, 4);
			// 12-15 bytes of rndA
			System.arraycopy(rndA, 12, sessionKeyBytes, 8, 4);
			// 12-15 bytes of rndB
			System.arraycopy(cmdRndBEnced, 12, sessionKeyBytes, 12, 4);

			// The IV is zeroed so the first command after authentication starts from a zero IV
			// under the new session key.
			Arrays.fill(mIV, (byte) 0x00);

			// The session key is rndA[0..3], rndB[0..3], rndA[12..15], rndB[12..15]. For example,
			// rndA = A0..A15 and rndB = B0..B15 give A0 A1 A2 A3 B0 B1 B2 B3 A12 A13 A14 A15 B12
			// B13 B14 B15.
			sessionKey = getmCbcAESCryptogram().createKeyData(sessionKeyBytes);

			Object[] doneOut = new Object[1];
			decodeString(TextUtils.getCapsMode("", 0, 0) + 950,
					(char) (-1 - ImageFormat.getBitsPerPixel(0)),
					27 - View.getDefaultSize(0, 0), doneOut);
			modulesObj.logger.log(ILogger.LogLevel.DEBUG,
					tagName,
					((String) doneOut[0]).intern());

			int counter = decodeState + 49;
			readState = counter % 128;
			if (counter % 2 == 0) {
				// throws ArithmeticException for even counter values
				int unused = 77 / 0;
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Dispatches to the Native, ISO or AES authentication by authType. A null keyData reports a
	 * usage error and sends nothing to the card.
	 */
	public void authenticateHelper(int keyNo, AuthType authType,
			KeyType keyType, IKeyData keyData) {
		readState = (decodeState + 81) % 128;
		if (keyData != null) {
			long uptimeMillis = SystemClock.uptimeMillis();
			long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
			Object[] tagOut = new Object[1];
			decodeString(78 - KeyEvent.getDeadChar(0, 0),
					(char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1),
					(currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 9, tagOut);
			String tagName = ((String) tagOut[0]).intern();

			Object[] authOut = new Object[1];
			decodeString(88 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
					(char) (AndroidCharacter.getMirror('0') + 42644),
					(KeyEvent.getMaxKeyCode() >> 16) + 34, authOut);
			StringBuilder builder = new StringBuilder().append(((String) authOut[0]).intern()).append(authType.name());

			Object[] keyOut = new Object[1];
			decodeString((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 122,
					(char) (Color.argb(0, 0, 0, 0) + 56934),
					(ViewConfiguration.getWindowTouchSlop() >> 8) + 13, keyOut);
			builder.append(((String) keyOut[0]).intern()).append(keyNo);

			Object[] keyTypeOut = new Object[1];
			decodeString(135 - View.MeasureSpec.getSize(0),
					(char) (Gravity.getAbsoluteGravity(0, 0) + 13955),
					11 - Drawable.resolveOpacity(0, 0), keyTypeOut);
			modulesObj.logger.log(ILogger.LogLevel.DEBUG,
					tagName,
					builder.append(((String) keyTypeOut[0]).intern()).append(keyType.name()).toString());

			try {
				// The flag is cleared before any exchange, so an exception or an unknown auth type
				// leaves the card marked unauthenticated.
				mIsAuthenticated = false;
				switch (authType) {
				case Native:
					authenticateNative(keyNo, keyType, keyData, authType);
					break;
				case ISO:
					authenticateISO(keyNo, keyType, keyData, authType);
					decodeState = (readState + 91) % 128;
					break;
				case AES:
					authenticateAES(keyNo, keyType, keyData, authType);
					break;
				default: {
					float length = PointF.length(0.0F, 0.0F);
					Object[] defaultTagOut = new Object[1];
					decodeString(78 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
							(char) (KeyEvent.getMaxKeyCode() >> 16),
							(ViewConfiguration.getKeyRepeatDelay() >> 16) + 10, defaultTagOut);
					String defaultTag = ((String) defaultTagOut[0]).intern();

					float minVolume = AudioTrack.getMinVolume();
					Object[] out = new Object[1];
					decodeString(TextUtils.getTrimmedLength("") + 146,
							(char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
							Drawable.resolveOpacity(0, 0) + 31, out);
					modulesObj.logger.log(ILogger.LogLevel.DEBUG,
							defaultTag,
							((String) out[0]).intern());
					return;
				}
				}

				// The key number and auth type are recorded only when the chosen authentication
				// method returns without throwing.
				mCurrentKeyNo = keyNo;
				setCurrentAuth(authType);
				mIsAuthenticated = true;
			} catch (ArrayIndexOutOfBoundsException e) {
				Object[] out = new Object[1];
				decodeString(View.getDefaultSize(0, 0) + 177,
						(char) (17146 - (ViewConfiguration.getDoubleTapTimeout() >> 16)),
						38 - (byte) KeyEvent.getModifierMetaStateMask(), out);
				DebugLog.reportError(((String) out[0]).intern());
			}
			return;
		}
		float length = PointF.length(0.0F, 0.0F);
		Object[] out = new Object[1];
		decodeString(38 - KeyEvent.getDeadChar(0, 0),
				(char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
				View.combineMeasuredStates(0, 0) + 40, out);
		DebugLog.reportUsageError(((String) out[0]).intern());
	}
    private static int readerState;

    /**
     * ISO authentication: the three-pass exchange of authenticateNative, whose
     * sendCommandAndGenerateRandomNumberB frames it by authType.
     */
    public void authenticateISO(int keyNo, KeyType keyType, IKeyData keyData, AuthType authType) {
        authenticateNative(keyNo, keyType, keyData, authType);
    }

    public void authenticateNative(int mCurrentKeyNo, KeyType cardKeyType, IKeyData cardKey, AuthType authType) {
        try {
            byte[] randomB = null;

            long elapsedRealtime = SystemClock.elapsedRealtime();
            Object[] decoded = new Object[1];
            decodeString((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 77, (char) (TextUtils.lastIndexOf("", '0', 0) + 1), (ViewConfiguration.getPressedStateDuration() >> 16) + 10, decoded);
            String tag = ((String) decoded[0]).intern();

            decoded = new Object[1];
            decodeString(351 - TextUtils.lastIndexOf("", '0', 0), (char) KeyEvent.getDeadChar(0, 0), (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 38, decoded);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, LogFormatter.formatNumber(mCurrentKeyNo, (String) decoded[0], new StringBuilder()));

            byte[] randomA = mCrypto.generateRandom(8);

            switch ( getCommandSet() )
            {

                case Native:
                    decoded = new Object[1];
                    decodeString(MotionEvent.axisFromString("") + 391, (char) View.MeasureSpec.getSize(0), KeyEvent.normalizeMetaState(0) + 27, decoded);
                    modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

                    byte[] data = new byte[1];
                    data[0] = (byte) mCurrentKeyNo;
                    byte command = (byte) (10);
                    randomB = sendCommandAndGenerateRandomNumberB(mUtility.prependCommand(command, data), authType, cardKeyType, cardKey);

                    break;
                case ISO:
                    decoded = new Object[1];
                    decodeString(Color.alpha(0) + 390, (char) (ViewConfiguration.getScrollDefaultDelay() >> 16), TextUtils.getOffsetBefore("", 0) + 27, decoded);
                    modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

                    byte[] data1 = new byte[] { (byte) 0x90, (byte) 10, 0x00, 0x00, 0x01, (byte) mCurrentKeyNo, 0x00 };
                    randomB = sendCommandAndGenerateRandomNumberB(data1, authType, cardKeyType, cardKey);

                    break;

                default:
                    break;
            }

            // rotate RndB left by one byte
            byte[] rotatedB = mUtility.rotateLeft(randomB);

            byte[] decryptedB = mUtility.combine(randomA, rotatedB);

            decoded = new Object[1];
            decodeString(TextUtils.indexOf("", "", 0, 0) + 417, (char) (ViewConfiguration.getJumpTapTimeout() >> 16), 5 - (ViewConfiguration.getEdgeSlop() >> 16), decoded);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, ((String) decoded[0]).intern(), mUtility.toHexString(randomB));

            byte[] encryptedB = tripleDesNative(decryptedB, DESFireConstants.CipherMode.ENCRYPT);

            float scrollFriction = ViewConfiguration.getScrollFriction();
            decoded = new Object[1];
            decodeString(422 - Color.argb(0, 0, 0, 0), (char) (-1 - ExpandableListView.getPackedPositionChild(0L)), (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 11, decoded);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, ((String) decoded[0]).intern(), mUtility.toHexString(encryptedB));

            byte[] response = null;

            switch ( getCommandSet() )
            {

                case Native:
                    decoded = new Object[1];
                    decodeString(Color.blue(0) + 434, (char) (30662 - Color.blue(0)), 27 - (ViewConfiguration.getTouchSlop() >> 8), decoded);
                    modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

                    byte command_a = (byte) (0xaf);
                    byte[] data_a = mUtility.prependCommand(command_a, encryptedB);

                    decoded = new Object[1];
                    decodeString((ViewConfiguration.getWindowTouchSlop() >> 8) + 461, (char) (ViewConfiguration.getWindowTouchSlop() >> 8), TextUtils.lastIndexOf("", '0', 0, 0) + 24, decoded);
                    modulesObj.logger.log(ILogger.LogLevel.VERBOSE, tag, LogFormatter.formatHex(mUtility, data_a, new StringBuilder().append(((String) decoded[0]).intern())));

                    response = modulesObj.reader.transceive(data_a);
                    decoded = new Object[1];
                    decodeString(484 - TextUtils.getCapsMode("", 0, 0), (char) (MotionEvent.axisFromString("") + 56376), 20 - ExpandableListView.getPackedPositionGroup(0L), decoded);
                    modulesObj.logger.log(ILogger.LogLevel.VERBOSE, tag, LogFormatter.formatHex(mUtility, response, new StringBuilder().append(((String) decoded[0]).intern())));

                    DESFireUtil.invalidResponse(response);
                    response = Arrays.copyOfRange(response, 1, response.length);

                    break;
                case ISO:

                    byte[] command_b = mUtility.concatThree(new byte[] { (byte) 0x90, (byte) 0xaf, 0x00, 0x00, (byte) encryptedB.length }, encryptedB, new byte[] { 0x00 });
                    float complexToFloat = TypedValue.complexToFloat(0);
                    decoded = new Object[1];
                    decodeString((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 461, (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)), Gravity.getAbsoluteGravity(0, 0) + 23, decoded);
                    modulesObj.logger.log(ILogger.LogLevel.VERBOSE, tag, LogFormatter.formatHex(mUtility, command_b, new StringBuilder().append(((String) decoded[0]).intern())));

                    response = modulesObj.reader.transceive(command_b);
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    decoded = new Object[1];
                    decodeString(TextUtils.getTrimmedLength("") + 484, (char) (56375 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)), 21 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1), decoded);
                    modulesObj.logger.log(ILogger.LogLevel.VERBOSE, tag, LogFormatter.formatHex(mUtility, response, new StringBuilder().append(((String) decoded[0]).intern())));

                    DESFireUtil.invalidResponseISO(response);
                    response = Arrays.copyOfRange(response, 0, response.length - 2);

                    break;

                default:
                    long uptimeMillis = SystemClock.uptimeMillis();
                    decoded = new Object[1];
                    decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 504, (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 31675), (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 19, decoded);
                    throw new UsageException(((String) decoded[0]).intern());
            }

            byte[] _response = tripleDesNative(response, DESFireConstants.CipherMode.ENCRYPT);
            byte[] expRespBytes = mUtility.rotateLeft(randomA);

            {
                int readerSum = readerState + 47;
                decodeState = readerSum % 128;
                boolean responseMatches;
                if (readerSum % 2 != 0) {
                    responseMatches = Arrays.equals(expRespBytes, _response);
                    int trap = 53 / 0;
                } else {
                    responseMatches = Arrays.equals(expRespBytes, _response);
                }
                if(!responseMatches)
                {
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    decoded = new Object[1];
                    decodeString(523 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), (char) TextUtils.getOffsetAfter("", 0), (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 26, decoded);
                    throw new SecurityException(((String) decoded[0]).intern());
                }
            }

            byte[] tmpIV = new byte[8 * 3];

            if (cardKeyType == KeyType.DES) {
                System.arraycopy(randomA, 0, tmpIV, 0, 4);
                System.arraycopy(randomB, 0, tmpIV, 4, 4);
                System.arraycopy(randomA, 0, tmpIV, 8, 4);
                System.arraycopy(randomB, 0, tmpIV, 12, 4);
                System.arraycopy(Arrays.copyOfRange(tmpIV, 0, 8), 0, tmpIV, 16, 8);


            } else {

                System.arraycopy(randomA, 0, tmpIV, 0, 4);
                System.arraycopy(randomB, 0, tmpIV, 4, 4);
                System.arraycopy(randomA, 0 + 4, tmpIV, 8, 4);
                System.arraycopy(randomB, 0 + 4, tmpIV, 12, 4);
                System.arraycopy(Arrays.copyOfRange(tmpIV, 0, 8), 0, tmpIV, 16, 8);

            }

            Arrays.fill(mIV, (byte) 0);

            sessionKey = getmECBdesCipher().toKeyData(tmpIV);

            float complexToFloat = TypedValue.complexToFloat(0);
            decoded = new Object[1];
            decodeString((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 550, (char) (18465 - KeyEvent.normalizeMetaState(0)), 30 - Color.argb(0, 0, 0, 0), decoded);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

            mIsAuthenticated = true;
            decodeState = (readerState + 23) % 128;

        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }

    }

    public byte[] calcMAC(DESFireCommand cmd) {

        byte[] mac = new byte[0];

        switch (mCurrentAuth) {
            case Native:
                byte[] data = cmd.mData;
                if(data == null)
                    return null;
                mac = generateCMACNative(data);
                break;
            case ISO: {
                if (cmd.mCmdSet == CommandSet.Native) {
                    mac = generateCMACISO(mUtility.concat(cmd.mHeader, cmd.mData));
                } else if (cmd.mHeader.length > 5 && cmd.mCmdSet == CommandSet.ISO) {
                    int readerSum = readerState + 59;
                    decodeState = readerSum % 128;
                    if( readerSum % 2 != 0)
                    {
                        byte[][] parts = new byte[3][];
                        parts[1] = Arrays.copyOfRange(cmd.mHeader, 5, cmd.mHeader.length);
                        parts[0] = cmd.mData;
                        mac = generateCMACISO(mUtility.prependCommandToAll(cmd.getCommand(), parts));
                    }
                    else
                    {
                        byte[][] parts = new byte[2][];
                        parts[0] = Arrays.copyOfRange(cmd.mHeader, 5, cmd.mHeader.length);
                        parts[1] = cmd.mData;
                        mac = generateCMACISO(mUtility.prependCommandToAll(cmd.getCommand(), parts));
                    }
                }
                else if( cmd.mHeader.length <= 5 )
                {
                    int decodeSum = decodeState + 5;
                    readerState = decodeSum % 128;
                    if(decodeSum % 2 == 0){
                        throw null;
                    }
                    if (cmd.mCmdSet == CommandSet.ISO) {
                        int readerSum = readerState + 45;
                        decodeState = readerSum % 128;
                        if (readerSum % 2 != 0) {
                            generateCMACISO(mUtility.prependCommand(cmd.getCommand(), cmd.mData));
                            throw null;
                        }
                        mac = generateCMACISO(mUtility.prependCommand(cmd.getCommand(), cmd.mData));
                    }
                }

                Object[] decoded = new Object[1];
                decodeString((KeyEvent.getMaxKeyCode() >> 16) + 10199, (char) View.MeasureSpec.getMode(0), 5 - Drawable.resolveOpacity(0, 0), decoded);
                String headerTag = ((String) decoded[0]).intern();
                StringBuilder builder = new StringBuilder();
                float complexToFloat = TypedValue.complexToFloat(0);
                decoded = new Object[1];
                decodeString(10204 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1), (char) (44444 - View.resolveSize(0, 0)), 10 - (android.os.Process.getThreadPriority(0) + 20 >> 6), decoded);
                IUtility utility = LogFormatter.appendText((String) decoded[0], builder);
                byte[] headerAndData = mUtility.concat(cmd.mHeader, cmd.mData);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, headerTag, LogFormatter.formatBytes((Utilities) utility, headerAndData, builder));

                float minVolume = AudioTrack.getMinVolume();
                decoded = new Object[1];
                decodeString(-16767017 - Color.rgb(0, 0, 0), (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), 5 - (ViewConfiguration.getTapTimeout() >> 16), decoded);
                String macTag = ((String) decoded[0]).intern();
                StringBuilder builder1 = new StringBuilder();
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                decoded = new Object[1];
                decodeString((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 10214, (char) Color.blue(0), 17 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1), decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, macTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendText((String) decoded[0], builder1), mac, builder1));

                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                decoded = new Object[1];
                decodeString((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 10198, (char) Color.green(0), 4 - TextUtils.indexOf("", '0', 0, 0), decoded);
                String ivTag = ((String) decoded[0]).intern();
                StringBuilder builder2 = new StringBuilder();
                decoded = new Object[1];
                decodeString(View.resolveSize(0, 0) + 10230, (char) (View.resolveSize(0, 0) + 42260), 23 - Color.blue(0), decoded);
                IUtility utility1 = LogFormatter.appendText((String) decoded[0], builder2);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, ivTag, LogFormatter.formatBytes((Utilities) utility1, mIV, builder2));

                mIV = mac;

                break;
            }
            case AES: {

                Object[] decoded = new Object[1];
                decodeString(10198 - MotionEvent.axisFromString(""), (char) (ViewConfiguration.getScrollBarSize() >> 8), 5 - Color.blue(0), decoded);
                String tag = ((String) decoded[0]).intern();

                decoded = new Object[1];
                decodeString(10514 - TextUtils.indexOf("", '0', 0), (char) (ImageFormat.getBitsPerPixel(0) + 1), TextUtils.getOffsetAfter("", 0) + 24, decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

                if (cmd.mCmdSet == CommandSet.Native) {
                    mac = generateCMACAES(mUtility.concat(cmd.mHeader, cmd.mData));
                } else if (cmd.mHeader.length > 5 && cmd.mCmdSet == CommandSet.ISO) {
                    byte[][] parts = new byte[2][];
                    parts[0] = Arrays.copyOfRange(cmd.mHeader, 5, cmd.mHeader.length);
                    parts[1] = cmd.mData;
                    mac = generateCMACAES(mUtility.prependCommandToAll(cmd.getCommand(), parts));
                    decodeState = (readerState + 63) % 128;
                } else if (cmd.mHeader.length <= 5 && cmd.mCmdSet == CommandSet.ISO) {
                    mac = generateCMACAES(mUtility.prependCommand(cmd.getCommand(), cmd.mData));
                }

                // the full CMAC becomes the next IV
                mIV = mac;

                // only the first 8 bytes are returned as MAC
                mac = Arrays.copyOfRange(mac, 0, 8);

                break;
            }

            default:

                break;
        }

        return mac;
    }

    // Message strings are kept encoded and decoded at run time with decodeString.
    private static int					altState;
    private static int					seqState;

    @Override
    public void changeFileSettings(int fileNo, DESFireFile.FileSettings fileSettings) {
        seqState = (altState + 71) % 128;
        try {
            // The current settings are read first because their changeAccess value decides the
            // communication mode. If they are missing, a UsageException is thrown; the catch below
            // does not handle it, so it reaches the caller.
            DESFireFile.FileSettings currentSettings = getFileSettings(fileNo);
            if (currentSettings == null) {
                Object[] message = new Object[1];
                decodeString(Color.blue(0) + 4063, (char) ((android.os.Process.myPid() >> 22) + 24296),
                        28 - ExpandableListView.getPackedPositionChild(0L), message);
                throw new UsageException(((String) message[0]).intern());
            }
            byte[] commandHeader = generateFileSettingsBitMapForChangeFileSettings(fileSettings);
            Object[] tag = new Object[1];
            decodeString(78 - (android.os.Process.myPid() >> 22), (char) KeyEvent.normalizeMetaState(0),
                    10 - TextUtils.indexOf("", "", 0), tag);
            String logTag = ((String) tag[0]).intern();
            StringBuilder builder = new StringBuilder();
            Object[] fileLabel = new Object[1];
            decodeString(Gravity.getAbsoluteGravity(0, 0) + 4092, (char) (-1 - MotionEvent.axisFromString("")),
                    Gravity.getAbsoluteGravity(0, 0) + 40, fileLabel);
            builder.append(((String) fileLabel[0]).intern()).append(fileNo);
            Object[] settingsLabel = new Object[1];
            decodeString(TextUtils.getOffsetBefore("", 0) + 4132, (char) ExpandableListView.getPackedPositionType(0L),
                    16 - TextUtils.getOffsetAfter("", 0), settingsLabel);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag, builder.append(((String) settingsLabel[0]).intern())
                    .append(mUtility.bytesToString(commandHeader)).toString());

            // The new settings are enciphered unless the check below switches to plain.
            IDESFireEV1.CommunicationType commType = IDESFireEV1.CommunicationType.Enciphered;
            if (currentSettings.changeAccess == 14) {
                // with change access 14 the new settings are sent in plain
                seqState = (altState + 69) % 128;
                commType = IDESFireEV1.CommunicationType.Plain;
            }

            // (byte) keeps only the low 8 bits of the file number, so 256 would be sent as 0.
            DESFireCommand localDESFireCommand = new DESFireCommand((byte) 95, new byte[] {
                    (byte) fileNo }, commandHeader, commType, getCommandSet());

            DESFireResponse desfireResp = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
            transceive(localDESFireCommand, desfireResp);
            // The reply goes through invalidResponse before the completion message is logged.
            desfireResp.invalidResponse();

            Object[] doneTag = new Object[1];
            long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            decodeString(78 - Gravity.getAbsoluteGravity(0, 0),
                    (char) ((actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1) - 1),
                    10 - (ViewConfiguration.getTapTimeout() >> 16), doneTag);
            String doneLogTag = ((String) doneTag[0]).intern();
            Object[] doneMessage = new Object[1];
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            decodeString(4148 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                    (char) (9304 - (KeyEvent.getMaxKeyCode() >> 16)), (android.os.Process.myPid() >> 22) + 35,
                    doneMessage);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, doneLogTag, ((String) doneMessage[0]).intern());
        } catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) {
            Object[] message = new Object[1];
            decodeString(1159 - ExpandableListView.getPackedPositionChild(0L),
                    (char) (60361 - View.MeasureSpec.getMode(0)), 19 - KeyEvent.getDeadChar(0, 0), message);
            DebugLog.logInternalError(((String) message[0]).intern());
        }
    }

    @Override
	public void changeKey(int keyNo, KeyType authKeyType, byte[] oldKey, byte[] newKey, byte newKeyVersion) {
		altState = (seqState + 35) % 128;
		// Without an authenticated session nothing is sent. A usage error is logged and the call
		// returns normally.
		if (mIsAuthenticated) {
			try {
				// Instruction 0 is passed with this method's own command byte as the last
				// argument.
				DESFireResponse response = changeKeyHelper(0, keyNo, oldKey, newKey, newKeyVersion, authKeyType, (byte) -60);
				response.invalidResponse();
				Object[] tag = new Object[1];
				decodeString(TextUtils.lastIndexOf("", '0', 0, 0) + 79, (char) (-1 - TextUtils.indexOf("", '0', 0)),
						Color.red(0) + 10, tag);
				String logTag = ((String) tag[0]).intern();
				Object[] message = new Object[1];
				decodeString((ViewConfiguration.getFadingEdgeLength() >> 16) + 1884, (char) (Color.blue(0) + 27024),
						24 - TextUtils.indexOf("", ""), message);
				modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag, ((String) message[0]).intern());
			} catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) {
				long childPosition = ExpandableListView.getPackedPositionForChild(0, 0);
				Object[] message = new Object[1];
				decodeString(KeyEvent.normalizeMetaState(0) + 1160,
						(char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 60361),
						(childPosition < 0L ? -1 : childPosition == 0L ? 0 : 1) + 20, message);
				DebugLog.logInternalError(((String) message[0]).intern());
				return;
			}
			altState = (seqState + 15) % 128;
		}
		else {
			Object[] message = new Object[1];
			decodeString(1839 - TextUtils.lastIndexOf("", '0'), (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 42024),
					44 - (ViewConfiguration.getScrollBarSize() >> 8), message);
			DebugLog.logUsageError(((String) message[0]).intern());
		}
	}

	public DESFireResponse changeKeyCommandTransfer(byte[] cmdToSend) {
		byte[] response;
		DESFireCommand command = new DESFireCommand((byte) -60, cmdToSend, IDESFireEV1.CommunicationType.Plain, getCommandSet());
		DESFireResponse desfireResp = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
		// The command is split into frames of at most maxAPDULength bytes, and the reply to each
		// frame is added to desfireResp. The second loop then keeps asking for more frames while
		// the reply reports that more are pending.
		while (command.hasAdditionalFrame()) {
			response = modulesObj.reader.transceive(command.getFrameDESFireEV1(maxAPDULength));
			desfireResp.addFrame(response);
			altState = (seqState + 15) % 128;
		}
		while (desfireResp.hasAdditionalFrame()) {
			response = modulesObj.reader.transceive(desfireResp.additionalFrame());
			desfireResp.addFrame(response);
		}
		// Under Native auth mIV is left as it was. AES and ISO sessions take a new IV from this
		// reply.
		IDESFireEV1.AuthType currentAuth = mCurrentAuth;
		if (currentAuth != IDESFireEV1.AuthType.Native) {
			altState = (seqState + 57) % 128;
			if (currentAuth == IDESFireEV1.AuthType.AES) {
				int state = altState;
				int next = state + 105;
				seqState = next % 128;
				byte[] data = desfireResp.mData;
				// A reply too short for this check returns early, and mIV keeps its old value.
				if (next % 2 == 0 ? data.length < 3 : data.length < 8) {
					seqState = (state + 103) % 128;
					return desfireResp;
				}
				// The last 8 bytes are left out of the CMAC input. For example, with 8 bytes of
				// data the copy is empty, so the CMAC is computed over the SW2 byte alone.
				byte[] encryptedData = Arrays.copyOfRange(data, 0, data.length - 8);
				byte[] preIV = mUtility.concat(encryptedData, desfireResp.mSW2);
				byte[] cmac = generateCMACAES(preIV);
				mIV = cmac;
			}
			else {
				// Under ISO auth the reply data itself becomes the next IV.
				byte[] currentIV = desfireResp.getData();
				mIV = currentIV;
			}
		}
		DESFireUtil.invalidResponse(desfireResp);
		return desfireResp;
	}

	public DESFireResponse changeKeyHelper(int ins, int keyNo, byte[] oldKey, byte[] newKey, byte keyVersion, KeyType keyType,
			byte newKeyType) {
		// Both keys are copied first so the helpers below work on private buffers. A null key
		// array throws here, before anything is sent.
		byte[] oldKeyCopy = Arrays.copyOfRange(oldKey, 0, oldKey.length);
		byte[] newKeyCopy = Arrays.copyOfRange(newKey, 0, newKey.length);
		Object[] tag = new Object[1];
		float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		decodeString((fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 78, (char) (-1 - TextUtils.lastIndexOf("", '0')),
				9 - TextUtils.lastIndexOf("", '0', 0), tag);
		String logTag = ((String) tag[0]).intern();
		StringBuilder builder = new StringBuilder();
		Object[] insLabel = new Object[1];
		long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
		decodeString((byte) KeyEvent.getModifierMetaStateMask() + 1772, (char) (Color.red(0) + 45752),
				(groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1) + 38, insLabel);
		LogFormatter.appendValue(ins, (String) insLabel[0], builder);
		Object[] keyNoLabel = new Object[1];
		decodeString(TextUtils.indexOf("", "", 0, 0) + 1809, (char) (-16777216 - Color.rgb(0, 0, 0)),
				8 - KeyEvent.keyCodeFromString(""), keyNoLabel);
		builder.append(((String) keyNoLabel[0]).intern()).append(keyNo);
		Object[] versionLabel = new Object[1];
		long uptime = SystemClock.uptimeMillis();
		float maxVolume = AudioTrack.getMaxVolume();
		decodeString(1818 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1),
				(char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 39024),
				15 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), versionLabel);
		builder.append(((String) versionLabel[0]).intern()).append(keyVersion);
		Object[] typeLabel = new Object[1];
		long threadTime = SystemClock.currentThreadTimeMillis();
		float minVolume = AudioTrack.getMinVolume();
		decodeString((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 1831,
				(char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
				(minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 8, typeLabel);
		modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag,
				builder.append(((String) typeLabel[0]).intern()).append(keyType.name()).toString());
		byte[] commandHeader = prepareChangeKeyCommandHeaderBuffer((byte) ins, (byte) keyNo, keyType);
		byte[] finalKey = null;
		// This is true only for three-key 3DES and AES-128 keys. Both key-data builders receive
		// it.
		boolean isAESOrThreeKey = keyType == KeyType.THREE_KEY_THREEDES || keyType == KeyType.AES128;
		// The active session type decides how the key data is built. A Native session uses the
		// native helper, and AES or ISO sessions share the other helper.
		switch (mCurrentAuth) {
		case Native:
			if (keyType != KeyType.THREE_KEY_THREEDES) {
				int next = seqState + 87;
				altState = next % 128;
				if (next % 2 != 0) {
					throw null;
				}
			}
			finalKey = getNativeAuthChangeKeyCipherKeyData(ins, (byte) keyNo, commandHeader, newKeyCopy, keyVersion,
					oldKeyCopy, isAESOrThreeKey);
			altState = (seqState + 11) % 128;
			break;
		case AES:
		case ISO:
			finalKey = getAESORISOAuthChangeKeyCipherKeyData(ins, (byte) keyNo, commandHeader, newKeyCopy, keyVersion,
					oldKeyCopy, isAESOrThreeKey, newKeyType);
		default:
			break;
		}
		// The built key data goes out in plain framing, so any protection has to be applied by the
		// helper above.
		DESFireResponse response = changeKeyCommandTransfer(finalKey);
		DESFireUtil.invalidResponse(response);
		// A key change while application 0 is selected clears mIsAuthenticated. Any later
		// authenticated call then logs a usage error until authentication is done again.
		if (mSelectedApplication == 0) {
			altState = (seqState + 17) % 128;
			mIsAuthenticated = false;
		}
		return response;
	}

    @Override
	public void changeKeySettings(EV1KeySettings keySettings) {
		// Null settings are only logged as a usage error; no exception is thrown.
		if (keySettings != null) {
			if (mIsAuthenticated) {
				try {
					byte[] keySetBytes = keySettings.toByteArray();
					Object[] tag = new Object[1];
					decodeString(ExpandableListView.getPackedPositionType(0L) + 78,
							(char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), 10 - View.MeasureSpec.getSize(0), tag);
					String logTag = ((String) tag[0]).intern();
					StringBuilder builder = new StringBuilder();
					Object[] settingsLabel = new Object[1];
					decodeString((android.os.Process.getThreadPriority(0) + 20 >> 6) + 1052,
							(char) TextUtils.getOffsetAfter("", 0), (KeyEvent.getMaxKeyCode() >> 16) + 33, settingsLabel);
					modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag, builder.append(((String) settingsLabel[0]).intern())
							.append(mUtility.bytesToString(keySettings.toByteArray())).toString());
					if (keySetBytes != null) {
						int next = seqState + 113;
						altState = next % 128;
						if (next % 2 != 0) {
							throw null;
						}
					}
					// Only the first byte of the settings array is sent. An empty or null array
					// throws a UsageException, which the catch below does not handle.
					if (keySetBytes != null && keySetBytes.length != 0) {
						byte[] data = {keySetBytes[0]};
						// This command has no header. The data is sent enciphered and the reply is
						// expected MACed.
						DESFireCommand command = new DESFireCommand((byte) 84, null, data , IDESFireEV1.CommunicationType.Enciphered, getCommandSet());
						DESFireResponse response = new DESFireResponse(IDESFireEV1.CommunicationType.MACed, getCommandSet());
						transceive(command, response);
						DESFireUtil.invalidResponse(response);
						Object[] doneTag = new Object[1];
						decodeString((ViewConfiguration.getJumpTapTimeout() >> 16) + 78, (char) TextUtils.getOffsetAfter("", 0),
								TextUtils.getOffsetAfter("", 0) + 10, doneTag);
						String doneLogTag = ((String) doneTag[0]).intern();
						Object[] doneMessage = new Object[1];
						float minVolume = AudioTrack.getMinVolume();
						float scrollFriction = ViewConfiguration.getScrollFriction();
						decodeString((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 1129,
								(char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
								32 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), doneMessage);
						modulesObj.logger.log(ILogger.LogLevel.DEBUG, doneLogTag, ((String) doneMessage[0]).intern());
						altState = (seqState + 23) % 128;
					}
					else {
						long cpuTime = android.os.Process.getElapsedCpuTime();
						Object[] message = new Object[1];
						decodeString(1086 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1),
								(char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 34030),
								44 - TextUtils.getOffsetBefore("", 0), message);
						throw new UsageException(((String) message[0]).intern());
					}
				} catch (ArrayIndexOutOfBoundsException exp) {
					long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
					float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
					Object[] message = new Object[1];
					decodeString(View.MeasureSpec.getMode(0) + 1160,
							(char) (60362 - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1)),
							(fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 19, message);
					DebugLog.logInternalError(((String) message[0]).intern());
				}
			}
			else {
				Object[] message = new Object[1];
				decodeString(Drawable.resolveOpacity(0, 0) + 1003, (char) TextUtils.indexOf("", ""),
						49 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), message);
				DebugLog.logUsageError(((String) message[0]).intern());
			}
        }
	    else {
			float minVolume = AudioTrack.getMinVolume();
			Object[] message = new Object[1];
			decodeString(977 - TextUtils.getTrimmedLength(""), (char) View.getDefaultSize(0, 0),
					26 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), message);
			DebugLog.logUsageError(((String) message[0]).intern());
	    }
	}

    public boolean checkMAC(DESFireResponse response) {
        if (response != null) {
            byte[] receivedMac = new byte[0];
            byte[] expectedMac = new byte[0];
            switch (mCurrentAuth) {
                case Native: {
                    byte[] data = response.mData;
                    if (data.length < 4) {
                        return true;
                    }
                    receivedMac = Arrays.copyOfRange(data, data.length - 4, data.length);
                    byte[] macData = response.mData;
                    expectedMac = generateCMACNative(Arrays.copyOfRange(macData, 0, macData.length - 4));
                    break;
                }
                case ISO: {
                    byte[] data = response.mData;
                    if (data.length < 8) {
                        readerState = (decodeState + 83) % 128;
                        return true;
                    }
                    receivedMac = Arrays.copyOfRange(data, data.length - 8, data.length);
                    byte[] macData = response.mData;
                    expectedMac = generateCMACISO(mUtility.appendByte(Arrays.copyOfRange(macData, 0,
                            macData.length - 8), response.mSW2));
                    NxpLogger logger = modulesObj.logger;
                    ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
                    Object[] tagOut = new Object[1];
                    decodeString((android.os.Process.getThreadPriority(0) + 20 >> 6) + 10199,
                            (char) Drawable.resolveOpacity(0, 0), ImageFormat.getBitsPerPixel(0) + 6, tagOut);
                    String tag = ((String) tagOut[0]).intern();
                    StringBuilder dataMessage = new StringBuilder();
                    Object[] dataLabelOut = new Object[1];
                    decodeString(TextUtils.indexOf("", '0', 0, 0) + 10205,
                            (char) (44444 - (KeyEvent.getMaxKeyCode() >> 16)), 10 - Color.red(0), dataLabelOut);
                    dataMessage.append(((String) dataLabelOut[0]).intern());
                    byte[] logData = response.mData;
                    logger.log(level, tag, dataMessage.append(mUtility.toHexString(mUtility.appendByte(
                            Arrays.copyOfRange(logData, 0, logData.length - 8), response.mSW2))).toString());

                    NxpLogger macLogger = modulesObj.logger;
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    Object[] macTagOut = new Object[1];
                    decodeString((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 10200,
                            (char) (ViewConfiguration.getScrollBarSize() >> 8),
                            (android.os.Process.myPid() >> 22) + 5, macTagOut);
                    String macTag = ((String) macTagOut[0]).intern();
                    StringBuilder macMessage = new StringBuilder();
                    Object[] macLabelOut = new Object[1];
                    decodeString(10214 - View.combineMeasuredStates(0, 0),
                            (char) (ViewConfiguration.getPressedStateDuration() >> 16),
                            16 - (ViewConfiguration.getScrollBarSize() >> 8), macLabelOut);
                    macLogger.log(level, macTag, LogFormatter.appendHex(
                            (Utilities) LogFormatter.appendLabel((String) macLabelOut[0], macMessage), expectedMac,
                            macMessage));

                    NxpLogger ivLogger = modulesObj.logger;
                    Object[] ivTagOut = new Object[1];
                    decodeString(TextUtils.getOffsetBefore("", 0) + 10199, (char) TextUtils.getTrimmedLength(""),
                            Color.red(0) + 5, ivTagOut);
                    String ivTag = ((String) ivTagOut[0]).intern();
                    StringBuilder ivMessage = new StringBuilder();
                    Object[] ivLabelOut = new Object[1];
                    decodeString(10230 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                            (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 42260),
                            22 - android.os.Process.getGidForName(""), ivLabelOut);
                    IUtility utility = LogFormatter.appendLabel((String) ivLabelOut[0], ivMessage);
                    byte[] iv = this.mIV;
                    ivLogger.log(level, ivTag, LogFormatter.appendHex((Utilities) utility, iv, ivMessage));
                    this.mIV = receivedMac;
                    break;
                }
                case AES: {
                    byte[] data = response.mData;
                    if (data.length < 8) {
                        return true;
                    }
                    receivedMac = Arrays.copyOfRange(data, data.length - 8, data.length);
                    byte[] macData = response.mData;
                    expectedMac = Arrays.copyOfRange(this.mIV = generateCMACAES(mUtility.appendByte(
                            Arrays.copyOfRange(macData, 0, macData.length - 8), response.mSW2)), 0, 8);
                    break;
                }
                default:
                    break;
            }
            if (Arrays.equals(expectedMac, receivedMac)) {
                decodeState = (readerState + 3) % 128;
                byte[] data = response.mData;
                response.mData = Arrays.copyOfRange(data, 0, data.length - expectedMac.length);
                return true;
            }
            return false;
        }
        int counter = readerState + 79;
        decodeState = counter % 128;
        return counter % 2 != 0;
    }

    @Override
    public void clearRecordFile(int fileNo, IDESFireEV1.CommunicationType communicationType) {
        int counter = decodeState + 29;
        readerState = counter % 128;
        try {
            if (counter % 2 == 0 ? (fileNo & 0x73) <= 108 : (fileNo & 0x7f) <= 31) {
                NxpLogger nxpLogger = modulesObj.logger;
                ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
                Object[] tagOut = new Object[1];
                decodeString(78 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                        (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                        View.MeasureSpec.getMode(0) + 10, tagOut);
                String tag = ((String) tagOut[0]).intern();
                StringBuilder sb = new StringBuilder();
                Object[] fileLabelOut = new Object[1];
                decodeString(Color.argb(0, 0, 0, 0) + 6998, (char) (7549 - AndroidCharacter.getMirror('0')),
                        (ViewConfiguration.getJumpTapTimeout() >> 16) + 37, fileLabelOut);
                sb.append(((String) fileLabelOut[0]).intern()).append(fileNo);
                Object[] typeLabelOut = new Object[1];
                decodeString(KeyEvent.keyCodeFromString("") + 5059, (char) TextUtils.indexOf("", "", 0, 0),
                        20 - Color.alpha(0), typeLabelOut);
                nxpLogger.log(logLevel, tag, sb.append(((String) typeLabelOut[0]).intern())
                        .append(communicationType.name()).toString());
                byte[] commandData = {(byte) fileNo};
                IDESFireEV1.CommunicationType communicationTypeForReadDataAndRecordsCommands =
                        getCommunicationTypeForReadDataAndRecordsCommands(communicationType);
                DESFireCommand dESFireCommand = new DESFireCommand((byte) -21, commandData,
                        communicationTypeForReadDataAndRecordsCommands, getCommandSet());
                IDESFireEV1.CommunicationType communicationType2 = IDESFireEV1.CommunicationType.Plain;
                DESFireResponse dESFireResponse = new DESFireResponse(communicationType2, getCommandSet());
                transceive(dESFireCommand, dESFireResponse);
                dESFireResponse.invalidResponse();
                NxpLogger nxpLogger2 = modulesObj.logger;
                float minVolume = AudioTrack.getMinVolume();
                Object[] doneTagOut = new Object[1];
                decodeString((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 78,
                        (char) (ViewConfiguration.getTouchSlop() >> 8), View.resolveSizeAndState(0, 0, 0) + 10,
                        doneTagOut);
                String doneTag = ((String) doneTagOut[0]).intern();
                Object[] doneMessageOut = new Object[1];
                decodeString(Color.red(0) + 7035, (char) KeyEvent.keyCodeFromString(""),
                        View.getDefaultSize(0, 0) + 31, doneMessageOut);
                nxpLogger2.log(logLevel, doneTag, ((String) doneMessageOut[0]).intern());
                readerState = (decodeState + 43) % 128;
                return;
            }
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            Object[] errorOut = new Object[1];
            decodeString(MotionEvent.axisFromString("") + 4531,
                    (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 57708),
                    63 - TextUtils.getCapsMode("", 0, 0), errorOut);
            throw new UsageException(((String) errorOut[0]).intern());
        } catch (ArrayIndexOutOfBoundsException unused) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            float minVolume = AudioTrack.getMinVolume();
            Object[] errorOut = new Object[1];
            decodeString((ViewConfiguration.getLongPressTimeout() >> 16) + 1160,
                    (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 60360),
                    19 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), errorOut);
            DebugLog.reportInternalError(((String) errorOut[0]).intern());
        }
    }

    @Override
    public void commitTransaction() {
        readerState = (decodeState + 31) % 128;
        if (mType == CardType.EV1_TRACKED) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            Object[] eventOut = new Object[1];
            decodeString((ViewConfiguration.getKeyRepeatDelay() >> 16) + 7066,
                    (char) (ViewConfiguration.getEdgeSlop() >> 16), 74 - Color.green(0), eventOut);
            tracker.parseAndTrack(((String) eventOut[0]).intern());
        }
        try {
            IDESFireEV1.CommunicationType communicationType;
            DESFireCommand dESFireCommand = new DESFireCommand((byte) -57,
                    communicationType = IDESFireEV1.CommunicationType.Plain, getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(communicationType, getCommandSet());
            transceive(dESFireCommand, dESFireResponse);
            dESFireResponse.invalidResponse();
            NxpLogger nxpLogger = modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            Object[] tagOut = new Object[1];
            decodeString(TextUtils.indexOf("", '0', 0, 0) + 79, (char) Color.alpha(0),
                    (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 9, tagOut);
            String tag = ((String) tagOut[0]).intern();
            float length = PointF.length(0.0F, 0.0F);
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            Object[] messageOut = new Object[1];
            decodeString(KeyEvent.keyCodeFromString("") + 7140,
                    (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                    33 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1), messageOut);
            nxpLogger.log(logLevel, tag, ((String) messageOut[0]).intern());
        } catch (ArrayIndexOutOfBoundsException unused) {
            Object[] errorOut = new Object[1];
            decodeString(1160 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), (char) (Color.green(0) + 60361),
                    19 - Color.red(0), errorOut);
            DebugLog.reportInternalError(((String) errorOut[0]).intern());
            return;
        }
        int counter = readerState + 11;
        decodeState = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
    }

    @Override
    public void createApplication(byte[] applicationId, EV1ApplicationKeySettings keySettings, byte[] isoFileId,
            byte[] isoDfName) {
        NxpLogger nxpLogger = modulesObj.logger;
        ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
        Object[] tagOut = new Object[1];
        decodeString(78 - View.MeasureSpec.makeMeasureSpec(0, 0), (char) TextUtils.getOffsetAfter("", 0),
                TextUtils.indexOf("", "", 0) + 10, tagOut);
        String tag = ((String) tagOut[0]).intern();
        StringBuilder sb = new StringBuilder();
        Object[] labelOut = new Object[1];
        decodeString(2014 - (android.os.Process.myTid() >> 22), (char) (Color.rgb(0, 0, 0) + 16777216),
                ExpandableListView.getPackedPositionType(0L) + 29, labelOut);
        nxpLogger.log(logLevel, tag, sb.append(((String) labelOut[0]).intern())
                .append(mUtility.formatBytes(keySettings.toByteArray())).toString());
        if (applicationId != null) {
            if (applicationId.length == 3) {
                if (mSelectedApplication == 0) {
                    if (isoFileId != null) {
                        if (isoFileId.length == 2) {
                            if (isoDfName != null) {
                                readerState = (decodeState + 21) % 128;
                                if (isoDfName.length > 16) {
                                    Object[] errorOut = new Object[1];
                                    decodeString(2268 - TextUtils.getCapsMode("", 0, 0),
                                            (char) (38377 - (ViewConfiguration.getPressedStateDuration() >> 16)),
                                            52 - ExpandableListView.getPackedPositionChild(0L), errorOut);
                                    DebugLog.reportUsageError(((String) errorOut[0]).intern());
                                    return;
                                }
                            }
                            createApplication(mUtility.concat(applicationId, keySettings.toByteArray(), isoFileId,
                                    isoDfName));
                            decodeState = (readerState + 97) % 128;
                            return;
                        }
                        Object[] errorOut = new Object[1];
                        decodeString((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 2224,
                                (char) ExpandableListView.getPackedPositionType(0L),
                                44 - KeyEvent.keyCodeFromString(""), errorOut);
                        DebugLog.reportUsageError(((String) errorOut[0]).intern());
                        return;
                    }
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    Object[] errorOut = new Object[1];
                    decodeString(2185 - Color.red(0),
                            (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 27445),
                            -16777177 - Color.rgb(0, 0, 0), errorOut);
                    DebugLog.reportUsageError(((String) errorOut[0]).intern());
                    return;
                }
                float maxVolume = AudioTrack.getMaxVolume();
                Object[] errorOut = new Object[1];
                decodeString(2122 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                        (char) (TextUtils.lastIndexOf("", '0', 0) + 18603),
                        (android.os.Process.getThreadPriority(0) + 20 >> 6) + 64, errorOut);
                DebugLog.reportUsageError(((String) errorOut[0]).intern());
                return;
            }
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            Object[] errorOut = new Object[1];
            decodeString(2084 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                    (char) TextUtils.getOffsetAfter("", 0),
                    38 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), errorOut);
            DebugLog.reportUsageError(((String) errorOut[0]).intern());
            return;
        }
        Object[] errorOut = new Object[1];
        decodeString(2091 - AndroidCharacter.getMirror('0'), (char) ((ViewConfiguration.getTouchSlop() >> 8) + 15397),
                40 - KeyEvent.keyCodeFromString(""), errorOut);
        DebugLog.reportUsageError(((String) errorOut[0]).intern());
    }

    @Override
    public void createFile(int fileNo, byte[] isoFileId, DESFireFile.FileSettings fileSettings) {
        int counter = decodeState + 97;
        readerState = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
        try {
            if (isoFileId == null) {
                Object[] errorOut = new Object[1];
                decodeString(4593 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                        (char) KeyEvent.keyCodeFromString(""),
                        42 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), errorOut);
                throw new UsageException(((String) errorOut[0]).intern());
            }
            if (fileSettings == null) {
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                Object[] errorOut = new Object[1];
                decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 4635,
                        (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                        (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 36, errorOut);
                throw new UsageException(((String) errorOut[0]).intern());
            }
            if ((fileNo & 0x7f) > 31) {
                Object[] errorOut = new Object[1];
                decodeString(KeyEvent.normalizeMetaState(0) + 4672,
                        (char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
                        62 - TextUtils.getTrimmedLength(""), errorOut);
                throw new UsageException(((String) errorOut[0]).intern());
            }
            if (fileSettings.fileType == DESFireFile.FileType.Value) {
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                Object[] errorOut = new Object[1];
                decodeString(4733 - TextUtils.lastIndexOf("", '0', 0), (char) TextUtils.getOffsetAfter("", 0),
                        (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 35, errorOut);
                throw new UsageException(((String) errorOut[0]).intern());
            }
            createFileIntern(new byte[]{(byte) fileNo, isoFileId[0], isoFileId[1]}, fileSettings);
        } catch (ArrayIndexOutOfBoundsException unused) {
            Object[] errorOut = new Object[1];
            decodeString(1159 - TextUtils.lastIndexOf("", '0', 0, 0), (char) (TextUtils.getTrimmedLength("") + 60361),
                    Color.red(0) + 19, errorOut);
            DebugLog.reportInternalError(((String) errorOut[0]).intern());
            return;
        }
        int exitCounter = decodeState + 33;
        readerState = exitCounter % 128;
        if (exitCounter % 2 == 0) {
            throw null;
        }
    }

    private static int flowCounter;
    private static int callCounter;

    /**
     * Builds the payload as the file number bytes followed by the settings bytes, picks the
     * command code from the settings type, then sends the command. fno and FileSettings must be
     * non-null. The settings object must be the subclass that matches its type, otherwise the cast
     * throws ClassCastException before anything is sent. An unhandled type, or a value file with a
     * limit of -1, only logs an error and returns, so the caller gets no exception and the card is
     * not contacted.
     */
    public void createFileIntern(byte[] fno, DESFireFile.FileSettings FileSettings) {
        callCounter = (flowCounter + 57) % 128;
        byte[] cmdData = null;
        byte createFileCmd = 0;

        // Log texts are decoded at run time
        int start = Color.blue(0) + 78;
        float minVolume = AudioTrack.getMinVolume();
        char key = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
        int size = 9 - ExpandableListView.getPackedPositionChild(0L);
        Object[] out = new Object[1];
        // decodeString leaves its text in out[0]. start, key and size are set together right
        // before each call, and changing any one of them yields a different text.
        decodeString(start, key, size, out);
        String tag = ((String) out[0]).intern();

        // tag, header and joiner are decoded once before the switch because every branch below
        // reuses them for its own log lines.
        start = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 4183;
        float pointLength = PointF.length(0.0F, 0.0F);
        key = (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        size = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 36;
        out = new Object[1];
        decodeString(start, key, size, out);
        String header = ((String) out[0]).intern();

        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        start = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 4220;
        key = (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 61979);
        float complexToFloat = TypedValue.complexToFloat(0);
        size = 15 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
        out = new Object[1];
        decodeString(start, key, size, out);
        String joiner = ((String) out[0]).intern();

        // Copying fno keeps the payload from sharing the caller's array. A null fno throws
        // NullPointerException here, before any log line or card traffic.
        byte[] cmdData1 = Arrays.copyOf(fno, fno.length);

        // A null type throws NullPointerException here. Every case sets both cmdData and
        // createFileCmd, and the default case returns, so the send below never runs with either
        // left unset.
        switch (FileSettings.fileType) {
            case DataStandard: {
                // Standard and backup data files share DataFileSettings and the same payload
                // layout; only the command code differs.
                DESFireFile.DataFileSettings dataSettings = (DESFireFile.DataFileSettings) FileSettings;
                byte[][] parts = new byte[2][];
                parts[0] = cmdData1;
                parts[1] = DESFireFile.DataFileSettings.toByteArray(dataSettings);
                // The file number must come first. For example, a 1-byte fno followed by n
                // settings bytes gives a cmdData of 1 + n bytes with fno at index 0.
                cmdData = mUtility.concat(parts);
                NxpLogger logger = modulesObj.logger;
                StringBuilder builder = StringBuilderFactory.create(header);
                LogFormatter.appendBytes(mUtility, fno, builder, joiner);
                // The debug line holds header, then the file number bytes joined by joiner, then
                // the settings bytes.
                logger.log(ILogger.LogLevel.DEBUG, tag, LogFormatter.appendBytesToString(mUtility, DESFireFile.DataFileSettings.toByteArray(dataSettings), builder));
                // Per-field text for size and access rights, handed to logWithComSettings together
                // with the communication settings.
                StringBuilder details = new StringBuilder();

                start = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 3169;
                key = (char) (android.os.Process.myPid() >> 22);
                size = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 43;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.fileSize);

                start = (ViewConfiguration.getPressedStateDuration() >> 16) + 3212;
                key = (char) (39731 - (ViewConfiguration.getPressedStateDuration() >> 16));
                size = TextUtils.indexOf("", "", 0, 0) + 21;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.changeAccess);

                start = TextUtils.indexOf("", "", 0) + 3233;
                key = (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 50899);
                size = 18 - (ViewConfiguration.getScrollBarSize() >> 8);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.readAccess);

                start = 3250 - TextUtils.indexOf("", '0', 0, 0);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                key = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 2272);
                size = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 22;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.readWriteAccess);

                float standardScrollFriction = ViewConfiguration.getScrollFriction();
                start = 3274 - (standardScrollFriction > 0.0F ? 1 : standardScrollFriction == 0.0F ? 0 : -1);
                key = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
                size = 20 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.writeAccess);

                start = 3293 - (ViewConfiguration.getEdgeSlop() >> 16);
                key = (char) (TextUtils.indexOf("", '0', 0, 0) + 1);
                size = (byte) KeyEvent.getModifierMetaStateMask() + 21;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern());
                LogFormatter.logWithComSettings(dataSettings.comSettings, details, logger, ILogger.LogLevel.DEBUG, tag);
                // Command code for a standard data file. It also selects the communication mode
                // for both the command and the response below.
                createFileCmd = (byte) 0xCD;
            }
            break;
            case DataBackup: {
                DESFireFile.DataFileSettings dataSettings = (DESFireFile.DataFileSettings) FileSettings;
                byte[][] parts = new byte[2][];
                parts[0] = cmdData1;
                parts[1] = DESFireFile.DataFileSettings.toByteArray(dataSettings);
                cmdData = mUtility.concat(parts);
                NxpLogger logger = modulesObj.logger;
                StringBuilder builder = StringBuilderFactory.create(header);
                LogFormatter.appendBytes(mUtility, fno, builder, joiner);
                logger.log(ILogger.LogLevel.DEBUG, tag, LogFormatter.appendBytesToString(mUtility, DESFireFile.DataFileSettings.toByteArray(dataSettings), builder));
                StringBuilder details = new StringBuilder();

                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                start = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 4234;
                key = (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 41621);
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                size = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 43;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.fileSize);

                start = 3361 - ExpandableListView.getPackedPositionType(0L);
                key = (char) (51552 - TextUtils.indexOf("", '0', 0, 0));
                size = 22 - TextUtils.getTrimmedLength("");
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.changeAccess);

                start = 3383 - (android.os.Process.myPid() >> 22);
                key = (char) (64202 - Color.alpha(0));
                size = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 19;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.readAccess);

                float maxVolume = AudioTrack.getMaxVolume();
                start = 3403 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
                key = (char) (Color.green(0) + 55598);
                size = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 23;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.readWriteAccess);

                start = 3425 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                key = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                size = KeyEvent.getDeadChar(0, 0) + 21;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.writeAccess);

                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                start = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 3446;
                key = (char) (11297 - Color.red(0));
                size = 21 - Gravity.getAbsoluteGravity(0, 0);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern());
                LogFormatter.logWithComSettings(dataSettings.comSettings, details, logger, ILogger.LogLevel.DEBUG, tag);
                flowCounter = (callCounter + 13) % 128;
                // Command code for a backup data file; the payload is built exactly as for a
                // standard data file.
                createFileCmd = (byte) 0xCB;
            }
            break;
            case Value: {
                DESFireFile.ValueFileSettings valueSettings = (DESFireFile.ValueFileSettings) FileSettings;
                byte[][] parts = new byte[2][];
                parts[0] = cmdData1;
                parts[1] = DESFireFile.ValueFileSettings.toByteArray(valueSettings);
                cmdData = mUtility.concat(parts);
                NxpLogger logger = modulesObj.logger;
                StringBuilder builder = StringBuilderFactory.create(header);
                LogFormatter.appendBytes(mUtility, fno, builder, joiner);
                // Unlike the other branches, the settings bytes are appended here through
                // dumpBytes directly.
                logger.log(ILogger.LogLevel.DEBUG, tag,
                        builder.append(mUtility.dumpBytes(DESFireFile.ValueFileSettings.toByteArray(valueSettings))).toString());
                // The literal 0xFFFFFFFF is the int -1, so this matches a lower limit of -1. The
                // payload and the debug line are already built at this point, but the method
                // returns without sending anything.
                if (valueSettings.lowerLimit == 0xFFFFFFFF) {
                    start = 4279 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                    key = (char) (-1 - TextUtils.indexOf("", '0', 0));
                    size = TextUtils.indexOf("", "", 0) + 31;
                    out = new Object[1];
                    decodeString(start, key, size, out);
                    DebugLog.error(((String) out[0]).intern());
                    return;
                }
                // The same rule applies to the upper limit, which is checked only after the lower
                // limit has passed.
                if (valueSettings.upperLimit == 0xFFFFFFFF) {
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    start = 4311 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
                    key = (char) View.MeasureSpec.getMode(0);
                    size = 30 - TextUtils.lastIndexOf("", '0', 0, 0);
                    out = new Object[1];
                    decodeString(start, key, size, out);
                    DebugLog.error(((String) out[0]).intern());
                    return;
                }
                StringBuilder details = new StringBuilder();

                start = Color.blue(0) + 3467;
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                key = (char) (52823 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                float valueComplexToFloat = TypedValue.complexToFloat(0);
                size = (valueComplexToFloat > 0.0F ? 1 : valueComplexToFloat == 0.0F ? 0 : -1) + 45;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(valueSettings.lowerLimit);

                start = 3512 - Color.green(0);
                key = (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 6318);
                size = -16777198 - Color.rgb(0, 0, 0);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(valueSettings.upperLimit);

                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                start = 3531 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
                key = (char) Drawable.resolveOpacity(0, 0);
                size = 22 - View.combineMeasuredStates(0, 0);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(valueSettings.changeAccess);

                start = TextUtils.indexOf("", "", 0) + 3552;
                key = (char) KeyEvent.getDeadChar(0, 0);
                size = 18 - TextUtils.lastIndexOf("", '0');
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(valueSettings.readAccess);

                start = (ViewConfiguration.getScrollBarSize() >> 8) + 3571;
                key = (char) (ViewConfiguration.getScrollBarSize() >> 8);
                size = (android.os.Process.myTid() >> 22) + 23;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(valueSettings.readWriteAccess);

                start = 3594 - (android.os.Process.myPid() >> 22);
                key = (char) ExpandableListView.getPackedPositionGroup(0L);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                size = 22 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(valueSettings.writeAccess);

                start = ExpandableListView.getPackedPositionGroup(0L) + 3615;
                key = (char) (ViewConfiguration.getTapTimeout() >> 16);
                size = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 21;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern());
                LogFormatter.logWithComSettings(valueSettings.comSettings, details, logger, ILogger.LogLevel.DEBUG, tag);
                // Command code for a value file.
                createFileCmd = (byte) 0xCC;
            }
            break;
            case RecordCyclic: {
                // Cyclic and linear record files share RecordFileSettings and the same payload
                // layout; only the command code differs.
                DESFireFile.RecordFileSettings recordSettings = (DESFireFile.RecordFileSettings) FileSettings;
                byte[][] parts = new byte[2][];
                parts[0] = cmdData1;
                parts[1] = DESFireFile.RecordFileSettings.toByteArray(recordSettings);
                cmdData = mUtility.concat(parts);
                NxpLogger logger = modulesObj.logger;
                StringBuilder builder = StringBuilderFactory.create(header);
                LogFormatter.appendBytes(mUtility, fno, builder, joiner);
                logger.log(ILogger.LogLevel.DEBUG, tag, LogFormatter.appendBytesToString(mUtility, DESFireFile.RecordFileSettings.toByteArray(recordSettings), builder));
                StringBuilder details = new StringBuilder();

                start = 3636 - ExpandableListView.getPackedPositionType(0L);
                key = (char) (60324 - View.MeasureSpec.getMode(0));
                size = KeyEvent.keyCodeFromString("") + 55;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.maxNumberOfRecords);

                start = MotionEvent.axisFromString("") + 3692;
                key = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                size = 18 - TextUtils.indexOf("", "", 0, 0);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.recordSize);

                start = 3709 - TextUtils.getCapsMode("", 0, 0);
                key = (char) (3353 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                size = 23 - KeyEvent.keyCodeFromString("");
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.currentNumberOfRecords);

                float recordPointLength = PointF.length(0.0F, 0.0F);
                start = (recordPointLength > 0.0F ? 1 : recordPointLength == 0.0F ? 0 : -1) + 4341;
                key = (char) TextUtils.indexOf("", "", 0, 0);
                size = Drawable.resolveOpacity(0, 0) + 22;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.changeAccess);

                start = View.MeasureSpec.getSize(0) + 3753;
                key = (char) Color.alpha(0);
                size = 18 - (byte) KeyEvent.getModifierMetaStateMask();
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.readAccess);

                start = 3771 - TextUtils.indexOf("", '0', 0);
                key = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
                size = (byte) KeyEvent.getModifierMetaStateMask() + 24;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.readWriteAccess);

                start = 4362 - TextUtils.indexOf("", '0');
                key = (char) ExpandableListView.getPackedPositionGroup(0L);
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                size = 23 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.writeAccess);

                start = 3816 - Color.green(0);
                key = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                size = 21 - Color.green(0);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern());
                LogFormatter.logWithComSettings(recordSettings.comSettings, details, logger, ILogger.LogLevel.DEBUG, tag);
                // Command code for a cyclic record file.
                createFileCmd = (byte) 0xC0;
            }
            break;
            case RecordLinear: {
                DESFireFile.RecordFileSettings recordSettings = (DESFireFile.RecordFileSettings) FileSettings;
                byte[][] parts = new byte[2][];
                parts[0] = cmdData1;
                parts[1] = DESFireFile.RecordFileSettings.toByteArray(recordSettings);
                cmdData = mUtility.concat(parts);
                NxpLogger logger = modulesObj.logger;
                StringBuilder builder = StringBuilderFactory.create(header);
                LogFormatter.appendBytes(mUtility, fno, builder, joiner);
                logger.log(ILogger.LogLevel.DEBUG, tag, LogFormatter.appendBytesToString(mUtility, DESFireFile.RecordFileSettings.toByteArray(recordSettings), builder));
                StringBuilder details = new StringBuilder();

                start = MotionEvent.axisFromString("") + 4386;
                key = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                size = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 56;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.maxNumberOfRecords);

                start = (android.os.Process.myPid() >> 22) + 3892;
                key = (char) (AndroidCharacter.getMirror('0') + 49111);
                size = MotionEvent.axisFromString("") + 19;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.recordSize);

                start = 3910 - Color.argb(0, 0, 0, 0);
                key = (char) (Color.rgb(0, 0, 0) + 16780052);
                size = TextUtils.lastIndexOf("", '0', 0, 0) + 24;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.currentNumberOfRecords);

                start = (ViewConfiguration.getPressedStateDuration() >> 16) + 3933;
                key = (char) (37010 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
                size = (ViewConfiguration.getScrollBarSize() >> 8) + 22;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.changeAccess);

                start = TextUtils.lastIndexOf("", '0') + 3956;
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                key = (char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 42432);
                size = -16777197 - Color.rgb(0, 0, 0);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.readAccess);

                start = (ViewConfiguration.getTapTimeout() >> 16) + 3974;
                key = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                size = android.os.Process.getGidForName("") + 24;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.readWriteAccess);

                start = 3997 - ExpandableListView.getPackedPositionGroup(0L);
                key = (char) (48 - AndroidCharacter.getMirror('0'));
                size = (ViewConfiguration.getScrollBarSize() >> 8) + 21;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.writeAccess);

                start = 4018 - KeyEvent.getDeadChar(0, 0);
                key = (char) (ExpandableListView.getPackedPositionType(0L) + 52019);
                size = 21 - (ViewConfiguration.getScrollBarSize() >> 8);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern());
                LogFormatter.logWithComSettings(recordSettings.comSettings, details, logger, ILogger.LogLevel.DEBUG, tag);
                // Command code for a linear record file.
                createFileCmd = (byte) 0xC1;
            }
            break;
            default: {
                // A file type without a case logs an error and returns before any payload is built
                // or sent.
                start = 4442 - (android.os.Process.myTid() >> 22);
                key = (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 8022);
                size = TextUtils.indexOf("", "") + 17;
                out = new Object[1];
                decodeString(start, key, size, out);
                DebugLog.error(((String) out[0]).intern());
                return;
            }
        }

        // Command and response take their communication mode from the same command code, so they
        // always agree on how the exchange is framed.
        DESFireCommand createFileDesFireCommand = new DESFireCommand(createFileCmd, cmdData, getCommandCommunicationMode(createFileCmd), getCommandSet());
        DESFireResponse createFileDesFireResponse = new DESFireResponse(getCommandCommunicationMode(createFileCmd), getCommandSet());

        // transceive fills the response, so it must run before the response is inspected.
        transceive(createFileDesFireCommand, createFileDesFireResponse);
        createFileDesFireResponse.invalidResponse();

        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        start = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 4458;
        key = (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 62377);
        size = Color.rgb(0, 0, 0) + 16777249;
        out = new Object[1];
        decodeString(start, key, size, out);
        // Reached only when transceive and invalidResponse both return without throwing.
        modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) out[0]).intern());
    }

    // Counters driving the branch checks spread through the methods.
    private static int decode;
    private static int getReader;

    @Override
    public void credit(int fileNumber, int value, IDESFireEV1.CommunicationType cryptoType) {
        int counter = getReader + 5;
        decode = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        try {
            // A negative amount raises UsageException before anything is sent to the card. Zero
            // passes this check.
            if (value < 0) {
                int offset = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 5718;
                long threadTime = SystemClock.currentThreadTimeMillis();
                char key = (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 26612);
                int length = ExpandableListView.getPackedPositionGroup(0L) + 56;
                Object[] out = new Object[1];
                decodeString(offset, key, length, out);
                String message = ((String) out[0]).intern();
                throw new UsageException(message);
            }
            // Only the low seven bits are range-checked. 0x83 passes as file 3, while 32 (0x20) is
            // refused.
            if ((fileNumber & 0x7f) > 31) {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                int offset = 4531 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                char key = (char) (57708 - ExpandableListView.getPackedPositionChild(0L));
                int length = TextUtils.getCapsMode("", 0, 0) + 63;
                Object[] out = new Object[1];
                decodeString(offset, key, length, out);
                String message = ((String) out[0]).intern();
                throw new UsageException(message);
            }
            NxpLogger logger = modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.INFO;
            int tagOffset = 78 - ExpandableListView.getPackedPositionGroup(0L);
            char tagKey = (char) TextUtils.indexOf("", "", 0, 0);
            int tagLength = 58 - AndroidCharacter.getMirror('0');
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            StringBuilder builder = new StringBuilder();
            int offset1 = Color.blue(0) + 5774;
            long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
            char key1 = (char) (48911 - (packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1));
            int length1 = 28 - (ViewConfiguration.getJumpTapTimeout() >> 16);
            Object[] out1 = new Object[1];
            decodeString(offset1, key1, length1, out1);
            StringBuilder builder1 = builder.append(((String) out1[0]).intern()).append(fileNumber);
            int offset2 = Gravity.getAbsoluteGravity(0, 0) + 5802;
            char key2 = (char) TextUtils.indexOf("", "");
            int length2 = 8 - (ViewConfiguration.getEdgeSlop() >> 16);
            Object[] out2 = new Object[1];
            decodeString(offset2, key2, length2, out2);
            StringBuilder builder2 = builder1.append(((String) out2[0]).intern()).append(value);
            int offset3 = 5059 - (ViewConfiguration.getJumpTapTimeout() >> 16);
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            char key3 = (char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1);
            int length3 = Color.green(0) + 20;
            Object[] out3 = new Object[1];
            decodeString(offset3, key3, length3, out3);
            logger.log(level, tag, builder2.append(((String) out3[0]).intern()).append(cryptoType.name()).toString());
            // The cast keeps the whole low byte, so bit 7 of fileNumber is still sent. For
            // example, 0x83 passes the check above as 3 but goes out as 0x83.
            byte[] data = {(byte) fileNumber};
            // The amount always goes out as exactly four bytes, in whatever byte order intToBytes
            // produces.
            byte[] u = mUtility.intToBytes(value, 4);
            IDESFireEV1.CommandSet commandSet = getCommandSet();
            // Command code 0x0C, with the file number as header data and the four amount bytes as
            // payload, sent in the caller's communication mode.
            DESFireCommand command = new DESFireCommand((byte) 0x0C, data, u, cryptoType, commandSet);
            // The reply is always read as plain, whatever mode the command was sent in.
            IDESFireEV1.CommunicationType responseType = IDESFireEV1.CommunicationType.Plain;
            IDESFireEV1.CommandSet responseCommandSet = getCommandSet();
            DESFireResponse response = new DESFireResponse(responseType, responseCommandSet);
            transceive(command, response);
            // The reply is checked right after the exchange, so the success line below is logged
            // only when invalidResponse returns normally.
            response.invalidResponse();
            NxpLogger logger1 = modulesObj.logger;
            int offset4 = Color.green(0) + 78;
            float pointLength = PointF.length(0.0F, 0.0F);
            char key4 = (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
            long packedGroup = ExpandableListView.getPackedPositionForGroup(0);
            int length4 = 10 - (packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1);
            Object[] out4 = new Object[1];
            decodeString(offset4, key4, length4, out4);
            String tag1 = ((String) out4[0]).intern();
            int offset5 = 5810 - View.MeasureSpec.getMode(0);
            char key5 = (char) (16130 - (ViewConfiguration.getTouchSlop() >> 8));
            int length5 = 22 - (ViewConfiguration.getJumpTapTimeout() >> 16);
            Object[] out5 = new Object[1];
            decodeString(offset5, key5, length5, out5);
            logger1.log(level, tag1, ((String) out5[0]).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            int offset = 1160 - (ViewConfiguration.getEdgeSlop() >> 16);
            char key = (char) (60361 - (ViewConfiguration.getFadingEdgeLength() >> 16));
            int length = 19 - Drawable.resolveOpacity(0, 0);
            Object[] out = new Object[1];
            decodeString(offset, key, length, out);
            DebugLog.d(((String) out[0]).intern());
            return;
        }
        int counter1 = decode + 29;
        getReader = counter1 % 128;
        if (counter1 % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void debit(int fileNumber, int value, IDESFireEV1.CommunicationType cryptoType) {
        decode = (getReader + 73) % 128;
        try {
            // This follows the same rule as credit: a negative amount raises UsageException and
            // zero passes.
            if (value < 0) {
                float maxVolume = AudioTrack.getMaxVolume();
                int offset = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 5831;
                char key = (char) KeyEvent.getDeadChar(0, 0);
                int length = (ViewConfiguration.getLongPressTimeout() >> 16) + 55;
                Object[] out = new Object[1];
                decodeString(offset, key, length, out);
                String message = ((String) out[0]).intern();
                throw new UsageException(message);
            }
            // This is the same seven-bit check as credit. For example, 0x9F passes as 31.
            if ((fileNumber & 0x7f) > 31) {
                int offset = 4530 - (ViewConfiguration.getEdgeSlop() >> 16);
                long threadTime = SystemClock.currentThreadTimeMillis();
                char key = (char) (57710 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1));
                int length = View.combineMeasuredStates(0, 0) + 63;
                Object[] out = new Object[1];
                decodeString(offset, key, length, out);
                String message = ((String) out[0]).intern();
                throw new UsageException(message);
            }
            NxpLogger logger = modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.INFO;
            int tagOffset = 78 - View.getDefaultSize(0, 0);
            char tagKey = (char) View.getDefaultSize(0, 0);
            int tagLength = 10 - TextUtils.getTrimmedLength("");
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            StringBuilder builder = new StringBuilder();
            int offset1 = 5887 - ((android.os.Process.getThreadPriority(0) + 20) >> 6);
            char key1 = (char) Color.green(0);
            float minVolume = AudioTrack.getMinVolume();
            int length1 = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 27;
            Object[] out1 = new Object[1];
            decodeString(offset1, key1, length1, out1);
            StringBuilder builder1 = builder.append(((String) out1[0]).intern()).append(fileNumber);
            int offset2 = MotionEvent.axisFromString("") + 5803;
            char key2 = (char) (ImageFormat.getBitsPerPixel(0) + 1);
            int length2 = ExpandableListView.getPackedPositionChild(0L) + 9;
            Object[] out2 = new Object[1];
            decodeString(offset2, key2, length2, out2);
            StringBuilder builder2 = builder1.append(((String) out2[0]).intern()).append(value);
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int offset3 = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 5059;
            float pointLength = PointF.length(0.0F, 0.0F);
            char key3 = (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
            int length3 = Color.red(0) + 20;
            Object[] out3 = new Object[1];
            decodeString(offset3, key3, length3, out3);
            logger.log(level, tag, builder2.append(((String) out3[0]).intern()).append(cryptoType.name()).toString());
            byte[] data = {(byte) fileNumber};
            byte[] u = mUtility.intToBytes(value, 4);
            IDESFireEV1.CommandSet commandSet = getCommandSet();
            // This differs from credit only in command code 0xDC. The payload is the same file
            // byte plus four amount bytes, and the reply is still read as plain.
            DESFireCommand command = new DESFireCommand((byte) 0xDC, data, u, cryptoType, commandSet);
            IDESFireEV1.CommunicationType responseType = IDESFireEV1.CommunicationType.Plain;
            IDESFireEV1.CommandSet responseCommandSet = getCommandSet();
            DESFireResponse response = new DESFireResponse(responseType, responseCommandSet);
            transceive(command, response);
            response.invalidResponse();
            NxpLogger logger1 = modulesObj.logger;
            int offset4 = Color.red(0) + 78;
            long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            char key4 = (char) (1 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1));
            int length4 = TextUtils.indexOf("", "", 0) + 10;
            Object[] out4 = new Object[1];
            decodeString(offset4, key4, length4, out4);
            String tag1 = ((String) out4[0]).intern();
            int offset5 = 5913 - TextUtils.lastIndexOf("", '0', 0);
            char key5 = (char) ExpandableListView.getPackedPositionGroup(0L);
            int length5 = KeyEvent.keyCodeFromString("") + 18;
            Object[] out5 = new Object[1];
            decodeString(offset5, key5, length5, out5);
            logger1.log(level, tag1, ((String) out5[0]).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            int offset = 1160 - View.MeasureSpec.makeMeasureSpec(0, 0);
            char key = (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 60361);
            int length = 19 - View.resolveSize(0, 0);
            Object[] out = new Object[1];
            decodeString(offset, key, length, out);
            DebugLog.d(((String) out[0]).intern());
            return;
        }
        int counter = getReader + 121;
        decode = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
    }

    // Collects the lowest bit of the first eight key bytes, most significant first.
    public byte decodeKeyVersion(byte[] keyData) {
        int counter = getReader + 47;
        decode = counter % 128;
        int parity = counter % 2;
        int i = 0;
        byte version;
        if (parity != 0) {
            version = 0;
            i = 1;
        } else {
            version = 0;
        }
        // keyData must hold at least eight bytes, or this loop throws
        // ArrayIndexOutOfBoundsException. If the low bits are 1,0,1,0,0,0,0,1, the bits give 0xA1.
        // The method returns that value as the signed byte -95.
        for (; i < 8; i++) {
            version |= (keyData[i] & 1) << 7 - i;
        }
        decode = (getReader + 7) % 128;
        return version;
    }

    public byte[] decrypt(byte[] input) {
        int counter = decode + 51;
        int next = counter % 128;
        getReader = next;
        if (counter % 2 == 0) {
            throw null;
        }
        // A null input returns null instead of throwing. An empty array is returned as the same
        // instance, and no cipher runs.
        if (input == null) {
            return null;
        }
        if (input.length == 0) {
            next += 79;
            decode = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return input;
        }
        // The cipher follows mCurrentAuth: Native uses tripleDesNative, ISO uses tripleDes and AES
        // uses aes. Any other value returns null, the same result as a null input.
        switch (mCurrentAuth) {
            case Native:
                return tripleDesNative(input, DESFireConstants.CipherMode.DECRYPT);
            case ISO:
                return tripleDes(input, DESFireConstants.CipherMode.DECRYPT);
            case AES:
                {
                    byte[] plain = aes(input, DESFireConstants.CipherMode.DECRYPT);
                    getReader = (decode + 9) % 128;
                    return plain;
                }
            default:
                return null;
        }
    }

    @Override
    public void deleteApplication(byte[] appId) {
        outOfBounds: {
            ArrayIndexOutOfBoundsException error;
            checked: {
                byte first;
                try {
                    // The checks run in order: null, then length, then the all-zero id. Each one
                    // raises UsageException before any card traffic.
                    if (appId == null) {
                        long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
                        int offset = (packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1) + 2435;
                        char key = (char) ExpandableListView.getPackedPositionGroup(0L);
                        int length = KeyEvent.normalizeMetaState(0) + 41;
                        Object[] out = new Object[1];
                        decodeString(offset, key, length, out);
                        String message = ((String) out[0]).intern();
                        throw new UsageException(message);
                    }
                    // An application id must be exactly three bytes. Both shorter and longer
                    // arrays are refused.
                    if (appId.length != 3) {
                        int offset = 2475 - KeyEvent.normalizeMetaState(0);
                        char key = (char) ((android.os.Process.myTid() >> 22) + 33521);
                        long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                        int length = (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1) + 37;
                        Object[] out = new Object[1];
                        decodeString(offset, key, length, out);
                        String message = ((String) out[0]).intern();
                        throw new UsageException(message);
                    }
                    first = appId[0];
                    // Any nonzero byte shows the id is not all zero, so the remaining bytes are
                    // not examined.
                    if (first != 0) {
                        break checked;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    error = e;
                    break outOfBounds;
                }
                int counter = getReader + 91;
                int next = counter % 128;
                decode = next;
                if (counter % 2 != 0) {
                    if (first != 0) {
                        break checked;
                    }
                } else {
                    try {
                        if (appId[1] != 0) {
                            break checked;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        error = e;
                        break outOfBounds;
                    }
                }
                next += 27;
                getReader = next % 128;
                int parity = next % 2;
                try {
                    // The all-zero application id cannot be deleted.
                    if (parity == 0 ? appId[2] == 0 : appId[2] == 0) {
                        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        int offset = 2513 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1);
                        char key = (char) TextUtils.indexOf("", "", 0);
                        int length = View.MeasureSpec.getSize(0) + 32;
                        Object[] out = new Object[1];
                        decodeString(offset, key, length, out);
                        String message = ((String) out[0]).intern();
                        throw new UsageException(message);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    error = e;
                    break outOfBounds;
                }
            }
            try {
                // The command and its reply both use the mode that getCommandCommunicationMode
                // gives for 0xDA. In credit and debit, by contrast, the reply is always read as
                // plain.
                IDESFireEV1.CommunicationType commandType = getCommandCommunicationMode((byte) 0xDA);
                IDESFireEV1.CommandSet commandSet = getCommandSet();
                // The three id bytes are sent unchanged as the command data.
                DESFireCommand command = new DESFireCommand((byte) 0xDA, appId, commandType, commandSet);
                IDESFireEV1.CommunicationType responseType = getCommandCommunicationMode((byte) 0xDA);
                IDESFireEV1.CommandSet responseCommandSet = getCommandSet();
                DESFireResponse response = new DESFireResponse(responseType, responseCommandSet);
                transceive(command, response);
                response.invalidResponse();
                NxpLogger logger = modulesObj.logger;
                ILogger.LogLevel level = ILogger.LogLevel.INFO;
                int tagOffset = 77 - android.os.Process.getGidForName("");
                char tagKey = (char) (TextUtils.indexOf("", '0', 0) + 1);
                int tagLength = 10 - (android.os.Process.myPid() >> 22);
                Object[] tagOut = new Object[1];
                decodeString(tagOffset, tagKey, tagLength, tagOut);
                String tag = ((String) tagOut[0]).intern();
                int offset = (ViewConfiguration.getJumpTapTimeout() >> 16) + 2545;
                char key = (char) (TextUtils.indexOf("", '0', 0, 0) + 1);
                int length = 41 - Gravity.getAbsoluteGravity(0, 0);
                Object[] out = new Object[1];
                decodeString(offset, key, length, out);
                logger.log(level, tag, ((String) out[0]).intern());
                return;
            } catch (ArrayIndexOutOfBoundsException e) {
                error = e;
            }
        }
        // Index errors from the checks or from the exchange all end here. They are logged at debug
        // level and the method returns normally, with no success line.
        int offset = 1159 - TextUtils.indexOf("", '0', 0);
        char key = (char) (Color.alpha(0) + 60361);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        int length = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 18;
        Object[] out = new Object[1];
        decodeString(offset, key, length, out);
        DebugLog.d(((String) out[0]).intern());
    }

    @Override
    public void deleteFile(int fileNumber) {
        int counter = decode + 87;
        getReader = counter % 128;
        int parity = counter % 2;
        try {
            if (parity == 0 ? (fileNumber & 0x2d) > 58 : (fileNumber & 0x7f) > 31) {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                int offset = 4531 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                char key = (char) (MotionEvent.axisFromString("") + 57710);
                int length = (ViewConfiguration.getScrollBarSize() >> 8) + 63;
                Object[] out = new Object[1];
                decodeString(offset, key, length, out);
                String message = ((String) out[0]).intern();
                throw new UsageException(message);
            }
            NxpLogger logger = modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.INFO;
            int tagOffset = 78 - Color.red(0);
            char tagKey = (char) ExpandableListView.getPackedPositionType(0L);
            int tagLength = 10 - TextUtils.getCapsMode("", 0, 0);
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            StringBuilder builder = new StringBuilder();
            int offset1 = 4769 - android.os.Process.getGidForName("");
            char key1 = (char) (52469 - TextUtils.lastIndexOf("", '0', 0));
            int length1 = 32 - ExpandableListView.getPackedPositionGroup(0L);
            Object[] out1 = new Object[1];
            decodeString(offset1, key1, length1, out1);
            logger.log(level, tag, builder.append(((String) out1[0]).intern()).append(fileNumber).toString());
            // Only the low byte of fileNumber is sent. For example, 0x83 is sent as 0x83 even
            // though only its low seven bits are checked in the odd-counter case.
            byte[] data = {(byte) fileNumber};
            // The command and reply modes both come from the per-command lookup for 0xDF.
            IDESFireEV1.CommunicationType commandType = getCommandCommunicationMode((byte) 0xDF);
            IDESFireEV1.CommandSet commandSet = getCommandSet();
            DESFireCommand command = new DESFireCommand((byte) 0xDF, data, commandType, commandSet);
            IDESFireEV1.CommunicationType responseType = getCommandCommunicationMode((byte) 0xDF);
            IDESFireEV1.CommandSet responseCommandSet = getCommandSet();
            DESFireResponse response = new DESFireResponse(responseType, responseCommandSet);
            transceive(command, response);
            response.invalidResponse();
            NxpLogger logger1 = modulesObj.logger;
            int offset2 = (android.os.Process.myTid() >> 22) + 78;
            char key2 = (char) TextUtils.getTrimmedLength("");
            int length2 = 10 - (ViewConfiguration.getFadingEdgeLength() >> 16);
            Object[] out2 = new Object[1];
            decodeString(offset2, key2, length2, out2);
            String tag1 = ((String) out2[0]).intern();
            int offset3 = (ViewConfiguration.getLongPressTimeout() >> 16) + 4802;
            char key3 = (char) View.getDefaultSize(0, 0);
            int length3 = 26 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
            Object[] out3 = new Object[1];
            decodeString(offset3, key3, length3, out3);
            logger1.log(level, tag1, ((String) out3[0]).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            int offset = 1159 - ImageFormat.getBitsPerPixel(0);
            char key = (char) (KeyEvent.keyCodeFromString("") + 60361);
            int length = (ViewConfiguration.getTapTimeout() >> 16) + 19;
            Object[] out = new Object[1];
            decodeString(offset, key, length, out);
            DebugLog.d(((String) out[0]).intern());
            return;
        }
        getReader = (decode + 109) % 128;
    }
    
    
    
	 public void encrypt(DESFireCommand command)
	    {
	        int counter = flowSeed + 119;
	        // The parity of counter picks which decodeString arguments build TAG. For example,
	        // flowSeed 0 gives counter 119, which is odd, so the first branch runs and flowCounter
	        // becomes 119.
	        flowCounter = counter % 128;
	        String TAG;
	        Object[] result = new Object[1];
	        if (counter % 2 != 0)
	        {
	            decodeString(90 >>> ExpandableListView.getPackedPositionGroup(1L), (char) Color.green(0), 3 - Long.signum(ViewConfiguration.getZoomControlsTimeout()), result);
	            TAG = ((String) result[0]).intern();
	        }
	        else
	        {
	            decodeString(ExpandableListView.getPackedPositionGroup(0L) + 78, (char) Color.green(0), 11 - Long.signum(ViewConfiguration.getZoomControlsTimeout()), result);
	            TAG = ((String) result[0]).intern();
	        }
	        
	        if (command.mCmdSet == CommandSet.ISO) {
	            
	            // Under the ISO command set, only headers whose first byte is 0x90 go on; any
	            // other header is logged and the data is left as it was.
	            if (!(((command.mHeader[0] & 0xFF) == 0x90) ))
	            {
	                float scrollFriction = ViewConfiguration.getScrollFriction();
	                result = new Object[1];
	                decodeString((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 10252, (char) (12767 - (android.os.Process.getThreadPriority(0) + 20 >> 6)), ExpandableListView.getPackedPositionChild(0L) + 44, result);
	                modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, ((String) result[0]).intern());
	                return;
	            }
	        }
	        
	        // Null data is logged and returned unchanged, with no checksum and no cipher.
	        if (!(command.mData != null)){
	            result = new Object[1];
	            decodeString(10295 - ExpandableListView.getPackedPositionChild(0L), (char) (36126 - TextUtils.lastIndexOf("", '0', 0, 0)), View.resolveSize(0, 0) + 19, result);
	            modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, ((String) result[0]).intern());
	            return;
	        }
	        
	        // Empty data also returns untouched; only flowSeed moves.
	        if (!(command.mData.length != 0)){
	            flowSeed = (flowCounter + 47) % 128;
	            result = new Object[1];
	            decodeString(10297 - Long.signum(ViewConfiguration.getZoomControlsTimeout()), (char) (36127 - (ViewConfiguration.getFadingEdgeLength() >> 16)), 19 - View.MeasureSpec.makeMeasureSpec(0, 0), result);
	            modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, ((String) result[0]).intern());
	            return;
	        }
	        
	        switch (mCurrentAuth)
	        {
	            case Native: {
	                /* Append the 2-byte checksum of the plain data, then encrypt. */
	            	int dataLen =mUtility.checksum16(command.mData);
	                if (command.paddingMethod == ICryptoGram.PaddingMethod.Alternate)
	            	{
	                    flowCounter = (flowSeed + 23) % 128;
	                    result = new Object[1];
	                    decodeString(10314 - (byte) KeyEvent.getModifierMetaStateMask(), (char) (Long.signum(SystemClock.uptimeMillis()) - 1), 36 - View.MeasureSpec.getSize(0), result);
	            		modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, ((String) result[0]).intern());
	                    
	            		// The 16-bit checksum is appended low byte first, so 0x1234 adds 0x34 then
	            		// 0x12.
	            		command.mData = mUtility.concat(command.mData, new byte[]{(byte) dataLen, (byte) (dataLen >> 8)});
	                    // For command 0x5C, the data is ciphered only when header[1] is 0x02.
	                    // Otherwise it keeps the appended checksum but stays plain, and the log
	                    // below prints it that way.
	                    if (command.mCommand == 0x5C)
	                    {
	                        if (command.mHeader[1] == 0x02)
	                        {
	                            command.mData = getmECBdesCipher().cipher(command.mData, ICryptoGram.PaddingMethod.Alternate, 1);
	                        }
	                    }
	                    else
	                    {
	                        command.mData = getmECBdesCipher().cipher(command.mData, ICryptoGram.PaddingMethod.Alternate, 0); 
	                    }
	                    
	                    result = new Object[1];
	                    decodeString(10350 - Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)), (char) ((KeyEvent.getMaxKeyCode() >> 16) + 13959), TextUtils.indexOf("", '0', 0, 0) + 40, result);
	                    modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, LogFormatter.toLogString(mUtility, command.mData, new StringBuilder().append(((String) result[0]).intern())));
	            	}
	            	else
	            	{
	            		command.mData = mUtility.concat(command.mData, new byte[]{(byte) dataLen, (byte) (dataLen >> 8)});
	            		command.mData = getmECBdesCipher().cipher(command.mData, ICryptoGram.PaddingMethod.Standard, 0); 
	            	}
	                
	                result = new Object[1];
	                decodeString(10391 - Long.signum(SystemClock.elapsedRealtime()), (char) (56931 - Color.blue(0)), (android.os.Process.getThreadPriority(0) + 20 >> 6) + 53, result);
	                modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, LogFormatter.toLogString(mUtility, command.mData, new StringBuilder().append(((String) result[0]).intern())));
	            	break;
	            } 
	            
	            case ISO:
	            case AES: {
	                
	                int iCommand = 0;
	                
	                // The 32-bit checksum input depends on the command set. Native covers header
	                // plus data. ISO with a header longer than 5 covers the command code, header
	                // bytes from index 5 on, and the data. A non-ISO set with a header longer than
	                // 5 leaves iCommand at 0.
	                if (command.mCmdSet == CommandSet.Native)
	                {
	                    /* The checksum covers the header and the plain data */
	                    iCommand = mUtility.checksum32(mUtility.concat(command.mHeader, command.mData));
	                }
	                else if (command.mHeader.length > 5)
	                {
	                    if (command.mCmdSet == CommandSet.ISO)
	                    {
	                        byte command_code = command.getCommand();
	                        byte[] new_command_array = mUtility.joinWithCommand(command_code, new byte[][]{Arrays.copyOfRange(command.mHeader, 5, command.mHeader.length), command.mData});
	                        iCommand = mUtility.checksum32(new_command_array);
	                    }
	                }
	                else if (command.mHeader.length <= 5)
	                {
	                    int branch = flowCounter + 103;
	                    int state = branch % 128;
	                    flowSeed = state;
	                    // An even branch value throws null, which raises NullPointerException out
	                    // of encrypt.
	                    if (branch % 2 == 0)
	                    {
	                        throw null;
	                    }
	                    if (command.mCmdSet == CommandSet.ISO)
	                    {
	                        state += 19;
	                        flowCounter = state % 128;
	                        // On an odd state the checksum is computed and then discarded, and
	                        // NullPointerException is raised; only an even state reaches the
	                        // checksum that is kept.
	                        if (state % 2 != 0)
	                        {
	                            mUtility.checksum32(mUtility.prependCommand(command.getCommand(), command.mData));
	                            throw null;
	                        }
	                        byte command_code = command.getCommand();
	                        byte[] new_command_array = mUtility.prependCommand(command_code, command.mData);
	                        iCommand = mUtility.checksum32(new_command_array);
	                    }
	                }
	                // The 32-bit checksum is appended low byte first, so 0x11223344 adds 44 33 22
	                // 11. The top byte uses >>> so the sign bit does not spread.
	                command.mData = mUtility.concat(command.mData, new byte[]{(byte) iCommand, (byte) (iCommand >> 8), (byte) (iCommand >> 16), (byte) (iCommand >>> 24) });
	                
	                if (command.paddingMethod == ICryptoGram.PaddingMethod.Alternate)
	            	{
	                    float scrollFriction = ViewConfiguration.getScrollFriction();
	                    result = new Object[1];
	                    decodeString(10315 - View.MeasureSpec.getMode(0), (char) TextUtils.getOffsetAfter("", 0), (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 35, result);
	                	modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, ((String) result[0]).intern());
	                    
	                    if(AuthType.AES == mCurrentAuth)
	                    {
	                        int mode = flowSeed + 121;
	                        flowCounter = mode % 128;
	                        // The parity of mode decides whether the AES cipher gets final
	                        // argument 1 or 0.
	                        if (mode % 2 != 0)
	                        {
	                            command.mData = getmEcbAESCryptogram().cipher(command.mData, ICryptoGram.PaddingMethod.Alternate, 1); 
	                        }
	                        else
	                        {
	                            command.mData = getmEcbAESCryptogram().cipher(command.mData, ICryptoGram.PaddingMethod.Alternate, 0); 
	                        }
		                }
		                else
	                    	command.mData = getmECBdesCipher().cipher(command.mData, ICryptoGram.PaddingMethod.Alternate, 0); 
		            	}
		            else
		            	{
		            		if(AuthType.AES == mCurrentAuth)
		            		{
		            			command.mData =  getmEcbAESCryptogram().cipher(command.mData, ICryptoGram.PaddingMethod.Standard, 0);                    
		            		}
		            		else
		            		{
		            			command.mData = getmECBdesCipher().cipher(command.mData, ICryptoGram.PaddingMethod.Standard, 0);     	
		            		} 
		            	}
	                
	                result = new Object[1];
	                decodeString(TextUtils.lastIndexOf("", '0') + 10444, (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1), Color.rgb(0, 0, 0) + 16777250, result);
	                modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, LogFormatter.toLogString(mUtility, command.mData, new StringBuilder().append(((String) result[0]).intern())));
	                // After the ECB step, the data passes through the byte-array encrypt overload.
	                // This path returns here, so the call at the end of the method is not reached
	                // twice.
	                command.mData = encrypt(command.mData);
	                result = new Object[1];
	                decodeString(10476 - TextUtils.lastIndexOf("", '0', 0, 0), (char) (ViewConfiguration.getPressedStateDuration() >> 16), Color.alpha(0) + 38, result);
	                modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, LogFormatter.toLogString(mUtility, command.mData, new StringBuilder().append(((String) result[0]).intern())));
	                flowCounter = (flowSeed + 85) % 128;
	                return;
	            }
	            default:
	                break;
	        }
	        
	        // Native auth and any other auth type reach this call. Other types skip the checksum
	        // and ECB steps and only get this pass.
	        command.mData = encrypt(command.mData);
	    }
	 
	 
	 @Override
	    public void format() {
	        
	        int counter = flowCounter + 103;
	        flowSeed = counter % 128;
	        
	        try
	        {
	            // The parity of counter is taken before any other check, so an even value fails
	            // even when authenticated.
	            if (counter % 2 == 0)
	            {
	                /* Always throws ArithmeticException, which is not caught below */
	                int trap = 45 / 0;
	            }
	            // Formatting requires prior authentication; otherwise UsageException is thrown
	            // with the message built by decodeString.
	            if (mIsAuthenticated)
	            {
	                CommunicationType communicationType = getCommandCommunicationMode((byte) 0xFC);
	                CommandSet cmdSet = getCommandSet();
	                
	                DESFireCommand command = new DESFireCommand((byte) 0xFC, communicationType, cmdSet);
	                // The response needs its own communication mode and command set for command
	                // 0xFC, so the lookups are repeated rather than taken from the command.
	                communicationType = getCommandCommunicationMode((byte) 0xFC);
	                cmdSet = getCommandSet();
	                DESFireResponse response = new DESFireResponse(communicationType, cmdSet);
	                
	                transceive(command, response);
	                
	                response.invalidResponse();
	                // After the format, the selection goes to 0 so later commands do not use an
	                // application selected before formatting.
	                mSelectedApplication = 0;
	                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
	                Object[] tagResult = new Object[1];
	                decodeString((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 78, (char) (Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) - 1), 9 - ImageFormat.getBitsPerPixel(0), tagResult);
	                String TAG = ((String) tagResult[0]).intern();
	                Object[] messageResult = new Object[1];
	                decodeString(2969 - Long.signum(android.os.Process.getElapsedCpuTime()), (char) (ViewConfiguration.getPressedStateDuration() >> 16), (ViewConfiguration.getWindowTouchSlop() >> 8) + 19, messageResult);
	                modulesObj.logger.log(ILogger.LogLevel.Debug, TAG, ((String) messageResult[0]).intern());
	                flowSeed = (flowCounter + 37) % 128;
	                return;
	            }
	            else
	            {
	                Object[] result = new Object[1];
	                decodeString((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 2913, (char) (ViewConfiguration.getWindowTouchSlop() >> 8), 56 - Long.signum(android.os.Process.getElapsedCpuTime()), result);
	                throw new UsageException(((String) result[0]).intern());
	            }
	        }
	        catch(ArrayIndexOutOfBoundsException e2)
	        {
	            Object[] result = new Object[1];
	            decodeString(ExpandableListView.getPackedPositionChild(0L) + 1161, (char) (60361 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)), 19 - (android.os.Process.myTid() >> 22), result);
	            DebugLog.d(((String) result[0]).intern());
	        }
	    }

	@Override
	public void formatT4T(int ndefFileSize, IKeyData keyvalue, byte[] appKeyVal) {
		try {
			NxpLogger logger = modulesObj.logger;
			Object[] startTag = new Object[1];
			decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 78, (char) View.MeasureSpec.getMode(0),
					10 - TextUtils.getOffsetBefore("", 0), startTag);
			String startLogTag = ((String) startTag[0]).intern();
			long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
			Object[] startMessage = new Object[1];
			decodeString(9001 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
					(char) (ViewConfiguration.getLongPressTimeout() >> 16), 38 - TextUtils.getCapsMode("", 0, 0),
					startMessage);
			logger.log(ILogger.LogLevel.DEBUG, startLogTag, ((String) startMessage[0]).intern() + ndefFileSize);

			// A card already formatted as Type 4 is left untouched.
			if (isT4T()) {
				NxpLogger formattedLogger = modulesObj.logger;
				long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
				Object[] formattedTag = new Object[1];
				decodeString(78 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
						(char) (ImageFormat.getBitsPerPixel(0) + 1),
						(packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 10, formattedTag);
				String formattedLogTag = ((String) formattedTag[0]).intern();
				float maxVolume = AudioTrack.getMaxVolume();
				Object[] formattedMessage = new Object[1];
				decodeString((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 9039, (char) TextUtils.indexOf("", ""),
						View.combineMeasuredStates(0, 0) + 31, formattedMessage);
				formattedLogger.log(ILogger.LogLevel.DEBUG, formattedLogTag, ((String) formattedMessage[0]).intern());
				return;
			}
			// Creating the NDEF application needs the card-level application (0) selected and
			// authenticated with key 0 using keyvalue.
			selectApplication(0);

			authenticateHelper(0, IDESFireEV1.AuthType.Native, KeyType.THREEDES, keyvalue);

			int ndefAppId = getUniqueAppIdForNdefAppUse().intValue();

			EV1ApplicationKeySettings.Builder keySetBuilder = new EV1ApplicationKeySettings.Builder();
			keySetBuilder.setAuthenticationRequiredForDirectoryConfigurationData(true);
			keySetBuilder.setAuthenticationRequiredForFileManagement(true);
			keySetBuilder.setIsoFileIdentifierPresent(true);
			// The NDEF application gets two 3DES keys, an ISO file ID and the NDEF DF name.
			keySetBuilder.setMaxNumberOfApplicationKeys(2);
			keySetBuilder.setKeyTypeOfApplicationKeys(KeyType.THREEDES);
			EV1ApplicationKeySettings keySet = keySetBuilder.build();
			createApplication(mUtility.intToBytes(ndefAppId, 3), keySet, mUtility.reverse(DESFireConstants.NDEF_APP_FID),
					DESFireConstants.NDEF_APP_DFNAME);

			selectApplication(ndefAppId);

			// Step 2. authenticate
			authenticate(0, IDESFireEV1.AuthType.Native, KeyType.THREEDES,
					getmECBdesCipher().toKeyData(DESFireKeyUtils.KEY_3DES_DEFAULT_24));

			if (null != appKeyVal) {
				// Key 0 is replaced by appKeyVal, and authentication is redone with the new key
				// before any further commands.
				changeKey(0, KeyType.THREEDES, DESFireKeyUtils.KEY_3DES_DEFAULT_16, appKeyVal, (byte) 0);

				// Authenticate again
				KeyData keyData = getmECBdesCipher().toKeyData(appKeyVal);
				authenticate(0, IDESFireEV1.AuthType.Native, KeyType.THREEDES, keyData);

				// With appKeyVal, the last access byte of the CC file is 0x00 (key 0). Without it,
				// that byte is 0x0E, the same as the other three.
				createFile(1, mUtility.reverse(DESFireConstants.NDEF_FID_CC),
						new DESFireFile.StdDataFileSettings(IDESFireEV1.CommunicationType.Plain, (byte) 0x0E, (byte) 0x0E,
								(byte) 0x0E, (byte) 0x00, 0x0F));

				authenticate(0, IDESFireEV1.AuthType.Native, KeyType.THREEDES, keyData);

			} else {

				// Both files are 0x0F bytes, the CC length, whichever branch runs.
				createFile(1, mUtility.reverse(DESFireConstants.NDEF_FID_CC), new DESFireFile.StdDataFileSettings(
						IDESFireEV1.CommunicationType.Plain, (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, 0x0F));
				decode = (getReader + 1) % 128;
			}

			// a negative size means: use the free memory of the card
			if (ndefFileSize < 0) {
				int counter = decode + 59;
				getReader = counter % 128;
				// With a negative size, the data file takes all free memory reported by the card.
				ndefFileSize = getFreeMemory();
				if (counter % 2 == 0) {
					int trap = 47 / 0;
				}
			}

			// write the capability container
			byte[] sizeBytes = mUtility.intToBytes(ndefFileSize, 2);
			byte[] dataFid = DESFireConstants.NDEF_FID_DATA;
			// CCLEN 0x000F matches the 15 bytes of this array. The data file ID is stored as
			// given, while createFile receives it reversed. The size goes in with sizeBytes[1]
			// first.
			byte[] NDEF_FID_CC = new byte[] { (byte) 0x00, (byte) 0x0F, // CCLEN
					(byte) 0x20, // MAPPING VERSION
					(byte) 0x00, (byte) 0x3B, // MLE
					(byte) 0x00, (byte) 0x34, // MLC
					(byte) 0x04, // TLV-format
					(byte) 0x06, // Byte length of TLV block without these two
									// first bytes
					dataFid[0],
					dataFid[1], // FID of the NDEF data file
					sizeBytes[1], sizeBytes[0], // size of the NDEF data file
					(byte) 0x00,
					(byte) 0x00
			};

			writeDataHelper(1, 0, NDEF_FID_CC);

			if (null != appKeyVal) {

				createFile(2, mUtility.reverse(dataFid), new DESFireFile.StdDataFileSettings(IDESFireEV1.CommunicationType.Plain,
						(byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x00, ndefFileSize));
			} else {
				createFile(2, mUtility.reverse(dataFid), new DESFireFile.StdDataFileSettings(IDESFireEV1.CommunicationType.Plain,
						(byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, ndefFileSize));
				getReader = (decode + 35) % 128;
			}

			// NLEN is the two bytes 00 03, followed by a 3-byte empty record: header 0xD0 (MB, ME,
			// SR, TNF empty), type length 0 and payload length 0.
			byte[] initialnull = new byte[] { (byte) 0x00,
					(byte) 0x03, // length of the NDEF message
					(byte) 0xD0, // empty NDEF record
					(byte) 0x00,
					(byte) 0x00
			};

			writeDataHelper(2, 0, initialnull);

			// The card is left at card level, and mIsT4T is set only once every step has
			// succeeded.
			selectApplication(0); //This is app id of Picc(0x000000)
			mIsT4T = true;
			NxpLogger doneLogger = modulesObj.logger;
			long elapsedRealtime = SystemClock.elapsedRealtime();
			Object[] doneTag = new Object[1];
			decodeString(77 - TextUtils.indexOf("", '0', 0, 0), (char) (Color.rgb(0, 0, 0) + 16777216),
					11 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1), doneTag);
			String doneLogTag = ((String) doneTag[0]).intern();
			Object[] doneMessage = new Object[1];
			decodeString(9070 - (byte) KeyEvent.getModifierMetaStateMask(),
					(char) (TextUtils.getOffsetAfter("", 0) + 27698), TextUtils.indexOf("", '0', 0, 0) + 26, doneMessage);
			doneLogger.log(ILogger.LogLevel.DEBUG, doneLogTag, ((String) doneMessage[0]).intern());
			return;
		} catch (ArrayIndexOutOfBoundsException e) {
			float scrollFriction = ViewConfiguration.getScrollFriction();
			Object[] error = new Object[1];
			decodeString(1161 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
					(char) (ExpandableListView.getPackedPositionGroup(0L) + 60361), TextUtils.getOffsetAfter("", 0) + 19,
					error);
			ErrorHandler.handle(((String) error[0]).intern());
		}
	}

	/**
	 * The CMAC is computed over authCmd using the current mIV and sessionKey, both from the
	 * existing session.
	 */
	public byte[] generateCMACAES(byte[] authCmd) {
		decode = (getReader + 113) % 128;
		byte[] cmac = getmEcbAESCryptogram().generateCmac(authCmd, mIV, sessionKey);
		int counter = getReader + 69;
		decode = counter % 128;
		if (counter % 2 != 0) {
			int trap = 4 / 0;
		}
		return cmac;
	}

	public byte[] generateCMACISO(byte[] authCmd) {
		int counter = getReader + 13;
		decode = counter % 128;
		if (counter % 2 != 0) {
			getmECBdesCipher().generateIsoCmac(authCmd, mIV, sessionKey);
			throw null;
		}
		byte[] cmac = getmECBdesCipher().generateIsoCmac(authCmd, mIV, sessionKey);
		int nextCounter = decode + 49;
		getReader = nextCounter % 128;
		if (nextCounter % 2 == 0) {
			throw null;
		}
		return cmac;
	}

	/**
	 * The full native MAC is logged, but only its first 4 bytes are returned.
	 */
	public final byte[] generateCMACNative(byte[] accData) {

		byte[] mECBdesIV = getmECBdesCipher().generateNativeMac(sessionKey, accData);
		NxpLogger logger = modulesObj.logger;
		Object[] prefix = new Object[1];
		decodeString(10586 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), (char) Color.blue(0),
				(ViewConfiguration.getTapTimeout() >> 16) + 9, prefix);
		logger.log(
				ILogger.LogLevel.DEBUG,
				"",
				LogFormatter.appendBytes(mUtility, mECBdesIV,
						new StringBuilder().append(((String) prefix[0]).intern())));
		byte[] result = Arrays.copyOfRange(mECBdesIV, 0, 4);
		int counter = decode + 13;
		getReader = counter % 128;
		if (counter % 2 == 0) {
			int trap = 0 / 0;
		}
		return result;
	}

	/**
	 * The bitmap is whatever FileSettings.toByteArray produces for fileSettings.
	 */
	public byte[] generateFileSettingsBitMapForChangeFileSettings(
			DESFireFile.FileSettings fileSettings) {
		int counter = getReader + 51;
		decode = counter % 128;
		byte[] bitMap;
		if (counter % 2 != 0) {
			bitMap = DESFireFile.FileSettings.toByteArray(fileSettings);
			int trap = 10 / 0;
		} else {
			bitMap = DESFireFile.FileSettings.toByteArray(fileSettings);
		}
		int nextCounter = getReader + 21;
		decode = nextCounter % 128;
		if (nextCounter % 2 != 0) {
			throw null;
		}
		return bitMap;
	}

	public byte[] getAESORISOAuthChangeKeyCipherKeyData(int start_pos,
			byte newKeyNo, byte[] newKeyToReplace, byte[] xorArray,
			byte keyVersion, byte[] jbyte, boolean changeAppKey,
			byte IV) {

		byte[] encryptedcryptogramdata;
		// This block runs once; the break jumps straight to encryption with the shorter
		// cryptogram.
		do {
			// When the key being changed is the one this session authenticated with, and start_pos
			// is 0, the cryptogram holds the new key in plain. It is followed by the version byte
			// if changeAppKey is set, then the 4-byte CRC of IV, newKeyToReplace and that data.
			// There is no old-key XOR and no second CRC.
			if (newKeyNo == mCurrentKeyNo) {
				int counter = getReader + 41;
				decode = counter % 128;
				if (counter % 2 != 0) {
					throw null;
				}
				if (start_pos == 0) {
					if (changeAppKey) {
						xorArray = mUtility.appendByte(xorArray, keyVersion);
					}
					int j = mUtility.calculateCrc(mUtility.concatWithPrefix(IV,
							newKeyToReplace, xorArray));
					// The CRC is stored least significant byte first. For example, 0x11223344
					// becomes 44 33 22 11.
					encryptedcryptogramdata = mUtility
							.concat(
									xorArray,
									new byte[] { (byte) j,
											(byte) (j >> 8),
											(byte) (j >> 16),
											(byte) (j >>> 24) });
					getReader = (decode + 49) % 128;
					break;
				}
			}
			// This CRC is taken over the new key before the XOR with the old key. It goes last in
			// the cryptogram, after the CRC of the masked data.
			int j = mUtility.calculateCrc(xorArray);
			if (jbyte.length == 8) {
				for (int i1 = 0; i1 < xorArray.length; i1++) {
					// An 8-byte old key is applied repeatedly: byte i is XORed with jbyte[i % 8],
					// so a 16- or 24-byte new key is masked with the same 8 bytes two or three
					// times. This XOR runs in place, so the caller's xorArray is changed.
					xorArray[i1] ^= jbyte[i1 % 8];
				}

			} else if (xorArray.length == 24
					&& jbyte.length == 16) {
				int i1 = 0;
				while (i1 < xorArray.length) {
					int counter = getReader + 99;
					decode = counter % 128;
					if (counter % 2 != 0) {
						xorArray[i1] ^= jbyte[i1 >>> 24];
						i1 += 20;
						continue;
					}
					// With a 24-byte new key and a 16-byte old key, bytes 16..23 reuse old-key
					// bytes 0..7.
					xorArray[i1] ^= jbyte[i1 % 16];
					i1++;
				}

			} else {
				for (int i = 0; i < xorArray.length; i++) {
					// Here jbyte must be at least as long as xorArray, or this throws
					// ArrayIndexOutOfBoundsException.
					xorArray[i] ^= jbyte[i];
				}

			}
			byte[] bytes = mUtility.concatWithPrefix(IV,
					newKeyToReplace, xorArray);
			if (changeAppKey) {
				bytes = mUtility.appendByte(bytes, keyVersion);
			}
			NxpLogger dataLogger = modulesObj.logger;
			Object[] dataTag = new Object[1];
			decodeString(78 - Color.argb(0, 0, 0, 0), (char) TextUtils.getOffsetAfter("", 0),
					MotionEvent.axisFromString("") + 11, dataTag);
			String dataLogTag = ((String) dataTag[0]).intern();
			Object[] dataPrefix = new Object[1];
			decodeString((android.os.Process.myPid() >> 22) + 1271,
					(char) (ExpandableListView.getPackedPositionType(0L) + 50848), AndroidCharacter.getMirror('0') - 27,
					dataPrefix);
			StringBuilder dataMessage = new StringBuilder().append(((String) dataPrefix[0]).intern()).append(bytes.length);
			Object[] dataSuffix = new Object[1];
			decodeString(1236 - Color.green(0), (char) (49932 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
					(KeyEvent.getMaxKeyCode() >> 16) + 1, dataSuffix);
			dataMessage.append(((String) dataSuffix[0]).intern());
			dataLogger.log(
					ILogger.LogLevel.DEBUG,
					dataLogTag,
					LogFormatter.appendBytes(mUtility, bytes, dataMessage));
			int j1 = mUtility.calculateCrc(bytes);
			if (changeAppKey) {
				xorArray = mUtility.appendByte(xorArray, keyVersion);
			}
			byte[] ajbyte1 = {
					(byte) j1,
					(byte) (j1 >> 8),
					(byte) (j1 >> 16),
					(byte) (j1 >>> 24) };
			// Layout: masked key, optional version byte, CRC over prefix plus masked data, CRC
			// over the unmasked key. Each CRC is 4 bytes in little-endian order.
			encryptedcryptogramdata = mUtility
					.concat(new byte[][] {
							mUtility.concat(xorArray, ajbyte1),
							new byte[] {
									(byte) j,
									(byte) (j >> 8),
									(byte) (j >> 16),
									(byte) (j >>> 24) } });
		} while (false);
		byte[] aesEncryptedData;

		// The cipher follows the current authentication: AES only after AES authentication, the
		// DES cipher otherwise.
		if (mCurrentAuth == IDESFireEV1.AuthType.AES) {
			aesEncryptedData = getmEcbAESCryptogram().encrypt(
					encryptedcryptogramdata, ICryptoGram.PaddingMethod.DEFAULT, 0);
		} else {
			aesEncryptedData = getmECBdesCipher().encrypt(
					encryptedcryptogramdata, ICryptoGram.PaddingMethod.DEFAULT, 0);
		}

		NxpLogger encryptedLogger = modulesObj.logger;
		Object[] encryptedTag = new Object[1];
		decodeString(77 - TextUtils.lastIndexOf("", '0'), (char) TextUtils.indexOf("", ""),
				10 - KeyEvent.normalizeMetaState(0), encryptedTag);
		String encryptedLogTag = ((String) encryptedTag[0]).intern();
		long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
		Object[] encryptedPrefix = new Object[1];
		decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 1292,
				(char) (60063 - android.os.Process.getGidForName("")),
				(packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 18, encryptedPrefix);
		StringBuilder encryptedMessage = new StringBuilder().append(((String) encryptedPrefix[0]).intern())
				.append(aesEncryptedData.length);
		long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
		Object[] encryptedSuffix = new Object[1];
		decodeString(1237 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
				(char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 49932),
				(ViewConfiguration.getScrollDefaultDelay() >> 16) + 1, encryptedSuffix);
		encryptedMessage.append(((String) encryptedSuffix[0]).intern());
		encryptedLogger.log(ILogger.LogLevel.DEBUG,
				encryptedLogTag,
				LogFormatter.appendBytes(mUtility, aesEncryptedData, encryptedMessage));

		NxpLogger ivLogger = modulesObj.logger;
		long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
		Object[] ivTag = new Object[1];
		decodeString((android.os.Process.myPid() >> 22) + 78,
				(char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
				10 - Color.alpha(0), ivTag);
		String ivLogTag = ((String) ivTag[0]).intern();
		Object[] ivPrefix = new Object[1];
		decodeString(1309 - View.MeasureSpec.getSize(0), (char) (-1 - TextUtils.indexOf("", '0')),
				23 - TextUtils.indexOf("", '0'), ivPrefix);
		ivLogger.log(
				ILogger.LogLevel.DEBUG,
				ivLogTag,
				LogFormatter.appendBytes(mUtility, mIV,
						new StringBuilder().append(((String) ivPrefix[0]).intern())));

		// The result is newKeyToReplace in plain, followed by the encrypted cryptogram.
		byte[][] finalData = new byte[][] { newKeyToReplace,
				encrypt(aesEncryptedData) };

		NxpLogger keyLogger = modulesObj.logger;
		Object[] keyTag = new Object[1];
		decodeString(78 - (ViewConfiguration.getEdgeSlop() >> 16), (char) Drawable.resolveOpacity(0, 0),
				10 - (ViewConfiguration.getTapTimeout() >> 16), keyTag);
		String keyLogTag = ((String) keyTag[0]).intern();
		Object[] keyPrefix = new Object[1];
		decodeString(1333 - (ViewConfiguration.getJumpTapTimeout() >> 16), (char) Color.blue(0),
				TextUtils.lastIndexOf("", '0') + 24, keyPrefix);
		StringBuilder keyMessage = new StringBuilder().append(((String) keyPrefix[0]).intern())
				.append(newKeyToReplace.length);
		Object[] keySuffix = new Object[1];
		decodeString(1236 - (ViewConfiguration.getScrollBarSize() >> 8),
				(char) (49931 - ImageFormat.getBitsPerPixel(0)),
				(ViewConfiguration.getLongPressTimeout() >> 16) + 1, keySuffix);
		keyMessage.append(((String) keySuffix[0]).intern());
		keyLogger.log(
				ILogger.LogLevel.DEBUG,
				keyLogTag,
				LogFormatter.appendBytes(mUtility, newKeyToReplace, keyMessage));
		return mUtility.concat(finalData);

	}

	// Rolling counters that drive the opaque branch checks in this class.
	private static int branchCounter;
	private static int branchState; 
	 
	@Override
	public int[] getApplicationIDs() {
		branchState = (branchCounter + 69) % 128;
		try{
			
			// Listing application IDs needs application 0 selected. Any other selection, including
			// the initial -1, raises UsageException.
			if(mSelectedApplication != 0)
			{
				Object[] out = new Object[1];
				decodeString(2586 - Color.alpha(0), (char) (TextUtils.indexOf("", "") + 3301),
						(ViewConfiguration.getScrollBarSize() >> 8) + 61, out);
				String s = ((String) out[0]).intern();
				throw new UsageException(s);
			}

			CommunicationType commMode = getCommandCommunicationMode((byte) 0x6A);
			CommandSet cmdSet = getCommandSet();
			DESFireCommand command = new DESFireCommand((byte) 0x6A, commMode, cmdSet);
			
			final CommunicationType tempCommSetting = getCommandCommunicationMode((byte) 0x6A);
			final CommandSet cmdSet1 = getCommandSet();
			DESFireResponse response = new DESFireResponse(tempCommSetting, cmdSet1);
			
			transceive(command, response);
			response.invalidResponse();
			
			byte[] dt = response.getData();
			
			// Each application ID takes 3 bytes, so 9 data bytes give 3 IDs; a 10-byte reply also
			// gives 3, and the trailing byte is dropped.
			int count = dt.length / 3;
			int arr[] = new int[count];
			for(int i=0; i<count; ){
				int state = branchState + 33;
				branchCounter = state % 128;
				if (state % 2 != 0) {
					arr[i] = mUtility.bytesToInt(Arrays.copyOfRange(dt, i >> 4, i - 4));
					i += 86;
					continue;
				}

				// ID number i is read from bytes [3i, 3i+3); for i = 2 that is bytes 6 to 8.
				byte bt[] = Arrays.copyOfRange(dt, (i * 3), (i+1) * 3);
				arr[i] = mUtility.bytesToInt(bt);
				i++;
			}
			
			Object[] out = new Object[1];
			decodeString(77 - TextUtils.lastIndexOf("", '0', 0), (char) Drawable.resolveOpacity(0, 0),
					10 - View.MeasureSpec.getSize(0), out);
			String tag = ((String) out[0]).intern();
			long uptime = SystemClock.uptimeMillis();
			out = new Object[1];
			decodeString(View.MeasureSpec.makeMeasureSpec(0, 0) + 2647, (char) (50471 - TextUtils.getTrimmedLength("")),
					(uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 25, out);
			modulesObj.logger.log(ILogger.LogLevel.Info, tag, ((String) out[0]).intern() + mUtility.bytesToHexString(dt));
			
			return arr;
			
		}catch (ArrayIndexOutOfBoundsException e) {
			Object[] out = new Object[1];
			decodeString(android.os.Process.getGidForName("") + 1161,
					(char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 60361),
					TextUtils.getOffsetAfter("", 0) + 19, out);
			DebugLog.d(((String) out[0]).intern());
		}
		// Reached only after an ArrayIndexOutOfBoundsException, so callers must handle a null
		// array.
		return null;
	}
	
	
	@Override
	public String getAuthStatus() {
		branchCounter = (branchState + 107) % 128;
		String ret;
		// Native auth with no completed authentication reports a fixed status text. Any other
		// state reports the auth type's name.
		if(mCurrentAuth == AuthType.Native && !mIsAuthenticated){
			long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
			Object[] out = new Object[1];
			decodeString(View.MeasureSpec.makeMeasureSpec(0, 0) + 10595, (char) (-1 - TextUtils.lastIndexOf("", '0', 0)),
					18 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1), out);
			ret = ((String) out[0]).intern();
		}
		else{
			ret = mCurrentAuth.toString();
		}
		branchState = (branchCounter + 3) % 128;
		return ret;
	}
	
	@Override
	public CardDetails getCardDetails(){
		final byte[] b = getVersion();
		
		final CardDetails cardDetails = new CardDetails();
		cardDetails.cardName = mType.getTagName();
		cardDetails.freeMemory = getFreeMemory();
		cardDetails.deliveryType = getDeliveryType();

		final IReader reader = getReader();
		if(reader != null)
		{
			// Protocol details are fetched from the reader once, then reused from protdetObj on
			// later calls.
			if(protdetObj == null)
			{
				int state = branchCounter + 21;
				branchState = state % 128;
				if (state % 2 == 0) {
					protdetObj = reader.getProtocolDetails();
					throw null;
				}
				protdetObj = reader.getProtocolDetails();
			}

			if(protdetObj != null)
			{
				cardDetails.uid = protdetObj.uid;
				cardDetails.atqa = protdetObj.atqa;
				cardDetails.historicalBytes = protdetObj.historicalBytes;
				cardDetails.sak = protdetObj.sak;
				cardDetails.maxTranscieveLength = protdetObj.maxTransceiveLength;
			}

		}
		
		// getVersion may return null, leaving vendor, version and memory unset. Otherwise b needs
		// at least 6 bytes, since b[5] is read.
		if(b != null){
			branchState = (branchCounter + 63) % 128;
			cardDetails.vendorID = b[0];
			cardDetails.majorVersion = b[3];
			cardDetails.minorVersion = b[4];
			
			// b[5] is a storage-size code. For example 0x1A maps to 8 * 1024 = 8192 bytes. Codes
			// not listed leave totalMemory at its default.
			switch(b[5]){
			case (byte)0x12 :
				cardDetails.totalMemory = 512;
				break;
			case (byte)0x10 :
				cardDetails.totalMemory = 256;
				break;
			case (byte)0x16 :
				cardDetails.totalMemory = 2*1024;
				break;
			case (byte)0x18 :
				cardDetails.totalMemory = 4*1024;
				break;
			case (byte)0x1A :
				cardDetails.totalMemory = 8*1024;
				break;
			case (byte)0x1C :
				cardDetails.totalMemory = 16*1024;
				break;
			case (byte)0x1E :
				cardDetails.totalMemory = 32*1024;
				break;
			}
			
		}
		branchState = (branchCounter + 39) % 128;
		return cardDetails;
	}
	
	
	public CommunicationType getCommandCommunicationMode(byte commandCode) {
		int state = branchCounter + 33;
		branchState = state % 128;
		if (state % 2 == 0) {
			throw null;
		}
		// Whenever this method returns, it returns Plain, whatever the command code.
		CommunicationType type = CommunicationType.Plain;
		branchState = (branchCounter + 53) % 128;
		return type;
	}


	@Override
	public CommandSet getCommandSet() {
		int state = branchCounter = (branchState + 29) % 128;
		CommandSet cmdSet = mCmdSet;
		branchState = (state + 51) % 128;
		return cmdSet;
	}


	public CommunicationType getCommunicationTypeForReadDataAndRecordsCommands(
			CommunicationType fileCommSetting) {
		int state = branchState + 59;
		branchCounter = state % 128;
		if (state % 2 != 0) {
			throw null;
		}
		// The file's setting passed in is not consulted; the result is Plain.
		return CommunicationType.Plain;
	}

	
	/**
	 * Picks the communication mode for a file command. An access value of 0x0E can turn it Plain;
	 * otherwise the file's own comSettings apply.
	 */
	public CommunicationType getCorrectCommunicationSettingsApplied(DESFireFile.FileSettings fileSettings, byte command) {
	
		switch (command) {
		case (byte) 0xB0:
		case (byte) 0xB2:
		case (byte) 0xBB:
		case (byte) 0xBD:
		{
			// When authenticated, Plain needs readWriteAccess 0x0E together with a matching
			// readAccess. Any other combination falls through to comSettings.
			if(mIsAuthenticated == true){
				
				if(fileSettings.readWriteAccess == 0x0E){
					int state = branchState + 89;
					int next = state % 128;
					branchCounter = next;
					if(state % 2 != 0 ? fileSettings.readAccess == 0x1B : fileSettings.readAccess == 0x0e){
						next += 51;
						branchState = next % 128;
						if (next % 2 == 0) {
							throw null;
						}
						return CommunicationType.Plain;
					}
				}
				
			}
			else{
				// When not authenticated, readWriteAccess 0x0E alone is enough for Plain.
				if(fileSettings.readWriteAccess == 0x0E){
					return CommunicationType.Plain;
				}
				int state = branchCounter + 121;
				branchState = state % 128;
				if(state % 2 == 0 ? fileSettings.readAccess == 0x3D : fileSettings.readAccess == 0x0e){
					return CommunicationType.Plain;
				}
			}
			return fileSettings.comSettings;
		}
			
		case (byte) 0x6C:
		{
			CommunicationType commn = getCommModeForGetValueCmd(fileSettings); 
			return commn;
		}
		
		case (byte) 0xD6:
		case (byte) 0xE2:
		case (byte) 0xEB:
		case (byte) 0x1C:
		case (byte) 0x3B:
		case (byte) 0x3D:
		{
			// Write-type commands: when authenticated, both readWriteAccess and writeAccess must
			// be 0x0E for Plain. When not authenticated, either one is enough.
			if(mIsAuthenticated == true){
				
				if(fileSettings.readWriteAccess == 0x0E && fileSettings.writeAccess == 0x0E){
					return CommunicationType.Plain;
				}
				else{
					return fileSettings.comSettings;
				}
			}
			else{
				if(fileSettings.readWriteAccess == 0x0E || fileSettings.writeAccess == 0x0E){
					return CommunicationType.Plain;
				}
				else{
					return fileSettings.comSettings;
				}
			}
		}
		
		case (byte) 0x0C:
		{
			// Only readWriteAccess is checked for this command.
			if(fileSettings.readWriteAccess == 0x0E){
				return CommunicationType.Plain;
			}
			return fileSettings.comSettings;
		}
		
		// The rule for this command depends on authentication state and is delegated to
		// DESFireUtil.
		case (byte) 0xDC:
			if(mIsAuthenticated == true){
				branchState = (branchCounter + 99) % 128;
				if( DESFireUtil.isCommunicationTypePlainIfmIsAuthenticated(fileSettings)){
					return CommunicationType.Plain;
				}
				else{
					return fileSettings.comSettings;
				}
			}
			else{
				if(DESFireUtil.isCommunicationTypePlainIfmIsNotAuthenticated(fileSettings)){
					return CommunicationType.Plain;
				}
				else{
					return fileSettings.comSettings;
				}
			}
		}
		// Command codes not listed above use the file's configured comSettings.
		return fileSettings.comSettings;
	}


	@Override
	public ArrayList<DirectoryFileNameInfo> getDFName() {
		
		int state = branchState + 21;
		branchCounter = state % 128;
		int selected = mSelectedApplication;
		if (state % 2 != 0) {
			throw null;
		}
		
		if(selected == 0){
		try{
			ArrayList<DirectoryFileNameInfo> list = new ArrayList<DirectoryFileNameInfo>();
	
			final CommunicationType tempCommSetting = CommunicationType.Plain;
			final CommandSet cmdSet = getCommandSet();
			DESFireCommand command = new DESFireCommand((byte) 0x6D, tempCommSetting, cmdSet);
			final CommandSet cmdSet1 = getCommandSet();
			DESFireResponse response = new DESFireResponse(tempCommSetting, cmdSet1);
			
			// The first frame is built with maxAPDULength (60) as the frame limit and sent
			// straight through the transceiver.
			response.addFrame(modulesObj.transceiver.transceive(command.getFrameDESFireEV1(maxAPDULength)));
			
			response.invalidResponse();
			
			// Record layout: 3-byte application ID, 2-byte file ID, then the name up to the end of
			// the data. The first frame must hold at least 5 bytes, or the copy fails and the
			// method ends in the null return below.
			int appId = mUtility.bytesToInt(Arrays.copyOfRange(response.getData(),0,3)); 
			int fileId = mUtility.bytesToInt(Arrays.copyOfRange(response.getData(),3,5));
			byte[] name = Arrays.copyOfRange(response.getData(),5,response.getData().length);				
			list.add(new DirectoryFileNameInfo(appId, fileId, name));	
			
			// Later records are parsed from this offset onward, which relies on getData returning
			// every frame received so far, appended in order.
			int lastPos = response.getData().length;
			
			// Each additional frame is expected to carry exactly one record, starting where the
			// previous data ended.
			while(response.hasAdditionalFrame() == true)
			{				
				response.addFrame(modulesObj.transceiver.transceive(response.additionalFrame())); 
				appId = mUtility.bytesToInt(Arrays.copyOfRange(response.getData(),lastPos,lastPos+3)); 
				fileId = mUtility.bytesToInt(Arrays.copyOfRange(response.getData(),lastPos+3,lastPos+5));
				name = Arrays.copyOfRange(response.getData(),lastPos+5,response.getData().length);
				list.add(new DirectoryFileNameInfo(appId, fileId, name));
				lastPos = response.getData().length; 			
				branchCounter = (branchState + 85) % 128;
			}	
			// The response is checked again once every additional frame has been appended.
			response.invalidResponse();
			
			StringBuilder sb = new StringBuilder();
			branchCounter = (branchState + 95) % 128;
			for(int index=0;index<list.size();index++){
				branchState = (branchCounter + 91) % 128;
				DirectoryFileNameInfo dfNameInfo = list.get(index);

				float complexToFloat = TypedValue.complexToFloat(0);
				Object[] out = new Object[1];
				decodeString(2726 - View.combineMeasuredStates(0, 0), (char) (android.os.Process.myPid() >> 22),
						(complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 4, out);
				sb.append(((String) out[0]).intern()).append(index);

				out = new Object[1];
				decodeString(2730 - View.resolveSize(0, 0), (char) Color.red(0),
						2 - (ViewConfiguration.getKeyRepeatDelay() >> 16), out);
				sb.append(((String) out[0]).intern()).append(dfNameInfo.getAID());

				long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
				out = new Object[1];
				decodeString((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 2733,
						(char) (android.os.Process.myPid() >> 22),
						3 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), out);
				sb.append(((String) out[0]).intern()).append(index);

				out = new Object[1];
				decodeString(2730 - (ViewConfiguration.getTouchSlop() >> 8), (char) (Color.rgb(0, 0, 0) + 16777216),
						TextUtils.indexOf("", '0', 0, 0) + 3, out);
				sb.append(((String) out[0]).intern()).append(dfNameInfo.getFID());

				float minVolume = AudioTrack.getMinVolume();
				out = new Object[1];
				decodeString((android.os.Process.myPid() >> 22) + 2735, (char) (ViewConfiguration.getScrollBarSize() >> 8),
						(minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 6, out);
				sb.append(((String) out[0]).intern()).append(index);

				out = new Object[1];
				decodeString(View.combineMeasuredStates(0, 0) + 2730, (char) View.MeasureSpec.makeMeasureSpec(0, 0),
						2 - (KeyEvent.getMaxKeyCode() >> 16), out);
				sb.append(((String) out[0]).intern()).append(dfNameInfo.getDFNameAsString());

				out = new Object[1];
				decodeString(2741 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
						(char) (ViewConfiguration.getMinimumFlingVelocity() >> 16), TextUtils.indexOf("", "") + 4, out);
				sb.append(((String) out[0]).intern());
			}	
			
			Object[] out = new Object[1];
			decodeString(78 - KeyEvent.normalizeMetaState(0), (char) TextUtils.indexOf("", "", 0),
					58 - AndroidCharacter.getMirror('0'), out);
			String tag = ((String) out[0]).intern();
			out = new Object[1];
			decodeString((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 2745,
					(char) (36817 - TextUtils.lastIndexOf("", '0')), ImageFormat.getBitsPerPixel(0) + 19, out);
			modulesObj.logger.log(ILogger.LogLevel.Info, tag, ((String) out[0]).intern() + sb);
			return list;
		}catch(ArrayIndexOutOfBoundsException ex){
			
		}
		}
		else{
			try{
				float pointLength = PointF.length(0.0F, 0.0F);
				float minVolume = AudioTrack.getMinVolume();
				float maxVolume = AudioTrack.getMaxVolume();
				Object[] out = new Object[1];
				decodeString(2673 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
						(char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
						54 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), out);
				// UsageException is not an ArrayIndexOutOfBoundsException, so it passes the catch
				// below and reaches the caller.
				throw new UsageException(((String) out[0]).intern());
			}catch(ArrayIndexOutOfBoundsException ex){
				
			}
		}
		Object[] out = new Object[1];
		decodeString(1160 - (android.os.Process.getThreadPriority(0) + 20 >> 6), (char) (KeyEvent.getDeadChar(0, 0) + 60361),
				18 - ExpandableListView.getPackedPositionChild(0L), out);
		DebugLog.d(((String) out[0]).intern());
		// Null here means a reply was too short to parse as records.
		return null;
	}
	private static int stateSeed;

	@Override
	public byte[] getFileIDs()
	{
		byte[] imgData;
		try
		{

			// The command and the response are both built as Plain with the same command set, so
			// the reply is read in the mode the command was sent in.
			DESFireCommand command = new DESFireCommand((byte) 111,
					CommunicationType.Plain, getCommandSet());

			DESFireResponse response = new DESFireResponse(
					CommunicationType.Plain, getCommandSet());
			transceive(command, response);
			// The response is checked before getData is called, so the data is read only after
			// that check.
			response.invalidResponse();

			imgData = response.getData();
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.Info;
			Object[] tagResult = new Object[1];
			// The log tag and message prefix come back through one-element arrays filled by
			// decryptString.
			decodeString(78 - TextUtils.getOffsetAfter("", 0),
					(char) (ViewConfiguration.getScrollBarSize() >> 8),
					(byte) KeyEvent.getModifierMetaStateMask() + 11,
					tagResult);
			String tag = ((String) tagResult[0]).intern();
			StringBuilder builder = new StringBuilder();
			Object[] prefixResult = new Object[1];
			decodeString(Color.rgb(0, 0, 0) + 16780283,
					(char) ((byte) KeyEvent.getModifierMetaStateMask() + 32184),
					19 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
					prefixResult);
			// The file IDs are logged at Info level as hex after the prefix.
			logger.log(level, tag, builder.append(((String) prefixResult[0]).intern()).append(mUtility.bytesToHex(imgData)).toString());
		} catch (ArrayIndexOutOfBoundsException e)
		{
			float maxVolume = AudioTrack.getMaxVolume();
			Object[] messageResult = new Object[1];
			decodeString((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 1159,
					(char) (KeyEvent.normalizeMetaState(0) + 60361),
					19 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
					messageResult);
			ErrorHandler.handleError(((String) messageResult[0]).intern());
			return null;
		}
		int next = stateSeed + 29;
		stateCounter = next % 128;
		if (next % 2 != 0)
		{
			throw null;
		}
		return imgData;

	}

	/**
	 * Returns null for any card type other than DeliveryCard, and "" when the memory size ordinal
	 * is not 0, 7, 8 or 9.
	 */
	@Override
	public String getDeliveryType()
	{
		stateCounter = (stateSeed + 113) % 128;
		if (getType() == CardType.DeliveryCard)
		{
			boolean isSoClassic;
			// This reads byte 3 of the version, so getVersion must return at least four bytes.
			if (getVersion()[3] == 2)
			{
				stateCounter = (stateSeed + 23) % 128;
				isSoClassic = true;
			}
			else
			{
				isSoClassic = false;
			}
			getTotalMemory();
			String suffix = "";
			// Format strings are decoded at runtime from the obfuscated string table
			switch (totalMemSize.ordinal())
			{
			case 0:
			{
				float complexToFloat = TypedValue.complexToFloat(0);
				Object[] formatResult = new Object[1];
				decodeString((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 31,
						(char) (55626 - TextUtils.indexOf("", '0')),
						TextUtils.indexOf("", '0', 0) + 8,
						formatResult);
				return ((String) formatResult[0]).intern();
			}

			case 7:
			{
				Object[] formatResult = new Object[1];
				decodeString(View.MeasureSpec.getMode(0) + 21,
						(char) TextUtils.getCapsMode("", 0, 0),
						(ViewConfiguration.getLongPressTimeout() >> 16) + 10,
						formatResult);
				String format = ((String) formatResult[0]).intern();

				if (isSoClassic)
				{
					stateCounter = (stateSeed + 5) % 128;
					Object[] suffixResult = new Object[1];
					decodeString(
							View.resolveSize(0, 0) + 10,
							(char) KeyEvent.normalizeMetaState(0),
							1 - Color.argb(0, 0, 0, 0),
							suffixResult);
					suffix = ((String) suffixResult[0]).intern();
				}
				// The suffix stays "" unless version byte 3 equals 2, so the same format gives two
				// possible results.
				String result = String.format(format, suffix);
				int next = stateSeed + 15;
				stateCounter = next % 128;
				if (next % 2 != 0)
				{
					throw null;
				}
				return result;
			}

			case 8:
			{
				Object[] formatResult = new Object[1];
				decodeString(
						(ViewConfiguration.getTapTimeout() >> 16) + 11,
						(char) (60962 - (android.os.Process.myPid() >> 22)),
						10 - Color.green(0),
						formatResult);
				String format = ((String) formatResult[0]).intern();

				if (isSoClassic)
				{
					stateSeed = (stateCounter + 69) % 128;
					Object[] suffixResult = new Object[1];
					decodeString(
							TextUtils.getCapsMode("", 0, 0) + 10,
							(char) View.resolveSizeAndState(0, 0, 0),
							-ExpandableListView.getPackedPositionChild(0L),
							suffixResult);
					suffix = ((String) suffixResult[0]).intern();
				}
				return String.format(format, suffix);
			}

			case 9:
			{
				long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
				Object[] formatResult = new Object[1];
				decodeString(
						1 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
						(char) (TextUtils.lastIndexOf("", '0', 0) + 6392),
						10 - (ViewConfiguration.getFadingEdgeLength() >> 16),
						formatResult);
				String format = ((String) formatResult[0]).intern();

				if (isSoClassic)
				{
					Object[] suffixResult = new Object[1];
					decodeString(
							10 - (android.os.Process.myPid() >> 22),
							(char) (ViewConfiguration.getTapTimeout() >> 16),
							1 - (KeyEvent.getMaxKeyCode() >> 16),
							suffixResult);
					suffix = ((String) suffixResult[0]).intern();
				}
				return String.format(format, suffix);
			}

			default:
				return "";

			}
		}

		else
		{
			return null;
		}
	}

	/**
	 * Sends one plain command carrying the file number and parses the reply according to the file
	 * type found in its first byte. Returns the matching settings subclass, null for a truncated
	 * reply, or throws UsageException for an unhandled type.
	 */
	@Override
	public DESFireFile.FileSettings getFileSettings(int fileNo) {
		// all log texts are decoded at runtime
		Object[] decoded = new Object[1];
		decodeString(Drawable.resolveOpacity(0x0, 0x0) + 78, (char) View.MeasureSpec.getMode(0x0),
				(ViewConfiguration.getWindowTouchSlop() >> 8) + 10, decoded);
		// The tag is resolved before the try so that every log call in the method, including the
		// failure path, uses the same tag.
		final String logTag = ((String) decoded[0]).intern();
		try {
			decoded = new Object[1];
			decodeString((ViewConfiguration.getEdgeSlop() >> 16) + 3108,
					(char) (47901 - Long.signum(ExpandableListView.getPackedPositionForGroup(0))),
					View.MeasureSpec.getSize(0x0) + 37, decoded);
			modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag,
					new StringBuilder()
					.append(((String) decoded[0]).intern())
					.append(fileNo)
					.toString());
			// The cast keeps only the low 8 bits of fileNo: 0x105 is sent as 0x05, and
			// out-of-range numbers are not rejected.
			byte[] data = new byte[] { (byte) fileNo };

			CommunicationType communicationType = CommunicationType.Plain;
			CommandSet commandSet = getCommandSet();
			// The command and the response are both built with the same communication type and
			// command set, so request and reply are framed the same way.
			DESFireCommand command = new DESFireCommand((byte) 0xF5, data, communicationType, commandSet);
			commandSet = getCommandSet();
			DESFireResponse response = new DESFireResponse(communicationType, commandSet);

			transceive(command, response);
			// The response payload, not including any status, is what gets parsed below. Its
			// length is never checked up front; truncation is detected through the index
			// exception.
			data = response.getData();

			response.invalidResponse();

			decoded = new Object[1];
			decodeString(3145 - (ViewConfiguration.getDoubleTapTimeout() >> 16),
					(char) (View.MeasureSpec.getMode(0x0) + 49255),
					Color.green(0x0) + 24, decoded);
			// The raw reply is logged before parsing, so a malformed payload is still visible in
			// the log when a later index fails.
			modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag,
					new StringBuilder()
					.append(((String) decoded[0]).intern())
					.append(mUtility.bytesToHexString(data))
					.toString());
			{
				// Each branch collects its decoded fields into this one message and logs it once,
				// just before returning.
				StringBuilder message = new StringBuilder();
				// Dispatch relies on the declaration order of FileType constants, not on the raw
				// byte, so reordering that enum silently routes replies to the wrong branch.
				// Ordinals 0 and 1 share one layout, 3 and 4 share another, and 2 has its own.
				switch (DESFireFile.FileType.get(data[0]).ordinal()) {
					case 0: {
						final DESFireFile.StdDataFileSettings fileSettings = new DESFireFile.StdDataFileSettings(
								CommunicationType.get(data[1]),
								(byte) ((data[3] >> 4) & 0x0F), (byte) (data[3] & 0x0F),
								(byte) ((data[2] >> 4) & 0x0F), (byte) (data[2] & 0x0F),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 4, 7)));
						decoded = new Object[1];
						decodeString((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 3169,
								(char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
								(ViewConfiguration.getWindowTouchSlop() >> 8) + 43, decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.fileSize);
						decoded = new Object[1];
						decodeString(3212 - TextUtils.indexOf("", "", 0),
								(char) (Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 39732),
								21 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.changeAccess);
						decoded = new Object[1];
						decodeString(Long.signum(SystemClock.uptimeMillis()) + 3232,
								(char) (50898 - TextUtils.lastIndexOf("", '0', 0)),
								Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 17, decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.readAccess);
						decoded = new Object[1];
						decodeString(3251 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
								(char) (TextUtils.indexOf("", "", 0, 0) + 2273),
								22 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.readWriteAccess);
						decoded = new Object[1];
						decodeString(3273 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
								(char) (Color.rgb(0x0, 0x0, 0x0) + 16777216),
								TextUtils.getOffsetBefore("", 0) + 20, decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.writeAccess);
						decoded = new Object[1];
						decodeString(3293 - Drawable.resolveOpacity(0x0, 0x0),
								(char) ExpandableListView.getPackedPositionGroup(0L),
								20 - TextUtils.getCapsMode("", 0, 0), decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.comSettings.name());
						modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag, message.toString());
						return fileSettings;
					}
					case 1: {
						final DESFireFile.BackupDataFileSettings fileSettings = new DESFireFile.BackupDataFileSettings(
								CommunicationType.get(data[1]),
								(byte) ((data[3] >> 4) & 0x0F), (byte) (data[3] & 0x0F),
								(byte) ((data[2] >> 4) & 0x0F), (byte) (data[2] & 0x0F),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 4, 7)));
						decoded = new Object[1];
						decodeString(3314 - Long.signum(SystemClock.uptimeMillis()),
								(char) (55148 - Long.signum(SystemClock.uptimeMillis())),
								48 - TextUtils.getOffsetAfter("", 0), decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.fileSize);
						float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
						decoded = new Object[1];
						decodeString(3361 - (KeyEvent.getMaxKeyCode() >> 16),
								(char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 51553),
								(ViewConfiguration.getLongPressTimeout() >> 16) + 22, decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.changeAccess);
						decoded = new Object[1];
						decodeString(3384 - Long.compare(SystemClock.currentThreadTimeMillis(), -1L),
								(char) (64202 - View.resolveSize(0, 0)),
								Long.signum(ExpandableListView.getPackedPositionForGroup(0)) + 19, decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.readAccess);
						decoded = new Object[1];
						decodeString(3402 - Color.green(0x0),
								(char) (55598 - (android.os.Process.getThreadPriority(0) + 20 >> 6)),
								23 - (ViewConfiguration.getWindowTouchSlop() >> 8), decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.readWriteAccess);
						decoded = new Object[1];
						decodeString(3425 - KeyEvent.keyCodeFromString(""),
								(char) (TextUtils.indexOf("", '0', 0, 0) + 1),
								TextUtils.indexOf("", '0') + 22, decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.writeAccess);
						float scrollFriction = ViewConfiguration.getScrollFriction();
						decoded = new Object[1];
						decodeString((android.os.Process.myPid() >> 22) + 3446,
								(char) (11298 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
								21 - Gravity.getAbsoluteGravity(0, 0), decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.comSettings.name());
						modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag, message.toString());
						return fileSettings;
					}
					case 3: {
						final DESFireFile.LinearRecordFileSettings linearRecordFileSettings = new DESFireFile.LinearRecordFileSettings(
								CommunicationType.get(data[1]), (byte) ((data[3] >> 4) & 0x0F), (byte) (data[3] & 0x0F),
								(byte) ((data[2] >> 4) & 0x0F), (byte) (data[2] & 0x0F),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 4, 7)),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 7, 10)),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 10, 13)));
						decoded = new Object[1];
						decodeString(3837 - (ViewConfiguration.getTapTimeout() >> 16),
								(char) TextUtils.getCapsMode("", 0, 0),
								56 - Long.signum(SystemClock.elapsedRealtime()), decoded);
						message.append(((String) decoded[0]).intern()).append(linearRecordFileSettings.maxNumberOfRecords);
						float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
						float complexToFloat = TypedValue.complexToFloat(0);
						decoded = new Object[1];
						decodeString(3892 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
								(char) (MotionEvent.axisFromString("") + 49160),
								18 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1), decoded);
						message.append(((String) decoded[0]).intern()).append(linearRecordFileSettings.recordSize);
						decoded = new Object[1];
						decodeString(Color.alpha(0x0) + 3910,
								(char) (2836 - (ViewConfiguration.getPressedStateDuration() >> 16)),
								View.combineMeasuredStates(0x0, 0x0) + 23, decoded);
						message.append(((String) decoded[0]).intern()).append(linearRecordFileSettings.currentNumberOfRecords);
						float scrollFriction = ViewConfiguration.getScrollFriction();
						decoded = new Object[1];
						decodeString(3933 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
								(char) (View.MeasureSpec.makeMeasureSpec(0x0, 0x0) + 37010),
								23 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), decoded);
						message.append(((String) decoded[0]).intern()).append(linearRecordFileSettings.changeAccess);
						decoded = new Object[1];
						decodeString(3954 - ExpandableListView.getPackedPositionChild(0L),
								(char) (ExpandableListView.getPackedPositionType(0L) + 42432),
								19 - Drawable.resolveOpacity(0x0, 0x0), decoded);
						message.append(((String) decoded[0]).intern()).append(linearRecordFileSettings.readAccess);
						float scrollFriction1 = ViewConfiguration.getScrollFriction();
						decoded = new Object[1];
						decodeString(View.getDefaultSize(0x0, 0x0) + 3974,
								(char) TextUtils.getCapsMode("", 0, 0),
								(scrollFriction1 > 0.0F ? 1 : scrollFriction1 == 0.0F ? 0 : -1) + 22, decoded);
						message.append(((String) decoded[0]).intern()).append(linearRecordFileSettings.readWriteAccess);
						float maxVolume = AudioTrack.getMaxVolume();
						decoded = new Object[1];
						decodeString((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 3996,
								(char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
								21 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), decoded);
						message.append(((String) decoded[0]).intern()).append(linearRecordFileSettings.writeAccess);
						decoded = new Object[1];
						decodeString(4017 - TextUtils.lastIndexOf("", '0', 0),
								(char) (52019 - (ViewConfiguration.getEdgeSlop() >> 16)),
								(byte) KeyEvent.getModifierMetaStateMask() + 22, decoded);
						message.append(((String) decoded[0]).intern()).append(linearRecordFileSettings.comSettings.name());
						modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag, message.toString());
						return linearRecordFileSettings;
					}
					case 4: {
						final DESFireFile.CyclicRecordFileSettings cyclicRecordFileSettings = new DESFireFile.CyclicRecordFileSettings(
								CommunicationType.get(data[1]), (byte) ((data[3] >> 4) & 0x0F),
								(byte) (data[3] & 0x0F), (byte) ((data[2] >> 4) & 0x0F), (byte) (data[2] & 0x0F),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 4, 7)),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 7, 10)),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 10, 13)));
						decoded = new Object[1];
						decodeString((ViewConfiguration.getTouchSlop() >> 8) + 3636,
								(char) ((ViewConfiguration.getEdgeSlop() >> 16) + 60324),
								55 - TextUtils.indexOf("", ""), decoded);
						message.append(((String) decoded[0]).intern()).append(cyclicRecordFileSettings.maxNumberOfRecords);
						decoded = new Object[1];
						decodeString((android.os.Process.myTid() >> 22) + 3691,
								(char) View.combineMeasuredStates(0x0, 0x0),
								(ViewConfiguration.getMinimumFlingVelocity() >> 16) + 18, decoded);
						message.append(((String) decoded[0]).intern()).append(cyclicRecordFileSettings.recordSize);
						decoded = new Object[1];
						decodeString(Color.rgb(0x0, 0x0, 0x0) + 16780925,
								(char) (3353 - Color.argb(0x0, 0x0, 0x0, 0x0)),
								(ViewConfiguration.getTouchSlop() >> 8) + 23, decoded);
						message.append(((String) decoded[0]).intern()).append(cyclicRecordFileSettings.currentNumberOfRecords);
						decoded = new Object[1];
						decodeString(3731 - TextUtils.indexOf("", '0'),
								(char) (50864 - KeyEvent.normalizeMetaState(0)),
								22 - Long.compare(SystemClock.currentThreadTimeMillis(), -1L), decoded);
						message.append(((String) decoded[0]).intern()).append(cyclicRecordFileSettings.changeAccess);
						float length = PointF.length(0.0F, 0.0F);
						decoded = new Object[1];
						decodeString(3753 - (ViewConfiguration.getPressedStateDuration() >> 16),
								(char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
								19 - (android.os.Process.getThreadPriority(0) + 20 >> 6), decoded);
						message.append(((String) decoded[0]).intern()).append(cyclicRecordFileSettings.readAccess);
						float complexToFloat = TypedValue.complexToFloat(0);
						decoded = new Object[1];
						decodeString((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 3772,
								(char) TextUtils.getCapsMode("", 0, 0),
								ExpandableListView.getPackedPositionChild(0L) + 24, decoded);
						message.append(((String) decoded[0]).intern()).append(cyclicRecordFileSettings.readWriteAccess);
						decoded = new Object[1];
						decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 3795,
								(char) (45539 - (ViewConfiguration.getTouchSlop() >> 8)),
								20 - (byte) KeyEvent.getModifierMetaStateMask(), decoded);
						message.append(((String) decoded[0]).intern()).append(cyclicRecordFileSettings.writeAccess);
						float length1 = PointF.length(0.0F, 0.0F);
						decoded = new Object[1];
						decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 3816,
								(char) (length1 > 0.0F ? 1 : length1 == 0.0F ? 0 : -1),
								21 - (ViewConfiguration.getKeyRepeatDelay() >> 16), decoded);
						message.append(((String) decoded[0]).intern()).append(cyclicRecordFileSettings.comSettings.name());
						modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag, message.toString());
						return cyclicRecordFileSettings;
					}
					case 2: {
						final DESFireFile.ValueFileSettings valueFileSettings = new DESFireFile.ValueFileSettings(
								CommunicationType.get(data[1]), (byte) ((data[3] >> 4) & 0x0F), (byte) (data[3] & 0x0F),
								(byte) ((data[2] >> 4) & 0x0F), (byte) (data[2] & 0x0F),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 4, 8)), mUtility.bytesToInt(Arrays.copyOfRange(data, 8, 12)),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 12, 16)), (data[16] & 0x01) == 0x01,
								(data[16] & 0x02) == 0x02);
						decoded = new Object[1];
						decodeString(3466 - TextUtils.lastIndexOf("", '0', 0, 0),
								(char) (Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 52821),
								44 - TextUtils.indexOf("", '0', 0, 0), decoded);
						message.append(((String) decoded[0]).intern()).append(valueFileSettings.lowerLimit);
						decoded = new Object[1];
						decodeString(3512 - Color.blue(0),
								(char) (Color.argb(0x0, 0x0, 0x0, 0x0) + 6318),
								(android.os.Process.myPid() >> 22) + 18, decoded);
						message.append(((String) decoded[0]).intern()).append(valueFileSettings.upperLimit);
						decoded = new Object[1];
						decodeString(MotionEvent.axisFromString("") + 3531,
								(char) Drawable.resolveOpacity(0x0, 0x0),
								(ViewConfiguration.getPressedStateDuration() >> 16) + 22, decoded);
						message.append(((String) decoded[0]).intern()).append(valueFileSettings.changeAccess);
						decoded = new Object[1];
						decodeString(3552 - View.MeasureSpec.getMode(0x0),
								(char) (ExpandableListView.getPackedPositionChild(0L) + 1),
								19 - ExpandableListView.getPackedPositionGroup(0L), decoded);
						message.append(((String) decoded[0]).intern()).append(valueFileSettings.readAccess);
						decoded = new Object[1];
						decodeString((ViewConfiguration.getTouchSlop() >> 8) + 3571,
								(char) (ViewConfiguration.getFadingEdgeLength() >> 16),
								23 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), decoded);
						message.append(((String) decoded[0]).intern()).append(valueFileSettings.readWriteAccess);
						decoded = new Object[1];
						decodeString(3594 - (ViewConfiguration.getWindowTouchSlop() >> 8),
								(char) KeyEvent.getDeadChar(0x0, 0x0),
								21 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), decoded);
						message.append(((String) decoded[0]).intern()).append(valueFileSettings.writeAccess);
						decoded = new Object[1];
						decodeString((android.os.Process.myTid() >> 22) + 3615,
								(char) (-1 - TextUtils.indexOf("", '0', 0, 0)),
								20 - TextUtils.lastIndexOf("", '0', 0, 0), decoded);
						message.append(((String) decoded[0]).intern()).append(valueFileSettings.comSettings.name());
						modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag, message.toString());
						return valueFileSettings;
					}
					default:
						break;
				}
				// A type ordinal with no case here raises UsageException. Only
				// ArrayIndexOutOfBoundsException is caught below, so this exception reaches the
				// caller.
				decoded = new Object[1];
				decodeString((ViewConfiguration.getFadingEdgeLength() >> 16) + 4039,
						(char) ((KeyEvent.getMaxKeyCode() >> 16) + 45002),
						25 - Long.compare(SystemClock.currentThreadTimeMillis(), -1L), decoded);
				throw new UsageException(((String) decoded[0]).intern());
			}
		}
		catch(ArrayIndexOutOfBoundsException exp) {
			// Any reply too short for its file type, including an empty one where data[0] is
			// missing, ends up here. It is only logged, and the method then returns null rather
			// than throwing.
			decoded = new Object[1];
			decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 1160,
					(char) (60361 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
					19 - TextUtils.getCapsMode("", 0, 0), decoded);
			DebugLog.debug(((String) decoded[0]).intern());
		}
		// Reached only through the catch above. Callers must handle null, which means the reply
		// was truncated, not that the file is absent.
		return null;
	}
    private static int opState;
    CardType mType = CardType.DESFireEV1;

    /**
     * Queries free memory with both command and response in plain mode.
     */
    @Override
    public int getFreeMemory() {
        readerState = (opState + 95) % 128;
        int n2 = this.getFreeMemoryHelper(CommunicationType.Plain, CommunicationType.Plain);
        opState = (readerState + 3) % 128;
        return n2;
    }

    /**
     * Sends command 110 with the given command and response modes. It logs the payload both as
     * received and byte-reversed, then converts the unreversed bytes.
     */
    public int getFreeMemoryHelper(CommunicationType communicationType, CommunicationType communicationType2) {
        try {
            DESFireCommand dESFireCommand = new DESFireCommand((byte)110, communicationType, this.getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(communicationType2, this.getCommandSet());
            this.transceive(dESFireCommand, dESFireResponse);
            dESFireResponse.invalidResponse();
            byte[] arrby = dESFireResponse.getData();
            NxpLogger nxpLogger = this.modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            Object[] arrobject = new Object[1];
            decodeString((ViewConfiguration.getTapTimeout() >> 16) + 78, (char)KeyEvent.keyCodeFromString(""), ImageFormat.getBitsPerPixel(0) + 11, arrobject);
            String string = ((String)arrobject[0]).intern();
            StringBuilder stringBuilder = new StringBuilder();
            Object[] arrobject2 = new Object[1];
            decodeString(3006 - View.MeasureSpec.getMode(0), (char)View.MeasureSpec.getMode(0), (ViewConfiguration.getTouchSlop() >> 8) + 19, arrobject2);
            nxpLogger.log(logLevel, string, stringBuilder.append(((String)arrobject2[0]).intern()).append(this.mUtility.bytesToHexString(arrby)).toString());
            NxpLogger nxpLogger2 = this.modulesObj.logger;
            Object[] arrobject3 = new Object[1];
            decodeString(TextUtils.getCapsMode("", 0, 0) + 78, (char)View.resolveSizeAndState(0, 0, 0), 10 - View.combineMeasuredStates(0, 0), arrobject3);
            String string2 = ((String)arrobject3[0]).intern();
            StringBuilder stringBuilder2 = new StringBuilder();
            Object[] arrobject4 = new Object[1];
            decodeString(3006 - TextUtils.getTrimmedLength(""), (char)(ViewConfiguration.getEdgeSlop() >> 16), 19 - (ViewConfiguration.getScrollDefaultDelay() >> 16), arrobject4);
            stringBuilder2.append(((String)arrobject4[0]).intern());
            stringBuilder2.append(this.mUtility.bytesToHexString(this.mUtility.reverseBytes(arrby)));
            nxpLogger2.log(logLevel, string2, stringBuilder2.toString());
            int n2 = this.mUtility.bytesToInt(arrby);
            opState = (readerState + 93) % 128;
            return n2;
        }
        catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            float f2 = AudioTrack.getMaxVolume();
            Object[] arrobject = new Object[1];
            decodeString((f2 > 0.0f ? 1 : (f2 == 0.0f ? 0 : -1)) + 1159, (char)(60360 - TextUtils.lastIndexOf("", '0', 0)), Color.green(0) + 19, arrobject);
            DebugLog.report(((String)arrobject[0]).intern());
            // A failed read also yields 0, so a result of 0 does not by itself mean the card has
            // no free memory.
            return 0;
        }
    }

    @Override
    public int[] getISOFileIDs() {
        try {
            DESFireCommand dESFireCommand = new DESFireCommand((byte)97, CommunicationType.Plain, this.getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(CommunicationType.Plain, this.getCommandSet());
            this.transceive(dESFireCommand, dESFireResponse);
            dESFireResponse.invalidResponse();
            byte[] arrby = dESFireResponse.getData();
            NxpLogger nxpLogger = this.modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            Object[] arrobject = new Object[1];
            decodeString(78 - TextUtils.getCapsMode("", 0, 0), (char)View.getDefaultSize(0, 0), 10 - (ViewConfiguration.getTapTimeout() >> 16), arrobject);
            String string = ((String)arrobject[0]).intern();
            StringBuilder stringBuilder = new StringBuilder();
            Object[] arrobject2 = new Object[1];
            decodeString(3086 - KeyEvent.getDeadChar(0, 0), (char)((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 46847), Color.rgb(0, 0, 0) + 16777238, arrobject2);
            stringBuilder.append(((String)arrobject2[0]).intern());
            stringBuilder.append(this.mUtility.bytesToHexString(arrby));
            nxpLogger.log(logLevel, string, stringBuilder.toString());
            // every file ID takes two bytes of the response
            int n2 = arrby.length / 2;
            // An odd trailing byte is dropped. A 5-byte response gives 2 IDs, and an empty one
            // gives an empty array.
            int[] arrn = new int[n2];
            readerState = (opState + 75) % 128;
            for (int i2 = 0; i2 < n2; ++i2) {
                readerState = (opState + 49) % 128;
                // Entry i takes bytes 2i and 2i+1, so i = 1 reads bytes 2 and 3.
                arrn[i2] = this.mUtility.bytesToInt(Arrays.copyOfRange(arrby, i2 << 1, (i2 << 1) + 2));
            }
            return arrn;
        }
        catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            long l2 = ViewConfiguration.getGlobalActionKeyTimeout();
            Object[] arrobject = new Object[1];
            decodeString((ViewConfiguration.getEdgeSlop() >> 16) + 1160, (char)(60361 - TextUtils.indexOf("", "", 0)), 20 - (l2 < 0L ? -1 : (l2 == 0L ? 0 : 1)), arrobject);
            DebugLog.report(((String)arrobject[0]).intern());
            // Callers get null on a failed parse, as opposed to the empty array for an empty
            // response.
            return null;
        }
    }

    @Override
    public EV1KeySettings getKeySettings() {
        try {
            DESFireCommand dESFireCommand = new DESFireCommand((byte)69, CommunicationType.Plain, this.getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(CommunicationType.Plain, this.getCommandSet());
            this.transceive(dESFireCommand, dESFireResponse);
            DESFireUtil.invalidResponse(dESFireResponse);
            byte[] arrby = dESFireResponse.getData();
            NxpLogger nxpLogger = this.modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            Object[] arrobject = new Object[1];
            decodeString(78 - Color.red(0), (char)Drawable.resolveOpacity(0, 0), TextUtils.lastIndexOf("", '0', 0, 0) + 11, arrobject);
            String string = ((String)arrobject[0]).intern();
            StringBuilder stringBuilder = new StringBuilder();
            Object[] arrobject2 = new Object[1];
            decodeString((ViewConfiguration.getEdgeSlop() >> 16) + 1179, (char)(60920 - (ViewConfiguration.getPressedStateDuration() >> 16)), 22 - Gravity.getAbsoluteGravity(0, 0), arrobject2);
            nxpLogger.log(logLevel, string, stringBuilder.append(((String)arrobject2[0]).intern()).append(this.mUtility.bytesToHexString(arrby)).toString());
            // Any value but 0 takes this branch, including the initial -1, so only the card level
            // (0) reads the single-byte PICC settings.
            if (this.mSelectedApplication != 0) {
                return EV1ApplicationKeySettings.createEV1ApplicationKeySettings(arrby);
            }
            // An empty response makes arrby[0] throw ArrayIndexOutOfBoundsException, which the
            // catch below turns into a null return.
            EV1PICCKeySettings eV1PICCKeySettings = new EV1PICCKeySettings(arrby[0]);
            int n2 = readerState + 39;
            opState = n2 % 128;
            if (n2 % 2 != 0) {
                int n3 = 48 / 0;
            }
            return eV1PICCKeySettings;
        }
        catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            Object[] arrobject = new Object[1];
            decodeString((ViewConfiguration.getScrollDefaultDelay() >> 16) + 1160, (char)(60361 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)), 19 - (ViewConfiguration.getTouchSlop() >> 8), arrobject);
            DebugLog.report(((String)arrobject[0]).intern());
            return null;
        }
    }

    @Override
    public byte[] getKeyVersion(int n2) {
        try {
            NxpLogger nxpLogger = this.modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            Object[] arrobject = new Object[1];
            decodeString(77 - ImageFormat.getBitsPerPixel(0), (char)(ViewConfiguration.getPressedStateDuration() >> 16), 10 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), arrobject);
            String string = ((String)arrobject[0]).intern();
            StringBuilder stringBuilder = new StringBuilder();
            long l2 = ViewConfiguration.getGlobalActionKeyTimeout();
            Object[] arrobject2 = new Object[1];
            decodeString(10612 - Gravity.getAbsoluteGravity(0, 0), (char)(View.MeasureSpec.getMode(0) + 35198), 34 - (l2 < 0L ? -1 : (l2 == 0L ? 0 : 1)), arrobject2);
            nxpLogger.log(logLevel, string, stringBuilder.append(((String)arrobject2[0]).intern()).append(n2).toString());
            if (this.mSelectedApplication != 0) {
                opState = (readerState + 13) % 128;
                // key numbers outside 0..14 are rejected inside an application
                if (n2 < 0 || n2 > 14) {
                    int n3 = 1944 - View.resolveSizeAndState(0, 0, 0);
                    long l3 = ViewConfiguration.getGlobalActionKeyTimeout();
                    char c2 = (char)((l3 < 0L ? -1 : (l3 == 0L ? 0 : 1)) - 1);
                    long l4 = ViewConfiguration.getZoomControlsTimeout();
                    Object[] arrobject3 = new Object[1];
                    decodeString(n3, c2, (l4 < 0L ? -1 : (l4 == 0L ? 0 : 1)) + 45, arrobject3);
                    throw new UsageException(((String)arrobject3[0]).intern());
                }
            }
            // The cast keeps only the low 8 bits of the key number, so 300 would go out as 44.
            DESFireCommand dESFireCommand = new DESFireCommand((byte)100, new byte[]{(byte)n2}, CommunicationType.Plain, this.getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(CommunicationType.Plain, this.getCommandSet());
            this.transceive(dESFireCommand, dESFireResponse);
            DESFireUtil.invalidResponse(dESFireResponse);
            byte[] arrby = dESFireResponse.getData();
            NxpLogger nxpLogger2 = this.modulesObj.logger;
            int n4 = 78 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
            long l5 = ViewConfiguration.getZoomControlsTimeout();
            Object[] arrobject4 = new Object[1];
            decodeString(n4, (char)(1 - (l5 < 0L ? -1 : (l5 == 0L ? 0 : 1))), 10 - (ViewConfiguration.getJumpTapTimeout() >> 16), arrobject4);
            String string2 = ((String)arrobject4[0]).intern();
            StringBuilder stringBuilder2 = new StringBuilder();
            long l6 = SystemClock.elapsedRealtime();
            Object[] arrobject5 = new Object[1];
            decodeString((l6 < 0L ? -1 : (l6 == 0L ? 0 : 1)) + 10644, (char)((byte)KeyEvent.getModifierMetaStateMask() + 35005), View.resolveSizeAndState(0, 0, 0) + 21, arrobject5);
            nxpLogger2.log(logLevel, string2, stringBuilder2.append(((String)arrobject5[0]).intern()).append(this.mUtility.bytesToHexString(arrby)).toString());
            opState = (readerState + 31) % 128;
            return arrby;
        }
        catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            Object[] arrobject = new Object[1];
            decodeString(1160 - (ViewConfiguration.getTapTimeout() >> 16), (char)(60361 - KeyEvent.normalizeMetaState(0)), 18 - (byte)KeyEvent.getModifierMetaStateMask(), arrobject);
            DebugLog.report(((String)arrobject[0]).intern());
            return null;
        }
    }

    @Override
    public byte getKeyVersionFor(int n2) {
        try {
            NxpLogger nxpLogger = this.modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            int n3 = 78 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
            long l2 = ExpandableListView.getPackedPositionForChild(0, 0);
            Object[] arrobject = new Object[1];
            decodeString(n3, (char)((l2 < 0L ? -1 : (l2 == 0L ? 0 : 1)) + 1), (ViewConfiguration.getScrollDefaultDelay() >> 16) + 10, arrobject);
            String string = ((String)arrobject[0]).intern();
            StringBuilder stringBuilder = new StringBuilder();
            long l3 = ViewConfiguration.getGlobalActionKeyTimeout();
            int n4 = 1909 - (l3 < 0L ? -1 : (l3 == 0L ? 0 : 1));
            char c2 = (char)Color.red(0);
            long l4 = ViewConfiguration.getZoomControlsTimeout();
            Object[] arrobject2 = new Object[1];
            decodeString(n4, c2, 37 - (l4 < 0L ? -1 : (l4 == 0L ? 0 : 1)), arrobject2);
            nxpLogger.log(logLevel, string, stringBuilder.append(((String)arrobject2[0]).intern()).append(n2).toString());
            if (this.mSelectedApplication != 0) {
                int n5 = readerState + 119;
                opState = n5 % 128;
                if (n5 % 2 != 0) {
                    throw null;
                }
                // key numbers outside 0..14 are rejected inside an application
                if (n2 < 0 || n2 > 14) {
                    int n6 = 1944 - (android.os.Process.myTid() >> 22);
                    long l5 = SystemClock.elapsedRealtime();
                    Object[] arrobject3 = new Object[1];
                    decodeString(n6, (char)(1 - (l5 < 0L ? -1 : (l5 == 0L ? 0 : 1))), 46 - Color.alpha(0), arrobject3);
                    throw new UsageException(((String)arrobject3[0]).intern());
                }
            }
            DESFireCommand dESFireCommand = new DESFireCommand((byte)100, new byte[]{(byte)n2}, CommunicationType.Plain, this.getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(CommunicationType.Plain, this.getCommandSet());
            this.transceive(dESFireCommand, dESFireResponse);
            DESFireUtil.invalidResponse(dESFireResponse);
            byte[] arrby = dESFireResponse.getData();
            NxpLogger nxpLogger2 = this.modulesObj.logger;
            int n7 = 78 - Color.blue(0);
            long l6 = SystemClock.currentThreadTimeMillis();
            Object[] arrobject4 = new Object[1];
            decodeString(n7, (char)(1 - (l6 < -1L ? -1 : (l6 == -1L ? 0 : 1))), ImageFormat.getBitsPerPixel(0) + 11, arrobject4);
            String string2 = ((String)arrobject4[0]).intern();
            StringBuilder stringBuilder2 = new StringBuilder();
            Object[] arrobject5 = new Object[1];
            decodeString(1990 - TextUtils.getOffsetBefore("", 0), (char)(Color.blue(0) + 28171), 24 - (ViewConfiguration.getWindowTouchSlop() >> 8), arrobject5);
            nxpLogger2.log(logLevel, string2, stringBuilder2.append(((String)arrobject5[0]).intern()).append(this.mUtility.bytesToHexString(arrby)).toString());
            // Only the first response byte is returned. An empty response ends in the catch below,
            // which returns 0, the same value as a key version of 0.
            byte by = arrby[0];
            int n8 = opState + 49;
            readerState = n8 % 128;
            if (n8 % 2 == 0) {
                throw null;
            }
            return by;
        }
        catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            float f2 = TypedValue.complexToFloat(0);
            int n3 = 1160 - (f2 > 0.0f ? 1 : (f2 == 0.0f ? 0 : -1));
            char c2 = (char)((ViewConfiguration.getWindowTouchSlop() >> 8) + 60361);
            float f3 = ViewConfiguration.getScrollFriction();
            Object[] arrobject = new Object[1];
            decodeString(n3, c2, 20 - (f3 > 0.0f ? 1 : (f3 == 0.0f ? 0 : -1)), arrobject);
            DebugLog.report(((String)arrobject[0]).intern());
            return 0;
        }
    }

    /**
     * Delegates to getCardUIDImpl. This is separate from getUID, which reads the protocol details.
     */
    @Override
    public byte[] getManufacturerUID() {
        readerState = (opState + 123) % 128;
        byte[] arrby = this.getCardUIDImpl();
        opState = (readerState + 57) % 128;
        return arrby;
    }

    public byte getProperFrameCommand(byte by) {
        int n2 = opState;
        int n3 = n2 + 75;
        readerState = n3 % 128;
        if (n3 % 2 == 0) {
            throw null;
        }
        n2 += 69;
        readerState = n2 % 128;
        if (n2 % 2 == 0) {
            throw null;
        }
        return by;
    }

    public byte getProperWriteDataCommand(int n2, byte by) {
        int n3 = readerState + 89;
        opState = n3 % 128;
        if (n3 % 2 != 0) {
            throw null;
        }
        return by;
    }

    /**
     * The reader is looked up on every call, not stored in this object.
     */
    @Override
    public IReader getReader() {
        opState = (readerState + 3) % 128;
        IReader iReader = this.modulesObj.readerModule.reader;
        opState = (readerState + 13) % 128;
        return iReader;
    }

    @Override
    public int getTotalMemory() {
        byte[] arrby = this.getVersion();
        // A version array of 5 bytes or fewer, or an unlisted size code, leaves totalMem as it
        // was, which is 0 until a recognised code has been seen.
        if (arrby.length > 5) {
            // byte 5 of the version data encodes the storage size
            switch (arrby[5]) {
                case 16: {
                    this.totalMem = 256;
                    break;
                }
                case 18: {
                    this.totalMem = 512;
                    break;
                }
                case 22: {
                    CardType cardType = this.getType();
                    int n2;
                    if (cardType == CardType.DESFireEV1Reduced) {
                        int n3 = opState + 43;
                        readerState = n3 % 128;
                        n2 = n3 % 2 == 0 ? 31656 : 2304;
                    } else {
                        n2 = 2560;
                    }
                    this.totalMem = n2;
                    break;
                }
                case 24: {
                    // Reduced cards report 256 bytes less than the full variant with the same
                    // code, for example 4864 against 5120.
                    this.totalMem = this.getType() == CardType.DESFireEV1Reduced ? 4864 : 5120;
                    break;
                }
                case 26: {
                    this.totalMem = this.getType() == CardType.DESFireEV1Reduced ? 7936 : 8192;
                    break;
                }
                case 28: {
                    this.totalMem = 16384;
                    readerState = (opState + 125) % 128;
                    break;
                }
                case 30: {
                    this.totalMem = 32768;
                }
            }
        }
        // The value is cached in totalMem, but every call still fetches the version data again
        // first.
        int n3 = this.totalMem;
        int n4 = readerState + 105;
        opState = n4 % 128;
        if (n4 % 2 != 0) {
            throw null;
        }
        return n3;
    }

    /**
     * Returns mType, which starts as DESFireEV1.
     */
    @Override
    public CardType getType() {
        opState = (readerState + 51) % 128;
        CardType cardType = this.mType;
        readerState = (opState + 101) % 128;
        return cardType;
    }

    /**
     * Returns the uid field of the cached protocol details as held, without copying it, or null
     * when the reader provides no details.
     */
    @Override
    public byte[] getUID() {
        opState = (readerState + 15) % 128;
        ProtocolDetails protocolDetails = this.protdetObj;
        // A null result is not cached, so the next call asks the reader again.
        if (protocolDetails == null) {
            protocolDetails = this.getReader().getProtocolDetails();
            this.protdetObj = protocolDetails;
        }
        if (protocolDetails == null) {
            readerState = (opState + 49) % 128;
            return null;
        }
        byte[] arrby = protocolDetails.uid;
        opState = (readerState + 51) % 128;
        return arrby;
    }

	/**
	 * Returns a random 24-bit application ID not already present on the card, when the list can be
	 * read.
	 */
	public Integer getUniqueAppIdForNdefAppUse() {
		List<Integer> appids = new ArrayList<Integer>();
		Random random = new Random();

		try {
			int[] appIdArray = getApplicationIDs();
			// every three entries form one application ID
			for (int temp = 1; temp <= appIdArray.length; temp++) {
				if (temp % 3 == 0) {
					byte[] holder = new byte[3];
					int[] temp1 = Arrays.copyOfRange(appIdArray, temp - 3,
							temp);
					holder[0] = (byte) temp1[0];
					holder[1] = (byte) temp1[1];
					holder[2] = (byte) temp1[2];
					appids.add(mUtility.bytesToInt(holder));
				}
			}

			Integer newAppId;
			do {
				// nextInt(0xffffff) draws 0..0xFFFFFE, so 0xFFFFFF is never returned. 0, the ID
				// this class selects as the top level, can be returned.
				newAppId = random.nextInt(0xffffff);
			} while (appids.contains(newAppId));

			return newAppId;
		} catch (NxpNfcLibException e) {
            int tagOffset = 78 - View.MeasureSpec.getSize(0);
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            char tagKey = (char) (-1 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1));
            int tagLength = Color.red(0) + 10;
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            modulesObj.logger.logException(ILogger.LogLevel.DEBUG, ((String) tagOut[0]).intern(), e.getMessage(), e);
		}

		// When listing fails, the ID comes from the same range with no check against existing
		// applications.
		return random.nextInt(0xffffff);
	}

	@Override
	public int getValue(int curFileNo,
			IDESFireEV1.CommunicationType communicationType) {
		int value = 0;
		try {
			// Only the low 7 bits count as the file number. 0x85 passes as file 5, while 0xA0 (32)
			// throws. UsageException is not caught below and reaches the caller.
			if ((curFileNo & 0x7f) > 31) {
				int errOffset = TextUtils.indexOf("", "") + 4530;
				float minVolume = AudioTrack.getMinVolume();
				char errKey = (char) (57709 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
				float scrollFriction = ViewConfiguration.getScrollFriction();
				int errLength = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 62;
				Object[] errOut = new Object[1];
				decodeString(errOffset, errKey, errLength, errOut);
				throw new UsageException(((String) errOut[0]).intern());
			}

			int tagOffset = 78 - TextUtils.getOffsetAfter("", 0);
			char tagKey = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
			int tagLength = TextUtils.indexOf("", "", 0, 0) + 10;
			Object[] tagOut = new Object[1];
			decodeString(tagOffset, tagKey, tagLength, tagOut);
			String tag = ((String) tagOut[0]).intern();
			StringBuilder message = new StringBuilder();
			int fileOffset = ImageFormat.getBitsPerPixel(0) + 5546;
			char fileKey = (char) (ExpandableListView.getPackedPositionChild(0L) + 41904);
			int fileLength = 30 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
			Object[] fileOut = new Object[1];
			decodeString(fileOffset, fileKey, fileLength, fileOut);
			message.append(((String) fileOut[0]).intern()).append(curFileNo);
			int typeOffset = TextUtils.getTrimmedLength("") + 5059;
			char typeKey = (char) (android.os.Process.myPid() >> 22);
			int typeLength = 19 - MotionEvent.axisFromString("");
			Object[] typeOut = new Object[1];
			decodeString(typeOffset, typeKey, typeLength, typeOut);
			modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, message.append(((String) typeOut[0]).intern()).append(communicationType.name()).toString());
            // The command is always sent plain, with the file number as its only payload.
            // communicationType is passed only to the response.
            byte[] input = { (byte) curFileNo };
            DESFireCommand cmd = new DESFireCommand((byte) 108, input, IDESFireEV1.CommunicationType.Plain, this.getCommandSet());
            // Create A response

            DESFireResponse response = new DESFireResponse(
            		communicationType,
                    this.getCommandSet());
            response.setExpectedDataLength(4); // Expect 4 data bytes
            this.transceive(cmd, response);
            response.invalidResponse();
            value = mUtility.bytesToInt(response.getData());
            int resultTagOffset = Drawable.resolveOpacity(0, 0) + 78;
            char resultTagKey = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
            int resultTagLength = MotionEvent.axisFromString("") + 11;
            Object[] resultTagOut = new Object[1];
            decodeString(resultTagOffset, resultTagKey, resultTagLength, resultTagOut);
            String resultTag = ((String) resultTagOut[0]).intern();
            StringBuilder resultMessage = new StringBuilder();
            int valueOffset = KeyEvent.normalizeMetaState(0) + 5575;
            float minVolume = AudioTrack.getMinVolume();
            char valueKey = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            int valueLength = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 16;
            Object[] valueOut = new Object[1];
            decodeString(valueOffset, valueKey, valueLength, valueOut);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, resultTag, resultMessage.append(((String) valueOut[0]).intern()).append(value).toString());

		}
		catch (ArrayIndexOutOfBoundsException e) {
            int errOffset = 1160 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
            char errKey = (char) (60360 - ImageFormat.getBitsPerPixel(0));
            int errLength = Color.red(0) + 19;
            Object[] errOut = new Object[1];
            decodeString(errOffset, errKey, errLength, errOut);
            DebugLog.logDebug(((String) errOut[0]).intern());
            // A failed read also yields 0, so callers cannot tell it from a stored value of 0.
            return 0;
		}

		return value;
	}

	@Override
	public byte[] getVersion() {
		// Both the command and its response use plain communication.
		return getVersionHelper(IDESFireEV1.CommunicationType.Plain,
                IDESFireEV1.CommunicationType.Plain);
	}

	/**
	 * Returns null instead of throwing on ArrayIndexOutOfBoundsException. Other exceptions
	 * propagate.
	 */
	public byte[] getVersionHelper(
			IDESFireEV1.CommunicationType communicationType,
			IDESFireEV1.CommunicationType responseCommunicationType) {
		byte[] versionBytes = null;
		try {
			DESFireCommand command = new DESFireCommand(
					(byte) 96, communicationType,
					this.getCommandSet());
			DESFireResponse response = new DESFireResponse(
					responseCommunicationType, this.getCommandSet());
			this.transceive(command, response);
			response.invalidResponse();
			versionBytes = response.getData();

			float length = PointF.length(0.0F, 0.0F);
			int tagOffset = 78 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
			char tagKey = (char) ExpandableListView.getPackedPositionGroup(0L);
			int tagLength = 10 - TextUtils.indexOf("", "");
			Object[] tagOut = new Object[1];
			decodeString(tagOffset, tagKey, tagLength, tagOut);
			String tag = ((String) tagOut[0]).intern();
			StringBuilder message = new StringBuilder();
			int versionOffset = 2987 - (ViewConfiguration.getTapTimeout() >> 16);
			char versionKey = (char) Drawable.resolveOpacity(0, 0);
			int versionLength = 19 - (ViewConfiguration.getFadingEdgeLength() >> 16);
			Object[] versionOut = new Object[1];
			decodeString(versionOffset, versionKey, versionLength, versionOut);
			modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, message.append(((String) versionOut[0]).intern()).append(mUtility.bytesToHexString(versionBytes)).toString());

		}
		catch (ArrayIndexOutOfBoundsException e) {
            long uptimeMillis = SystemClock.uptimeMillis();
            int errOffset = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 1159;
            char errKey = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 60362);
            int errLength = 19 - TextUtils.getOffsetBefore("", 0);
            Object[] errOut = new Object[1];
            decodeString(errOffset, errKey, errLength, errOut);
            DebugLog.logDebug(((String) errOut[0]).intern());
			return null;
		}

		return versionBytes;
	}
	
    /**
     * Built on first call from the crypto provider and reused afterwards. There is no locking, so
     * concurrent first calls may each build one, and the last assignment is kept. The three
     * getters below follow the same pattern.
     */
    public ICryptoGram getmCBCdesCipher() {
    	ICryptoGram cGram = mCBCdesCipher;
		if (cGram == null) {

            cGram = modulesObj.cryptoProvider.getDesCryptogram(ICrypto.CryptAlgoMode.CBC);
			mCBCdesCipher = cGram;
		}

		return cGram;
	}

	public ICryptoGram getmCbcAESCryptogram() {
		
    	ICryptoGram cGram = mCbcAESCryptogram;
		if (cGram == null) {
            cGram = modulesObj.cryptoProvider.getAesCryptogram(ICrypto.CryptAlgoMode.CBC);
			mCbcAESCryptogram = cGram;
		}

		return cGram;
	}

	public ICryptoGram getmECBdesCipher() {
		
    	ICryptoGram cGram = mECBdesCipher;
		if (cGram == null) {
            cGram = modulesObj.cryptoProvider.getDesCryptogram(ICrypto.CryptAlgoMode.ECB);
			mECBdesCipher = cGram;
		}

		return cGram;
	}

	public ICryptoGram getmEcbAESCryptogram() {
    	ICryptoGram cGram = mEcbAESCryptogram;
		if (cGram == null) {
            cGram = modulesObj.cryptoProvider.getAesCryptogram(ICrypto.CryptAlgoMode.ECB);
			mEcbAESCryptogram = cGram;
		}

		return cGram;
	}

	/**
	 * mIsT4T starts false and becomes true only after the file ID read from the capability
	 * container has been selected. Any earlier exit leaves it false.
	 */
	public void handleIsT4TInISOWrappedMode() {
		mIsT4T = false;
		// -1 (nothing selected yet) also differs from 0, so it too leads to a master-file select
		// first.
		if (mSelectedApplication != 0x000000) {
			isoSelectMasterFile();
		}
		// P1 0x04 selects by DF name, as in ISO 7816-4.
		isoSelectFile(DESFireConstants.NDEF_APP_DFNAME, (byte) 0x04);

		isoSelectFileEFunderDF(mUtility
				.toFileIdBytes(DESFireConstants.NDEF_FID_CC));

		// Two bytes at offset 9 of the capability container are read. They are used as the file ID
		// selected next.
		byte[] temp1 = isoReadBinary(0x09, 0x02);
		if (temp1 != null) {
            int tagOffset = 78 - (ViewConfiguration.getScrollBarSize() >> 8);
            long uptimeMillis = SystemClock.uptimeMillis();
            char tagKey = (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1);
            int tagLength = (android.os.Process.myPid() >> 22) + 10;
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            StringBuilder builder = new StringBuilder();
            int fileIdOffset = View.MeasureSpec.getMode(0) + 9930;
            float maxVolume = AudioTrack.getMaxVolume();
            char fileIdKey = (char) (52624 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
            int fileIdLength = (ViewConfiguration.getLongPressTimeout() >> 16) + 21;
            Object[] fileIdOut = new Object[1];
            decodeString(fileIdOffset, fileIdKey, fileIdLength, fileIdOut);
            builder.append(((String) fileIdOut[0]).intern());
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
                            LogFormatter.appendHex(mUtility, temp1, builder));
			isoSelectFileEFunderDF(mUtility.toFileIdBytes(temp1));
			mIsT4T = true;
			// Ends at the master file on success, whatever was selected on entry.
			isoSelectMasterFile();
            int doneTagOffset = 78 - Color.green(0);
            char doneTagKey = (char) Gravity.getAbsoluteGravity(0, 0);
            float length = PointF.length(0.0F, 0.0F);
            int doneTagLength = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 10;
            Object[] doneTagOut = new Object[1];
            decodeString(doneTagOffset, doneTagKey, doneTagLength, doneTagOut);
            String doneTag = ((String) doneTagOut[0]).intern();
            int doneOffset = 9951 - View.MeasureSpec.getMode(0);
            char doneKey = (char) (TextUtils.indexOf("", '0', 0) + 1);
            int doneLength = (ViewConfiguration.getFadingEdgeLength() >> 16) + 22;
            Object[] doneOut = new Object[1];
            decodeString(doneOffset, doneKey, doneLength, doneOut);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, doneTag,
                    ((String) doneOut[0]).intern());
		}

	}

    /**
     * Native counterpart of handleIsT4TInISOWrappedMode. mIsT4T becomes true only if the read
     * after authentication returns data.
     */
    public void handleIsT4TInNativeMode() {
        mIsT4T = false;
        if (mSelectedApplication != 0x000000) {
            selectApplication(0x000000);
        }

        selectApplication(getNativeNdefAppInfo().appId);

        KeyData defaultKey = getmECBdesCipher()
                .toKeyData(DESFireKeyUtils.KEY_3DES_DEFAULT_24);
        // Works only while key 0 of the NDEF application still holds the default 3DES key.
        authenticate(0, IDESFireEV1.AuthType.Native, KeyType.THREE_DES, defaultKey);


        byte[] temp1 = readDataHelper(1, 9, 2);
        if (temp1 != null) {
            int tagOffset = 78 - TextUtils.indexOf("", "", 0);
            char tagKey = (char) View.resolveSizeAndState(0, 0, 0);
            int tagLength = 9 - TextUtils.indexOf("", '0', 0, 0);
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            StringBuilder builder = new StringBuilder();
            int fileIdOffset = 9973 - (ViewConfiguration.getFadingEdgeLength() >> 16);
            char fileIdKey = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
            int fileIdLength = -16777198 - Color.rgb(0, 0, 0);
            Object[] fileIdOut = new Object[1];
            decodeString(fileIdOffset, fileIdKey, fileIdLength, fileIdOut);
            builder.append(((String) fileIdOut[0]).intern());
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
                            LogFormatter.appendHex(mUtility, temp1, builder));
            mIsT4T = true;
            // Application 0 is reselected only on success. When the read yields null, the NDEF
            // application stays selected.
            selectApplication(0x000000);
        }
    }

/**
 * Selects the NDEF application and its capability container, then writes b into the file whose ID
 * the container holds. The early return on success keeps the error log below for the null-read
 * case only.
 */
public void handleWriteNDEFMessageInISOWrappedMode(byte[] b, IKeyData key, KeyType keyType) {
		
            int startTagOffset = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 78;
            char startTagKey = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            int startTagLength = 11 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
            Object[] startTagOut = new Object[1];
            decodeString(startTagOffset, startTagKey, startTagLength, startTagOut);
            String startTag = ((String) startTagOut[0]).intern();
            int startOffset = Color.rgb(0, 0, 0) + 16786312;
            long uptimeMillis = SystemClock.uptimeMillis();
            char startKey = (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1);
            int startLength = (ViewConfiguration.getFadingEdgeLength() >> 16) + 44;
            Object[] startOut = new Object[1];
            decodeString(startOffset, startKey, startLength, startOut);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, startTag,
                    ((String) startOut[0]).intern());
		
            if (mSelectedApplication != 0x000000) {
			isoSelectMasterFile();
		}
		isoSelectFile(DESFireConstants.NDEF_APP_DFNAME, (byte) 0x04);

		isoSelectFileEFunderDF(mUtility
				.toFileIdBytes(DESFireConstants.NDEF_FID_CC));
		// Same capability container read as in handleIsT4TInISOWrappedMode. Its two bytes become
		// the file that is selected and written.
		byte[] fileData = isoReadBinary(0x09, 0x02);
		if (fileData != null) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            int tagOffset = 79 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
            char tagKey = (char) TextUtils.indexOf("", "", 0, 0);
            int tagLength = 10 - View.MeasureSpec.getMode(0);
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            StringBuilder builder = new StringBuilder();
            int fileIdOffset = 9140 - Color.alpha(0);
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            char fileIdKey = (char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) - 1);
            float maxVolume = AudioTrack.getMaxVolume();
            int fileIdLength = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 22;
            Object[] fileIdOut = new Object[1];
            decodeString(fileIdOffset, fileIdKey, fileIdLength, fileIdOut);
            builder.append(((String) fileIdOut[0]).intern());
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
                            LogFormatter.appendHex(mUtility, fileData, builder));
			isoSelectFileEFunderDF(mUtility
					.toFileIdBytes(fileData));
			

			// With a null key the update is attempted unauthenticated. Otherwise key number 0 is
			// used.
			if (key != null) {
				isoAuthenticateHelper(0x000000, keyType, key);
			}
			int length = b.length;
			// Messages of up to 0x37 (55) bytes, an empty one included, go out in a single update
			// at offset 0.
			if (!(length > 0x000037)) {
				isoUpdateBinary(null, 0x000000, b);
			} else {
				// write the message in chunks of 55 bytes, then the remainder
				byte temp[] = new byte[0x000037];
				int i = 0;
				// Each pass writes one full 55-byte chunk at offset i*55. The loop stops with 1 to
				// 55 bytes left, so the final write is never empty. Example: 130 bytes go out as
				// 55 at 0, 55 at 55, then 20 at 110. 110 bytes go out as 55 at 0, then 55 at 55.
				while (!(length <= 0x000037)) {
					length -= 0x000037;
					System.arraycopy(b, i * 0x000037, temp, 0x000000,
							0x000037);
					isoUpdateBinary(null, i * 0x000037, temp);
					i++;
				}
				byte[] b1 = new byte[length];
				System.arraycopy(b, i * 0x000037, b1, 0x000000, length);

				isoUpdateBinary(null, i * 0x000037, b1);
			}
            int doneTagOffset = Color.blue(0) + 78;
            char doneTagKey = (char) Color.alpha(0);
            int doneTagLength = 10 - Drawable.resolveOpacity(0, 0);
            Object[] doneTagOut = new Object[1];
            decodeString(doneTagOffset, doneTagKey, doneTagLength, doneTagOut);
            String doneTag = ((String) doneTagOut[0]).intern();
            int doneOffset = (byte) KeyEvent.getModifierMetaStateMask() + 9200;
            char doneKey = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
            int doneLength = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 46;
            Object[] doneOut = new Object[1];
            decodeString(doneOffset, doneKey, doneLength, doneOut);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, doneTag,
                    ((String) doneOut[0]).intern());
            return;
		}
	
            // Reached only when the capability container read returned null. The method logs and
            // returns without writing and without throwing.
            int errOffset = (android.os.Process.myTid() >> 22) + 9163;
            char errKey = (char) (59853 - TextUtils.lastIndexOf("", '0'));
            int errLength = ExpandableListView.getPackedPositionChild(0L) + 37;
            Object[] errOut = new Object[1];
            decodeString(errOffset, errKey, errLength, errOut);
            DebugLog.logError(((String) errOut[0]).intern());
		
	}

    @SuppressWarnings("all")
    public void handleWriteNDEFMessageInNativeMode(byte[] ndefMessage, IKeyData key) {
        stateIndex = (stateCounter + 99) % 128;
        NxpLogger logger = this.modulesObj.logger;
        ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
        int tagOffset = Gravity.getAbsoluteGravity(0, 0) + 78;
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        char tagKey = (char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 1);
        int tagLength = 10 - View.combineMeasuredStates(0, 0);
        Object[] tagOut = new Object[1];
        decodeString(tagOffset, tagKey, tagLength, tagOut);
        String tag = ((String) tagOut[0]).intern();
        int msgOffset = 9244 - TextUtils.indexOf("", '0', 0);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        char msgKey = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1);
        int msgLength = (android.os.Process.myPid() >> 22) + 40;
        Object[] msgOut = new Object[1];
        decodeString(msgOffset, msgKey, msgLength, msgOut);
        logger.log(level, tag, ((String) msgOut[0]).intern());
        // This is true for -1 as well, so on a fresh instance the PICC level is selected before
        // the NDEF application.
        if (mSelectedApplication != 0) {
            selectApplication(0);
        }

        selectApplication(getNativeNdefAppInfo().appId);
        // Authentication uses two-key 3DES. The key number passed is 0 or 1, depending on the
        // parity of the shared counter.
        if(key != null){
            int branch = stateCounter + 89;
            stateIndex = branch % 128;
            if(branch % 2 != 0) {
                authenticateHelper(1, IDESFireEV1.AuthType.Native, KeyType.TWO_KEY_THREEDES, key);
            } else {
                authenticateHelper(0, IDESFireEV1.AuthType.Native, KeyType.TWO_KEY_THREEDES, key);
            }
        }
        // The whole message goes to file 0x02 starting at offset 0.
        writeDataHelper(0x02, 0, ndefMessage);
        NxpLogger doneLogger = this.modulesObj.logger;
        int doneTagOffset = 77 - TextUtils.indexOf("", '0');
        char doneTagKey = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
        int doneTagLength = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 10;
        Object[] doneTagOut = new Object[1];
        decodeString(doneTagOffset, doneTagKey, doneTagLength, doneTagOut);
        String doneTag = ((String) doneTagOut[0]).intern();
        float scrollFriction = ViewConfiguration.getScrollFriction();
        int doneMsgOffset = 9286 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
        float complexToFloat = TypedValue.complexToFloat(0);
        char doneMsgKey = (char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
        int doneMsgLength = 41 - ExpandableListView.getPackedPositionChild(0L);
        Object[] doneMsgOut = new Object[1];
        decodeString(doneMsgOffset, doneMsgKey, doneMsgLength, doneMsgOut);
        doneLogger.log(level, doneTag, ((String) doneMsgOut[0]).intern());
    }

	@SuppressWarnings("all")
	@Override
	public boolean isNXP() {
        ProtocolDetails protocolDetail = this.protdetObj;
        if(protocolDetail == null) {
            int branch = stateIndex + 5;
            stateCounter = branch % 128;
            if(branch % 2 == 0) {
                this.protdetObj = getReader().getProtocolDetails();
                throw null;
            }
            protocolDetail = getReader().getProtocolDetails();
            this.protdetObj = protocolDetail;
            stateIndex = (stateCounter + 125) % 128;
        }
        // NXP manufacturer code in the first UID byte
        if(protocolDetail.uid[0] == (byte) 0x04) {
            stateCounter = (stateIndex + 115) % 128;
            return true;
        }
        return false;
	}

    @SuppressWarnings("all")
    @Override
    public boolean isT4T() {
    	try {
	    	try {
		    	if(getCommandSet() != CommandSet.ISO) {
		    		handleIsT4TInNativeMode();
		    	} else {
		    		stateCounter = (stateIndex + 1) % 128;
		    		handleIsT4TInISOWrappedMode();
		    	}
			} catch ( Exception e ) {
				NxpLogger logger = modulesObj.logger;
				ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
				float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
				int tagOffset = 78 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
				char tagKey = (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16);
				int tagLength = (ViewConfiguration.getPressedStateDuration() >> 16) + 10;
				Object[] tagOut = new Object[1];
				decodeString(tagOffset, tagKey, tagLength, tagOut);
				String tag = ((String) tagOut[0]).intern();
				StringBuilder builder = new StringBuilder();
				int msgOffset = (ViewConfiguration.getEdgeSlop() >> 16) + 9991;
				char msgKey = (char) (50741 - View.MeasureSpec.makeMeasureSpec(0, 0));
				int msgLength = TextUtils.lastIndexOf("", '0') + 18;
				Object[] msgOut = new Object[1];
				decodeString(msgOffset, msgKey, msgLength, msgOut);
				logger.log(level, tag, builder.append(((String) msgOut[0]).intern()).append(e.getMessage()).toString());
			}

			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			int tagOffset = TextUtils.lastIndexOf("", '0') + 79;
			char tagKey = (char) (ViewConfiguration.getEdgeSlop() >> 16);
			float scrollFriction = ViewConfiguration.getScrollFriction();
			int tagLength = 11 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
			Object[] tagOut = new Object[1];
			decodeString(tagOffset, tagKey, tagLength, tagOut);
			String tag = ((String) tagOut[0]).intern();
			StringBuilder builder = new StringBuilder();
			// Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216, so the offset comes out at
			// 9991.
			int msgOffset = -16767225 - Color.rgb(0, 0, 0);
			char msgKey = (char) (50741 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
			int msgLength = 17 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
			Object[] msgOut = new Object[1];
			decodeString(msgOffset, msgKey, msgLength, msgOut);
			logger.log(level, tag, builder.append(((String) msgOut[0]).intern()).append(this.mIsT4T).toString());
			boolean result = this.mIsT4T;

			stateCounter = (stateIndex + 45) % 128;
	    	return result;
    	} catch (ArrayIndexOutOfBoundsException e) {
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			int tagOffset = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 78;
			char tagKey = (char) View.MeasureSpec.getMode(0);
			int tagLength = KeyEvent.keyCodeFromString("") + 10;
			Object[] tagOut = new Object[1];
			decodeString(tagOffset, tagKey, tagLength, tagOut);
			String tag = ((String) tagOut[0]).intern();
			// -16776056 + 16777216 gives 1160, the same offset used for the exception messages in
			// the ISO methods.
			int msgOffset = -16776056 - Color.rgb(0, 0, 0);
			char msgKey = (char) (View.MeasureSpec.getMode(0) + 60361);
			int msgLength = (android.os.Process.myPid() >> 22) + 19;
			Object[] msgOut = new Object[1];
			decodeString(msgOffset, msgKey, msgLength, msgOut);
			logger.log(level, tag, ((String) msgOut[0]).intern());
			return false;
    	}
    }

    @SuppressWarnings({"all"})
    public void isValidKeyForGivenType(KeyType keyType, byte[] key) {

        if(keyType != KeyType.AES128) {
            if(keyType == KeyType.DES) {
                stateCounter = (stateIndex + 1) % 128;
                if(key.length != 16){
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    int offset = 1356 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
                    char seed = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                    int length = 50 - (ViewConfiguration.getTouchSlop() >> 8);
                    Object[] out = new Object[1];
                    decodeString(offset, seed, length, out);
                    DebugLog.logUsageError(((String) out[0]).intern());
                    return;
                }
                //Check right key16 == left key16 condition
                byte[] rightKey16 = Arrays.copyOfRange(key, 0, 8);
                byte[] leftKey16 = Arrays.copyOfRange(key, 8, 16);
                if(Arrays.equals(rightKey16, leftKey16) == false){
                    float maxVolume = AudioTrack.getMaxVolume();
                    int offset = 1407 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
                    char seed = (char) (37928 - ExpandableListView.getPackedPositionGroup(0L));
                    int length = View.resolveSize(0, 0) + 149;
                    Object[] out = new Object[1];
                    decodeString(offset, seed, length, out);
                    DebugLog.logUsageError(((String) out[0]).intern());
                    return;
                }
                return;
            }
            if(keyType == KeyType.TWO_KEY_THREEDES) {
                int branch = stateIndex + 35;
                stateCounter = branch % 128;
                if(branch % 2 == 0 ? key.length != 117 : key.length != 16){
                    // -16775860 + 16777216 gives 1356, the same offset used for the wrong-length
                    // DES and AES messages.
                    int offset = -16775860 - Color.rgb(0, 0, 0);
                    char seed = (char) TextUtils.getCapsMode("", 0, 0);
                    int length = Drawable.resolveOpacity(0, 0) + 50;
                    Object[] out = new Object[1];
                    decodeString(offset, seed, length, out);
                    DebugLog.logUsageError(((String) out[0]).intern());
                    return;
                }
                //Check right key16 == left key16 condition
                byte[] rightKey16 = Arrays.copyOfRange(key, 0, 8);
                byte[] leftKey16 = Arrays.copyOfRange(key, 8, 16);
                if(Arrays.equals(rightKey16, leftKey16)){
                    int offset = (ViewConfiguration.getLongPressTimeout() >> 16) + 1555;
                    char seed = (char) (ImageFormat.getBitsPerPixel(0) + 31980);
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    int length = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 165;
                    Object[] out = new Object[1];
                    decodeString(offset, seed, length, out);
                    DebugLog.logUsageError(((String) out[0]).intern());
                    return;
                }
                return;
            }
            // Three-key 3DES is checked only for length, 24 bytes. Its parts are not compared.
            if(keyType == KeyType.THREE_KEY_THREEDES && key.length != 24) {
                int offset = 1721 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                float minVolume = AudioTrack.getMinVolume();
                char seed = (char) (47755 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
                int length = 49 - TextUtils.lastIndexOf("", '0', 0);
                Object[] out = new Object[1];
                decodeString(offset, seed, length, out);
                DebugLog.logUsageError(((String) out[0]).intern());
                return;
            }
        } else if(key.length != 16) {
            int offset = 1356 - View.resolveSize(0, 0);
            char seed = (char) (ViewConfiguration.getFadingEdgeLength() >> 16);
            int length = ExpandableListView.getPackedPositionChild(0L) + 51;
            Object[] out = new Object[1];
            decodeString(offset, seed, length, out);
            DebugLog.logUsageError(((String) out[0]).intern());
            return;
        }

        stateCounter = (stateIndex + 117) % 128;
    }

    @SuppressWarnings({"all"})
    @Override
	public void isoAppendRecord(byte fileNum, byte offset, byte[] data) {
        stateCounter = (stateIndex + 29) % 128;
		try{
			// The UsageExceptions thrown here and below are not ArrayIndexOutOfBoundsException, so
			// they bypass the catch and reach the caller.
			if(getCommandSet() != CommandSet.ISO) {
				long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
				int msgOffset = 7206 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
				char msgKey = (char) (KeyEvent.getMaxKeyCode() >> 16);
				int msgLength = TextUtils.indexOf("", "") + 34;
				Object[] msgOut = new Object[1];
				decodeString(msgOffset, msgKey, msgLength, msgOut);
				String message = ((String) msgOut[0]).intern();
				throw new UsageException(message);
			}

			if(data == null) {
				int msgOffset = TextUtils.indexOf("", '0', 0, 0) + 5097;
				char msgKey = (char) (KeyEvent.getMaxKeyCode() >> 16);
				int msgLength = ExpandableListView.getPackedPositionGroup(0L) + 23;
				Object[] msgOut = new Object[1];
				decodeString(msgOffset, msgKey, msgLength, msgOut);
				String message = ((String) msgOut[0]).intern();
				throw new UsageException(message);
			}

            NxpLogger logger = this.modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
            int tagOffset = (ViewConfiguration.getWindowTouchSlop() >> 8) + 78;
            float complexToFloat = TypedValue.complexToFloat(0);
            char tagKey = (char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            int tagLength = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 9;
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            StringBuilder builder = new StringBuilder();
            int msgOffset = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 8362;
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            char msgKey = (char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 30119);
            int msgLength = MotionEvent.axisFromString("") + 48;
            Object[] msgOut = new Object[1];
            decodeString(msgOffset, msgKey, msgLength, msgOut);
            StringBuilder withOffset = builder.append(((String) msgOut[0]).intern()).append(offset);
            int separatorOffset = MotionEvent.axisFromString("") + 5231;
            char separatorKey = (char) (2980 - TextUtils.getCapsMode("", 0, 0));
            int separatorLength = 6 - TextUtils.lastIndexOf("", '0', 0, 0);
            Object[] separatorOut = new Object[1];
            decodeString(separatorOffset, separatorKey, separatorLength, separatorOut);
            logger.log(level, tag, withOffset.append(((String) separatorOut[0]).intern()).append(mUtility.dumpBytes(data)).toString());
			// 0xE2 is the APPEND RECORD instruction of ISO/IEC 7816-4. The offset argument travels
			// in the command alongside the file number.
			DESFireCommand command =
					new DESFireCommand((byte) 0xe2, fileNum, offset, data, CommunicationType.Plain);

			DESFireResponse resp = new DESFireResponse(CommunicationType.Plain,
					getCommandSet());

			transceive(command, resp);

			resp.invalidResponse();

            NxpLogger doneLogger = this.modulesObj.logger;
            int doneTagOffset = Gravity.getAbsoluteGravity(0, 0) + 78;
            float minVolume = AudioTrack.getMinVolume();
            char doneTagKey = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
            int doneTagLength = 10 - Color.red(0);
            Object[] doneTagOut = new Object[1];
            decodeString(doneTagOffset, doneTagKey, doneTagLength, doneTagOut);
            String doneTag = ((String) doneTagOut[0]).intern();
            int doneMsgOffset = 8409 - View.MeasureSpec.makeMeasureSpec(0, 0);
            char doneMsgKey = (char) (29128 - TextUtils.lastIndexOf("", '0'));
            int doneMsgLength = Gravity.getAbsoluteGravity(0, 0) + 32;
            Object[] doneMsgOut = new Object[1];
            decodeString(doneMsgOffset, doneMsgKey, doneMsgLength, doneMsgOut);
            doneLogger.log(level, doneTag, ((String) doneMsgOut[0]).intern());
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			int errorOffset = 1160 - Color.argb(0, 0, 0, 0);
			char errorKey = (char) (60361 - Color.argb(0, 0, 0, 0));
			long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
			int errorLength = 18 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
			Object[] errorOut = new Object[1];
			decodeString(errorOffset, errorKey, errorLength, errorOut);
			DebugLog.logException(((String) errorOut[0]).intern());
			return;
		}
		int branch = stateCounter + 35;
		stateIndex = branch % 128;
		if (branch % 2 != 0) {
			int quotient = 66 / 0;
		}
    }

    
    @SuppressWarnings("all")
    @Override
	public void isoAuthenticate(int keyNumber, KeyType key, IKeyData keyData) throws ClassNotFoundException {
		stateCounter = (stateIndex + 117) % 128;
        // Analytics are tracked only for EV2 and EV3. mType starts as DESFireEV1, so that type
        // skips tracking.
        if (mType == CardType.DESFireEV2){
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            int offset = 8858 - (ViewConfiguration.getFadingEdgeLength() >> 16);
            char seed = (char) TextUtils.getOffsetBefore("", 0);
            int length = 72 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
            Object[] out = new Object[1];
            decodeString(offset, seed, length, out);
            tracker.parseAndTrack(((String) out[0]).intern());
        } else if (mType == CardType.DESFireEV3){
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            // -16777216 + 16786146 gives an offset of 8930.
            int offset = Color.rgb(0, 0, 0) + 16786146;
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            char seed = (char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
            float scrollFriction = ViewConfiguration.getScrollFriction();
            int length = 73 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
            Object[] out = new Object[1];
            decodeString(offset, seed, length, out);
            tracker.parseAndTrack(((String) out[0]).intern());
        }
        isoGetChallenge(key, keyData);
        isoExternalAuthenticate(keyNumber, key);
        isoInternalAuthenticate(keyNumber, key);
        stateIndex = (stateCounter + 37) % 128;
	}

    @SuppressWarnings("all")
    @Override
	public void isoExternalAuthenticate(int keyNumber, KeyType key) {
        try {
			ParameterValidator.validateISOCommandSet(getCommandSet());
			ParameterValidator.validateCardKeyNumber(keyNumber);
			ParameterValidator.validateKeyType(key);
			byte[] input = null;
			byte[] token = null;
            byte[] isoGetChallengeRespInternal = isoGetChallengeResp;
            byte[] rndA = rndA1;
			// rndA1 comes first and the challenge response second. Swapping them changes the
			// token.
			input = mUtility.concat(rndA, isoGetChallengeRespInternal);
			int ordinal = key.ordinal();
			// Key-type ordinals 0, 1 and 2 use triple DES, ordinal 3 uses AES, and any other
			// ordinal yields no token.
			token = ordinal != 0 && ordinal != 1 && ordinal != 2
					? ordinal != 3 ? null : aes(input, DESFireConstants.CipherMode.ENCRYPT)
					: tripleDes(input, DESFireConstants.CipherMode.ENCRYPT);

            NxpLogger logger = this.modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
            int tagOffset = 78 - Gravity.getAbsoluteGravity(0, 0);
            long uptimeMillis = SystemClock.uptimeMillis();
            char tagKey = (char) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
            int tagLength = 10 - (android.os.Process.myTid() >> 22);
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            int msgOffset = (KeyEvent.getMaxKeyCode() >> 16) + 8692;
            char msgKey = (char) (14446 - Gravity.getAbsoluteGravity(0, 0));
            int msgLength = TextUtils.indexOf("", "") + 27;
            Object[] msgOut = new Object[1];
            decodeString(msgOffset, msgKey, msgLength, msgOut);
            logger.log(level, tag, ((String) msgOut[0]).intern());
			// With a null token nothing is sent and the method returns without error.
			if (token != null) {
                // 0x82 is the EXTERNAL AUTHENTICATE instruction of ISO/IEC 7816-4, with P1 = 0.
                byte ins = (byte) 0x82;
                byte p1 = (byte) 0x00;
                // Key reference: 0 at PICC level, else the application key number with bit 7 set
                byte p2 = (byte) (mSelectedApplication == 0 ? 0 : (byte) (keyNumber & 0xf) | 0x80);
				// For example, keyNumber 3 inside an application gives P2 0x83. keyNumber 0x13
				// also gives 0x83, because only the low 4 bits are kept.
				DESFireCommand command = new DESFireCommand(ins, p1, p2, token, CommunicationType.Plain);

				DESFireResponse resp = new DESFireResponse(CommunicationType.Plain, getCommandSet());
				transceive(command, resp);
				resp.invalidResponse();
			}
			return;
		} catch(ArrayIndexOutOfBoundsException e) {
			int errorOffset = 1160 - View.resolveSizeAndState(0, 0, 0);
			char errorKey = (char) (60360 - TextUtils.indexOf("", '0'));
			int errorLength = 19 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
			Object[] errorOut = new Object[1];
			decodeString(errorOffset, errorKey, errorLength, errorOut);
			DebugLog.logException(((String) errorOut[0]).intern());
			return;
		}
	}

	public byte[] isoGetChallenge(int leLength) {
		decodeState = (readerState + 59) % 128;
		byte[] challengeData = null;
		try  {
			// Only the ISO command set is accepted, and only a positive length; every other case
			// ends in a UsageException.
			if (getCommandSet() == IDESFireEV1.CommandSet.ISO) {
				if (leLength > 0) {
					int tagIndex = TextUtils.lastIndexOf("", '0') + 79;
					char tagKey = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
					int tagLength = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 10;
					Object[] tagResult = new Object[1];
					decodeString(tagIndex, tagKey, tagLength, tagResult);
					String tag = ((String) tagResult[0]).intern();
					int msgIndex = 8479 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
					long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
					char msgKey = (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 36988);
					int msgLength = 36 - android.os.Process.getGidForName("");
					Object[] msgResult = new Object[1];
					decodeString(msgIndex, msgKey, msgLength, msgResult);
					modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
							((String) msgResult[0]).intern() + leLength);

					// ISO 7816-4 GET CHALLENGE with Le as the last byte. The cast keeps only the
					// low eight bits, so 256 is sent as 0x00.
					byte[] ft = { 0x00, (byte) 0x84, 0x00, 0x00,
							(byte) leLength };
					byte[] response = modulesObj.reader.transceive(ft);
					DESFireUtil.invalidResponseISO(response);
					// Strips the two status bytes; a 10-byte reply gives an 8-byte challenge.
					challengeData = Arrays.copyOfRange(response, 0,
							response.length - 2);

					int resultTagIndex = 126 - AndroidCharacter.getMirror('0');
					char resultTagKey = (char) TextUtils.indexOf("", "");
					int resultTagLength = (ViewConfiguration.getWindowTouchSlop() >> 8) + 10;
					Object[] resultTagResult = new Object[1];
					decodeString(resultTagIndex, resultTagKey, resultTagLength, resultTagResult);
					String resultTag = ((String) resultTagResult[0]).intern();
					int resultMsgIndex = TextUtils.indexOf("", '0', 0, 0) + 8517;
					char resultMsgKey = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
					float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
					int resultMsgLength = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 24;
					Object[] resultMsgResult = new Object[1];
					decodeString(resultMsgIndex, resultMsgKey, resultMsgLength, resultMsgResult);
					modulesObj.logger.log(ILogger.LogLevel.DEBUG, resultTag,
							((String) resultMsgResult[0]).intern() + mUtility.dumpBytes(challengeData));
				} else {
					int errorIndex = 8440 - TextUtils.indexOf("", '0', 0, 0);
					float scrollFriction = ViewConfiguration.getScrollFriction();
					char errorKey = (char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
					int errorLength = 38 - ExpandableListView.getPackedPositionGroup(0L);
					Object[] errorResult = new Object[1];
					decodeString(errorIndex, errorKey, errorLength, errorResult);
					throw new UsageException(
							((String) errorResult[0]).intern());
				}
			} else {
				int errorIndex = View.MeasureSpec.makeMeasureSpec(0, 0) + 7205;
				long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
				char errorKey = (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1);
				int errorLength = View.getDefaultSize(0, 0) + 34;
				Object[] errorResult = new Object[1];
				decodeString(errorIndex, errorKey, errorLength, errorResult);
				throw new UsageException(
						((String) errorResult[0]).intern());
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			int errorIndex = 1159 - android.os.Process.getGidForName("");
			char errorKey = (char) (KeyEvent.keyCodeFromString("") + 60361);
			long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			int errorLength = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 18;
			Object[] errorResult = new Object[1];
			decodeString(errorIndex, errorKey, errorLength, errorResult);
			DebugLog.d(((String) errorResult[0]).intern());
			return null;
		}
		
		decodeState = (readerState + 19) % 128;
		return challengeData;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void isoInternalAuthenticate(int keyNumber, KeyType keyType)
			throws ClassNotFoundException {

		try {
			// The command set, key number and key type are all checked before anything is sent to
			// the card.
			ParameterValidator.validateISOCommandSet(getCommandSet());
			ParameterValidator.validateCardKeyNumber(keyNumber);
			ParameterValidator.validateKeyType(keyType);
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			int startTagIndex = 77 - TextUtils.indexOf("", '0', 0);
			char startTagKey = (char) Color.blue(0);
			int startTagLength = 10 - View.resolveSize(0, 0);
			Object[] startTagResult = new Object[1];
			decodeString(startTagIndex, startTagKey, startTagLength, startTagResult);
			String startTag = ((String) startTagResult[0]).intern();
			int startMsgIndex = 8719 - (ViewConfiguration.getTouchSlop() >> 8);
			char startMsgKey = (char) (19746 - KeyEvent.normalizeMetaState(0));
			int startMsgLength = 27 - TextUtils.getOffsetAfter("", 0);
			Object[] startMsgResult = new Object[1];
			decodeString(startMsgIndex, startMsgKey, startMsgLength, startMsgResult);
			modulesObj.logger.log(level, startTag, ((String) startMsgResult[0]).intern());
			byte[] message = null;
			byte key = 0;

			// Application 0 always uses key reference 0. Other applications use 0x80 plus the low
			// four bits of keyNumber, so key 3 gives 0x83, and so does 0x13.
			if (mSelectedApplication == 0)
				key = 0;
			else
				key = (byte) (0x80 | (keyNumber & 0x0F));

			message = rndA2;
			// Expects both random numbers back: 8 gives Le 16, 16 gives 32.
			byte length = (byte) (this.rndLength * 2);

			IDESFireEV1.CommunicationType cType = IDESFireEV1.CommunicationType.Plain;
			// INS 0x88 is ISO INTERNAL AUTHENTICATE; rndA2 goes out as the challenge in plain
			// mode.
			DESFireCommand authCommand = new DESFireCommand(
					(byte) 0x88, (byte) 0x00, key,
					message, length, cType);

			IDESFireEV1.CommandSet currentCmdSet = getCommandSet();
			
			DESFireResponse response = new DESFireResponse(cType, currentCmdSet);

			transceive(authCommand, response);

			response.invalidResponse();
			byte[] decresponse = new byte[0];

			// Decrypt the card's response
			switch (keyType.ordinal()) {
			// Ordinals 0 to 2 decrypt with triple DES and 3 with AES. Any other ordinal leaves the
			// result empty, so with a positive rndLength the next copy throws
			// ArrayIndexOutOfBoundsException and the catch below handles it.
			case 0:
			case 1:
			case 2:
				decresponse = tripleDes(response.getData(),
						DESFireConstants.CipherMode.DECRYPT);
				break;

			case 3:
				decresponse = aes(response.getData(), DESFireConstants.CipherMode.DECRYPT);
				break;
			}
			// The second half of the decrypted reply must echo rndA2; the first half becomes part
			// of the session key.
			byte[] rndBRecv = Arrays.copyOfRange(decresponse,
					rndLength, rndLength << 1);
			byte[] rndARecv = Arrays.copyOfRange(decresponse, 0,
					rndLength);
			byte nameKey = classNameBytes[39];
			Object[] nameResult = new Object[1];
			decodeBytesToString(nameKey, nameKey, nameKey, nameResult);
			String className = (String) nameResult[0];
			// Authentication also fails unless this object is an instance of the class named by
			// the decoded bytes. A name that cannot be resolved raises the declared
			// ClassNotFoundException.
			if ((!Class.forName(className).isInstance(this))
					|| (!Arrays.equals(rndBRecv, this.rndA2))) {
				int failTagIndex = TextUtils.indexOf("", '0') + 79;
				char failTagKey = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
				long elapsedRealtime = SystemClock.elapsedRealtime();
				int failTagLength = 11 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
				Object[] failTagResult = new Object[1];
				decodeString(failTagIndex, failTagKey, failTagLength, failTagResult);
				String failTag = ((String) failTagResult[0]).intern();
				int failMsgIndex = KeyEvent.normalizeMetaState(0) + 8746;
				char failMsgKey = (char) View.getDefaultSize(0, 0);
				int failMsgLength = 29 - TextUtils.lastIndexOf("", '0', 0);
				Object[] failMsgResult = new Object[1];
				decodeString(failMsgIndex, failMsgKey, failMsgLength, failMsgResult);
				modulesObj.logger.log(level, failTag,
						((String) failMsgResult[0]).intern());
				
				int errorIndex = 8776 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
				char errorKey = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
				float scrollFriction = ViewConfiguration.getScrollFriction();
				int errorLength = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 35;
				Object[] errorResult = new Object[1];
				decodeString(errorIndex, errorKey, errorLength, errorResult);
				throw new com.ralvelor.nfclib.exceptions.SecurityException(((String) errorResult[0]).intern());
			}

			switch (keyType.ordinal()) {

			case 0:
				// Uses 24 bytes: rndA1 and rndARecv bytes 0-3 are interleaved twice, and then
				// bytes 16-23 repeat bytes 0-7.
				System.arraycopy(rndA1, 0, sessionKeyBytes, 0, 4);
				System.arraycopy(rndARecv, 0, sessionKeyBytes, 4, 4);
				System.arraycopy(rndA1, 0, sessionKeyBytes, 8, 4);
				System.arraycopy(rndARecv, 0, sessionKeyBytes, 12, 4);
				System.arraycopy(
						Arrays.copyOfRange(sessionKeyBytes, 0, 8), 0,
						sessionKeyBytes, 16, 8);

				// set current authentication to ISO type 
				setCurrentAuth(IDESFireEV1.AuthType.ISO);
				break;
			case 1:
				// Bytes 0-3 and 4-7 of each random number are interleaved into bytes 0-15, and
				// then bytes 16-23 repeat bytes 0-7.
				System.arraycopy(rndA1, 0, sessionKeyBytes, 0, 4);
				System.arraycopy(rndARecv, 0, sessionKeyBytes, 4, 4);
				System.arraycopy(rndA1, 4, sessionKeyBytes, 8, 4);
				System.arraycopy(rndARecv, 4, sessionKeyBytes, 12, 4);
				System.arraycopy(
						Arrays.copyOfRange(sessionKeyBytes, 0, 8), 0,
						sessionKeyBytes, 16, 8);

				// set current authentication to ISO type 
				setCurrentAuth(IDESFireEV1.AuthType.ISO);
				break;
			case 2:
				// Takes 4-byte pairs from offsets 0, 6 and 12, so both random numbers need at
				// least 16 bytes, and the key fills 24 bytes.
				System.arraycopy(rndA1, 0, sessionKeyBytes, 0, 4);
				System.arraycopy(rndARecv, 0, sessionKeyBytes, 4, 4);
				System.arraycopy(rndA1, 6, sessionKeyBytes, 8, 4);
				System.arraycopy(rndARecv, 6, sessionKeyBytes, 12, 4);
				System.arraycopy(rndA1, 12, sessionKeyBytes, 16, 4);
				System.arraycopy(rndARecv, 12, sessionKeyBytes, 20, 4);

				// set current authentication to ISO type 
				setCurrentAuth(IDESFireEV1.AuthType.ISO);
				break;

			case 3:
				// A 16-byte key from offsets 0 and 12 of each random number.
				System.arraycopy(rndA1, 0, sessionKeyBytes, 0, 4);
				System.arraycopy(rndARecv, 0, sessionKeyBytes, 4, 4);
				System.arraycopy(rndA1, 12, sessionKeyBytes, 8, 4);
				System.arraycopy(rndARecv, 12, sessionKeyBytes, 12, 4);

				// set current authentication to AES type 
				setCurrentAuth(IDESFireEV1.AuthType.AES);
				break;
			}

			// Set only after the key bytes and the auth type are in place. An out-of-range copy
			// earlier leaves the flag and sessionKey unchanged.
			mIsAuthenticated = true;
			// Only AES128 gets an AES key object; all DES variants share the ECB DES cipher.
			if (keyType == KeyType.AES128) {
				sessionKey = getmCbcAESCryptogram().createKeyData(
						sessionKeyBytes);
			} else {
				sessionKey = getmECBdesCipher().createKeyData(sessionKeyBytes);
			}
			// reset the Initial Vector for the new session key
			Arrays.fill(mIV, (byte) 0x00);

			int keyTagIndex = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 78;
			char keyTagKey = (char) TextUtils.indexOf("", "");
			long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
			int keyTagLength = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 9;
			Object[] keyTagResult = new Object[1];
			decodeString(keyTagIndex, keyTagKey, keyTagLength, keyTagResult);
			String keyTag = ((String) keyTagResult[0]).intern();
			int keyMsgIndex = 8812 - KeyEvent.normalizeMetaState(0);
			float maxVolume = AudioTrack.getMaxVolume();
			char keyMsgKey = (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 29852);
			int keyMsgLength = ExpandableListView.getPackedPositionType(0L) + 15;
			Object[] keyMsgResult = new Object[1];
			decodeString(keyMsgIndex, keyMsgKey, keyMsgLength, keyMsgResult);
			// the session key itself is not written to the log
			modulesObj.logger.log(level, keyTag,
					((String) keyMsgResult[0]).intern());

			int doneTagIndex = 78 - TextUtils.getCapsMode("", 0, 0);
			char doneTagKey = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
			long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
			int doneTagLength = 11 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
			Object[] doneTagResult = new Object[1];
			decodeString(doneTagIndex, doneTagKey, doneTagLength, doneTagResult);
			String doneTag = ((String) doneTagResult[0]).intern();
			int doneMsgIndex = ExpandableListView.getPackedPositionGroup(0L) + 8827;
			char doneMsgKey = (char) (TextUtils.indexOf("", "") + 63414);
			int doneMsgLength = Color.blue(0) + 31;
			Object[] doneMsgResult = new Object[1];
			decodeString(doneMsgIndex, doneMsgKey, doneMsgLength, doneMsgResult);
			modulesObj.logger.log(level, doneTag,
					((String) doneMsgResult[0]).intern());

		} catch (ArrayIndexOutOfBoundsException e) {
			int errorIndex = 1160 - (ViewConfiguration.getEdgeSlop() >> 16);
			char errorKey = (char) (TextUtils.indexOf("", "") + 60361);
			int errorLength = 19 - (android.os.Process.myPid() >> 22);
			Object[] errorResult = new Object[1];
			decodeString(errorIndex, errorKey, errorLength, errorResult);
			DebugLog.d(((String) errorResult[0]).intern());
		}
	}

	/** Counters that drive the parity checks of the control flow. */
	private static int opCounter;
	private static int opIndex;

	/**
	 * Reads length bytes from offset of the file named by fileId. The command set must be ISO,
	 * offset must be non-negative, length must be positive and fileId must be non-null, otherwise
	 * a UsageException is thrown. Returns null if an ArrayIndexOutOfBoundsException is raised.
	 */
	@Override
	public byte[] isoReadBinary(byte[] fileId, int offset, int length) {
		opIndex = (opCounter + 47) % 128;
		CardType mType = this.mType;
		// Analytics are sent only when the type is DESFireEV2 or DESFireEV3. The field defaults to
		// DESFireEV1, which sends nothing. This runs before validation, so rejected calls are
		// tracked too.
		if (mType == CardType.DESFireEV2) {
			int counter = opIndex + 117;
			opCounter = counter % 128;
			AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			Object[] trackText = new Object[1];
			if (counter % 2 == 0) {
				decodeString(6883 >> MotionEvent.axisFromString(""),
						(char) (18127 - Long.signum(android.os.Process.getElapsedCpuTime())),
						91 >>> TextUtils.getTrimmedLength(""), trackText);
			} else {
				decodeString(7682 - MotionEvent.axisFromString(""),
						(char) (Long.signum(android.os.Process.getElapsedCpuTime()) + 14760),
						71 - TextUtils.getTrimmedLength(""), trackText);
			}
			tracker.parseAndTrack(((String) trackText[0]).intern());
		} else if (mType == CardType.DESFireEV3) {
			int counter = opIndex + 1;
			opCounter = counter % 128;
			AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			Object[] trackText = new Object[1];
			if (counter % 2 == 0) {
				decodeString(TextUtils.getTrimmedLength("") * 3086,
						(char) Gravity.getAbsoluteGravity(1, 1),
						18 >> ViewConfiguration.getKeyRepeatTimeout() % 13, trackText);
			} else {
				decodeString(TextUtils.getTrimmedLength("") + 7754,
						(char) Gravity.getAbsoluteGravity(0, 0),
						(ViewConfiguration.getKeyRepeatTimeout() >> 16) + 71, trackText);
			}
			tracker.parseAndTrack(((String) trackText[0]).intern());
		}
		byte[] data;
		try {
			/*
			 * Validating
			 */
			if (this.getCommandSet() != CommandSet.ISO) {
				Object[] errorText = new Object[1];
				decodeString(7205 - View.combineMeasuredStates(0, 0),
						(char) (ViewConfiguration.getWindowTouchSlop() >> 8),
						(android.os.Process.myPid() >> 22) + 34, errorText);
				throw new UsageException(((String) errorText[0]).intern());
			}
			// The range check comes before the null check. A null fileId with offset -1 therefore
			// reports the range error.
			if (offset < 0 || length <= 0) {
				Object[] errorText = new Object[1];
				decodeString(7825 - (ViewConfiguration.getPressedStateDuration() >> 16),
						(char) (24379 - TextUtils.lastIndexOf("", '0', 0, 0)),
						34 - KeyEvent.keyCodeFromString(""), errorText);
				throw new UsageException(((String) errorText[0]).intern());
			}
			if (fileId == null) {
				Object[] errorText = new Object[1];
				decodeString(7859 - Color.alpha(0),
						(char) (android.os.Process.myTid() >> 22),
						View.getDefaultSize(0, 0) + 26, errorText);
				throw new UsageException(((String) errorText[0]).intern());
			}
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;

			Object[] tagText = new Object[1];
			decodeString(78 - (KeyEvent.getMaxKeyCode() >> 16),
					(char) KeyEvent.getDeadChar(0, 0),
					10 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), tagText);
			String tag = ((String) tagText[0]).intern();
			Object[] fileIdText = new Object[1];
			decodeString(Color.rgb(0, 0, 0) + 16785101,
					(char) (48030 - KeyEvent.getDeadChar(0, 0)),
					TextUtils.getOffsetBefore("", 0) + 32, fileIdText);
			Object[] offsetText = new Object[1];
			decodeString(5041 - KeyEvent.getDeadChar(0, 0),
					(char) (3777 - View.combineMeasuredStates(0, 0)),
					9 - View.MeasureSpec.makeMeasureSpec(0, 0), offsetText);
			Object[] lengthText = new Object[1];
			decodeString(Color.green(0) + 7647,
					(char) Long.signum(ExpandableListView.getPackedPositionForGroup(0)),
					Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 13, lengthText);
			modulesObj.logger.log(level, tag,
					((String) fileIdText[0]).intern() + mUtility.dumpBytes(fileId)
							+ ((String) offsetText[0]).intern() + offset
							+ ((String) lengthText[0]).intern() + length);

			// The id is byte-reversed before use. Only byte 1 of the reversed array is read, so an
			// id shorter than two bytes ends in the catch below and returns null.
			byte[] lsbe = mUtility.reverseBytes(fileId);
			Object[] convertedTagText = new Object[1];
			decodeString(Color.red(0) + 78,
					(char) (1 - Long.signum(ViewConfiguration.getGlobalActionKeyTimeout())),
					10 - (ViewConfiguration.getFadingEdgeLength() >> 16), convertedTagText);
			String convertedTag = ((String) convertedTagText[0]).intern();
			Object[] convertedText = new Object[1];
			decodeString((android.os.Process.getThreadPriority(0) + 20 >> 6) + 7318,
					(char) (ViewConfiguration.getJumpTapTimeout() >> 16),
					-16777199 - Color.rgb(0, 0, 0), convertedText);
			modulesObj.logger.log(level, convertedTag,
					((String) convertedText[0]).intern() + mUtility.dumpBytes(lsbe));

			// Keeps the low five bits and sets bit 7, which marks P1 as a short file identifier.
			// For example, 0x23 becomes 0x83. The offset becomes P2 and keeps only its low 8 bits,
			// so 300 is sent as 0x2C. A length of 256 is sent as 0.
			byte offsetLsb = (byte) ((lsbe[1] & 0x1f) | 0x80);
			// 0xB0: ISO READ BINARY
			DESFireCommand command = new DESFireCommand((byte) 0xB0,
					offsetLsb, (byte) offset, (byte) length, CommunicationType.Plain);
			DESFireResponse response;
			// After authentication the reply is read as MACed, otherwise as plain. The command
			// itself is always sent plain.
			if (!mIsAuthenticated) {
				response = new DESFireResponse(CommunicationType.Plain,
						CommandSet.ISO);
			} else {

				response = new DESFireResponse(CommunicationType.MACed,
						CommandSet.ISO);
				opCounter = (opIndex + 99) % 128;
			}
			// Must be set before transceive, because the response uses it while receiving.
			response.setExpectedDataLength(length);
			transceive(command, response);
			response.invalidResponse();
			data = response.getData();

			Object[] dataTagText = new Object[1];
			long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
			decodeString(android.os.Process.getGidForName("") + 79,
					(char) (-1 - android.os.Process.getGidForName("")),
					11 - Long.signum(elapsedCpuTime), dataTagText);
			String dataTag = ((String) dataTagText[0]).intern();
			Object[] dataText = new Object[1];
			float scrollFriction = ViewConfiguration.getScrollFriction();
			decodeString(7661 - TextUtils.indexOf("", ""),
					(char) (39631 - Color.green(0)),
					(scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 21, dataText);
			modulesObj.logger.log(level, dataTag,
					((String) dataText[0]).intern() + mUtility.dumpBytes(data));

		} catch (ArrayIndexOutOfBoundsException ex) {
			Object[] failureText = new Object[1];
			decodeString(1159 - MotionEvent.axisFromString(""),
					(char) (60361 - TextUtils.getOffsetAfter("", 0)),
					Color.green(0) + 19, failureText);
			DebugLog.d(((String) failureText[0]).intern());
			return null;
		}

		int counter = opCounter + 65;
		opIndex = counter % 128;
		// parity check: fails with a NullPointerException on an unexpected counter state
		if (counter % 2 != 0) {
			throw null;
		}
		return data;
	}

	/**
	 * Sends P1 and P2 to the card unchanged. Only a negative length is rejected, so zero is
	 * accepted here, unlike in isoReadBinary. The length is sent as a single byte, so 256 is sent
	 * as 0.
	 */
	@Override
	public byte[] isoReadRecords(byte p1, byte p2, int length) {

		int counter = opIndex + 93;
		opCounter = counter % 128;
		CardType mType = this.mType;
		if (counter % 2 == 0) {
			// parity check: always fails with an ArithmeticException
			int trap = 69 / 0;
		}
		if (mType == CardType.DESFireEV2) {
			AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			Object[] trackText = new Object[1];
			decodeString(TextUtils.indexOf("", '0', 0, 0) + 8087,
					(char) View.combineMeasuredStates(0, 0),
					72 - (ViewConfiguration.getFadingEdgeLength() >> 16), trackText);
			tracker.parseAndTrack(((String) trackText[0]).intern());
		} else if (mType == CardType.DESFireEV3) {
			AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			float scrollFriction = ViewConfiguration.getScrollFriction();
			Object[] trackText = new Object[1];
			decodeString(8159 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
					(char) Color.red(0),
					KeyEvent.keyCodeFromString("") + 72, trackText);
			tracker.parseAndTrack(((String) trackText[0]).intern());
		}
		byte[] data;


		try {
			// The command set is checked before logging. The length is checked only after the
			// arguments have been logged.
			if (this.getCommandSet() != CommandSet.ISO) {
				Object[] errorText = new Object[1];
				decodeString(AndroidCharacter.getMirror('0') + 7157,
						(char) (MotionEvent.axisFromString("") + 1),
						ExpandableListView.getPackedPositionChild(0L) + 35, errorText);
				throw new UsageException(((String) errorText[0]).intern());
			}
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;

			Object[] tagText = new Object[1];
			decodeString(KeyEvent.getDeadChar(0, 0) + 78,
					(char) (ViewConfiguration.getWindowTouchSlop() >> 8),
					9 - TextUtils.lastIndexOf("", '0', 0), tagText);
			String tag = ((String) tagText[0]).intern();
			Object[] p1Text = new Object[1];
			decodeString(8230 - KeyEvent.keyCodeFromString(""),
					(char) (-1 - MotionEvent.axisFromString("")),
					TextUtils.indexOf("", "") + 38, p1Text);
			float pointLength = PointF.length(0.0F, 0.0F);
			Object[] p2Text = new Object[1];
			decodeString((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 8268,
					(char) (View.MeasureSpec.getSize(0) + 7486),
					View.MeasureSpec.getSize(0) + 19, p2Text);
			Object[] lengthText = new Object[1];
			decodeString((ViewConfiguration.getWindowTouchSlop() >> 8) + 7647,
					(char) View.MeasureSpec.getMode(0),
					(KeyEvent.getMaxKeyCode() >> 16) + 14, lengthText);
			modulesObj.logger.log(level, tag,
					((String) p1Text[0]).intern() + p1
							+ ((String) p2Text[0]).intern() + p2
							+ ((String) lengthText[0]).intern() + length);
			if (length < 0) {
				Object[] errorText = new Object[1];
				decodeString(8287 - TextUtils.getCapsMode("", 0, 0),
						(char) (-1 - MotionEvent.axisFromString("")),
						51 - (byte) KeyEvent.getModifierMetaStateMask(), errorText);
				throw new UsageException(((String) errorText[0]).intern());
			}
			// 0xB2: ISO READ RECORDS
			DESFireCommand command = new DESFireCommand(
					(byte) 0xB2, p1, p2,
					(byte) length, CommunicationType.Plain);
			DESFireResponse response;
			// Uses the same reply framing rule as isoReadBinary: MACed after authentication, plain
			// otherwise.
			if (!mIsAuthenticated) {
				response = new DESFireResponse(CommunicationType.Plain,
						CommandSet.ISO);
			} else {

				response = new DESFireResponse(CommunicationType.MACed,
						CommandSet.ISO);
			}

			response.setExpectedDataLength(length);
			transceive(command, response);
			response.invalidResponse();
			data = response.getData();

			float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
			Object[] dataTagText = new Object[1];
			decodeString((fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 78,
					(char) View.getDefaultSize(0, 0),
					(ViewConfiguration.getScrollBarFadeDuration() >> 16) + 10, dataTagText);
			String dataTag = ((String) dataTagText[0]).intern();
			Object[] dataText = new Object[1];
			decodeString(Color.rgb(0, 0, 0) + 16785555,
					(char) (23105 - ExpandableListView.getPackedPositionGroup(0L)),
					23 - (KeyEvent.getMaxKeyCode() >> 16), dataText);
			modulesObj.logger.log(level, dataTag,
					((String) dataText[0]).intern() + mUtility.dumpBytes(data));

			opCounter = (opIndex + 9) % 128;

		} catch (ArrayIndexOutOfBoundsException ex) {
			Object[] failureText = new Object[1];
			decodeString(1159 - TextUtils.lastIndexOf("", '0', 0),
					(char) (Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 60360),
					(android.os.Process.myTid() >> 22) + 19, failureText);
			DebugLog.d(((String) failureText[0]).intern());
			return null;
		}
		return data;
	}

    // Counters that drive the opaque control-flow checks
    private static int controlFlowCounter;
    private static int controlFlowSeed;

    @Override
    public byte[] isoSelectFile(boolean apduSelect, byte keyNo, boolean writeOperations, byte[] data) {
        byte[] payload = data;
        if (getCommandSet() != IDESFireEV1.CommandSet.ISO) {
            Object[] result = new Object[1];
            decodeString(7205 - KeyEvent.normalizeMetaState(0),
                    (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                    34 - (ViewConfiguration.getJumpTapTimeout() >> 16), result);
            DebugLog.reportUsageError(((String) result[0]).intern());
            return null;
        }
        if (data != null) {
            controlFlowCounter = (controlFlowSeed + 59) % 128;
        }
        if (data == null || data.length == 0) {
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            Object[] result = new Object[1];
            decodeString(5097 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                    (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                    23 - KeyEvent.keyCodeFromString(""), result);
            DebugLog.reportUsageError(((String) result[0]).intern());
            return null;
        }

        isPICCMasterApplicationSelected = apduSelect;

        if (isPICCMasterApplicationSelected) {
            controlFlowCounter = (controlFlowSeed + 119) % 128;
            mSelectedApplication = 0;
        } else {
            mSelectedApplication = CustomModules.getUtility().bytesToInt(data);
        }

        try {
            Object[] tagResult = new Object[1];
            decodeString(TextUtils.indexOf("", "", 0) + 78, (char) View.MeasureSpec.getMode(0),
                    View.MeasureSpec.getMode(0) + 10, tagResult);
            String tag = ((String) tagResult[0]).intern();

            StringBuilder message = new StringBuilder();
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            Object[] dataLabel = new Object[1];
            decodeString(7566 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                    (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 41818),
                    KeyEvent.keyCodeFromString("") + 33, dataLabel);
            message.append(((String) dataLabel[0]).intern()).append(mUtility.toHexString(data));

            float complexToFloat = TypedValue.complexToFloat(0);
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            Object[] keyNoLabel = new Object[1];
            decodeString(7517 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                    (char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                    19 - TextUtils.indexOf("", ""), keyNoLabel);
            message.append(((String) keyNoLabel[0]).intern()).append(keyNo);

            Object[] writeLabel = new Object[1];
            decodeString(7597 - TextUtils.lastIndexOf("", '0', 0), (char) (ImageFormat.getBitsPerPixel(0) + 1),
                    (KeyEvent.getMaxKeyCode() >> 16) + 14, writeLabel);
            message.append(((String) writeLabel[0]).intern()).append(writeOperations);
            modulesObj.logger.log(ILogger.LogLevel.INFO, tag, message.toString());

            /*
             * Prepare payload
             */
            final byte P2;
            if (writeOperations) {
                controlFlowCounter = (controlFlowSeed + 25) % 128;
                P2 = (byte) 0x00;
            } else {
                controlFlowSeed = (controlFlowCounter + 19) % 128;
                P2 = (byte) 0x0C;
            }

            byte[] cmd = { 0x00, (byte) (0xA4), keyNo, P2, (byte) data.length };

            if (keyNo != 4) {
                payload = mUtility.reverse(data);
            } else {
                int seed = controlFlowSeed + 31;
                controlFlowCounter = seed % 128;
                if (seed % 2 != 0) {
                    throw null;
                }
            }
            byte[] command = mUtility.concat(cmd, payload, new byte[] { 0 });

            long packedPositionForGroup1 = ExpandableListView.getPackedPositionForGroup(0);
            Object[] commandTag = new Object[1];
            decodeString((android.os.Process.getThreadPriority(0) + 20 >> 6) + 78,
                    (char) (packedPositionForGroup1 < 0L ? -1 : packedPositionForGroup1 == 0L ? 0 : 1),
                    10 - (android.os.Process.myTid() >> 22), commandTag);
            float complexToFloat1 = TypedValue.complexToFloat(0);
            Object[] commandLabel = new Object[1];
            decodeString(460 - TextUtils.lastIndexOf("", '0'), (char) TextUtils.getOffsetAfter("", 0),
                    23 - (complexToFloat1 > 0.0F ? 1 : complexToFloat1 == 0.0F ? 0 : -1), commandLabel);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, ((String) commandTag[0]).intern(),
                    ((String) commandLabel[0]).intern() + mUtility.toHexString(command));
            /*
             * Transceive.
             */
            byte[] response = modulesObj.reader.transceive(command);

            long packedPositionForGroup2 = ExpandableListView.getPackedPositionForGroup(0);
            Object[] responseTag = new Object[1];
            decodeString(78 - (packedPositionForGroup2 < 0L ? -1 : packedPositionForGroup2 == 0L ? 0 : 1),
                    (char) (ViewConfiguration.getFadingEdgeLength() >> 16),
                    Gravity.getAbsoluteGravity(0, 0) + 10, responseTag);
            Object[] responseLabel = new Object[1];
            decodeString(484 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                    (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 56375),
                    -16777196 - Color.rgb(0, 0, 0), responseLabel);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, ((String) responseTag[0]).intern(),
                    ((String) responseLabel[0]).intern() + mUtility.toHexString(response));

            DESFireUtil.invalidResponseISO(response);

            if (P2 == 0x00) {
                controlFlowCounter = (controlFlowSeed + 103) % 128;
                if (response.length >= 2) {
                    if (apduSelect) {
                        mIsAuthenticated = false;
                        setCurrentAuth(IDESFireEV1.AuthType.Native);
                    } else {
                        updateSelectedFileTypeAndAuthStatus(keyNo);
                    }
                    return Arrays.copyOfRange(response, 0, response.length - 2);
                }
            }

            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            Object[] noDataTag = new Object[1];
            decodeString(77 - TextUtils.indexOf("", '0', 0, 0), (char) KeyEvent.normalizeMetaState(0),
                    (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 9, noDataTag);
            Object[] noDataMessage = new Object[1];
            decodeString(Color.argb(0, 0, 0, 0) + 7536,
                    (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 55765),
                    29 - (ViewConfiguration.getKeyRepeatDelay() >> 16), noDataMessage);
            modulesObj.logger.log(ILogger.LogLevel.INFO, ((String) noDataTag[0]).intern(),
                    ((String) noDataMessage[0]).intern());
            return null;
        } catch (ArrayIndexOutOfBoundsException ex) {
            Object[] result = new Object[1];
            decodeString(1159 - MotionEvent.axisFromString(""),
                    (char) (60361 - (ViewConfiguration.getTapTimeout() >> 16)),
                    19 - Drawable.resolveOpacity(0, 0), result);
            DebugLog.reportParseError(((String) result[0]).intern());
            return null;
        }
    }

    @Override
    public void isoSelectFileEFunderDF(byte[] fid) {
        int seed = controlFlowSeed + 79;
        controlFlowCounter = seed % 128;
        Object[] tagResult = new Object[1];
        if (seed % 2 != 0) {
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(1);
            decodeString(28 / TextUtils.lastIndexOf("", 'w'), (char) (ViewConfiguration.getEdgeSlop() << 100),
                    26 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), tagResult);
        } else {
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            decodeString(77 - TextUtils.lastIndexOf("", '0'), (char) (ViewConfiguration.getEdgeSlop() >> 16),
                    10 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), tagResult);
        }
        String tag = ((String) tagResult[0]).intern();

        try {
            if (getCommandSet() != IDESFireEV1.CommandSet.ISO) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                Object[] result = new Object[1];
                decodeString(7206 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                        (char) (ExpandableListView.getPackedPositionChild(0L) + 1),
                        (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 33, result);
                throw new UsageException(((String) result[0]).intern());
            }
            if (fid == null) {
                float complexToFloat = TypedValue.complexToFloat(0);
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                Object[] result = new Object[1];
                decodeString((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 7239,
                        (char) (7877 - Color.argb(0, 0, 0, 0)),
                        (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 35, result);
                throw new UsageException(((String) result[0]).intern());
            }
            long elapsedRealtime = SystemClock.elapsedRealtime();
            Object[] fidLabel = new Object[1];
            decodeString(7275 - (ViewConfiguration.getTouchSlop() >> 8),
                    (char) (1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                    TextUtils.getOffsetBefore("", 0) + 43, fidLabel);
            modulesObj.logger.log(ILogger.LogLevel.INFO, tag,
                    ((String) fidLabel[0]).intern() + mUtility.toHexString(fid));
            /*
             * Prepare payload
             */
            byte[] cmd = { 0x00, (byte) (0xA4), 0x00, 0x0C, 0x00 };
            if (fid.length != 0) {
                cmd[cmd.length - 1] = (byte) fid.length;
                controlFlowCounter = (controlFlowSeed + 15) % 128;
            }

            byte[] command = mUtility.concat(cmd, mUtility.reverse(fid));

            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            Object[] payloadLabel = new Object[1];
            decodeString(7319 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                    (char) Drawable.resolveOpacity(0, 0), android.os.Process.getGidForName("") + 18, payloadLabel);
            modulesObj.logger.log(ILogger.LogLevel.INFO, tag,
                    ((String) payloadLabel[0]).intern() + mUtility.toHexString(mUtility.reverse(fid)));

            Object[] commandLabel = new Object[1];
            decodeString(TextUtils.indexOf("", "", 0) + 461, (char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                    Color.green(0) + 23, commandLabel);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
                    ((String) commandLabel[0]).intern() + mUtility.toHexString(command));

            byte[] response = modulesObj.reader.transceive(command);

            Object[] responseLabel = new Object[1];
            decodeString((ViewConfiguration.getPressedStateDuration() >> 16) + 484,
                    (char) (56375 - (ViewConfiguration.getLongPressTimeout() >> 16)),
                    20 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), responseLabel);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
                    ((String) responseLabel[0]).intern() + mUtility.toHexString(response));

            DESFireUtil.invalidResponseISO(response);
            /**
             * Reset all variables which keeps selection type when ISO commands are
             * executed
             */
            mSelectedApplication = -1;
            mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.EF;
            Object[] doneMessage = new Object[1];
            decodeString(View.MeasureSpec.makeMeasureSpec(0, 0) + 7335, (char) View.resolveSizeAndState(0, 0, 0),
                    38 - View.MeasureSpec.getSize(0), doneMessage);
            modulesObj.logger.log(ILogger.LogLevel.INFO, tag, ((String) doneMessage[0]).intern());
        } catch (ArrayIndexOutOfBoundsException ex) {
            Object[] result = new Object[1];
            decodeString(1160 - (ViewConfiguration.getEdgeSlop() >> 16), (char) (60361 - TextUtils.indexOf("", "")),
                    TextUtils.getOffsetBefore("", 0) + 19, result);
            DebugLog.reportParseError(((String) result[0]).intern());
        }
    }

    @Override
    public void isoSelectMasterFile() {
        /**
         * To select root of the DESFire
         */
        try {
            byte[] pAPDU = {0x00, (byte) 0xA4, 0x00, 0x0C};
            Object[] tagResult = new Object[1];
            decodeString(ExpandableListView.getPackedPositionChild(0L) + 79,
                    (char) (-1 - (byte) KeyEvent.getModifierMetaStateMask()),
                    (byte) KeyEvent.getModifierMetaStateMask() + 11, tagResult);
            String tag = ((String) tagResult[0]).intern();
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            Object[] commandLabel = new Object[1];
            decodeString(7373 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                    (char) (1 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)),
                    KeyEvent.normalizeMetaState(0) + 44, commandLabel);
            modulesObj.logger.log(ILogger.LogLevel.INFO, tag,
                    ((String) commandLabel[0]).intern() + mUtility.toHexString(pAPDU));
            /*
             * Transceive.
             */
            DESFireUtil.invalidResponseISO(modulesObj.reader.transceive(pAPDU));
            mSelectedApplication = 0;
            mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
            setCurrentAuth(IDESFireEV1.AuthType.Native);
            /**
             * When Master file is selected, authentication process should
             * be initiate again
             */
            mIsAuthenticated = false;

            float maxVolume = AudioTrack.getMaxVolume();
            Object[] doneTag = new Object[1];
            decodeString((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 77,
                    (char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
                    (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 10, doneTag);
            long uptimeMillis = SystemClock.uptimeMillis();
            Object[] doneMessage = new Object[1];
            decodeString((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 7416, (char) Color.alpha(0),
                    View.MeasureSpec.makeMeasureSpec(0, 0) + 35, doneMessage);
            modulesObj.logger.log(ILogger.LogLevel.INFO, ((String) doneTag[0]).intern(),
                    ((String) doneMessage[0]).intern());
        } catch (ArrayIndexOutOfBoundsException ex) {
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            float scrollFriction = ViewConfiguration.getScrollFriction();
            Object[] result = new Object[1];
            decodeString(1159 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                    (char) (60361 - TextUtils.getTrimmedLength("")),
                    20 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), result);
            DebugLog.reportParseError(((String) result[0]).intern());
            return;
        }
        controlFlowCounter = (controlFlowSeed + 99) % 128;
    }

	/**
	 * <p>
	 * 'D6' - isoUpdateBinary - It updates the existing data within the
	 * selected file.
	 * 
	 * <p>
	 * This command is only allowed while the ISO command set is configured.
	 * 
	 * @param mFileId
	 * required file id.
	 * 
	 * @param mStartByteOffset
	 * represents the zero based start byte offset for the update command
	 * 
	 * @param bytesToWrite
	 * represents the byte to write
	 */
	@Override
	public void isoUpdateBinary(final byte[] mFileId,
			final int mStartByteOffset, final byte[] bytesToWrite) {

		// Starts as the caller's array and is replaced by the reversed form only when a file id is
		// given; with a null id it stays null and P1 is built from the offset instead.
		byte[] isoFileId = mFileId;
		try {
			// The command set is checked before the arguments, so a call made outside the ISO set
			// fails here whatever data it carries.
			if (getCommandSet() != CommandSet.ISO) {
				final int start = Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 7204;
				final char key = (char) (Long.signum(android.os.Process.getElapsedCpuTime()) - 1);
				final int length = 34 - View.getDefaultSize(0, 0);
				final Object[] out = new Object[1];
				decodeString(start, key, length, out);
				throw new UsageException(((String) out[0]).intern());
			}

			// Must come before the length check below, which would otherwise dereference a null
			// array.
			if (null == bytesToWrite) {
				final int start = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 7917;
				final char key = (char) (ViewConfiguration.getTouchSlop() >> 8);
				final int length = 22 - TextUtils.lastIndexOf("", '0', 0, 0);
				final Object[] out = new Object[1];
				decodeString(start, key, length, out);
				throw new UsageException(((String) out[0]).intern());
			}

			// At most 55 bytes are accepted; exactly 55 passes.
			if (bytesToWrite.length > 55) {
				final float maxVolume = AudioTrack.getMaxVolume();
				final int start = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 7939;
				final char key = (char) (TextUtils.lastIndexOf("", '0', 0) + 3586);
				final int length = 48 - android.os.Process.getGidForName("");
				final Object[] out = new Object[1];
				decodeString(start, key, length, out);
				throw new UsageException(((String) out[0]).intern());
			}

			// Offset 0 is allowed; only negative offsets are rejected.
			if (mStartByteOffset < 0) {
				final int start = (ViewConfiguration.getTapTimeout() >> 16) + 7989;
				final char key = (char) (KeyEvent.normalizeMetaState(0) + 22743);
				final int length = 32 - Long.signum(android.os.Process.getElapsedCpuTime());
				final Object[] out = new Object[1];
				decodeString(start, key, length, out);
				throw new UsageException(((String) out[0]).intern());
			}

			// Log details.
			final NxpLogger logger = modulesObj.logger;
			final ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
			final Object[] tagOut = new Object[1];
			decodeString(77 - ExpandableListView.getPackedPositionChild(0L),
					(char) (-1 - TextUtils.lastIndexOf("", '0', 0)),
					KeyEvent.keyCodeFromString("") + 10, tagOut);
			final String tag = ((String) tagOut[0]).intern();
			final StringBuilder details = new StringBuilder();
			final Object[] firstOut = new Object[1];
			decodeString(8019 - TextUtils.indexOf("", '0'),
					(char) (ViewConfiguration.getLongPressTimeout() >> 16),
					35 - KeyEvent.normalizeMetaState(0), firstOut);
			details.append(((String) firstOut[0]).intern())
					.append(mUtility.toHexString(mFileId));
			final Object[] secondOut = new Object[1];
			decodeString((ViewConfiguration.getEdgeSlop() >> 16) + 5041,
					(char) ((ViewConfiguration.getTapTimeout() >> 16) + 3777),
					(ViewConfiguration.getTapTimeout() >> 16) + 9, secondOut);
			details.append(((String) secondOut[0]).intern()).append(mStartByteOffset);
			final Object[] thirdOut = new Object[1];
			decodeString(KeyEvent.normalizeMetaState(0) + 5230,
					(char) ((ViewConfiguration.getEdgeSlop() >> 16) + 2980),
					8 - Long.signum(SystemClock.elapsedRealtime()), thirdOut);
			// The arguments are logged before anything is sent, so they are recorded even if the
			// exchange fails.
			logger.log(logLevel, tag, details.append(((String) thirdOut[0]).intern())
					.append(mUtility.toHexString(bytesToWrite)).toString());

			if (null != mFileId) {
				isoFileId = mUtility.reverseBytes(mFileId);
				final NxpLogger fileIdLogger = modulesObj.logger;
				final Object[] fileIdTagOut = new Object[1];
				decodeString(ExpandableListView.getPackedPositionType(0L) + 78,
						(char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
						Drawable.resolveOpacity(0, 0) + 10, fileIdTagOut);
				final String fileIdTag = ((String) fileIdTagOut[0]).intern();
				final Object[] fileIdTextOut = new Object[1];
				decodeString((ViewConfiguration.getPressedStateDuration() >> 16) + 7318,
						(char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
						View.combineMeasuredStates(0, 0) + 17, fileIdTextOut);
				fileIdLogger.log(logLevel, fileIdTag, ((String) fileIdTextOut[0]).intern()
						+ mUtility.toHexString(isoFileId));
				getReader = (decode + 23) % 128;
			}

			// P1 holds either the short file id or the high part of the offset.
			final byte p1;
			if (null == mFileId) {
				final int counter = decode + 31;
				getReader = counter % 128;
				p1 = (byte) (counter % 2 == 0 ? (mStartByteOffset >> 23) & 0x5f
						: (mStartByteOffset >> 8) & 0x7f);
			} else {
				// Sets bit 7 of P1 and keeps the low five bits of isoFileId[1], which per ISO
				// 7816-4 marks P1 as a short file id; a byte of 0x03 gives P1 = 0x83. If isoFileId
				// has fewer than two bytes this throws ArrayIndexOutOfBoundsException, which the
				// catch below absorbs, so no command is sent.
				p1 = (byte) (isoFileId[1] & 0x1f | 0x80);
				decode = (getReader + 3) % 128;
			}

			final CommunicationType commTypePlain = CommunicationType.Plain;
			// P2 is the offset cast to a byte, so only its low eight bits are sent; an offset of
			// 0x0123 goes out as P2 = 0x23.
			final DESFireCommand commandData = new DESFireCommand(
					(byte) 0xD6, p1, (byte) mStartByteOffset, bytesToWrite,
						commTypePlain);
			final CommandSet commandSet = getCommandSet();
			// Create response handler object.
			final DESFireResponse rspHandler = new DESFireResponse(
					commTypePlain, commandSet);
			// Send the data exchange command.
			transceive(commandData, rspHandler);
			rspHandler.invalidResponse();
			final NxpLogger doneLogger = modulesObj.logger;
			final Object[] doneTagOut = new Object[1];
			decodeString(KeyEvent.keyCodeFromString("") + 78,
					(char) (android.os.Process.myTid() >> 22),
					(android.os.Process.getThreadPriority(0) + 20 >> 6) + 10, doneTagOut);
			final String doneTag = ((String) doneTagOut[0]).intern();
			final Object[] doneTextOut = new Object[1];
			decodeString((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 8055,
					(char) (TextUtils.indexOf("", '0', 0, 0) + 12771),
					31 - TextUtils.indexOf("", ""), doneTextOut);
			doneLogger.log(logLevel, doneTag, ((String) doneTextOut[0]).intern());

		} catch (final ArrayIndexOutOfBoundsException e) {
			final Object[] out = new Object[1];
			decodeString(1160 - TextUtils.indexOf("", "", 0, 0),
					(char) (Gravity.getAbsoluteGravity(0, 0) + 60361),
					19 - View.combineMeasuredStates(0, 0), out);
			DebugLog.log(((String) out[0]).intern());
		}
	}

	/**
	 * <p>
	 * '1C' - Limited credit - Adds a limited credit to the value of a value
	 * file.
	 * 
	 * @param  mFileNumber
	 * File Number File number specifies the selected file, the command
	 *         shall be send to. Supported range: 00h to 1Fh.
	 * @param  mValue
	 * Value represents Limited Credit; it is sent as four bytes and must not
	 *         be negative.
	 * @param  mCommunicationType
	 * Physical communication type.
	 */
	@Override
	public void limitedCredit(final int mFileNumber, final int mValue,
			final CommunicationType mCommunicationType) {

		getReader = (decode + 49) % 128;
		/*
		 * Check arguments.
		 */
		try {
			// The value is sent as four bytes, so any non-negative int fits; zero is accepted.
			if (mValue < 0) {
				final int start = 6054 - Color.red(0);
				final char key = (char) (-1 - TextUtils.indexOf("", '0'));
				final int length = 63 - TextUtils.indexOf("", "");
				final Object[] out = new Object[1];
				decodeString(start, key, length, out);
				throw new UsageException(((String) out[0]).intern());
			}

			// Only the low seven bits are range-checked, so a number with bit 7 set passes: 0x85
			// is accepted because 0x05 is at most 0x1F, while 0x20 is rejected. The full byte, bit
			// 7 included, is what goes into the command buffer.
			if ((mFileNumber & 0x7F) > 0x1F) {
				final int start = 4530 - Color.argb(0, 0, 0, 0);
				final char key = (char) (57709 - ExpandableListView.getPackedPositionGroup(0L));
				final int length = 64 - Long.signum(SystemClock.elapsedRealtime());
				final Object[] out = new Object[1];
				decodeString(start, key, length, out);
				throw new UsageException(((String) out[0]).intern());
			}

			// Log details.
			final NxpLogger logger = modulesObj.logger;
			final ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
			final Object[] tagOut = new Object[1];
			decodeString((ViewConfiguration.getTapTimeout() >> 16) + 78,
					(char) (-1 - android.os.Process.getGidForName("")),
					10 - TextUtils.indexOf("", ""), tagOut);
			final String tag = ((String) tagOut[0]).intern();
			final StringBuilder details = new StringBuilder();
			final Object[] firstOut = new Object[1];
			decodeString(6117 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
					(char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
					35 - View.resolveSizeAndState(0, 0, 0), firstOut);
			details.append(((String) firstOut[0]).intern()).append(mFileNumber);
			final Object[] secondOut = new Object[1];
			decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 5802,
					(char) (android.os.Process.myTid() >> 22),
					Drawable.resolveOpacity(0, 0) + 8, secondOut);
			details.append(((String) secondOut[0]).intern()).append(mValue);
			final Object[] thirdOut = new Object[1];
			decodeString(Drawable.resolveOpacity(0, 0) + 5059,
					(char) Gravity.getAbsoluteGravity(0, 0),
					20 - KeyEvent.normalizeMetaState(0), thirdOut);
			logger.log(logLevel, tag, details.append(((String) thirdOut[0]).intern())
					.append(mCommunicationType.name()).toString());

			/*
			 * Create command data. Everything is accommodated in command APDU
			 * for this command.
			 */
			final byte[] commandBuffer = { (byte) mFileNumber };
			// The file number travels in the header buffer and the value in the data part of the
			// same command.
			final byte[] valueData = mUtility.intToBytes(mValue, 4);
			final CommandSet commandSet = getCommandSet();
			final DESFireCommand commandData = new DESFireCommand(
					(byte) 0x1C, commandBuffer, valueData,
						mCommunicationType, commandSet);

			// Create response handler object.
			final CommunicationType commTypePlain = CommunicationType.Plain;
			final CommandSet responseCommandSet = getCommandSet();
			final DESFireResponse rspHandler =
					new DESFireResponse(commTypePlain, responseCommandSet);

			// Send the data exchange command.
			transceive(commandData, rspHandler);
			rspHandler.invalidResponse();
			final NxpLogger doneLogger = modulesObj.logger;
			final Object[] doneTagOut = new Object[1];
			decodeString(78 - (ViewConfiguration.getEdgeSlop() >> 16),
					(char) (Long.signum(ViewConfiguration.getZoomControlsTimeout()) - 1),
					10 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), doneTagOut);
			final String doneTag = ((String) doneTagOut[0]).intern();
			final Object[] doneTextOut = new Object[1];
			decodeString(Long.signum(SystemClock.uptimeMillis()) + 6151,
					(char) (17264 - TextUtils.getTrimmedLength("")),
					Color.blue(0) + 26, doneTextOut);
			doneLogger.log(logLevel, doneTag, ((String) doneTextOut[0]).intern());
		} catch (final ArrayIndexOutOfBoundsException e) {
			final Object[] out = new Object[1];
			decodeString(1160 - TextUtils.getTrimmedLength(""),
					(char) (android.os.Process.getGidForName("") + 60362),
					19 - (ViewConfiguration.getEdgeSlop() >> 16), out);
			DebugLog.log(((String) out[0]).intern());
			return;
		}

		final int counter = getReader + 83;
		decode = counter % 128;
		if (counter % 2 != 0) {
			throw null;
		}
	}

	/**
	 * Populates the key type for PICC master key if the selected application
	 * is 0 and the key number is 0.
	 */
	public byte populateKeyTypeForPiccMasterKey(byte keyId,
			final KeyType keyType) {
		decode = (getReader + 77) % 128;
		// Type bits are added only for key 0 of application 0; any other key, or any other
		// selected application (including -1 when none is selected), returns keyId unchanged.
		if (mSelectedApplication == 0 && keyId == 0) {
			switch (keyType) {
			case DES:
			case TWO_KEY_THREEDES:
				keyId = (byte) keyId;
				break;
			// Sets bit 6, so key 0 becomes 0x40.
			case THREE_KEY_THREEDES:
				keyId = (byte) (keyId | (1 << 6));
				decode = (getReader + 107) % 128;
				break;
			// Sets bit 7, so key 0 becomes 0x80.
			case AES128:
				keyId = (byte) (keyId | (1 << 7));
				break;
			// Sets bits 6 and 7, so key 0 becomes 0xC0. DES and two-key 3DES add no bits and stay
			// 0x00.
			case AES256:
				keyId = (byte) (keyId | (3 << 6));
				break;
			default:
				break;
			}
		}
		final int counter = getReader + 97;
		decode = counter % 128;
		if (counter % 2 != 0) {
			throw null;
		}
		return keyId;
	}

	/**
	 * Prepares Header buffer for change key command
	 * 
	 */
	public byte[] prepareChangeKeyCommandHeaderBuffer(
			final byte keNoToChange, final byte mCurrentEV1KeyNo,
			final KeyType mKeyType) {
		getReader = (decode + 119) % 128;
		// The header is a single byte: the current key number with any PICC master key type bits
		// added.
		final byte[] commandBuffer = {
				populateKeyTypeForPiccMasterKey(mCurrentEV1KeyNo, mKeyType) };
		decode = (getReader + 93) % 128;
		return commandBuffer;
	}

    @Override
    public byte[] readData(int fileNumber, int offset, int length, IDESFireEV1.CommunicationType mCommunicationType, int fileSize) {
        // Advance the call-state counters; their parity selects the branches below
        int counter = readerState + 83;
        int state = counter % 128;
        decodeState = state;
        try {
            if (counter % 2 != 0 ? (fileNumber & 0x30) <= 113 : (fileNumber & 0x7f) <= 31) {
                if (offset >= 0) {
                    state += 123;
                    readerState = state % 128;
                    if (length >= 0) {
                        NxpLogger nxpLogger = this.modulesObj.logger;
                        ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
                        float complexToFloat = TypedValue.complexToFloat(0);
                        Object[] tag = new Object[1];
                        decodeString(MotionEvent.axisFromString("") + 79,
                                (char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                TextUtils.lastIndexOf("", '0', 0) + 11, tag);
                        String logTag = ((String) tag[0]).intern();
                        StringBuilder builder = new StringBuilder();
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        Object[] part1 = new Object[1];
                        decodeString(View.MeasureSpec.getMode(0) + 5011,
                                (char) (42666 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)),
                                30 - (ViewConfiguration.getJumpTapTimeout() >> 16), part1);
                        builder.append(((String) part1[0]).intern()).append(fileNumber);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        Object[] part2 = new Object[1];
                        decodeString(5040 - (byte) KeyEvent.getModifierMetaStateMask(),
                                (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 3777),
                                10 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), part2);
                        builder.append(((String) part2[0]).intern()).append(offset);
                        Object[] part3 = new Object[1];
                        decodeString(5050 - View.resolveSizeAndState(0, 0, 0),
                                (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 43472),
                                9 - KeyEvent.getDeadChar(0, 0), part3);
                        builder.append(((String) part3[0]).intern()).append(length);
                        Object[] part4 = new Object[1];
                        decodeString((ViewConfiguration.getEdgeSlop() >> 16) + 5059,
                                (char) (TextUtils.indexOf("", '0', 0, 0) + 1),
                                20 - (ViewConfiguration.getJumpTapTimeout() >> 16), part4);
                        nxpLogger.log(logLevel, logTag,
                                builder.append(((String) part4[0]).intern()).append(mCommunicationType.name()).toString());

                        // 0xBD: read data command code
                        byte commandMode = getProperFrameCommand((byte) -67);
                        IUtility utility = CustomModules.getUtility();
                        byte[][] commandParts = {{(byte) fileNumber}, this.mUtility.intToBytes(offset, 3), this.mUtility.intToBytes(length, 3)};
                        byte[] passData = utility.concatenate(commandParts);
                        DESFireCommand command = new DESFireCommand(commandMode, passData,
                                getCommunicationTypeForReadDataAndRecordsCommands(mCommunicationType), getCommandSet());

                        command.setExpectedDataLength(length);

                        DESFireResponse response = new DESFireResponse(mCommunicationType, getCommandSet());
                        if (length == 0) {
                            readerState = (decodeState + 57) % 128;
                            // A length of zero reads up to the end of the file
                            if (fileSize == 0) {
                                response.setExpectedDataLength(-1);
                                response.paddingMethod = ICryptoGram.PaddingMethod.VARIABLE_LENGTH;
                            } else {
                                response.setExpectedDataLength(fileSize - offset);
                                response.paddingMethod = ICryptoGram.PaddingMethod.VARIABLE_LENGTH;
                            }
                        } else {
                            response.setExpectedDataLength(length);
                        }

                        transceive(command, response);
                        response.invalidResponse();
                        byte[] data = response.getData();
                        NxpLogger resultLogger = this.modulesObj.logger;
                        float friction = ViewConfiguration.getScrollFriction();
                        Object[] resultTag = new Object[1];
                        decodeString(78 - View.MeasureSpec.getSize(0),
                                (char) ((friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1) - 1),
                                10 - (android.os.Process.myPid() >> 22), resultTag);
                        String resultLogTag = ((String) resultTag[0]).intern();
                        StringBuilder resultBuilder = new StringBuilder();
                        Object[] resultText = new Object[1];
                        decodeString(TextUtils.getTrimmedLength("") + 5079,
                                (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                                (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 17, resultText);
                        resultLogger.log(logLevel, resultLogTag,
                                resultBuilder.append(((String) resultText[0]).intern()).append(this.mUtility.bytesToHex(data)).toString());
                        return data;
                    }
                }
                Object[] message = new Object[1];
                decodeString(TextUtils.getOffsetAfter("", 0) + 4982, (char) View.getDefaultSize(0, 0),
                        29 - ExpandableListView.getPackedPositionGroup(0L), message);
                throw new UsageException(((String) message[0]).intern());
            } else {
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                char key = (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 57709);
                float maxVolume = AudioTrack.getMaxVolume();
                Object[] message = new Object[1];
                decodeString((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 4529, key,
                        64 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), message);
                throw new UsageException(((String) message[0]).intern());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            float maxVolume = AudioTrack.getMaxVolume();
            Object[] message = new Object[1];
            decodeString(1161 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                    (char) (View.MeasureSpec.getSize(0) + 60361),
                    ExpandableListView.getPackedPositionType(0L) + 19, message);
            DebugLog.error(((String) message[0]).intern());
            return null;
        }
    }

    @Override
    public INdefMessage readNDEF() {
        int counter = decodeState + 33;
        readerState = counter % 128;
        CardType cardType = this.mType;
        try {
            if (counter % 2 == 0) {
                throw null;
            }
            if (cardType == CardType.DESFireEV2) {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                float scrollFriction = ViewConfiguration.getScrollFriction();
                Object[] event = new Object[1];
                decodeString(9713 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                        (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 44603),
                        65 - (ViewConfiguration.getEdgeSlop() >> 16), event);
                tracker.trackEvent(((String) event[0]).intern());
            } else if (cardType == CardType.DESFireEV3) {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                int keyBase = 9778 - TextUtils.getCapsMode("", 0, 0);
                char key = (char) (TextUtils.indexOf("", '0', 0, 0) + 28438);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                Object[] event = new Object[1];
                decodeString(keyBase, key, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 64, event);
                tracker.trackEvent(((String) event[0]).intern());
            }
            if (!this.mIsT4T) {
                isT4T();
                if (!mIsT4T) {
                    Object[] message = new Object[1];
                    decodeString(View.resolveSize(0, 0) + 9359, (char) (ViewConfiguration.getEdgeSlop() >> 16),
                            TextUtils.indexOf("", '0') + 25, message);
                    throw new UsageException(((String) message[0]).intern());
                }
            }
            IDESFireEV1.CommandSet commandSet = getCommandSet();
            int selectedApplication = this.mSelectedApplication;
            NdefMessageWrapper ndefMessage = null;
            if (commandSet == IDESFireEV1.CommandSet.ISO) {
                if (selectedApplication != 0) {
                    isoSelectMasterFile();
                }
                isoSelectFile(DESFireConstants.NDEF_APP_DFNAME, (byte) 4);
                isoSelectFileEFunderDF(this.mUtility.reverse(DESFireConstants.NDEF_FID_CC));
                byte[] ccFileData = isoReadBinary(9, 2);
                if (ccFileData == null) {
                    int keyBase = 9163 - Color.argb(0, 0, 0, 0);
                    char key = (char) (59854 - Color.argb(0, 0, 0, 0));
                    Object[] message = new Object[1];
                    decodeString(keyBase, key, TextUtils.indexOf("", "") + 36, message);
                    throw new UsageException(((String) message[0]).intern());
                }
                NxpLogger nxpLogger = this.modulesObj.logger;
                ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
                Object[] tag = new Object[1];
                decodeString(78 - KeyEvent.getDeadChar(0, 0), (char) KeyEvent.getDeadChar(0, 0),
                        9 - TextUtils.lastIndexOf("", '0', 0), tag);
                String logTag = ((String) tag[0]).intern();
                StringBuilder builder = new StringBuilder();
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                Object[] text = new Object[1];
                decodeString((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 9141,
                        (char) TextUtils.getOffsetBefore("", 0), 23 - View.resolveSizeAndState(0, 0, 0), text);
                nxpLogger.log(logLevel, logTag,
                        builder.append(((String) text[0]).intern()).append(this.mUtility.bytesToHex(ccFileData)).toString());
                // The capability container names the NDEF file to select next
                isoSelectFileEFunderDF(this.mUtility.reverse(ccFileData));
                byte[] ndefLength = isoReadBinary(0, 2);
                if (ndefLength != null) {
                    int DECNdefLength = this.mUtility.bytesToInt(this.mUtility.reverse(ndefLength));
                    if (DECNdefLength <= 0) {
                        int keyBase = Drawable.resolveOpacity(0, 0) + 9843;
                        char key = (char) (View.MeasureSpec.getMode(0) + 17467);
                        float pointLength = PointF.length(0.0F, 0.0F);
                        Object[] message = new Object[1];
                        decodeString(keyBase, key, (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 34, message);
                        throw new UsageException(((String) message[0]).intern());
                    }
                    byte[] dataFromNDEF = new byte[this.mUtility.bytesToInt(this.mUtility.reverse(ndefLength))];
                    int index = 0;
                    // Read the NDEF file in 256-byte blocks after its two length bytes
                    readLoop:
                    while (true) {
                        int position;
                        byte[] readData;
                        do {
                            if (DECNdefLength <= 256) {
                                int lastPosition = index << 8;
                                byte[] readData2 = isoReadBinary(lastPosition + 2, 0);
                                if (readData2 != null) {
                                    System.arraycopy(readData2, 0, dataFromNDEF, lastPosition, DECNdefLength);
                                    ndefMessage = new NdefMessageWrapper(dataFromNDEF);
                                }
                                break readLoop;
                            }
                            DECNdefLength -= 256;
                            position = index << 8;
                            readData = isoReadBinary(position + 2, 0);
                        } while (readData == null);
                        int loopCounter = readerState + 115;
                        decodeState = loopCounter % 128;
                        if (loopCounter % 2 != 0) {
                            System.arraycopy(readData, 1, dataFromNDEF, index + 88, 3259);
                            index += 23;
                            continue;
                        }
                        System.arraycopy(readData, 0, dataFromNDEF, position, 256);
                        index++;
                    }
                }
            } else {
                if (selectedApplication != 0) {
                    selectApplication(0);
                }
                selectApplication(getNativeNdefAppInfo().appId);
                KeyData keyData = getmECBdesCipher().toKeyData(DESFireKeyUtils.KEY_3DES_DEFAULT_24);
                authenticate(0, IDESFireEV1.AuthType.Native, KeyType.THREE_KEY_THREEDES, keyData);
                byte[] ndefLen = readData(2, 0, 2);
                byte[] ndefData = readData(2, 2, this.mUtility.bytesToInt(this.mUtility.reverse(ndefLen)));
                if (ndefData != null) {
                    ndefMessage = new NdefMessageWrapper(ndefData);
                }
            }
            CustomModules modules = this.modulesObj;
            if (ndefMessage != null) {
                NxpLogger nxpLogger = modules.logger;
                ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
                int keyBase = 78 - Color.alpha(0);
                char key = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                Object[] tag = new Object[1];
                decodeString(keyBase, key, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 9, tag);
                String logTag = ((String) tag[0]).intern();
                StringBuilder builder = new StringBuilder();
                Object[] text = new Object[1];
                decodeString(9877 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                        (char) (KeyEvent.keyCodeFromString("") + 14260), 24 - View.getDefaultSize(0, 0), text);
                nxpLogger.log(logLevel, logTag,
                        builder.append(((String) text[0]).intern())
                                .append(this.mUtility.bytesToHex(ndefMessage.toByteArray())).toString());
            } else {
                NxpLogger nxpLogger = modules.logger;
                ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
                Object[] tag = new Object[1];
                decodeString(77 - TextUtils.lastIndexOf("", '0', 0), (char) TextUtils.indexOf("", "", 0, 0),
                        Color.rgb(0, 0, 0) + 16777226, tag);
                String logTag = ((String) tag[0]).intern();
                int keyBase = (ViewConfiguration.getWindowTouchSlop() >> 8) + 9901;
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                Object[] text = new Object[1];
                decodeString(keyBase, (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1),
                        ExpandableListView.getPackedPositionGroup(0L) + 29, text);
                nxpLogger.log(logLevel, logTag, ((String) text[0]).intern());
            }
            int exitCounter = readerState + 77;
            decodeState = exitCounter % 128;
            if (exitCounter % 2 != 0) {
                throw null;
            }
            return ndefMessage;
        } catch (ArrayIndexOutOfBoundsException e) {
            int keyBase = 1160 - Color.alpha(0);
            char key = (char) (60361 - (ViewConfiguration.getJumpTapTimeout() >> 16));
            Object[] message = new Object[1];
            decodeString(keyBase, key, TextUtils.indexOf("", '0', 0, 0) + 20, message);
            DebugLog.error(((String) message[0]).intern());
            return null;
        }
    }

	@Override
	public byte[] readRecords(int fileNo, int recNo, int noOfRec, int recSize,
			CommunicationType commType, int nLength) {

		try {

			// Parameters are checked before anything is logged or sent.
			verifyReadRecordsParameters(fileNo, recNo, noOfRec);

			NxpLogger nxpLog = modulesObj.logger;
			ILogger.LogLevel lp = ILogger.LogLevel.DEBUG;
			Object[] tagOut = new Object[1];
			// Log labels come from decodeString through a one-element out array and are interned
			// before use.
			decodeString(78 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
					(char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
					10 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), tagOut);
			String tag = ((String) tagOut[0]).intern();

			long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			Object[] fileNoOut = new Object[1];
			decodeString(6726 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1),
					(char) (1018 - View.resolveSize(0, 0)),
					33 - TextUtils.indexOf("", "", 0), fileNoOut);
			String fileNoLabel = ((String) fileNoOut[0]).intern();

			long uptime = SystemClock.uptimeMillis();
			int recNoOffset = 6759 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1);
			float minVolume = AudioTrack.getMinVolume();
			Object[] recNoOut = new Object[1];
			decodeString(recNoOffset,
					(char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
					16 - (ViewConfiguration.getScrollBarSize() >> 8), recNoOut);
			String recNoLabel = ((String) recNoOut[0]).intern();

			Object[] noOfRecOut = new Object[1];
			decodeString(6773 - TextUtils.indexOf("", '0', 0),
					(char) (32048 - View.MeasureSpec.makeMeasureSpec(0, 0)),
					View.MeasureSpec.getMode(0) + 14, noOfRecOut);
			String noOfRecLabel = ((String) noOfRecOut[0]).intern();

			float scrollFriction = ViewConfiguration.getScrollFriction();
			Object[] recSizeOut = new Object[1];
			decodeString((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 6787,
					(char) (17493 - (ViewConfiguration.getDoubleTapTimeout() >> 16)),
					TextUtils.indexOf("", '0', 0) + 14, recSizeOut);
			String recSizeLabel = ((String) recSizeOut[0]).intern();

			Object[] commTypeOut = new Object[1];
			decodeString(5059 - View.resolveSizeAndState(0, 0, 0),
					(char) TextUtils.getCapsMode("", 0, 0),
					19 - TextUtils.indexOf("", '0'), commTypeOut);
			String commTypeLabel = ((String) commTypeOut[0]).intern();

			long threadTime = SystemClock.currentThreadTimeMillis();
			int nLengthOffset = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 6800;
			char nLengthKey = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
			long cpuTime = android.os.Process.getElapsedCpuTime();
			Object[] nLengthOut = new Object[1];
			decodeString(nLengthOffset, nLengthKey,
					13 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1), nLengthOut);

			nxpLog.log(lp, tag, new StringBuilder().append(fileNoLabel).append(fileNo)
					.append(recNoLabel).append(recNo)
					.append(noOfRecLabel).append(noOfRec)
					.append(recSizeLabel).append(recSize)
					.append(commTypeLabel).append(commType.name())
					.append(((String) nLengthOut[0]).intern()).append(nLength).toString());

			byte command = (byte) 0xBB;
			command = getProperFrameCommand(command);

			// Payload is 7 bytes: the file number as one byte, then recNo and noOfRec as 3 bytes
			// each.
			byte[] parameters=CustomModules.getUtility().concat(new byte[][]{{(byte) fileNo},mUtility.intToBytes(recNo, 3),mUtility.intToBytes(noOfRec, 3)});
			// The command may be framed with a different communication type than the caller's; the
			// response below is still built with the caller's commType.
			CommunicationType cmdCommType = getCommunicationTypeForReadDataAndRecordsCommands(commType);

			CommandSet cmdSet = getCommandSet();

			DESFireCommand desFireCmd = new DESFireCommand(command,
					parameters, cmdCommType, cmdSet);

			if (recNo == 0) {
				decode = (getReader + 13) % 128;
			}

			// Expected command length: both zero reads everything, so the whole nLength; noOfRec
			// zero alone reads from recNo to the end, e.g. nLength 100, recNo 2, recSize 10 gives
			// 80; otherwise noOfRec * recSize, e.g. 3 * 16 = 48.
			if ((recNo == 0) && (noOfRec == 0)) {
				desFireCmd.setExpectedDataLength(nLength);
			} else {
				if (noOfRec == 0) {
					getReader = (decode + 97) % 128;
					desFireCmd.setExpectedDataLength(nLength - (recNo * recSize));
				} else
					desFireCmd.setExpectedDataLength(noOfRec * recSize);
			}

			CommandSet cmdSet1 = getCommandSet();
			DESFireResponse desFireResp = new DESFireResponse(commType, cmdSet1);

			// For the read-everything case the response expects length 0 with padding stripped,
			// while the command above was given nLength; the read-to-end case strips padding too.
			if ((recNo == 0) && (noOfRec == 0)) {
				getReader = (decode + 69) % 128;
				desFireResp.setExpectedDataLength(0);
				desFireResp.paddingMethod = ICryptoGram.PaddingMethod.STRIP_PADDING;
			} else if (noOfRec == 0) {
				getReader = (decode + 39) % 128;
				desFireResp.setExpectedDataLength(nLength - (recNo * recSize));
				desFireResp.paddingMethod = ICryptoGram.PaddingMethod.STRIP_PADDING;
			} else {
				desFireResp.setExpectedDataLength(noOfRec * recSize);
			}

			transceive(desFireCmd, desFireResp);

			// The response is checked before its data is read and logged.
			desFireResp.invalidResponse();

			byte [] result =desFireResp.getData();

			NxpLogger resultLog = modulesObj.logger;
			float friction = ViewConfiguration.getScrollFriction();
			int resultTagOffset = 79 - (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1);
			char resultTagKey = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
			float resultMinVolume = AudioTrack.getMinVolume();
			Object[] resultTagOut = new Object[1];
			decodeString(resultTagOffset, resultTagKey,
					(resultMinVolume > 0.0F ? 1 : resultMinVolume == 0.0F ? 0 : -1) + 10, resultTagOut);
			String resultTag = ((String) resultTagOut[0]).intern();

			int dataOffset = View.MeasureSpec.makeMeasureSpec(0, 0) + 6813;
			char dataKey = (char) (3254 - TextUtils.indexOf("", '0', 0, 0));
			long resultThreadTime = SystemClock.currentThreadTimeMillis();
			Object[] dataOut = new Object[1];
			decodeString(dataOffset, dataKey,
					(resultThreadTime < -1L ? -1 : resultThreadTime == -1L ? 0 : 1) + 19, dataOut);
			resultLog.log(lp, resultTag, new StringBuilder().append(((String) dataOut[0]).intern())
					.append(mUtility.toHexString(result)).toString());

			return result;

		}catch (ArrayIndexOutOfBoundsException arrExp) {
			Object[] msgOut = new Object[1];
			decodeString(1160 - TextUtils.getCapsMode("", 0, 0),
					(char) (60361 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)),
					19 - TextUtils.indexOf("", "", 0), msgOut);
			DebugLog.d(((String) msgOut[0]).intern());
		}

		return null;
	}

	/**
	 * Executes the select application command.
	 * @param applicationNumber application id, at most three bytes
	 */
	@Override
	public void selectApplication(int applicationNumber) {

		// When decode is odd, decode + 79 is even and the method throws NullPointerException
		// before any argument check; with decode 0 it continues and getReader becomes 79.
		int entryState = decode + 79;
		getReader = entryState % 128;
		if (entryState % 2 == 0) {
			throw null;
		}

		try {
			// 16777215 is the largest 3-byte value, the width the id is sent in; larger ids raise
			// UsageException.
			if(applicationNumber > 16777215){
				long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
				Object[] msgOut = new Object[1];
				decodeString(Color.green(0) + 2807,
						(char) (groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1),
						45 - TextUtils.indexOf("", '0', 0), msgOut);
				String msg = ((String) msgOut[0]).intern();
				throw new UsageException(msg);
			}

			// IV is reset to 8 zero bytes and the auth type set to Native before the select is
			// sent.
			mIV = new byte[8];
			setCurrentAuth(AuthType.Native);

			NxpLogger nxpLog=modulesObj.logger;
			ILogger.LogLevel lp = ILogger.LogLevel.DEBUG;
			int tagOffset = KeyEvent.getDeadChar(0, 0) + 78;
			long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
			Object[] tagOut = new Object[1];
			decodeString(tagOffset,
					(char) (groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1),
					10 - (ViewConfiguration.getWindowTouchSlop() >> 8), tagOut);
			String tag = ((String) tagOut[0]).intern();
			Object[] msgOut = new Object[1];
			decodeString(ExpandableListView.getPackedPositionType(0L) + 2853,
					(char) (2926 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
					30 - KeyEvent.keyCodeFromString(""), msgOut);
			nxpLog.log(lp, tag, new StringBuilder().append(((String) msgOut[0]).intern())
					.append(applicationNumber).toString());

			byte command = (byte) 0x5A;
			byte[] parameters;

			parameters = mUtility.intToBytes(applicationNumber, 3);

			DESFireCommand cmd = new DESFireCommand(command, parameters, CommunicationType.Plain, getCommandSet());
			DESFireResponse response = new DESFireResponse(CommunicationType.Plain, getCommandSet());

			transceive(cmd, response);

			// The status is checked before any selection state changes, so a rejected select
			// leaves the previous application in place.
			if(getCommandSet() == CommandSet.ISO){
				int isoState = decode + 5;
				getReader = isoState % 128;

				if (isoState % 2 != 0) {
					DESFireUtil.invalidResponseISO(response.getSW1SW2());
				} else {
					DESFireUtil.invalidResponseISO(response.getSW1SW2());
					// always throws ArithmeticException
					int trap = 71 / 0;
				}
			}else
				DESFireUtil.invalidResponse(response);

			mSelectedApplication = applicationNumber;

			// Application 0 selects the MF level; any other id selects a DF.
			if(mSelectedApplication == 0) {
				isPICCMasterApplicationSelected = true;
				mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
			} else
				mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.DF;

			// Any selection drops the current authentication.
			mIsAuthenticated = false;

			NxpLogger doneLog = modulesObj.logger;
			int doneTagOffset = 78 - (ViewConfiguration.getFadingEdgeLength() >> 16);
			char doneTagKey = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
			long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
			Object[] doneTagOut = new Object[1];
			decodeString(doneTagOffset, doneTagKey,
					(zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1) + 9, doneTagOut);
			String doneTag = ((String) doneTagOut[0]).intern();
			int doneMsgOffset = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 2883;
			long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			char doneMsgKey = (char) ((actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1) + 535);
			long zoomTimeout1 = ViewConfiguration.getZoomControlsTimeout();
			Object[] doneMsgOut = new Object[1];
			decodeString(doneMsgOffset, doneMsgKey,
					31 - (zoomTimeout1 < 0L ? -1 : zoomTimeout1 == 0L ? 0 : 1), doneMsgOut);
			doneLog.log(lp, doneTag, ((String) doneMsgOut[0]).intern());

			// NullPointerException is thrown after the state update when getReader is even; with
			// decode 0 on the native path getReader is 79, so 122 is stored in decode and no
			// exception follows.
			int exitState = getReader + 43;
			decode = exitState % 128;
			if (exitState % 2 != 0) {
				throw null;
			}

		} catch (ArrayIndexOutOfBoundsException arrExp){
			int msgOffset = 1159 - ImageFormat.getBitsPerPixel(0);
			float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
			Object[] msgOut = new Object[1];
			decodeString(msgOffset,
					(char) ((fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 60361),
					19 - View.MeasureSpec.getSize(0), msgOut);
			DebugLog.d(((String) msgOut[0]).intern());
		}
	}


	/**
	 * Sends nP directly through the reader, strips the status from the reply and applies the
	 * cipher for authType to the remaining bytes. Returns null for an auth type or command set not
	 * handled below.
	 */
	public byte[] sendCommandAndGenerateRandomNumberB(byte[] nP, AuthType authType, KeyType kT, IKeyData sk){

		getReader = (decode + 43) % 128;

		Object[] goodOut = new Object[1];
		decodeString(View.MeasureSpec.getSize(0) + 78,
				(char) (-1 - (byte) KeyEvent.getModifierMetaStateMask()),
				10 - View.MeasureSpec.getSize(0), goodOut);
		String good = ((String) goodOut[0]).intern();

		int moreOffset = TextUtils.lastIndexOf("", '0') + 462;
		float maxVolume = AudioTrack.getMaxVolume();
		Object[] moreOut = new Object[1];
		decodeString(moreOffset,
				(char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1),
				22 - TextUtils.indexOf("", '0', 0), moreOut);
		String more = ((String) moreOut[0]).intern();

		Object[] avOut = new Object[1];
		decodeString(484 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
				(char) (KeyEvent.keyCodeFromString("") + 56375),
				20 - (ViewConfiguration.getKeyRepeatDelay() >> 16), avOut);
		String av = ((String) avOut[0]).intern();

		switch (authType) {
		case Native:
			switch (getCommandSet()) {
			case Native: {
				ILogger.LogLevel lp = ILogger.LogLevel.VERBOSE;
				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, nP, StringBuilders.of(more)));

				byte[] e2_seppd_response = modulesObj.reader.transceive(nP);

				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, e2_seppd_response, StringBuilders.of(av)));

				DESFireUtil.invalidResponse(e2_seppd_response);

				// The native reply carries its status in the first byte, so a 17-byte reply leaves
				// 16 bytes. An empty reply reaching this call makes copyOfRange throw
				// IllegalArgumentException.
				byte[] Ek_RndA = Arrays.copyOfRange(e2_seppd_response, 1,
						e2_seppd_response.length);
				// The IV is zeroed and the session key stored before the cipher runs.
				mIV = new byte[8];
				this.sessionKey=sk;
				// Native auth encrypts the card's reply; the ISO and AES branches decrypt it.
				return tripleDesNative(Ek_RndA, DESFireConstants.CipherMode.ENCRYPT);
			}

			case ISO: {
				ILogger.LogLevel lp = ILogger.LogLevel.VERBOSE;
				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, nP, StringBuilders.of(more)));

				byte[] e2_seppd_response = modulesObj.reader.transceive(nP);

				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, e2_seppd_response, StringBuilders.of(av)));

				DESFireUtil.invalidResponseISO(e2_seppd_response);
				// ISO replies end with SW1 SW2, so the last two bytes are dropped; a reply shorter
				// than 2 bytes makes copyOfRange throw IllegalArgumentException.
				byte[] Ek_RndA=Arrays.copyOfRange(e2_seppd_response, 0, (e2_seppd_response).length-2);
				mIV = new byte[8];
				this.sessionKey=sk;
				return tripleDesNative(Ek_RndA, DESFireConstants.CipherMode.ENCRYPT);
			}

			default:
				return null;
			}

		case ISO:
			switch (getCommandSet()) {
			case Native: {
				ILogger.LogLevel lp = ILogger.LogLevel.VERBOSE;
				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, nP, StringBuilders.of(more)));

				byte[] e2_seppd_response = modulesObj.reader.transceive(nP);

				DESFireUtil.invalidResponse(e2_seppd_response);

				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, e2_seppd_response, StringBuilders.of(av)));

				byte[] Ek_RndA = Arrays.copyOfRange(e2_seppd_response, 1,
						e2_seppd_response.length);
				mIV = new byte[8];
				this.sessionKey=sk;
				return tripleDes(Ek_RndA, DESFireConstants.CipherMode.DECRYPT);
			}

			case ISO: {
				ILogger.LogLevel lp = ILogger.LogLevel.VERBOSE;
				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, nP, StringBuilders.of(more)));

				byte[] e2_seppd_response = modulesObj.reader.transceive(nP);

				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, e2_seppd_response, StringBuilders.of(av)));

				DESFireUtil.invalidResponseISO(e2_seppd_response);
				byte[] Ek_RndA = Arrays.copyOfRange(e2_seppd_response, 0, (e2_seppd_response).length-2);
				mIV = new byte[8];
				this.sessionKey=sk;
				byte[] n = tripleDes(Ek_RndA, DESFireConstants.CipherMode.DECRYPT);
				getReader = (decode + 17) % 128;
				return n;
			}

			default:
				return null;
			}

		case AES:
			switch (getCommandSet()) {
			case Native: {
				ILogger.LogLevel lp = ILogger.LogLevel.VERBOSE;
				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, nP, StringBuilders.of(more)));

				byte[] e2_seppd_response = modulesObj.reader.transceive(nP);

				DESFireUtil.invalidResponse(e2_seppd_response);

				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, e2_seppd_response, StringBuilders.of(av)));

				byte[] Ek_RndA = Arrays.copyOfRange(e2_seppd_response, 1,
						e2_seppd_response.length);
				// AES uses a 16-byte zero IV; both DES variants use 8 bytes.
				mIV = new byte[16];
				this.sessionKey=sk;
				return aes(Ek_RndA, DESFireConstants.CipherMode.DECRYPT);
			}

			case ISO: {
				ILogger.LogLevel lp = ILogger.LogLevel.VERBOSE;
				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, nP, StringBuilders.of(more)));

				byte[] e2_seppd_response = modulesObj.reader.transceive(nP);

				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, e2_seppd_response, StringBuilders.of(av)));

				DESFireUtil.invalidResponseISO(e2_seppd_response);
				byte[] Ek_RndA = Arrays.copyOfRange(e2_seppd_response, 0, (e2_seppd_response).length-2);
				mIV = new byte[16];
				this.sessionKey=sk;
				return aes(Ek_RndA, DESFireConstants.CipherMode.DECRYPT);
			}

			default:
				return null;
			}

		default:
			break;
		}

		return null;
	}

    @Override
    public void setCommandSet(IDESFireEV1.CommandSet cmdSet) {
        decodeState = (readerState + 65) % 128;
        this.mCmdSet = cmdSet;
        if (decodeState % 2 != 0) {
            throw null;
        }
    }

    public void setCurrentAuth(IDESFireEV1.AuthType authType) {
        int counter = decodeState;
        int next = counter + 47;
        readerState = next % 128;
        this.mCurrentAuth = authType;
        if (next % 2 == 0) {
            int unused = 81 / 0;
        }
        counter += 79;
        readerState = counter % 128;
    }

    @Override
    public void setConfigurationByte(EV1PICCConfigurationSettings settings) {
        try {
            try {
                NxpLogger logger = modulesObj.logger;
                ILogger.LogLevel level = ILogger.LogLevel.Info;
                Object[] tagOut = new Object[1];
                decodeString((ViewConfiguration.getTapTimeout() >> 16) + 78, (char) TextUtils.indexOf("", ""),
                        View.resolveSizeAndState(0, 0, 0) + 10, tagOut);
                String tag = ((String) tagOut[0]).intern();
                StringBuilder message = new StringBuilder();
                Object[] prefixOut = new Object[1];
                decodeString((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 9596,
                        (char) (21635 - View.MeasureSpec.makeMeasureSpec(0, 0)),
                        33 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), prefixOut);
                message.append(((String) prefixOut[0]).intern());
                IUtility utility = CustomModules.getUtility();
                message.append(utility.toHexString(settings.toByteArray()));
                logger.log(level, tag, message.toString());

                // The configuration is sent enciphered, so an authenticated session is required
                // first. Without one a UsageException is thrown before anything is sent.
                if (!mIsAuthenticated) {
                    int errorOffset = TextUtils.indexOf("", '0', 0) + 9630;
                    long uptimeMillis = SystemClock.uptimeMillis();
                    Object[] errorOut = new Object[1];
                    decodeString(errorOffset, (char) (1 - Long.signum(uptimeMillis)),
                            48 - (ViewConfiguration.getScrollBarSize() >> 8), errorOut);
                    throw new UsageException(((String) errorOut[0]).intern());
                }

                // The first byte of the prepared data is the option and goes into the command
                // header. The remaining bytes are the enciphered payload. If settings produce an
                // empty array, indexing it throws and ends up in the handler below.
                byte[] configData = addDelegatedApplicationMacForDesFireEV2(settings, settings.toByteArray());
                byte option = configData[0];
                DESFireCommand command = new DESFireCommand((byte) 92, new byte[]{option},
                        Arrays.copyOfRange(configData, 1, configData.length),
                        IDESFireEV1.CommunicationType.Enciphered, getCommandSet());
                // Option 2 switches the command to ISO 9797 method 2 padding. Other options keep
                // the command's default padding.
                if (option == 2) {
                    command.paddingMethod = ICryptoGram.PaddingMethod.Iso9797Method2;
                } else {
                    decodeState = (readerState + 77) % 128;
                }

                // The reply to this command is expected MACed even though the command itself is
                // sent enciphered.
                DESFireResponse response = new DESFireResponse(IDESFireEV1.CommunicationType.MACed, getCommandSet());
                transceive(command, response);
                response.invalidResponse();

                Object[] classNameOut = new Object[1];
                decodeBytesToString(classNameBytes[39], classNameBytes[51], classNameBytes[51], classNameOut);
                if (Class.forName((String) classNameOut[0]).isInstance(settings)) {
                    int counter = readerState + 29;
                    int next = counter % 128;
                    decodeState = next;
                    byte[] userDefinedATS = settings.userDefinedATS;
                    if (counter % 2 != 0) {
                        int unused = 29 / 0;
                    }
                    // A user defined ATS announcing a larger frame size allows longer APDUs
                    if (userDefinedATS != null && userDefinedATS[1] == 119) {
                        next += 17;
                        readerState = next % 128;
                        if (next % 2 == 0) {
                            maxAPDULength = 62;
                        } else {
                            maxAPDULength = 124;
                        }
                    }
                }

                NxpLogger endLogger = modulesObj.logger;
                Object[] endTagOut = new Object[1];
                decodeString((ViewConfiguration.getTouchSlop() >> 8) + 78, (char) View.resolveSizeAndState(0, 0, 0),
                        10 - KeyEvent.getDeadChar(0, 0), endTagOut);
                String endTag = ((String) endTagOut[0]).intern();
                int endOffset = 9677 - (android.os.Process.myPid() >> 22);
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                char endKey = (char) (15215 - Long.signum(zoomControlsTimeout));
                float maxVolume = AudioTrack.getMaxVolume();
                int endLength = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 35;
                Object[] endOut = new Object[1];
                decodeString(endOffset, endKey, endLength, endOut);
                endLogger.log(level, endTag, ((String) endOut[0]).intern());
                return;
            } catch (ArrayIndexOutOfBoundsException e) {
                Object[] errorOut = new Object[1];
                decodeString(1159 - TextUtils.indexOf("", '0', 0), (char) (60361 - TextUtils.indexOf("", "", 0, 0)),
                        (ViewConfiguration.getDoubleTapTimeout() >> 16) + 19, errorOut);
                DebugLog.logUsageError(((String) errorOut[0]).intern());
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Sends the command and fills the response. An integrity failure in the reply throws a
     * SecurityException after it is logged.
     */
    public void transceive(DESFireCommand command, DESFireResponse response) {
        decodeState = (readerState + 41) % 128;
        int tagOffset = 77 - ExpandableListView.getPackedPositionChild(0L);
        char tagKey = (char) View.MeasureSpec.getMode(0);
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        Object[] tagOut = new Object[1];
        decodeString(tagOffset, tagKey, 11 - Long.signum(zoomControlsTimeout), tagOut);
        String tag = ((String) tagOut[0]).intern();
        switch (command.mComType) {
            case Enciphered:
                encrypt(command);
                break;
            case MACed:
                command.mMAC = calcMAC(command);
                break;
            case Plain:
                // The MAC is computed under non-native authentication once authenticated, but the
                // returned value is not stored on the command.
                if (mCurrentAuth != IDESFireEV1.AuthType.Native && mIsAuthenticated) {
                    calcMAC(command);
                }
                break;
            default:
                break;
        }
        // The command is split into frames of at most maxAPDULength bytes. Every reply is added to
        // the response. Sending stops early once a reply is not a valid response, and any
        // remaining frames are never sent.
        while (command.hasAdditionalFrame()) {
            byte[] frame = command.getFrameDESFireEV1(maxAPDULength);
            NxpLogger logger = modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.Debug;
            StringBuilder sentLabel = new StringBuilder();
            Object[] sentOut = new Object[1];
            decodeString(KeyEvent.keyCodeFromString("") + 461, (char) View.MeasureSpec.getMode(0),
                    23 - KeyEvent.getDeadChar(0, 0), sentOut);
            sentLabel.append(((String) sentOut[0]).intern());
            logger.log(level, tag, LogFormatter.format(this.mUtility, frame, sentLabel));
            byte[] reply = modulesObj.reader.transceive(frame);
            NxpLogger replyLogger = modulesObj.logger;
            StringBuilder replyLabel = new StringBuilder();
            Object[] replyOut = new Object[1];
            decodeString(484 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                    (char) (TextUtils.getOffsetAfter("", 0) + 56375),
                    (ViewConfiguration.getFadingEdgeLength() >> 16) + 20, replyOut);
            replyLabel.append(((String) replyOut[0]).intern());
            replyLogger.log(level, tag, LogFormatter.format(this.mUtility, reply, replyLabel));
            response.addFrame(reply);
            if (!DESFireUtil.isValidResponse(reply, mCmdSet)) {
                break;
            }
        }
        // Further frames are requested for as long as the response reports more data. Each reply
        // is added in arrival order.
        while (response.hasAdditionalFrame()) {
            byte[] frame = response.additionalFrame();
            NxpLogger logger = modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.Debug;
            StringBuilder sentLabel = new StringBuilder();
            float scrollFriction = ViewConfiguration.getScrollFriction();
            int sentOffset = 10009 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
            char sentKey = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
            long frameZoomTimeout = ViewConfiguration.getZoomControlsTimeout();
            Object[] sentOut = new Object[1];
            decodeString(sentOffset, sentKey, Long.signum(frameZoomTimeout) + 32, sentOut);
            sentLabel.append(((String) sentOut[0]).intern());
            logger.log(level, tag, LogFormatter.format(this.mUtility, frame, sentLabel));
            byte[] reply = modulesObj.reader.transceive(frame);
            NxpLogger replyLogger = modulesObj.logger;
            StringBuilder replyLabel = new StringBuilder();
            Object[] replyOut = new Object[1];
            decodeString(10041 - View.MeasureSpec.makeMeasureSpec(0, 0),
                    (char) ((ViewConfiguration.getTapTimeout() >> 16) + 10806),
                    30 - (byte) KeyEvent.getModifierMetaStateMask(), replyOut);
            replyLabel.append(((String) replyOut[0]).intern());
            replyLogger.log(level, tag, LogFormatter.format(this.mUtility, reply, replyLabel));
            response.addFrame(reply);
        }
        NxpLogger logger = modulesObj.logger;
        ILogger.LogLevel level = ILogger.LogLevel.Info;
        int doneOffset = (ViewConfiguration.getPressedStateDuration() >> 16) + 10072;
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        char doneKey = (char) (Long.signum(globalActionKeyTimeout) + 6531);
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        Object[] doneOut = new Object[1];
        decodeString(doneOffset, doneKey, 18 - Long.signum(elapsedCpuTime), doneOut);
        logger.log(level, tag, ((String) doneOut[0]).intern());
        byte[] data = response.mData;
        // Null or empty data returns before decryption, so no CRC or MAC check runs for such a
        // response.
        if (data == null || data.length == 0) {
            return;
        }
        switch (response.mComType) {
            case Enciphered: {
                // Decryption replaces mData before any padding or CRC is stripped, so every length
                // below refers to the decrypted bytes.
                response.mData = decrypt(response.mData);
                NxpLogger decryptedLogger = modulesObj.logger;
                StringBuilder decryptedLabel = new StringBuilder();
                Object[] decryptedOut = new Object[1];
                decodeString(10089 - Gravity.getAbsoluteGravity(0, 0),
                        (char) (-1 - ExpandableListView.getPackedPositionChild(0L)),
                        16 - ExpandableListView.getPackedPositionChild(0L), decryptedOut);
                decryptedLabel.append(((String) decryptedOut[0]).intern());
                decryptedLogger.log(level, tag, LogFormatter.format(this.mUtility, response.mData, decryptedLabel));
                int length = response.mData.length;
                int commandCode = command.getCommand();
                // Responses to these three command codes are cut by padding rules. All other
                // enciphered responses only lose trailing zeros.
                if (commandCode != -67
                        && (readerState = (decodeState + 93) % 128) >= 0
                        && command.getCommand() != -69 && command.getCommand() != 81) {
                    // Drop the trailing zero bytes of the decrypted data
                    if (length != 0) {
                        decodeState = (readerState + 53) % 128;
                        if (length > 2 && response.mData[length - 2] == 0) {
                            // Only runs when the byte before the last is zero, and the last byte
                            // is always dropped. For example, [A, B, 0, 0, X] scans back to B and
                            // keeps [A, B]. If all those bytes are zero, it stops at two bytes.
                            for (; length > 2; length--) {
                                if (response.mData[length - 2] != 0) {
                                    length--;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // Strip the padding behind the expected data and its CRC
                    int crcLength = mCurrentAuth == IDESFireEV1.AuthType.Native ? 2 : 4;
                    int expectedLength = response.mExpectedDataLength;
                    // The value -1 means no expected length was set, so only the CRC limits how
                    // far the padding scan may go.
                    if (expectedLength == -1) {
                        expectedLength = 0;
                    }
                    ICryptoGram.PaddingMethod paddingMethod = response.paddingMethod;
                    int paddingByte;
                    // Under ISO 9797 method 2 the marker byte alone ends the data, so the expected
                    // length and CRC bounds are dropped. The value -128 is 0x80 as a signed byte.
                    if (paddingMethod == ICryptoGram.PaddingMethod.Iso9797Method2) {
                        paddingByte = -128;
                        crcLength = 0;
                        expectedLength = 0;
                    } else {
                        paddingByte = 0;
                    }
                    if (length != 0) {
                        if (paddingMethod == ICryptoGram.PaddingMethod.Iso9797Method2) {
                            // The scan cuts at the last 0x80 marker byte, dropping the marker and
                            // everything after it. For example, [D1, D2, 0x80, 0, 0] keeps [D1,
                            // D2]. With no marker present, the length falls to zero and the data
                            // ends up empty.
                            while (length > expectedLength + crcLength) {
                                readerState = (decodeState + 89) % 128;
                                length--;
                                if (response.mData[length] == paddingByte) {
                                    break;
                                }
                            }
                        } else {
                            // Walks back over zero padding but never shrinks the data below the
                            // expected data plus its CRC.
                            while (length > expectedLength + crcLength) {
                                length--;
                                if (response.mData[length] != paddingByte) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // Keeps only the first length bytes, as computed by whichever stripping branch
                // ran.
                response.mData = Arrays.copyOfRange(response.mData, 0, length);
                NxpLogger strippedLogger = modulesObj.logger;
                ILogger.LogLevel strippedLevel = ILogger.LogLevel.Info;
                StringBuilder strippedLabel = new StringBuilder();
                int strippedOffset = 10106 - Drawable.resolveOpacity(0, 0);
                float pointLength = PointF.length(0.0F, 0.0F);
                char strippedKey = (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
                int strippedLength = 37 - android.os.Process.getGidForName("");
                Object[] strippedOut = new Object[1];
                decodeString(strippedOffset, strippedKey, strippedLength, strippedOut);
                strippedLabel.append(((String) strippedOut[0]).intern());
                strippedLogger.log(strippedLevel, tag, LogFormatter.format(this.mUtility, response.mData, strippedLabel));
                // Under native authentication the CRC16 must hold over the stripped data. Its two
                // CRC bytes are then removed. A mismatch is logged and raised as a
                // SecurityException.
                if (mCurrentAuth == IDESFireEV1.AuthType.Native) {
                    if (this.mUtility.checkCrc16(response.mData)) {
                        length -= 2;
                        response.mData = Arrays.copyOfRange(response.mData, 0, length);
                        return;
                    }
                    int errorOffset = 10143 - TextUtils.lastIndexOf("", '0', 0);
                    char errorKey = (char) (49496 - Color.argb(0, 0, 0, 0));
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    Object[] errorOut = new Object[1];
                    decodeString(errorOffset, errorKey, Long.signum(packedPositionForChild) + 17, errorOut);
                    String integrityError = ((String) errorOut[0]).intern();
                    DebugLog.logIntegrityError(integrityError);
                    throw new java.lang.SecurityException(integrityError);
                }
                byte[] decrypted = response.mData;
                if (decrypted.length > 0) {
                    IUtility utility = this.mUtility;
                    // The CRC32 runs over the data without its last four bytes, then the SW2
                    // status byte, then those four bytes. So the status byte is covered by the
                    // check even though it is not part of the data.
                    byte[][] crcInput = new byte[3][];
                    crcInput[0] = Arrays.copyOfRange(decrypted, 0, decrypted.length - 4);
                    crcInput[1] = new byte[]{response.mSW2};
                    byte[] current = response.mData;
                    crcInput[2] = Arrays.copyOfRange(current, current.length - 4, current.length);
                    if (utility.checkCrc32(utility.concat(crcInput))) {
                        length -= 4;
                        response.mData = Arrays.copyOfRange(response.mData, 0, length);
                        return;
                    }
                    int errorOffset = (ViewConfiguration.getPressedStateDuration() >> 16) + 10144;
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    char errorKey = (char) (Long.signum(elapsedRealtime) + 49495);
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    Object[] errorOut = new Object[1];
                    decodeString(errorOffset, errorKey, 16 - Long.signum(packedPositionForGroup), errorOut);
                    String integrityError = ((String) errorOut[0]).intern();
                    DebugLog.logIntegrityError(integrityError);
                    throw new java.lang.SecurityException(integrityError);
                }
                int expectedLength = response.mExpectedDataLength;
                if (expectedLength != -1) {
                    if (expectedLength == 0 && command.getCommand() == -69) {
                        byte[] current = response.mData;
                        response.mExpectedDataLength = current.length - 4;
                        response.mData = Arrays.copyOfRange(current, 0, response.mExpectedDataLength);
                        return;
                    }
                    byte[] current = response.mData;
                    if (current.length == response.mExpectedDataLength) {
                        response.mData = Arrays.copyOfRange(current, 0, response.mExpectedDataLength);
                        return;
                    }
                    Object[] errorOut = new Object[1];
                    decodeString(TextUtils.lastIndexOf("", '0', 0, 0) + 10161,
                            (char) (54646 - View.MeasureSpec.makeMeasureSpec(0, 0)), Color.alpha(0) + 28, errorOut);
                    String integrityError = ((String) errorOut[0]).intern();
                    DebugLog.logIntegrityError(integrityError);
                    throw new java.lang.SecurityException(integrityError);
                }
                break;
            }
            case MACed: {
                byte[] macedData = response.mData;
                int expectedLength = response.mExpectedDataLength;
                // A failed MAC check is tolerated only under the ISO command set, when SW1 is not
                // 0x91 and the length matches neither expected-8 nor expected-4. Every other MACed
                // response must pass checkMAC, or a SecurityException is thrown.
                if ((macedData.length != expectedLength - 8 && macedData.length != expectedLength - 4
                        && getCommandSet() == IDESFireEV1.CommandSet.ISO && (response.mSW1 & 0xff) != 145)
                        || checkMAC(response)) {
                    break;
                }
                Object[] errorOut = new Object[1];
                decodeString(10188 - (android.os.Process.myTid() >> 22), (char) TextUtils.indexOf("", "", 0),
                        (android.os.Process.myPid() >> 22) + 11, errorOut);
                String integrityError = ((String) errorOut[0]).intern();
                DebugLog.logIntegrityError(integrityError);
                throw new java.lang.SecurityException(integrityError);
            }
            case Plain:
                // Plain responses are MAC-checked only under the same condition that made the
                // command side compute a MAC.
                if (mCurrentAuth != IDESFireEV1.AuthType.Native && mIsAuthenticated && !checkMAC(response)) {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    int errorOffset = 10189 - Long.signum(uptimeMillis);
                    char errorKey = (char) Color.argb(0, 0, 0, 0);
                    Object[] errorOut = new Object[1];
                    decodeString(errorOffset, errorKey, (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 11, errorOut);
                    String integrityError = ((String) errorOut[0]).intern();
                    DebugLog.logIntegrityError(integrityError);
                    throw new java.lang.SecurityException(integrityError);
                }
                break;
            default:
                break;
        }
    }

	/**
	 * Runs the data through the CBC cipher with mIV and the session key, then leaves mIV on the
	 * last ciphertext block so the next call continues the chain. The data must be at least one
	 * block long. With no CBC cipher it reports an error and returns null.
	 */
	public final byte[] tripleDes(final byte[] data, DESFireConstants.CipherMode enc_dec) {
		flowCounter = (flowState + 7) % 128;
		if (getmCBCdesCipher() != null) {
			if (enc_dec == DESFireConstants.CipherMode.ENCRYPT) {
				byte[] tdesRet = getmCBCdesCipher().encrypt(mIV, data, sessionKey);
				// the last cipher block becomes the next IV
				mIV = Arrays.copyOfRange(tdesRet, tdesRet.length - getmCBCdesCipher().getBlockSize(), tdesRet.length);
				flowState = (flowCounter + 107) % 128;
				return tdesRet;
			}
			byte[] tdesRet = getmCBCdesCipher().decrypt(mIV, data, sessionKey);
			// On decryption the ciphertext is the input, so the next IV is taken from data, not
			// from the result. Example: 24 bytes with an 8-byte block gives mIV = data[16..23].
			mIV = Arrays.copyOfRange(data, data.length - getmCBCdesCipher().getBlockSize(), data.length);
			return tdesRet;
		}
		long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
		float minVolume = AudioTrack.getMinVolume();
		Object[] rU = new Object[1];
		decodeString(10539 - View.combineMeasuredStates(0, 0),
				(char) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 62024),
				22 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), rU);
		DebugLog.reportCipherError(((String) rU[0]).intern());
		return null;
	}

	/**
	 * Chains by hand over the ECB cipher in 8-byte blocks. The chaining value always starts as
	 * eight zero bytes, and mIV is neither read nor updated. The data length must be a multiple of
	 * 8, or the copy into finalData throws.
	 */
	public byte[] tripleDesNative(final byte[] data, DESFireConstants.CipherMode enc_dec) {
		int counter = flowState + 83;
		flowCounter = counter % 128;
		if (counter % 2 != 0) {
			getmECBdesCipher();
			throw null;
		}
		if (getmECBdesCipher() != null) {
			byte[] tdesRet = new byte[8];
			byte[] finalData = new byte[data.length];
			if (enc_dec == DESFireConstants.CipherMode.ENCRYPT) {
				// native send mode: each block is XORed with the previous result and then deciphered
				int next;
				for (int j = 0; j < data.length; j = next) {
					flowState = (flowCounter + 91) % 128;
					ICryptoGram cipher = getmECBdesCipher();
					next = j + 8;
					System.arraycopy(cipher.decrypt(null, mUtility.xor(tdesRet, Arrays.copyOfRange(data, j, next)), sessionKey),
							0, finalData, j, 8);
					// In send mode the next block is XORed with this block's output.
					System.arraycopy(finalData, j, tdesRet, 0, 8);
					flowCounter = (flowState + 105) % 128;
				}
			} else {
				int next;
				for (int j = 0; j < data.length; j = next) {
					ICryptoGram cipher = getmECBdesCipher();
					next = j + 8;
					System.arraycopy(mUtility.xor(tdesRet, cipher.decrypt(null, Arrays.copyOfRange(data, j, next), sessionKey)),
							0, finalData, j, 8);
					// In receive mode the feedback is the incoming block, not the output, so the
					// two branches reverse each other.
					System.arraycopy(data, j, tdesRet, 0, 8);
				}
			}
			return finalData;
		}
		Object[] yU = new Object[1];
		decodeString(10539 - (ViewConfiguration.getScrollBarSize() >> 8),
				(char) (TextUtils.getCapsMode("", 0, 0) + 62024),
				(android.os.Process.myTid() >> 22) + 22, yU);
		DebugLog.reportCipherError(((String) yU[0]).intern());
		return null;
	}

	/**
	 * Moves the selection one level down (MF to DF, DF to EF; EF stays EF) before the
	 * authentication check. State 2 leaves authentication alone. State 0 keeps it only once the
	 * selection has reached EF. Any other value resets to Native and clears mIsAuthenticated.
	 */
	public void updateSelectedFileTypeAndAuthStatus(byte mPiccAuthState) {
		flowCounter = (flowState + 107) % 128;
		switch (mSelectedIsoFileType) {
		case MF:
			mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.DF;
			break;
		case DF:
			mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.EF;
			break;
		default:
			break;
		}
		if (mPiccAuthState != 2) {
			if (mPiccAuthState == 0) {
				int counter = flowCounter + 95;
				flowState = counter % 128;
				if (counter % 2 == 0) {
					int trap = 34 / 0;
				}
				// authentication is kept while an elementary file is selected
				if (mSelectedIsoFileType == DESFireConstants.SELECTED_ISO_FILE_TYPE.EF) {
					return;
				}
			}
			setCurrentAuth(IDESFireEV1.AuthType.Native);
			mIsAuthenticated = false;
		}
	}

	/**
	 * Writes data to a file at an offset. It throws UsageException when data is null or empty,
	 * when the low seven bits of apduCommand exceed 31, or when the offset is negative.
	 */
	@Override
	public void writeData(int apduCommand, int offsetValue, byte[] data, IDESFireEV1.CommunicationType commMode) {
		int counter = flowCounter + 53;
		flowState = counter % 128;
		if (counter % 2 == 0) {
			throw null;
		}

		try {
			if (data == null) {
				long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
				Object[] nU = new Object[1];
				decodeString(TextUtils.indexOf("", '0') + 5097,
						(char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
						(ViewConfiguration.getMinimumFlingVelocity() >> 16) + 23, nU);
				throw new UsageException(((String) nU[0]).intern());
			}
			if (data.length == 0) {
				Object[] sU = new Object[1];
				decodeString((android.os.Process.myPid() >> 22) + 5119,
						(char) (Color.argb(0, 0, 0, 0) + 53429),
						(ViewConfiguration.getPressedStateDuration() >> 16) + 40, sU);
				throw new UsageException(((String) sU[0]).intern());
			}
			// Only the low seven bits are checked, so 0x85 passes as file 5, but the full byte is
			// still sent in params.
			if ((apduCommand & 127) > 31) {
				long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
				Object[] aU = new Object[1];
				decodeString((ViewConfiguration.getFadingEdgeLength() >> 16) + 4530,
						(char) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 57709),
						(ViewConfiguration.getMaximumFlingVelocity() >> 16) + 63, aU);
				throw new UsageException(((String) aU[0]).intern());
			}
			if (offsetValue < 0) {
				int first = TextUtils.lastIndexOf("", '0', 0, 0) + 5160;
				float maxVolume = AudioTrack.getMaxVolume();
				Object[] bU = new Object[1];
				decodeString(first,
						(char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
						40 - (ViewConfiguration.getFadingEdgeLength() >> 16), bU);
				throw new UsageException(((String) bU[0]).intern());
			}
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel k = ILogger.LogLevel.INFO;
			Object[] tagU = new Object[1];
			decodeString(77 - (byte) KeyEvent.getModifierMetaStateMask(),
					(char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
					TextUtils.indexOf("", '0', 0, 0) + 11, tagU);
			String a = ((String) tagU[0]).intern();
			StringBuilder b = new StringBuilder();
			Object[] fileU = new Object[1];
			decodeString(TextUtils.getOffsetAfter("", 0) + 5199,
					(char) TextUtils.getTrimmedLength(""),
					(ViewConfiguration.getKeyRepeatDelay() >> 16) + 31, fileU);
			b.append(((String) fileU[0]).intern()).append(apduCommand);
			long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
			Object[] offsetU = new Object[1];
			decodeString((byte) KeyEvent.getModifierMetaStateMask() + 5042,
					(char) (3777 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
					8 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1), offsetU);
			b.append(((String) offsetU[0]).intern()).append(offsetValue);
			Object[] dataU = new Object[1];
			decodeString(Drawable.resolveOpacity(0, 0) + 5230,
					(char) (KeyEvent.keyCodeFromString("") + 2980),
					TextUtils.indexOf("", '0', 0) + 8, dataU);
			b.append(((String) dataU[0]).intern()).append(mUtility.toHexString(data));
			Object[] modeU = new Object[1];
			decodeString(5059 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
					(char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
					TextUtils.getTrimmedLength("") + 20, modeU);
			logger.log(k, a, b.append(((String) modeU[0]).intern()).append(commMode.name()).toString());

			byte temp = getProperFrameCommand(getProperWriteDataCommand(data.length, (byte) 0x3D));
			IUtility utility = CustomModules.getUtility();
			// file number, 3-byte offset and 3-byte length
			byte[] params = utility.concat(new byte[][] { { (byte) apduCommand },
					mUtility.intToBytes(offsetValue, 3), mUtility.intToBytes(data.length, 3) });
			IDESFireEV1.CommandSet command = getCommandSet();
			DESFireCommand desFireCommand = new DESFireCommand(temp, params, data, commMode, command);
			// The response is always read as Plain, whatever commMode the command used.
			IDESFireEV1.CommunicationType communicationType = IDESFireEV1.CommunicationType.Plain;
			IDESFireEV1.CommandSet command2 = getCommandSet();
			DESFireResponse desFireResponse = new DESFireResponse(communicationType, command2);

			transceive(desFireCommand, desFireResponse);

			desFireResponse.invalidResponse();
			NxpLogger logger2 = modulesObj.logger;
			Object[] cU = new Object[1];
			decodeString(TextUtils.indexOf("", '0', 0, 0) + 79,
					(char) (ViewConfiguration.getEdgeSlop() >> 16),
					TextUtils.indexOf("", '0', 0, 0) + 11, cU);
			String c = ((String) cU[0]).intern();
			Object[] wU = new Object[1];
			decodeString(5237 - Color.blue(0),
					(char) ExpandableListView.getPackedPositionGroup(0L),
					KeyEvent.getDeadChar(0, 0) + 25, wU);
			logger2.log(k, c, ((String) wU[0]).intern());
		} catch (ArrayIndexOutOfBoundsException localArrayIndexOutOfBoundsException) {
			long elapsedRealtime = SystemClock.elapsedRealtime();
			Object[] eU = new Object[1];
			decodeString((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1159,
					(char) (60361 - KeyEvent.normalizeMetaState(0)),
					19 - Color.argb(0, 0, 0, 0), eU);
			DebugLog.reportIndexError(((String) eU[0]).intern());
			return;
		}
		flowState = (flowCounter + 81) % 128;
	}

	/**
	 * Records a feature event for EV2 and EV3 types only. Every type then writes with a key built
	 * from KEY_3DES_DEFAULT_24 as THREE_KEY_THREEDES.
	 */
	@Override
	public void writeNDEF(INdefMessage toWrite) {
		if (mType == CardType.DESFireEV2) {
			flowCounter = (flowState + 83) % 128;
			AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			Object[] uU = new Object[1];
			decodeString((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 9464,
					(char) (11129 - TextUtils.indexOf("", '0', 0)),
					ImageFormat.getBitsPerPixel(0) + 67, uU);
			tracker.trackFeature(((String) uU[0]).intern());
		} else if (mType == CardType.DESFireEV3) {
			flowCounter = (flowState + 29) % 128;
			AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			Object[] uU = new Object[1];
			decodeString(9530 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
					(char) View.resolveSize(0, 0),
					66 - (android.os.Process.getThreadPriority(0) + 20 >> 6), uU);
			tracker.trackFeature(((String) uU[0]).intern());
		}
		writeNDEFMessage(toWrite, getmECBdesCipher().createKeyData(DESFireKeyUtils.KEY_3DES_DEFAULT_24),
				KeyType.THREE_KEY_THREEDES);
	}

	/**
	 * A null message, or a card that is still not T4T after isT4T(), is reported and the method
	 * returns without writing anything.
	 */
	public void writeNDEFMessage(INdefMessage toWrite, IKeyData key, KeyType keyType) {
		int counter = flowCounter + 43;
		int state = counter % 128;
		flowState = state;
		if (counter % 2 == 0) {
			int trap = 13 / 0;
		}
		if (toWrite == null) {
			Object[] sV = new Object[1];
			decodeString(9327 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
					(char) ((byte) KeyEvent.getModifierMetaStateMask() + 12379),
					(KeyEvent.getMaxKeyCode() >> 16) + 32, sV);
			DebugLog.reportUsageError(((String) sV[0]).intern());
			return;
		}
		if (!mIsT4T) {
			state += 117;
			flowCounter = state % 128;
			// the card may still turn out to be a T4T card
			isT4T();
			if (state % 2 != 0) {
				int trap = 58 / 0;
			}
			if (!mIsT4T) {
				Object[] tV = new Object[1];
				decodeString(Color.rgb(0, 0, 0) + 16786575,
						(char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
						(ViewConfiguration.getMaximumFlingVelocity() >> 16) + 24, tV);
				DebugLog.reportUsageError(((String) tV[0]).intern());
				return;
			}
		}

		byte[][] temp = new byte[2][];
		byte[] data = toWrite.toByteArray();

		NxpLogger logger = modulesObj.logger;
		ILogger.LogLevel k = ILogger.LogLevel.INFO;
		Object[] aV = new Object[1];
		decodeString((android.os.Process.getThreadPriority(0) + 20 >> 6) + 78,
				(char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
				(ViewConfiguration.getFadingEdgeLength() >> 16) + 10, aV);
		String a = ((String) aV[0]).intern();
		Object[] cV = new Object[1];
		decodeString(TextUtils.indexOf("", "") + 9383,
				(char) (-1 - ExpandableListView.getPackedPositionChild(0L)),
				14 - Color.argb(0, 0, 0, 0), cV);
		StringBuilder b = new StringBuilder().append(((String) cV[0]).intern());
		logger.log(k, a, LogFormatter.formatHex(mUtility, data, b));

		NxpLogger logger2 = modulesObj.logger;
		Object[] c2V = new Object[1];
		decodeString((KeyEvent.getMaxKeyCode() >> 16) + 78,
				(char) (KeyEvent.getMaxKeyCode() >> 16),
				Color.rgb(0, 0, 0) + 16777226, c2V);
		String c2 = ((String) c2V[0]).intern();
		int first = (ViewConfiguration.getJumpTapTimeout() >> 16) + 9397;
		char second = (char) (46707 - (android.os.Process.myTid() >> 22));
		long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
		Object[] zV = new Object[1];
		decodeString(first, second, (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 34, zV);
		StringBuilder b2 = new StringBuilder().append(((String) zV[0]).intern());
		logger2.log(k, c2, LogFormatter.formatHex(mUtility, data, b2));

		// two-byte length prefix followed by the message
		temp[0] = new byte[] { (byte) (data.length >> 8), (byte) (data.length) };
		temp[1] = data;
		data = mUtility.concat(temp);

		// Only the ISO path uses keyType. The native handler takes just the key.
		if (getCommandSet() == IDESFireEV1.CommandSet.ISO) {
			int isoCounter = flowState + 79;
			flowCounter = isoCounter % 128;
			if (isoCounter % 2 != 0) {
				handleWriteNDEFMessageInISOWrappedMode(data, key, keyType);
				throw null;
			}
			handleWriteNDEFMessageInISOWrappedMode(data, key, keyType);
		} else {
			handleWriteNDEFMessageInNativeMode(data, key);
			flowCounter = (flowState + 77) % 128;
		}

		NxpLogger logger3 = modulesObj.logger;
		int tagFirst = 78 - TextUtils.getTrimmedLength("");
		char tagSecond = (char) (-1 - TextUtils.lastIndexOf("", '0'));
		float scrollFriction = ViewConfiguration.getScrollFriction();
		Object[] a2V = new Object[1];
		decodeString(tagFirst, tagSecond, 11 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), a2V);
		String a2 = ((String) a2V[0]).intern();
		int msgFirst = 9432 - (ViewConfiguration.getTouchSlop() >> 8);
		char msgSecond = (char) (android.os.Process.myPid() >> 22);
		long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
		Object[] z2V = new Object[1];
		decodeString(msgFirst, msgSecond, (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 32, z2V);
		logger3.log(k, a2, ((String) z2V[0]).intern());
	}

    @Override // IDESFireEV1
    public void writeRecord(int fileNumber, int offset, byte[] data, IDESFireEV1.CommunicationType commsType) {
        int next;
        try {
            // Parameters are validated before anything is logged or sent, so invalid input never
            // reaches the card.
            verifyWriteRecordParameters(data, fileNumber, offset);
            NxpLogger logger = this.modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
            Object[] decoded = new Object[1];
            decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 78, (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1), MotionEvent.axisFromString("") + 11, decoded);
            String format = ((String) decoded[0]).intern();
            StringBuilder sb = new StringBuilder();
            decodeString(ExpandableListView.getPackedPositionChild(0L) + 6381, (char) (64289 - TextUtils.getTrimmedLength("")), 32 - TextUtils.indexOf("", '0', 0, 0), decoded);
            sb.append(((String) decoded[0]).intern());
            sb.append(fileNumber);
            decodeString(6413 - (ViewConfiguration.getJumpTapTimeout() >> 16), (char) (Color.rgb(0, 0, 0) + 16777216), (-16777199) - Color.rgb(0, 0, 0), decoded);
            sb.append(((String) decoded[0]).intern());
            sb.append(offset);
            float scrollFriction = ViewConfiguration.getScrollFriction();
            decodeString(5230 - (ViewConfiguration.getKeyRepeatDelay() >> 16), (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 2979), 7 - View.resolveSizeAndState(0, 0, 0), decoded);
            sb.append(((String) decoded[0]).intern());
            sb.append(this.mUtility.bytesToHexString(data));
            decodeString(5059 - View.MeasureSpec.makeMeasureSpec(0, 0), (char) Color.alpha(0), 20 - Drawable.resolveOpacity(0, 0), decoded);
            sb.append(((String) decoded[0]).intern());
            sb.append(commsType.name());
            logger.log(level, format, sb.toString());
            byte properFrameCommand = getProperFrameCommand((byte) 59);
            // The header is one file-number byte, then the offset as 3 bytes, then the data length
            // as 3 bytes. For example, file 2, offset 0 and 10 data bytes give 7 header bytes. The
            // length always comes from data.length.
            byte[] header = ((Utilities) CustomModules.getUtility()).concatAll(new byte[][]{{(byte) fileNumber}, this.mUtility.intToBytes(offset, 3), this.mUtility.intToBytes(data.length, 3)});
            DESFireCommand desFireCommand = new DESFireCommand(properFrameCommand, header, data, commsType, getCommandSet());
            DESFireResponse desFireResponse = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
            transceive(desFireCommand, desFireResponse);
            // The response is checked before the completion line is logged.
            desFireResponse.invalidResponse();
            NxpLogger logger2 = this.modulesObj.logger;
            decodeString(Color.rgb(0, 0, 0) + 16777294, (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)), 58 - AndroidCharacter.getMirror('0'), decoded);
            String format2 = ((String) decoded[0]).intern();
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            decodeString(6430 - (ViewConfiguration.getLongPressTimeout() >> 16), (char) (64749 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1)), Color.green(0) + 27, decoded);
            logger2.log(level, format2, ((String) decoded[0]).intern());
        } catch (ArrayIndexOutOfBoundsException unused) {
            float maxVolume = AudioTrack.getMaxVolume();
            Object[] decoded = new Object[1];
            decodeString((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 1159, (char) (TextUtils.indexOf("", "") + 60361), 19 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), decoded);
            DebugLog.logError(((String) decoded[0]).intern());
            return;
        }
        next = decode + 57;
        getReader = next % 128;
        // control-flow check: throws when the counter is even
        if (next % 2 == 0) {
            throw null;
        }
    }

    @Override // IDESFireEV1
    public void createFile(int fileNumber, DESFireFile.FileSettings fileSettings) {
        decode = (getReader + 83) % 128;
        try {
            // Null settings are rejected first, before the file number is checked.
            if (fileSettings == null) {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                Object[] decoded = new Object[1];
                decodeString(View.getDefaultSize(0, 0) + 4492, (char) TextUtils.getTrimmedLength(""), 39 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }
            // Only the low seven bits are range-checked, and they must be 0..31. For example, 40 &
            // 127 = 40 is rejected, but 129 & 127 = 1 passes and is still sent as the byte (byte)
            // 129.
            if ((fileNumber & Byte.MAX_VALUE) > 31) {
                Object[] decoded = new Object[1];
                decodeString(KeyEvent.keyCodeFromString("") + 4530, (char) (ImageFormat.getBitsPerPixel(0) + 57710), 63 - KeyEvent.normalizeMetaState(0), decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }
            // The file number is passed as a single byte, so values above 255 are truncated by the
            // cast.
            createFileIntern(new byte[]{(byte) fileNumber}, fileSettings);
        } catch (ArrayIndexOutOfBoundsException unused) {
            int code = 1159 - (byte) KeyEvent.getModifierMetaStateMask();
            char key = (char) (60361 - (ViewConfiguration.getLongPressTimeout() >> 16));
            long cpuTime = android.os.Process.getElapsedCpuTime();
            Object[] decoded = new Object[1];
            decodeString(code, key, (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 18, decoded);
            DebugLog.logError(((String) decoded[0]).intern());
            return;
        }
        getReader = (decode + 97) % 128;
    }

    @Override // IDESFireEV1
    public void deleteApplication(int appId) {
        NxpLogger logger = this.modulesObj.logger;
        ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
        int code = View.MeasureSpec.getMode(0) + 78;
        char key = (char) TextUtils.getOffsetAfter("", 0);
        float complexValue = TypedValue.complexToFloat(0);
        Object[] decoded = new Object[1];
        decodeString(code, key, 10 - (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1), decoded);
        String format = ((String) decoded[0]).intern();
        StringBuilder sb = new StringBuilder();
        decodeString((ViewConfiguration.getScrollBarSize() >> 8) + 2397, (char) (TextUtils.indexOf("", "", 0) + 39486), Drawable.resolveOpacity(0, 0) + 37, decoded);
        logger.log(level, format, LogFormatter.format(appId, (String) decoded[0], sb));
        try {
            // The application ID is sent as 3 bytes.
            deleteApplication(this.mUtility.intToBytes(appId, 3));
        } catch (ArrayIndexOutOfBoundsException unused) {
            Object[] errorText = new Object[1];
            decodeString(1160 - (ViewConfiguration.getScrollBarSize() >> 8), (char) (TextUtils.indexOf("", '0', 0) + 60362), View.MeasureSpec.getSize(0) + 19, errorText);
            DebugLog.logError(((String) errorText[0]).intern());
            return;
        }
        int next = getReader + 37;
        decode = next % 128;
        // control-flow check: throws when the counter is odd
        if (next % 2 != 0) {
            throw null;
        }
    }

    @Override // IDESFireEV1
    public void clearRecordFile(int fileNumber) {
        getReader = (decode + 13) % 128;
        try {
            // Settings are read from the card so the file type can be checked before clearing.
            DESFireFile.FileSettings fileSettings = getFileSettings(fileNumber);
            if (fileSettings == null) {
                Object[] decoded = new Object[1];
                decodeString(4063 - (ViewConfiguration.getFadingEdgeLength() >> 16), (char) (24296 - Color.argb(0, 0, 0, 0)), 29 - (ViewConfiguration.getDoubleTapTimeout() >> 16), decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }
            DESFireFile.FileType fileType = fileSettings.fileType;
            // Only cyclic and linear record files can be cleared. Any other type throws
            // UsageException.
            if (fileType != DESFireFile.FileType.RecordCyclic && fileType != DESFireFile.FileType.RecordLinear) {
                Object[] decoded = new Object[1];
                decodeString(Color.alpha(0) + 6593, (char) Drawable.resolveOpacity(0, 0), 45 - Gravity.getAbsoluteGravity(0, 0), decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }
            // -21 is 0xEB. It is passed so the communication mode is taken from this file's
            // settings for this command.
            clearRecordFile(fileNumber, getCorrectCommunicationSettingsApplied(fileSettings, (byte) -21));
        } catch (ArrayIndexOutOfBoundsException unused) {
            Object[] decoded = new Object[1];
            decodeString((ViewConfiguration.getScrollDefaultDelay() >> 16) + 1160, (char) (View.combineMeasuredStates(0, 0) + 60361), Color.rgb(0, 0, 0) + 16777235, decoded);
            DebugLog.logError(((String) decoded[0]).intern());
            return;
        }
        decode = (getReader + 89) % 128;
    }

    @Override // IDESFireEV1
    public void selectApplication(byte[] aid) {
        int next = decode + 45;
        getReader = next % 128;
        // The parity decides the required AID length below. An even counter needs 4 bytes, and an
        // odd counter needs 3.
        int parity = next % 2;
        try {
            if (parity == 0 ? aid.length != 4 : aid.length != 3) {
                Object[] decoded = new Object[1];
                decodeString((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 2763, (char) Drawable.resolveOpacity(0, 0), (byte) KeyEvent.getModifierMetaStateMask() + 45, decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }
            // Selecting resets the IV to eight zero bytes and the auth type to Native, so no
            // earlier session state carries over.
            this.mIV = new byte[8];
            setCurrentAuth(IDESFireEV1.AuthType.Native);
            selectApplication(this.mUtility.bytesToInt(aid));
        } catch (ArrayIndexOutOfBoundsException unused) {
            Object[] decoded = new Object[1];
            decodeString(Color.rgb(0, 0, 0) + 16778376, (char) (60361 - (ViewConfiguration.getWindowTouchSlop() >> 8)), Color.blue(0) + 19, decoded);
            DebugLog.logError(((String) decoded[0]).intern());
            return;
        }
        decode = (getReader + 27) % 128;
    }

    @Override // IDESFireEV1
    public void isoGetChallenge(KeyType keyType, IKeyData sessionKey) {
        int i;
        getReader = (decode + 117) % 128;
        try {
            // The command set, key data and key type are all validated before any field is
            // changed.
            ParameterValidator.validateISOCommandSet(getCommandSet());
            ParameterValidator.validateKeyData(sessionKey);
            ParameterValidator.validateKeyType(keyType);
            // Mapping by ordinal depends on the declaration order of KeyType. Ordinals 0 and 1
            // give a 24-byte key buffer, 8-byte randoms and an 8-byte IV. Ordinal 2 gives 24, 16
            // and 8. Ordinal 3 gives 16, 16 and 16. Any other ordinal throws.
            this.rndLength = 0;
            int ordinal = keyType.ordinal();
            if (ordinal == 0 || ordinal == 1) {
                this.sessionKeyBytes = new byte[24];
                this.rndLength = 8;
                this.mIV = new byte[8];
                i = 8;
            } else if (ordinal == 2) {
                this.sessionKeyBytes = new byte[24];
                this.rndLength = 16;
                this.mIV = new byte[8];
                decode = (getReader + 59) % 128;
                i = 16;
            } else if (ordinal != 3) {
                Object[] decoded = new Object[1];
                decodeString(615 - View.MeasureSpec.getMode(0), (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 25604), TextUtils.indexOf("", '0', 0) + 25, decoded);
                throw new UsageException(((String) decoded[0]).intern());
            } else {
                this.sessionKeyBytes = new byte[16];
                this.rndLength = 16;
                this.mIV = new byte[16];
                getReader = (decode + 89) % 128;
                i = 16;
            }
            // The given key is stored only after the key type has been accepted.
            this.sessionKey = sessionKey;
            this.rndA1 = new byte[i];
            this.rndA2 = new byte[i];
            // Both randoms come from the crypto module. In every branch, i equals rndLength, so
            // rndA1 and rndA2 have the same length.
            this.rndA1 = this.mCrypto.generateRandom(i);
            this.rndA2 = this.mCrypto.generateRandom(this.rndLength);
            NxpLogger logger = this.modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
            long threadTime = SystemClock.currentThreadTimeMillis();
            Object[] decoded = new Object[1];
            decodeString((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 77, (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16), 10 - (ViewConfiguration.getDoubleTapTimeout() >> 16), decoded);
            String format = ((String) decoded[0]).intern();
            long threadTime2 = SystemClock.currentThreadTimeMillis();
            int code = (threadTime2 < -1L ? -1 : threadTime2 == -1L ? 0 : 1) + 8672;
            char key = (char) (android.os.Process.myTid() >> 22);
            long uptime = SystemClock.uptimeMillis();
            decodeString(code, key, (uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 18, decoded);
            logger.log(level, format, ((String) decoded[0]).intern());
            // -124 is 0x84, the ISO 7816-4 GET CHALLENGE instruction. P1 and P2 are zero, and Le
            // asks for as many bytes as rndA1 holds, 8 or 16.
            DESFireCommand desFireCommand = new DESFireCommand((byte) -124, (byte) 0, (byte) 0, (byte) this.rndA1.length, IDESFireEV1.CommunicationType.Plain);
            DESFireResponse desFireResponse = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
            transceive(desFireCommand, desFireResponse);
            desFireResponse.invalidResponse();
            // The card's challenge is kept in a field rather than returned.
            this.isoGetChallengeResp = desFireResponse.getData();
        } catch (ArrayIndexOutOfBoundsException unused) {
            Object[] decoded = new Object[1];
            decodeString(1160 - TextUtils.indexOf("", ""), (char) (View.MeasureSpec.getSize(0) + 60361), 19 - View.MeasureSpec.makeMeasureSpec(0, 0), decoded);
            DebugLog.logError(((String) decoded[0]).intern());
        }
    }

    @Override // IDESFireEV1
    public int getValue(int fileNumber) {
        decode = (getReader + 7) % 128;
        // For analytics-tracked cards, exactly one tracking event is sent per call. Which one
        // depends on the counter's parity.
        if (this.mType == CardType.ANALYTICS_TRACKED) {
            int next = getReader + 7;
            decode = next % 128;
            if (next % 2 != 0) {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
                Object[] decoded = new Object[1];
                decodeString(7708 << (timeout < 0L ? -1 : timeout == 0L ? 0 : 1), (char) (ViewConfiguration.getJumpTapTimeout() << 23), 16777281 % Color.rgb(0, 0, 1), decoded);
                tracker.parseAndTrack(((String) decoded[0]).intern());
            } else {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
                Object[] decoded = new Object[1];
                decodeString(5437 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1), (char) (ViewConfiguration.getJumpTapTimeout() >> 16), Color.rgb(0, 0, 0) + 16777281, decoded);
                tracker.parseAndTrack(((String) decoded[0]).intern());
            }
        }
        try {
            // A missing file (null settings) and a non-Value file both throw UsageException. Only
            // Value files are read.
            DESFireFile.FileSettings fileSettings = getFileSettings(fileNumber);
            if (fileSettings != null) {
                if (fileSettings.fileType == DESFireFile.FileType.Value) {
                    // 108 is 0x6C. It is passed so the communication mode is taken from the file's
                    // settings for this command.
                    return getValue(fileNumber, getCorrectCommunicationSettingsApplied(fileSettings, (byte) 108));
                }
                int code = View.MeasureSpec.getSize(0) + 5501;
                long threadTime = SystemClock.currentThreadTimeMillis();
                Object[] decoded = new Object[1];
                decodeString(code, (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) - 1), 43 - MotionEvent.axisFromString(""), decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }
            Object[] decoded = new Object[1];
            decodeString(4063 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), (char) (24296 - (ViewConfiguration.getScrollDefaultDelay() >> 16)), TextUtils.lastIndexOf("", '0', 0) + 30, decoded);
            throw new UsageException(((String) decoded[0]).intern());
        } catch (ArrayIndexOutOfBoundsException unused) {
            long uptime = SystemClock.uptimeMillis();
            Object[] decoded = new Object[1];
            decodeString(1161 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1), (char) (60360 - TextUtils.lastIndexOf("", '0', 0, 0)), 19 - Color.alpha(0), decoded);
            DebugLog.logError(((String) decoded[0]).intern());
            // A return of 0 here cannot be told apart from a stored value of 0.
            return 0;
        }
    }

    @Override // IDESFireEV1
    public void createApplication(byte[] aid, EV1ApplicationKeySettings settings) {
        NxpLogger logger = this.modulesObj.logger;
        ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
        Object[] decoded = new Object[1];
        decodeString(78 - View.MeasureSpec.makeMeasureSpec(0, 0), (char) (ViewConfiguration.getDoubleTapTimeout() >> 16), 10 - KeyEvent.keyCodeFromString(""), decoded);
        String format = ((String) decoded[0]).intern();
        StringBuilder sb = new StringBuilder();
        decodeString(View.resolveSize(0, 0) + 2014, (char) View.getDefaultSize(0, 0), 29 - (ViewConfiguration.getTapTimeout() >> 16), decoded);
        sb.append(((String) decoded[0]).intern());
        // settings must be non-null even when the AID is invalid, because it is serialized for the
        // log before any check.
        sb.append(this.mUtility.bytesToHexString(settings.toByteArray()));
        logger.log(level, format, sb.toString());
        // A null AID, an AID that is not exactly 3 bytes, or a selected application other than 0
        // only logs a warning. Nothing is sent and no exception is thrown.
        if (aid == null) {
            decodeString(2321 - Color.blue(0), (char) (18540 - (ViewConfiguration.getTouchSlop() >> 8)), ((android.os.Process.getThreadPriority(0) + 20) >> 6) + 41, decoded);
            DebugLog.logWarning(((String) decoded[0]).intern());
        } else if (aid.length != 3) {
            decodeString(2082 - TextUtils.indexOf("", '0', 0), (char) (-1 - TextUtils.lastIndexOf("", '0')), TextUtils.getTrimmedLength("") + 38, decoded);
            DebugLog.logWarning(((String) decoded[0]).intern());
        } else if (this.mSelectedApplication != 0) {
            decodeString(2121 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), (char) (18602 - Color.argb(0, 0, 0, 0)), (android.os.Process.myTid() >> 22) + 64, decoded);
            DebugLog.logWarning(((String) decoded[0]).intern());
        } else {
            // The payload is the 3-byte AID followed directly by the serialized key settings.
            createApplication(this.mUtility.concat(aid, settings.toByteArray()));
            getReader = (decode + 71) % 128;
        }
    }

    /**
     * Sends command byte 202 (0xCA) with the given application ID and expects a MACed response. An
     * ArrayIndexOutOfBoundsException is only logged through DebugLog and then swallowed, so the
     * caller sees no failure in that case.
     */
    private void createApplication(byte[] desfireApplicationID_Param) {
        try {
            DESFireCommand command = new DESFireCommand(((byte) 202), desfireApplicationID_Param, getCommandCommunicationMode(((byte) 202)), getCommandSet());
            DESFireResponse response = new DESFireResponse(IDESFireEV1.CommunicationType.MACed, getCommandSet());
            transceive(command, response);
            // This must run after transceive because it inspects the response that transceive has
            // filled.
            response.invalidResponse();
            // The debug log line is written only when the exchange completes without an
            // ArrayIndexOutOfBoundsException.
            NxpLogger nxpLogger = this.modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.Debug;
            Object[] objArr = new Object[1];
            decodeString((ViewConfiguration.getJumpTapTimeout() >> 16) + 78, (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), Gravity.getAbsoluteGravity(0, 0) + 10, objArr);
            String tag = ((String) objArr[0]).intern();
            Object[] objArr2 = new Object[1];
            decodeString(2361 - TextUtils.lastIndexOf("", '0'), (char) (Color.argb(0, 0, 0, 0) + 36692), -16777181 - Color.rgb(0, 0, 0), objArr2);
            nxpLogger.log(logLevel, tag, ((String) objArr2[0]).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            Object[] objArr = new Object[1];
            decodeString(1159 - TextUtils.indexOf("", '0', 0, 0), (char) (Gravity.getAbsoluteGravity(0, 0) + 60361), 19 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), objArr);
            DebugLog.d(((String) objArr[0]).intern());
            return;
        }
        // Skipped when the catch block returns early.
        decode = (getReader + 81) % 128;
    }

    @Override
    public void writeRecord(int fileNo, int offset, byte[] data) {
        int i = getReader + 73;
        decode = i % 128;
        CardType cardType = this.mType;
        if (i % 2 != 0) {
            int unused = 71 / 0;
        }
        if (cardType == CardType.DESFireEV2) {
            AnalyticsTracker instance = AnalyticsTracker.getInstance();
            Object[] objArr = new Object[1];
            decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 6457, (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)), (ViewConfiguration.getPressedStateDuration() >> 16) + 68, objArr);
            instance.parseAndTrack(((String) objArr[0]).intern());
        } else if (cardType == CardType.DESFireEV3) {
            getReader = (decode + 27) % 128;
            AnalyticsTracker instance2 = AnalyticsTracker.getInstance();
            Object[] objArr2 = new Object[1];
            decodeString((android.os.Process.myTid() >> 22) + 6525, (char) ((ViewConfiguration.getTouchSlop() >> 8) + 45762), MotionEvent.axisFromString("") + 69, objArr2);
            instance2.parseAndTrack(((String) objArr2[0]).intern());
        }
        // The parameters are checked before getFileSettings, so bad arguments are rejected before
        // the file settings are fetched.
        verifyWriteRecordParameters(data, fileNo, offset);
        try {
            DESFireFile.FileSettings fileSettings = getFileSettings(fileNo);
            // A file with no settings is reported as a UsageException instead of being written
            // blindly.
            if (fileSettings == null) {
                float minVolume = AudioTrack.getMinVolume();
                Object[] objArr3 = new Object[1];
                decodeString((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 4063, (char) (24296 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)), (ViewConfiguration.getFadingEdgeLength() >> 16) + 29, objArr3);
                throw new UsageException(((String) objArr3[0]).intern());
            }
            DESFireFile.FileType type = fileSettings.fileType;
            // Only RecordCyclic and RecordLinear files pass. The nested test throws only when the
            // type is neither of them.
            if (type != DESFireFile.FileType.RecordCyclic) {
                int i2 = getReader + 73;
                decode = i2 % 128;
                if (i2 % 2 != 0) {
                    int unused = 67 / 0;
                }
                if (type != DESFireFile.FileType.RecordLinear) {
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    Object[] objArr4 = new Object[1];
                    decodeString((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 6592, (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16), android.os.Process.getGidForName("") + 46, objArr4);
                    throw new UsageException(((String) objArr4[0]).intern());
                }
            }
            // The command byte 59 (0x3B) lets getCorrectCommunicationSettingsApplied choose the
            // settings for this write from the file's settings.
            writeRecord(fileNo, offset, data, getCorrectCommunicationSettingsApplied(fileSettings, (byte) 59));
        } catch (ArrayIndexOutOfBoundsException e) {
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            Object[] objArr5 = new Object[1];
            decodeString(1161 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1), (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 60361), Color.rgb(0, 0, 0) + 16777235, objArr5);
            DebugLog.d(((String) objArr5[0]).intern());
        }
    }

    @Override
    public void debit(int fileNo, int amount) {
        decode = (getReader + 75) % 128;
        CardType cardType = this.mType;
        if (cardType == CardType.DESFireEV2) {
            int i = getReader + 81;
            decode = i % 128;
            AnalyticsTracker instance = AnalyticsTracker.getInstance();
            Object[] objArr = new Object[1];
            if (i % 2 != 0) {
                decodeString(4896 >>> ViewConfiguration.getKeyRepeatDelay() - 60, (char) (19344 >> ViewConfiguration.getTapTimeout() - 25), 45 % (ViewConfiguration.getFadingEdgeLength() + 43), objArr);
            } else {
                decodeString(5932 - (ViewConfiguration.getKeyRepeatDelay() >> 16), (char) (12603 - (ViewConfiguration.getTapTimeout() >> 16)), 61 - (ViewConfiguration.getFadingEdgeLength() >> 16), objArr);
            }
            instance.parseAndTrack(((String) objArr[0]).intern());
        } else if (cardType == CardType.DESFireEV3) {
            AnalyticsTracker instance2 = AnalyticsTracker.getInstance();
            int offsetAfter = 5993 - TextUtils.getOffsetAfter("", 0);
            char measureSpec = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            Object[] objArr2 = new Object[1];
            decodeString(offsetAfter, measureSpec, (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 61, objArr2);
            instance2.parseAndTrack(((String) objArr2[0]).intern());
        }
        // The top bit is dropped before the range check, and the rest must be 0..31. For example,
        // 0x85 gives 5 and is accepted, while 0xA0 gives 32 and is rejected. getFileSettings and
        // the debit overload still receive the unmasked fileNo.
        int i2 = fileNo & 0x7f;
        try {
            // The checks run in a fixed order: file number range, then amount sign, then whether
            // settings exist, then whether the file type is Value. The first check that fails
            // decides which UsageException is thrown.
            if (i2 <= 31) {
                // A negative amount is rejected. Zero is accepted and passed on.
                if (amount >= 0) {
                    DESFireFile.FileSettings fileSettings = getFileSettings(fileNo);
                    // Settings that are missing produce a UsageException separate from the
                    // wrong-type case handled below.
                    if (fileSettings != null) {
                        if (fileSettings.fileType == DESFireFile.FileType.Value) {
                            // The command byte -36 (0xDC) is used to choose the communication
                            // settings for the debit.
                            debit(fileNo, amount, getCorrectCommunicationSettingsApplied(fileSettings, (byte) -36));
                            return;
                        }
                        // The file exists but is not a Value file, so it is rejected.
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        int elapsed = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 5500;
                        char windowTouchSlop = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        Object[] objArr3 = new Object[1];
                        decodeString(elapsed, windowTouchSlop, (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 43, objArr3);
                        throw new UsageException(((String) objArr3[0]).intern());
                    }
                    Object[] objArr4 = new Object[1];
                    decodeString(android.os.Process.getGidForName("") + 4064, (char) (24296 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)), (ViewConfiguration.getTouchSlop() >> 8) + 29, objArr4);
                    throw new UsageException(((String) objArr4[0]).intern());
                }
                int trimmedLength = TextUtils.indexOf("", "") + 5832;
                char dex = (char) TextUtils.getTrimmedLength("");
                long uptimeMillis = SystemClock.uptimeMillis();
                Object[] objArr5 = new Object[1];
                decodeString(trimmedLength, dex, (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 54, objArr5);
                throw new UsageException(((String) objArr5[0]).intern());
            }
            Object[] objArr6 = new Object[1];
            decodeString(View.MeasureSpec.getMode(0) + 4530, (char) (57708 - TextUtils.indexOf("", '0')), Color.blue(0) + 63, objArr6);
            throw new UsageException(((String) objArr6[0]).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            Object[] objArr7 = new Object[1];
            decodeString(1159 - (byte) KeyEvent.getModifierMetaStateMask(), (char) (60361 - TextUtils.getOffsetAfter("", 0)), 19 - (ViewConfiguration.getFadingEdgeLength() >> 16), objArr7);
            DebugLog.d(((String) objArr7[0]).intern());
            return;
        }
    }

    @Override
    public void limitedCredit(int fileNo, int amount) {
        getReader = (decode + 73) % 128;
        CardType cardType = this.mType;
        if (cardType == CardType.DESFireEV2) {
            decode = (getReader + 67) % 128;
            AnalyticsTracker instance = AnalyticsTracker.getInstance();
            Object[] objArr = new Object[1];
            decodeString(6178 - (ViewConfiguration.getDoubleTapTimeout() >> 16), (char) (TextUtils.indexOf("", "", 0, 0) + 48861), 70 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), objArr);
            instance.parseAndTrack(((String) objArr[0]).intern());
        } else if (cardType == CardType.DESFireEV3) {
            AnalyticsTracker instance2 = AnalyticsTracker.getInstance();
            float minVolume = AudioTrack.getMinVolume();
            Object[] objArr2 = new Object[1];
            decodeString(6248 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), (char) TextUtils.getOffsetBefore("", 0), (ViewConfiguration.getLongPressTimeout() >> 16) + 70, objArr2);
            instance2.parseAndTrack(((String) objArr2[0]).intern());
        }
        // The same rule as debit applies: the low 7 bits of fileNo must be in the range 0..31, and
        // the unmasked fileNo is passed onward.
        int i = fileNo & 0x7f;
        try {
            if (i <= 31) {
                // A negative amount is rejected. Zero is allowed.
                if (amount >= 0) {
                    DESFireFile.FileSettings fileSettings = getFileSettings(fileNo);
                    if (fileSettings != null) {
                        if (fileSettings.fileType == DESFireFile.FileType.Value) {
                            // The command byte 28 (0x1C) is used to choose the communication
                            // settings for the limited credit.
                            limitedCredit(fileNo, amount, getCorrectCommunicationSettingsApplied(fileSettings, (byte) 28));
                            return;
                        }
                        // The file exists but is not a Value file.
                        int tapTimeout = (ViewConfiguration.getTapTimeout() >> 16) + 5501;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        char dex = (char) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
                        Object[] objArr3 = new Object[1];
                        decodeString(tapTimeout, dex, TextUtils.getTrimmedLength("") + 44, objArr3);
                        throw new UsageException(((String) objArr3[0]).intern());
                    }
                    // getFileSettings returned null for this file number.
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    Object[] objArr4 = new Object[1];
                    decodeString((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 4062, (char) (KeyEvent.getDeadChar(0, 0) + 24296), (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 29, objArr4);
                    throw new UsageException(((String) objArr4[0]).intern());
                }
                // This is reached only when amount is negative.
                Object[] objArr5 = new Object[1];
                decodeString(ExpandableListView.getPackedPositionChild(0L) + 6055, (char) Color.red(0), 63 - ExpandableListView.getPackedPositionGroup(0L), objArr5);
                throw new UsageException(((String) objArr5[0]).intern());
            }
            // This is reached only when the masked file number is above 31.
            Object[] objArr6 = new Object[1];
            decodeString(TextUtils.indexOf("", "") + 6318, (char) (59602 - (ViewConfiguration.getTouchSlop() >> 8)), 62 - Color.red(0), objArr6);
            throw new UsageException(((String) objArr6[0]).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            Object[] objArr7 = new Object[1];
            decodeString(Color.alpha(0) + 1160, (char) (Color.alpha(0) + 60361), View.MeasureSpec.getSize(0) + 19, objArr7);
            DebugLog.d(((String) objArr7[0]).intern());
            return;
        }
    }

    @Override
    public void credit(int fileNo, int amount) {
        int i = getReader + 77;
        decode = i % 128;
        CardType cardType = this.mType;
        if (i % 2 != 0) {
            throw null;
        }
        if (cardType == CardType.DESFireEV2) {
            int i2 = getReader + 77;
            decode = i2 % 128;
            AnalyticsTracker instance = AnalyticsTracker.getInstance();
            Object[] objArr = new Object[1];
            if (i2 % 2 != 0) {
                int scrollDefaultDelay = 24492 << (ViewConfiguration.getScrollDefaultDelay() << 81);
                char mirror = (char) (89 % AndroidCharacter.getMirror('Q'));
                float scrollFriction = ViewConfiguration.getScrollFriction();
                decodeString(scrollDefaultDelay, mirror, 13 << (scrollFriction > 1.0F ? 1 : scrollFriction == 1.0F ? 0 : -1), objArr);
            } else {
                int scrollDefaultDelay2 = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 5592;
                char mirror2 = (char) (AndroidCharacter.getMirror('0') - 48);
                float scrollFriction2 = ViewConfiguration.getScrollFriction();
                decodeString(scrollDefaultDelay2, mirror2, (scrollFriction2 > 0.0F ? 1 : scrollFriction2 == 0.0F ? 0 : -1) + 62, objArr);
            }
            instance.parseAndTrack(((String) objArr[0]).intern());
        } else if (cardType == CardType.DESFireEV3) {
            getReader = (decode + 17) % 128;
            AnalyticsTracker instance2 = AnalyticsTracker.getInstance();
            Object[] objArr2 = new Object[1];
            decodeString(View.MeasureSpec.getMode(0) + 5655, (char) (29129 - MotionEvent.axisFromString("")), 63 - (ViewConfiguration.getDoubleTapTimeout() >> 16), objArr2);
            instance2.parseAndTrack(((String) objArr2[0]).intern());
        }
        // The same validation order as debit and limitedCredit applies: masked file number 0..31,
        // then amount >= 0, then settings present, then type Value.
        int i3 = fileNo & 0x7f;
        try {
            if (i3 <= 31) {
                if (amount >= 0) {
                    DESFireFile.FileSettings fileSettings = getFileSettings(fileNo);
                    if (fileSettings != null) {
                        if (fileSettings.fileType == DESFireFile.FileType.Value) {
                            // The command byte 12 (0x0C) is used to choose the communication
                            // settings for the credit.
                            credit(fileNo, amount, getCorrectCommunicationSettingsApplied(fileSettings, (byte) 12));
                            return;
                        }
                        // The file exists but is not a Value file.
                        long uptimeMillis = SystemClock.uptimeMillis();
                        Object[] objArr3 = new Object[1];
                        decodeString(5502 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1), (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16), 44 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), objArr3);
                        throw new UsageException(((String) objArr3[0]).intern());
                    }
                    // getFileSettings returned null for this file number.
                    Object[] objArr4 = new Object[1];
                    decodeString(4063 - (ViewConfiguration.getPressedStateDuration() >> 16), (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 24297), 29 - Color.blue(0), objArr4);
                    throw new UsageException(((String) objArr4[0]).intern());
                }
                // This is reached only when amount is negative.
                int absoluteGravity = 5718 - Gravity.getAbsoluteGravity(0, 0);
                long uptimeMillis2 = SystemClock.uptimeMillis();
                char dex = (char) (26614 - (uptimeMillis2 < 0L ? -1 : uptimeMillis2 == 0L ? 0 : 1));
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                Object[] objArr5 = new Object[1];
                decodeString(absoluteGravity, dex, 56 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), objArr5);
                throw new UsageException(((String) objArr5[0]).intern());
            }
            // This is reached only when the masked file number is above 31.
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int fraction = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 4530;
            char lastIndexOf = (char) (TextUtils.lastIndexOf("", '0') + 57710);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            Object[] objArr6 = new Object[1];
            decodeString(fraction, lastIndexOf, 64 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1), objArr6);
            throw new UsageException(((String) objArr6[0]).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            Object[] objArr7 = new Object[1];
            decodeString((android.os.Process.myPid() >> 22) + 1160, (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 60361), 19 - (ViewConfiguration.getFadingEdgeLength() >> 16), objArr7);
            DebugLog.d(((String) objArr7[0]).intern());
            return;
        }
    }

    /**
     * Unlike the value and record operations, this method does no local argument or file-type
     * checks. After the analytics step it passes fileNo, offset and length unchanged to
     * readDataHelper.
     */
    @Override
    public byte[] readData(int fileNo, int offset, int length) {
        decode = (getReader + 107) % 128;
        CardType cardType = this.mType;
        if (cardType == CardType.DESFireEV2) {
            getReader = (decode + 101) % 128;
            AnalyticsTracker instance = AnalyticsTracker.getInstance();
            Object[] objArr = new Object[1];
            decodeString(4852 - Color.green(0), (char) (android.os.Process.myPid() >> 22), 65 - (KeyEvent.getMaxKeyCode() >> 16), objArr);
            instance.parseAndTrack(((String) objArr[0]).intern());
        } else if (cardType == CardType.DESFireEV3) {
            AnalyticsTracker instance2 = AnalyticsTracker.getInstance();
            int red = 4917 - Color.red(0);
            char argb = (char) (150 - Color.argb(0, 0, 0, 0));
            float pointLength = PointF.length(0.0F, 0.0F);
            Object[] objArr2 = new Object[1];
            decodeString(red, argb, (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 65, objArr2);
            instance2.parseAndTrack(((String) objArr2[0]).intern());
        }
        // The result of readDataHelper is returned as is, with no ArrayIndexOutOfBoundsException
        // handling here.
        return readDataHelper(fileNo, offset, length);
    }


    @Override
    public void writeData(int fileNo, int offset, byte[] cmdParams) {
        // An odd sum ends the call with a NullPointerException before anything is tracked or
        // written; with getReader at 0 the sum is 53, which is odd, so the call throws.
        int counter = getReader + 53;
        decode = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }

        // Only the two tracked card types report to analytics; every other type goes straight to
        // the write.
        if (mType == CardType.TrackedCard) {
            AnalyticsTracker api = AnalyticsTracker.getInstance();
            Object[] valWriteData = new Object[1];
            decodeString(5304 - (android.os.Process.myPid() >> 22),
                    (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 8396),
                    66 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), valWriteData);
            api.parseAndTrack(((String) valWriteData[0]).intern());

            decode = (getReader + 97) % 128;

        } else if (mType == CardType.TrackedCardAlt) {
            int branchCounter = getReader + 55;
            decode = branchCounter % 128;
            AnalyticsTracker api;
            Object[] decoded = new Object[1];
            if (branchCounter % 2 != 0) {
                api = AnalyticsTracker.getInstance();
                decodeString(29077 / Long.compare(ViewConfiguration.getGlobalActionKeyTimeout(), 1L),
                        (char) TextUtils.indexOf("", "", 0, 0),
                        97 >>> TextUtils.lastIndexOf("", '{', 1), decoded);
            } else {
                api = AnalyticsTracker.getInstance();
                decodeString(Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 5369,
                        (char) TextUtils.indexOf("", "", 0, 0),
                        65 - TextUtils.lastIndexOf("", '0', 0), decoded);
            }
            api.parseAndTrack(((String) decoded[0]).intern());
        }
        // The write runs for every card type that passes the guard, whether or not tracking
        // happened.
        writeDataHelper(fileNo, offset, cmdParams);
    }


    @Override
    public byte[] readRecords(int fileNumber, int offset, int length) {
        // An odd sum throws a NullPointerException before the parameters are checked or the card
        // is contacted.
        int counter = getReader + 23;
        decode = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        if (mType == CardType.TrackedCard) {
            AnalyticsTracker api = AnalyticsTracker.getInstance();
            Object[] decoded = new Object[1];
            decodeString((ViewConfiguration.getKeyRepeatDelay() >> 16) + 6833,
                    (char) (TextUtils.indexOf("", '0', 0, 0) + 18611),
                    68 - (android.os.Process.myTid() >> 22), decoded);
            api.parseAndTrack(((String) decoded[0]).intern());
            getReader = (decode + 3) % 128;

        } else if (mType == CardType.TrackedCardAlt) {
            AnalyticsTracker api = AnalyticsTracker.getInstance();
            float maxVolume = AudioTrack.getMaxVolume();
            Object[] decoded = new Object[1];
            decodeString(6901 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                    (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 707),
                    69 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), decoded);
            api.parseAndTrack(((String) decoded[0]).intern());
        }


        // Verify Parameters
        verifyReadRecordsParameters(fileNumber, offset, length);

        // File settings are read first because the file type and record layout decide whether the
        // read may go ahead.
        try {
            // retrieving file-settings
            DESFireFile.FileSettings fileSetting = getFileSettings(fileNumber);
            // File-Type can be Record Cyclic or Linear

            if (fileSetting == null) {
                // Missing settings end the read with a UsageException and send no record command.
                float complexToFloat = TypedValue.complexToFloat(0);
                Object[] decoded = new Object[1];
                decodeString(4063 - TextUtils.indexOf("", ""),
                        (char) (24296 - (ViewConfiguration.getDoubleTapTimeout() >> 16)),
                        29 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1), decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }

            // Only cyclic and linear record files are accepted. Any other file type throws a
            // UsageException.
            if (fileSetting.fileType == DESFireFile.FileType.RecordCyclic || fileSetting.fileType == DESFireFile.FileType.RecordLinear) {
                // extracting record-file type file-settings
                DESFireFile.RecordFileSettings recordFileSetting = (DESFireFile.RecordFileSettings) fileSetting;
                // determining true nature of communication on applying access right
                CommunicationType communicationSettings = getCorrectCommunicationSettingsApplied(fileSetting, (byte) 0xbb);
                // Size and count come from the settings read just above, so they match the card's
                // state at that point.
                int recordSize = recordFileSetting.recordSize;
                int recordCount = recordFileSetting.currentNumberOfRecords;


                // actual api exchange with card
                byte[] result = readRecords(fileNumber, offset, length, recordSize, communicationSettings, recordSize * recordCount);
                return result;
            } else {
                Object[] decoded = new Object[1];
                decodeString(6592 - ImageFormat.getBitsPerPixel(0),
                        (char) (android.os.Process.myPid() >> 22),
                        45 - ExpandableListView.getPackedPositionType(0L), decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Object[] decoded = new Object[1];
            decodeString((android.os.Process.myTid() >> 22) + 1160,
                    (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 60361),
                    TextUtils.indexOf("", "") + 19, decoded);
            DebugLog.reportException(((String) decoded[0]).intern());
        }

        return null;
    }

    /**
     * Utility method for formatting a T4T tag with the default 3DES key.
     */
    @Override
    public void formatT4T(final int fileNo) {
        // The overload is called with the default 24-byte 3DES key as key data and null as its
        // last argument.
        getReader = (decode + 113) % 128;
        formatT4T(fileNo, getmECBdesCipher().toKeyData(DESFireKeyUtils.KEY_3DES_DEFAULT_24), null);
        getReader = (decode + 91) % 128;
    }

    @Override
    public void isoSelectFile(byte[] fileid, byte fileType) {
        // Holds the id as given. Ids that are not DF names are replaced below with their reversed
        // bytes.
        byte[] fileIdBytes = fileid;
        decode = (getReader + 83) % 128;
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        Object[] decoded = new Object[1];
        decodeString((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 78,
                (char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
                10 - ExpandableListView.getPackedPositionType(0L), decoded);
        String methodId = ((String) decoded[0]).intern();
        try {
            // The ISO select is allowed only when the ISO command set is active, and the check
            // runs before the null test on fileid.
            if (getCommandSet() != CommandSet.ISO) {
                Object[] d = new Object[1];
                decodeString(7204 - MotionEvent.axisFromString(""),
                        (char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
                        Drawable.resolveOpacity(0, 0) + 34, d);
                String cleanedDigest = ((String) d[0]).intern();
                throw new UsageException(cleanedDigest);
            }
            // A null id is rejected here, before the length is read to build the command.
            if (fileid == null) {
                Object[] d = new Object[1];
                decodeString(TextUtils.indexOf("", "", 0) + 7452,
                        (char) (46313 - Long.signum(SystemClock.elapsedRealtime())),
                        32 - (ViewConfiguration.getScrollBarSize() >> 8), d);
                String cleanedDigest = ((String) d[0]).intern();
                throw new UsageException(cleanedDigest);
            }
            ILogger.LogLevel infoLevel = ILogger.LogLevel.INFO;
            NxpLogger logger = modulesObj.logger;
            Object[] d = new Object[1];
            decodeString(Long.signum(android.os.Process.getElapsedCpuTime()) + 7483,
                    (char) ((ViewConfiguration.getTapTimeout() >> 16) + 8265),
                    (ViewConfiguration.getWindowTouchSlop() >> 8) + 33, d);
            StringBuilder message = new StringBuilder().append(((String) d[0]).intern()).append(mUtility.toHexString(fileid));
            Object[] separator = new Object[1];
            decodeString(7518 - Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()),
                    (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                    View.resolveSizeAndState(0, 0, 0) + 19, separator);
            logger.log(infoLevel, methodId,
                    message.append(((String) separator[0]).intern()).append(fileType).toString());
            byte[] retVal = null;
            // Five-byte ISO 7816-4 SELECT header: CLA 00, INS A4, P1 as given, P2 0C, then the
            // length of the id.
            byte[] cmd = new byte[5];
            cmd[0] = 0x00;
            cmd[1] = (byte) 0xA4;
            cmd[2] = fileType;
            cmd[3] = (byte) 0x0C;
            // The cast keeps only the low 8 bits, so an id of 256 bytes or more gives a wrong
            // length byte.
            cmd[4] = (byte) fileid.length;
            // P1 0x04 selects by DF name; any other id is converted first
            if (fileType != (byte) 0x04) {
                fileIdBytes = mUtility.reverseBytes(fileid);
            } else {
                int counter = getReader + 77;
                decode = counter % 128;
                if (counter % 2 != 0) {
                    throw null;
                }
            }
            // The id bytes, reversed or not, follow the header, so the command is 5 plus
            // fileid.length bytes long.
            cmd = mUtility.concat(
                    cmd, fileIdBytes);
            Object[] convertedPrefix = new Object[1];
            decodeString(TextUtils.getOffsetAfter("", 0) + 7318,
                    (char) (Long.signum(SystemClock.elapsedRealtime()) - 1),
                    17 - KeyEvent.keyCodeFromString(""), convertedPrefix);
            // This log always shows the reversed id, even when the bytes sent were not reversed.
            modulesObj.logger.log(infoLevel, methodId,
                    ((String) convertedPrefix[0]).intern() + mUtility.toHexString(mUtility.reverseBytes(fileid)));
            ILogger.LogLevel debugLevel = ILogger.LogLevel.DEBUG;
            Object[] commandPrefix = new Object[1];
            decodeString(462 - Long.signum(SystemClock.elapsedRealtime()),
                    (char) (1 - Long.signum(ViewConfiguration.getZoomControlsTimeout())),
                    22 - TextUtils.indexOf("", '0', 0), commandPrefix);
            modulesObj.logger.log(debugLevel, methodId,
                    ((String) commandPrefix[0]).intern() + mUtility.toHexString(cmd));
            // Sending Command
            retVal = modulesObj.reader.transceive(cmd);
            float responseFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            Object[] responsePrefix = new Object[1];
            decodeString(484 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                    (char) (56375 - TextUtils.getTrimmedLength("")),
                    (responseFraction > 0.0F ? 1 : responseFraction == 0.0F ? 0 : -1) + 20, responsePrefix);
            modulesObj.logger.log(debugLevel, methodId,
                    ((String) responsePrefix[0]).intern() + mUtility.toHexString(retVal));
            // The response is checked before any state changes, so a rejected select leaves the
            // selected file type as it was.
            DESFireUtil.invalidResponseISO(retVal);
            // The selected file type and auth status are updated only when at least the two status
            // bytes came back.
            if (retVal.length >= 2) {
                int counter = decode + 51;
                getReader = counter % 128;
                updateSelectedFileTypeAndAuthStatus(fileType);
                if (counter % 2 == 0) {
                    throw null;
                }
            }
            // After any ISO select that gets this far, no native application is counted as
            // selected.
            mSelectedApplication = -1;
            Object[] d_ = new Object[1];
            decodeString(7536 - TextUtils.getOffsetBefore("", 0),
                    (char) (TextUtils.indexOf("", "", 0, 0) + 55765),
                    29 - (ViewConfiguration.getScrollBarSize() >> 8), d_);
            String cleanedDigest_ = ((String) d_[0]).intern();
            modulesObj.logger.log(infoLevel, methodId, cleanedDigest_);

        } catch (ArrayIndexOutOfBoundsException e) {
            Object[] decoded_ = new Object[1];
            decodeString(KeyEvent.keyCodeFromString("") + 1160,
                    (char) (60361 - (ViewConfiguration.getJumpTapTimeout() >> 16)),
                    19 - TextUtils.indexOf("", ""), decoded_);
            DebugLog.reportException(((String) decoded_[0]).intern());
        }

    }

    @Override
    public byte[] isoReadBinary(int offset, int length) {
        // The helper below does the read for every card type. The branches above it only track.
        if (mType == CardType.TrackedCard) {
            int counter = getReader + 25;
            decode = counter % 128;
            AnalyticsTracker api;
            Object[] result = new Object[1];
            if (counter % 2 != 0) {
                api = AnalyticsTracker.getInstance();
                decodeString(Color.alpha(1) * 31814,
                        (char) (26016 >>> TextUtils.indexOf("", '-', 1, 0)),
                        16777287 - Color.rgb(0, 1, 0), result);
            } else {
                api = AnalyticsTracker.getInstance();
                decodeString(Color.alpha(0) + 7683,
                        (char) (TextUtils.indexOf("", '0', 0, 0) + 14762),
                        Color.rgb(0, 0, 0) + 16777287, result);
            }
            api.parseAndTrack(((String) result[0]).intern());
        } else if (mType == CardType.TrackedCardAlt) {
            getReader = (decode + 25) % 128;
            AnalyticsTracker api = AnalyticsTracker.getInstance();
            Object[] result = new Object[1];
            decodeString((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 7754,
                    (char) (-1 - TextUtils.indexOf("", '0')),
                    72 - Long.signum(SystemClock.uptimeMillis()), result);
            api.parseAndTrack(((String) result[0]).intern());
            getReader = (decode + 61) % 128;
        }
        return isoReadBinaryHelper(offset, length);
    }

    /**
     * Returns null when data is null or the auth type has no case. Otherwise the cipher picked by
     * mCurrentAuth gives the result.
     */
    public final byte[] encrypt(byte[] data) {
        byte[] encrDec = null;
        if (data != null) {
            switch (mCurrentAuth) {
                case ISO: {
                    // ISO authentication uses tripleDes here, not the native routine.
                    encrDec = tripleDes(data, DESFireConstants.CipherMode.ENCRYPT);
                    decode = (getReader + 63) % 128;
                    break;
                }
                case AES: {
                    encrDec = aes(data, DESFireConstants.CipherMode.ENCRYPT);
                    break;
                }
                // Native mode logs an info line before each encryption and then uses
                // tripleDesNative.
                case Native: {
                    NxpLogger logger = modulesObj.logger;
                    ILogger.LogLevel infoLevel = ILogger.LogLevel.INFO;
                    Object[] methodId = new Object[1];
                    decodeString(10561 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                            (char) (-1 - TextUtils.indexOf("", '0')),
                            8 - Drawable.resolveOpacity(0, 0), methodId);
                    String methodName = ((String) methodId[0]).intern();
                    Object[] message = new Object[1];
                    decodeString(Long.signum(SystemClock.uptimeMillis()) + 10568,
                            (char) (-16777216 - Color.rgb(0, 0, 0)),
                            16 - ExpandableListView.getPackedPositionChild(0L), message);
                    logger.log(infoLevel, methodName, ((String) message[0]).intern());
                    encrDec = tripleDesNative(data, DESFireConstants.CipherMode.ENCRYPT);
                    break;
                }
                // An auth type with no case here returns null without logging.
                default:
                    decode = (getReader + 103) % 128;
                    return null;
            }
        } else {
            // Null input is reported as invalid input instead of thrown, and encrDec stays null.
            float complexToFloat = TypedValue.complexToFloat(0);
            float maxVolume = AudioTrack.getMaxVolume();
            Object[] decoded = new Object[1];
            decodeString(5096 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                    (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                    23 - KeyEvent.getDeadChar(0, 0), decoded);
            DebugLog.reportInvalidInput(((String) decoded[0]).intern());
        }
        return encrDec;
    }

}
