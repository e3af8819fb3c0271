/*
 * Supplies the elliptic-curve building blocks for an ISO General Authenticate exchange: raw card
 * key bytes become Java public keys and back, EC private keys and fresh key pairs are created, a
 * key agreement yields a shared secret, and ECDSA signatures are produced and checked in raw r ||
 * s form. Certificate bytes are split into X509Certificate objects, verified against a given
 * parent key and format-checked, with results logged and errors sent to DebugLog. Algorithm,
 * curve, provider and message texts are rebuilt on each use by decodeString from a character table
 * that the static initializer fills before anything else runs. Many paths first call
 * addBouncyCastleSecurityProvider, which changes the process-wide JCA provider list. The useJCAEC
 * flag picks between platform lookups with curve parameters from AlgorithmParameters and Bouncy
 * Castle named-curve specs.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.decoder.state.ApduCounter;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.icode.IICodeBase;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.KeyAgreement;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;

import unnamed.ErrorReporter;

/**
 * All members are static, so the class is used only through its static methods and holds no
 * per-instance data.
 */
public class ISOGeneralAuthenticateHelper {

	private static int skipOffset;
	private static int sequenceIndex = 1;
	private static int handlerState;
	private static int readerState = 1;
	/**
	 * Character table filled by initEncodedChars; decodeString reads slices of it by start index
	 * and length, so it must be set before the first decode.
	 */
	private static char[] encodedChars;
	/**
	 * Passed unchanged to MFPCard.decodeChar for every character decoded; it is set together with
	 * the table in initEncodedChars.
	 */
	private static long decodeKey;
	private static int seed = 1;
	/**
	 * Log tag decoded once at class load; certificateFormatValidation decodes and uses its own
	 * local copy instead of this field.
	 */
	private static final String TAG;
	private static int seed3;

	static {
		// The table has to exist before the decodeString call below reads from it, which is why
		// initialization comes first in the static block.
		initEncodedChars();
		Object[] tmp0 = new Object[1];
		decodeString(TextUtils.indexOf("", '0') + 5,
				(char) (56236 - TextUtils.lastIndexOf("", '0')),
				28 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), tmp0);
		// Interning means every later comparison or log use of the tag shares one String instance.
		TAG = ((String) tmp0[0]).intern();
		seed3 = (seed + 125) % 128;
	}

	/**
	 * Decodes a string from the shared character table and returns it in
	 * decodedString[0].
	 */
	private static void decodeString(int buildLevelCount, char buildLevel,
			int dummyVarCount, Object[] decodedString) {
		// joinLevel serves only as a loop counter: its index field is the current output position,
		// and IICodeBase.CardDetails.increment advances it by one on each pass.
		ApduCounter joinLevel = new ApduCounter();
		// One decoded value per output character, so dummyVarCount is the length of the resulting
		// string; buildLevelCount plus that length must stay within the 1042-entry table, or the
		// table read below throws ArrayIndexOutOfBoundsException.
		long[] combineLevel = new long[dummyVarCount];
		joinLevel.index = 0;
		while (true) {
			int position = joinLevel.index;
			if (position >= dummyVarCount) {
				break;
			}
			int step = skipOffset + 117;
			sequenceIndex = step % 128;
			if (step % 2 == 0) {
				combineLevel[position] = MFPCard.decodeChar(
						TrustIdCloudClient.toCharCode(encodedChars[buildLevelCount % position]),
						position, decodeKey, buildLevel);
			} else {
				// Each character is taken from the table at buildLevelCount + position and handed
				// to MFPCard.decodeChar as a char code, together with its position, decodeKey and
				// the buildLevel seed, so the same character can decode differently at different
				// positions.
				combineLevel[position] = MFPCard.decodeChar(
						TrustIdCloudClient.toCharCode(encodedChars[buildLevelCount + position]),
						position, decodeKey, buildLevel);
			}
			IICodeBase.CardDetails.increment(joinLevel, joinLevel);
		}
		// Second pass narrows each long to a char; only the low 16 bits survive the (char) (int)
		// cast.
		char[] c = new char[dummyVarCount];
		joinLevel.index = 0;
		sequenceIndex = (skipOffset + 47) % 128;
		while (true) {
			int position = joinLevel.index;
			if (position >= dummyVarCount) {
				break;
			}
			int step = skipOffset + 37;
			sequenceIndex = step % 128;
			if (step % 2 == 0) {
				c[position] = (char) (int) combineLevel[position];
				IICodeBase.CardDetails.increment(joinLevel, joinLevel);
				throw null;
			}
			c[position] = (char) (int) combineLevel[position];
			IICodeBase.CardDetails.increment(joinLevel, joinLevel);
		}
		String result = new String(c);
		sequenceIndex = (skipOffset + 7) % 128;
		// The string is returned through slot 0 of the caller's one-element array, which callers
		// read back and in most places intern.
		decodedString[0] = result;
	}

	/**
	 * Rewrites the process-wide java.security provider list: the provider registered under the
	 * decoded name is removed, a new BouncyCastleProvider is inserted at position 1, the highest
	 * preference, and then added again. JCA leaves the list unchanged when a provider of the same
	 * name is already present, so the removal is what lets a new instance take position 1 when the
	 * names match. Each method here that requests a provider by name calls this first, and every
	 * call repeats the change for the whole process.
	 */
	private static void addBouncyCastleSecurityProvider() {
		// The start index is 825 plus the sign of the thread CPU time compared with -1; any
		// non-negative clock value gives 1, so reading starts at 826.
		long threadTime = SystemClock.currentThreadTimeMillis();
		Object[] tmp0 = new Object[1];
		decodeString((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 825,
				(char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 3446),
				1 - (byte) KeyEvent.getModifierMetaStateMask(), tmp0);
		// Remove the current Bouncy Castle provider
		Security.removeProvider(((String) tmp0[0]).intern());
		// Insert the latest Bouncy Castle provider
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
		// Add the latest Bouncy Castle provider
		Security.addProvider(new BouncyCastleProvider());
		int step = handlerState + 5;
		readerState = step % 128;
		if (step % 2 == 0) {
			throw null;
		}
	}

	/**
	 * Fills the 1042-character table through LogFormatter.decodeInto with ISO-8859-1 and sets the
	 * key that decodeString passes on; the static initializer calls it once, and a later call
	 * replaces both.
	 */
	public static void initEncodedChars() {
		char[] hex = new char[1042];
		LogFormatter.decodeInto("", "ISO-8859-1", hex, 0, 1042);
		encodedChars = hex;
		decodeKey = 6836696704258881696L;
	}

	/**
	 * Logs the details of each certificate and checks its signature length,
	 * signature algorithm, version and key algorithm.
	 */
	public static void certificateFormatValidation(
			List<X509Certificate> certificateList, boolean fasthash,
			CustomModules customModules) {
		handlerState = (readerState + 55) % 128;
		long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
		Object[] tmp0 = new Object[1];
		decodeString(4 - View.combineMeasuredStates(0, 0),
				(char) (56238 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
				28 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), tmp0);
		// A local TAG shadows the static field for every log call in this method.
		final String TAG = ((String) tmp0[0]).intern();

		// Certificates are handled in list order and the first failing check ends the whole
		// method, so later entries are neither logged nor checked; an empty list does nothing.
		for (int i = 0; i < certificateList.size(); i++) {
			X509Certificate certificate = certificateList.get(i);
			BigInteger serialNumber = certificate.getSerialNumber();
			// BigInteger.toByteArray is two's complement, so a serial whose top bit is set gains a
			// leading 0x00 byte that the logged length counts; for example a serial of 0x80 gives
			// two bytes, 00 80.
			int serialLength = serialNumber.toByteArray().length;
			// customModules and its logger must be non-null; they are read on every pass through
			// the loop.
			NxpLogger logger = customModules.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;

			StringBuilder serialBuilder = new StringBuilder();
			float minVolume = AudioTrack.getMinVolume();
			Object[] serialLabel = new Object[1];
			decodeString(47 - TextUtils.indexOf("", '0', 0),
					(char) (48 - AndroidCharacter.getMirror('0')),
					17 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), serialLabel);
			// Each log line is label plus value: the decoded label goes into a fresh StringBuilder
			// and LogFormatter then appends the value, here the serial bytes through the returned
			// utility.
			IUtility utility = LogFormatter.appendAndGetUtility((String) serialLabel[0], serialBuilder);
			byte[] serialBytes = serialNumber.toByteArray();
			logger.log(level, TAG, LogFormatter.appendBytes((Utilities) utility, serialBytes, serialBuilder));

			StringBuilder serialLengthBuilder = new StringBuilder();
			float serialLengthOrigin = PointF.length(0.0F, 0.0F);
			Object[] serialLengthLabel = new Object[1];
			decodeString(65 - (serialLengthOrigin > 0.0F ? 1 : serialLengthOrigin == 0.0F ? 0 : -1),
					(char) (ViewConfiguration.getScrollBarSize() >> 8),
					View.MeasureSpec.makeMeasureSpec(0, 0) + 24, serialLengthLabel);
			logger.log(level, TAG, LogFormatter.appendValue(serialLength, (String) serialLengthLabel[0],
					serialLengthBuilder));

			String sigAlgName = certificate.getSigAlgName();
			StringBuilder sigAlgNameBuilder = new StringBuilder();
			float sigAlgNameOrigin = PointF.length(0.0F, 0.0F);
			Object[] sigAlgNameLabel = new Object[1];
			decodeString(89 - KeyEvent.keyCodeFromString(""), (char) Color.blue(0),
					23 - (sigAlgNameOrigin > 0.0F ? 1 : sigAlgNameOrigin == 0.0F ? 0 : -1), sigAlgNameLabel);
			logger.log(level, TAG, sigAlgNameBuilder.append(((String) sigAlgNameLabel[0]).intern())
					.append(sigAlgName).toString());

			// Length of the encoded signature bytes as stored in the certificate; the same number
			// is logged here and checked against 73 further down.
			int signatureLength = certificate.getSignature().length;
			StringBuilder signatureLengthBuilder = new StringBuilder();
			Object[] signatureLengthLabel = new Object[1];
			decodeString(112 - (ViewConfiguration.getTouchSlop() >> 8),
					(char) TextUtils.getTrimmedLength(""),
					View.resolveSize(0, 0) + 20, signatureLengthLabel);
			logger.log(level, TAG, LogFormatter.appendValue(signatureLength, (String) signatureLengthLabel[0],
					signatureLengthBuilder));

			// X509Certificate.getVersion reports 1, 2 or 3, and only 3 passes the version check
			// below.
			int version = certificate.getVersion();
			StringBuilder versionBuilder = new StringBuilder();
			Object[] versionLabel = new Object[1];
			decodeString((ViewConfiguration.getEdgeSlop() >> 16) + 132,
					(char) (16504 - MotionEvent.axisFromString("")),
					Gravity.getAbsoluteGravity(0, 0) + 11, versionLabel);
			logger.log(level, TAG, LogFormatter.appendValue(version, (String) versionLabel[0], versionBuilder));

			String sigAlgOID = certificate.getSigAlgOID();
			StringBuilder sigAlgOIDBuilder = new StringBuilder();
			long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
			Object[] sigAlgOIDLabel = new Object[1];
			decodeString(143 - View.combineMeasuredStates(0, 0),
					(char) (Drawable.resolveOpacity(0, 0) + 21327),
					16 - (packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1), sigAlgOIDLabel);
			logger.log(level, TAG, sigAlgOIDBuilder.append(((String) sigAlgOIDLabel[0]).intern())
					.append(sigAlgOID).toString());

			String algorithm = certificate.getPublicKey().getAlgorithm();
			StringBuilder algorithmBuilder = new StringBuilder();
			float scrollFriction = ViewConfiguration.getScrollFriction();
			int algorithmOffset = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 159;
			char algorithmKey = (char) TextUtils.getOffsetBefore("", 0);
			float scrollFrictionAgain = ViewConfiguration.getScrollFriction();
			int algorithmLength = 19 - (scrollFrictionAgain > 0.0F ? 1 : scrollFrictionAgain == 0.0F ? 0 : -1);
			Object[] algorithmLabel = new Object[1];
			decodeString(algorithmOffset, algorithmKey, algorithmLength, algorithmLabel);
			logger.log(level, TAG, algorithmBuilder.append(((String) algorithmLabel[0]).intern())
					.append(algorithm).toString());

			// fasthash adds two checks that the other path skips: one on the serial encoding and
			// one on the text form of the public key.
			if (fasthash) {
				readerState = (handlerState + 9) % 128;
				// A leading zero byte in the two's complement form means the serial is zero or its
				// top bit is set; either case is reported as an error and the method returns.
				if (serialNumber.toByteArray()[0] == 0) {
					Object[] serialError = new Object[1];
					decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 178,
							(char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
							android.os.Process.getGidForName("") + 33, serialError);
					DebugLog.reportError(((String) serialError[0]).intern());
					return;
				}
				String publicKeyText = certificate.getPublicKey().toString();
				Object[] firstKeyMarker = new Object[1];
				decodeString(210 - Gravity.getAbsoluteGravity(0, 0),
						(char) (android.os.Process.myPid() >> 22),
						KeyEvent.keyCodeFromString("") + 10, firstKeyMarker);
				// The key passes if its toString text contains either of two decoded marker
				// strings; only when both are absent is a UsageException thrown, with the key's
				// text appended to the decoded prefix.
				if (!publicKeyText.contains(((String) firstKeyMarker[0]).intern())) {
					String publicKeyTextAgain = certificate.getPublicKey().toString();
					long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
					float markerOrigin = PointF.length(0.0F, 0.0F);
					Object[] secondKeyMarker = new Object[1];
					decodeString((zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1) + 219,
							(char) ((markerOrigin > 0.0F ? 1 : markerOrigin == 0.0F ? 0 : -1) + 2778),
							15 - ExpandableListView.getPackedPositionType(0L), secondKeyMarker);
					if (!publicKeyTextAgain.contains(((String) secondKeyMarker[0]).intern())) {
						Object[] keyError = new Object[1];
						decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 235,
								(char) (ViewConfiguration.getTapTimeout() >> 16),
								38 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), keyError);
						String keyErrorPrefix = ((String) keyError[0]).intern();
						PublicKey publicKey = certificate.getPublicKey();
						throw new UsageException(new StringBuilder().append(keyErrorPrefix)
								.append(publicKey.toString()).toString());
					}
				}
				Object[] keyAccepted = new Object[1];
				decodeString(ExpandableListView.getPackedPositionType(0L) + 273,
						(char) View.MeasureSpec.makeMeasureSpec(0, 0),
						30 - Color.red(0), keyAccepted);
				logger.log(level, TAG, ((String) keyAccepted[0]).intern());
				Object[] keyAcceptedDetail = new Object[1];
				decodeString(303 - (ViewConfiguration.getLongPressTimeout() >> 16),
						(char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
						TextUtils.getCapsMode("", 0, 0) + 127, keyAcceptedDetail);
				logger.log(level, TAG, ((String) keyAcceptedDetail[0]).intern());
			}

			Object[] checkStart = new Object[1];
			decodeString(TextUtils.indexOf("", '0') + 431,
					(char) (9059 - (android.os.Process.myPid() >> 22)),
					36 - View.getDefaultSize(0, 0), checkStart);
			logger.log(level, TAG, ((String) checkStart[0]).intern());

			// A signature of at most 72 bytes continues to the next checks; a longer one is
			// reported below through DebugLog.reportError together with its length.
			if (signatureLength < 73) {
				long elapsedRealtime = SystemClock.elapsedRealtime();
				Object[] lengthAccepted = new Object[1];
				decodeString(AndroidCharacter.getMirror('0') + 457,
						(char) (12297 - Drawable.resolveOpacity(0, 0)),
						(elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 39, lengthAccepted);
				logger.log(level, TAG, ((String) lengthAccepted[0]).intern());

				int expectedOIDOffset = 545 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
				float minVolumeAgain = AudioTrack.getMinVolume();
				char expectedOIDKey = (char) (minVolumeAgain > 0.0F ? 1 : minVolumeAgain == 0.0F ? 0 : -1);
				Object[] expectedOID = new Object[1];
				decodeString(expectedOIDOffset, expectedOIDKey, -16777197 - Color.rgb(0, 0, 0), expectedOID);
				// The checks form a chain of signature OID, then version, then key algorithm; each
				// mismatch is reported with the value actually found and returns from the method.
				if (sigAlgOID.equals(((String) expectedOID[0]).intern())) {
					Object[] oidAccepted = new Object[1];
					decodeString((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 600,
							(char) (ViewConfiguration.getFadingEdgeLength() >> 16),
							TextUtils.indexOf("", '0') + 38, oidAccepted);
					logger.log(level, TAG, ((String) oidAccepted[0]).intern());
					// The byte cast keeps only the low eight bits, which leaves the small values
					// getVersion returns unchanged.
					if ((byte) version == 3) {
						Object[] versionAccepted = new Object[1];
						decodeString((KeyEvent.getMaxKeyCode() >> 16) + 667,
								(char) (android.os.Process.myPid() >> 22),
								Color.blue(0) + 31, versionAccepted);
						logger.log(level, TAG, ((String) versionAccepted[0]).intern());
						long packedGroup = ExpandableListView.getPackedPositionForGroup(0);
						Object[] expectedAlgorithm = new Object[1];
						decodeString(TextUtils.indexOf("", "", 0) + 698,
								(char) (59333 - (packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1)),
								(ViewConfiguration.getLongPressTimeout() >> 16) + 2, expectedAlgorithm);
						if (algorithm.equals(((String) expectedAlgorithm[0]).intern())) {
							float maxVolume = AudioTrack.getMaxVolume();
							Object[] algorithmAccepted = new Object[1];
							decodeString(TextUtils.indexOf("", '0', 0) + 738,
									(char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1),
									View.MeasureSpec.getSize(0) + 34, algorithmAccepted);
							logger.log(level, TAG, ((String) algorithmAccepted[0]).intern());
							float complexToFloat = TypedValue.complexToFloat(0);
							Object[] certificateAccepted = new Object[1];
							decodeString(771 - Color.alpha(0),
									(char) (38725 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)),
									(android.os.Process.myTid() >> 22) + 40, certificateAccepted);
							logger.log(level, TAG, ((String) certificateAccepted[0]).intern());
							// All checks passed for this certificate, so continue moves on to the
							// next entry without reaching the error paths below.
							continue;
						}
						float algorithmErrorOrigin = PointF.length(0.0F, 0.0F);
						Object[] algorithmError = new Object[1];
						decodeString(View.resolveSize(0, 0) + 700,
								(char) View.combineMeasuredStates(0, 0),
								37 - (algorithmErrorOrigin > 0.0F ? 1 : algorithmErrorOrigin == 0.0F ? 0 : -1),
								algorithmError);
						DebugLog.reportMismatch(((String) algorithmError[0]).intern(), algorithm);
						return;
					}
					StringBuilder versionErrorBuilder = new StringBuilder();
					float maxVolume = AudioTrack.getMaxVolume();
					Object[] versionError = new Object[1];
					decodeString(637 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
							(char) Gravity.getAbsoluteGravity(0, 0),
							31 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), versionError);
					// The version found is appended after the decoded message so the report shows
					// the value that failed.
					DebugLog.reportError(LogFormatter.appendValue(version, (String) versionError[0],
							versionErrorBuilder));
					return;
				}
				Object[] oidError = new Object[1];
				decodeString(564 - (ViewConfiguration.getTapTimeout() >> 16),
						(char) View.MeasureSpec.getSize(0),
						36 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), oidError);
				DebugLog.reportMismatch(((String) oidError[0]).intern(), sigAlgOID);
				return;
			}
			StringBuilder lengthErrorBuilder = new StringBuilder();
			Object[] lengthError = new Object[1];
			decodeString(466 - (ViewConfiguration.getWindowTouchSlop() >> 8),
					(char) (KeyEvent.getMaxKeyCode() >> 16),
					39 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), lengthError);
			DebugLog.reportError(LogFormatter.appendValue(signatureLength, (String) lengthError[0],
					lengthErrorBuilder));
			// break rather than return, but nothing follows the loop, so the effect is the same:
			// no further certificates are examined.
			break;
		}
	}

	/**
	 * Returns the uncompressed point (0x04 || X || Y) of an EC public key.
	 * 
	 * @param publicKey
	 *            EC public key
	 * @return the raw public key bytes, or null if the key is not an EC key
	 */
	public static byte[] extractRawPublicKeyBytes(PublicKey publicKey) {
		handlerState = (readerState + 113) % 128;
		if (publicKey instanceof ECPublicKey) {
			// get the X and Y points from the public key
			ECPublicKey tempECPublicKey = (ECPublicKey) publicKey;
			ECPoint w = tempECPublicKey.getW();
			// Each coordinate is sized to the field's byte length by trimToSize, which drops the
			// sign byte BigInteger may add and restores leading zeros it omits; for a 256-bit
			// field both come out as 32 bytes.
			byte[] x = trimToSize(w.getAffineX().toByteArray(), tempECPublicKey.getParams().getCurve()
					.getField().getFieldSize());
			byte[] y = trimToSize(w.getAffineY().toByteArray(), tempECPublicKey.getParams().getCurve()
					.getField().getFieldSize());

			// Layout is one prefix byte, then X, then Y, so a 256-bit field gives 1 + 32 + 32 = 65
			// bytes, the form that verifyECDSAPLAINSignOffCard passes to decodePoint.
			byte[] rawPublicKeyBytes = new byte[x.length + 1 + y.length];

			byte uncompressedIndicator = 0x04;
			rawPublicKeyBytes[0] = uncompressedIndicator;
			System.arraycopy(x, 0, rawPublicKeyBytes, 1, x.length);
			System.arraycopy(y, 0, rawPublicKeyBytes, x.length + 1, y.length);
			int step = readerState + 67;
			handlerState = step % 128;
			if (step % 2 != 0) {
				throw null;
			}
			return rawPublicKeyBytes;
		}
		// Any key that is not an ECPublicKey, null included since instanceof is false for null,
		// takes this path: the decoded message is reported and null is returned, so callers must
		// test for null.
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		Object[] tmp0 = new Object[1];
		decodeString((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 994,
				(char) View.MeasureSpec.getSize(0),
				42 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1), tmp0);
		ErrorReporter.report(((String) tmp0[0]).intern());
		return null;
	}

	/**
	 * Brings an integer of a DER signature to 32 bytes.
	 */
	private static byte[] getByteArrayOfLength32(byte[] appContextStr) {
		// Three cases by length: exactly 32 returns the same array, longer drops one leading byte,
		// shorter is left padded with zeros.
		int arrayLen = appContextStr.length;
		if (arrayLen == 32) {
			handlerState = (readerState + 63) % 128;
			return appContextStr;
		}
		if (arrayLen > 32) {
			// skip head
			int step = readerState + 45;
			handlerState = step % 128;
			if (step % 2 != 0) {
				return Arrays.copyOfRange(appContextStr, 0, arrayLen);
			}
			// A DER integer of 33 bytes carries a 0x00 sign byte ahead of a 32-byte value, and
			// dropping index 0 gives 32; only one byte is dropped, so inputs of 34 bytes or more
			// stay longer than 32.
			return Arrays.copyOfRange(appContextStr, 1, arrayLen);
		}
		IUtility utility = CustomModules.getUtility();
		// Padding goes in front, so the numeric value is kept while the width becomes 32; a
		// 31-byte r becomes one zero byte followed by its 31 bytes.
		byte[][] tmpVar = { new byte[32 - arrayLen], appContextStr };
		return utility.concat(tmpVar);
	}

	/**
	 * Utility method to generate a message digest
	 * 
	 * @param message
	 *            to be hashed
	 * @return byte[] value containing the hashed message
	 */
	public static byte[] getHashedMessage(byte[] message) {
		byte[] messageDigest;
		MessageDigest md;
		try {
			long uptimeMillis = SystemClock.uptimeMillis();
			Object[] tmp0 = new Object[1];
			decodeString(Color.rgb(0, 0, 0) + 16778251,
					(char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1),
					7 - View.MeasureSpec.getMode(0), tmp0);
			// A new MessageDigest is obtained for every call, so no digest state is shared between
			// calls or threads.
			md = MessageDigest.getInstance(((String) tmp0[0]).intern());
		} catch (NoSuchAlgorithmException e) {
			// A missing algorithm becomes an unchecked SecurityException, so callers see no
			// checked exception.
			throw new SecurityException(e);
		}
		handlerState = (readerState + 87) % 128;
		messageDigest = md.digest(message);
		readerState = (handlerState + 13) % 128;
		return messageDigest;
	}

	/**
	 * Method to create public key from the raw bytes of an uncompressed point
	 * 
	 * @param fullKeyBytes
	 * @param useJCAEC
	 * @return the public key, or null if the bytes are not an uncompressed
	 *         point
	 */
	public static PublicKey convertRawBytesToECPublicKey(byte[] fullKeyBytes,
			boolean useJCAEC) {
		int step = handlerState + 73;
		readerState = step % 128;
		boolean isUncompressed = step % 2 == 0 ? fullKeyBytes[1] == 5 : fullKeyBytes[0] == 4;
		if (isUncompressed) {
			// after removing the first byte corresponding
			// to the uncompressed point signature
			int keyLength = (fullKeyBytes.length - 1) / 2;

			// Both coordinates get the same width, keyLength = (length - 1) / 2: for a 65-byte
			// input it is 32, X is read from bytes 1 to 32 and Y from bytes 33 to 64.
			byte[] xcomp = new byte[keyLength];
			byte[] ycomp = new byte[keyLength];

			System.arraycopy(fullKeyBytes, 1, xcomp, 0, keyLength);
			System.arraycopy(fullKeyBytes, keyLength + 1, ycomp, 0, keyLength);

			// Signum 1 reads the bytes as unsigned magnitudes, so a coordinate that starts with a
			// byte of 0x80 or above stays positive.
			BigInteger x = new BigInteger(1, xcomp);
			BigInteger y = new BigInteger(1, ycomp);

			PublicKey key;
			try {
				// useJCAEC selects platform lookups with curve parameters produced by
				// AlgorithmParameters; otherwise the Bouncy Castle named-curve table and a
				// provider requested by name are used.
				if (useJCAEC) {
					ECPoint w = new ECPoint(x, y);
					float maxVolume = AudioTrack.getMaxVolume();
					Object[] tmp0 = new Object[1];
					decodeString(TextUtils.indexOf("", '0') + 699, (char) (Color.red(0) + 59333),
							(maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 1, tmp0);
					AlgorithmParameters parameters = AlgorithmParameters
							.getInstance(((String) tmp0[0]).intern());
					float complexToFloat = TypedValue.complexToFloat(0);
					Object[] tmp2 = new Object[1];
					decodeString((ViewConfiguration.getEdgeSlop() >> 16) + 828,
							(char) ((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 57573),
							9 - View.getDefaultSize(0, 0), tmp2);
					String curveName = ((String) tmp2[0]).intern();
					// Initializing with a named curve and reading back ECParameterSpec yields the
					// domain parameters that the JCA ECPublicKeySpec needs alongside the point.
					parameters.init(new ECGenParameterSpec(curveName));
					ECParameterSpec ecParameters = parameters.getParameterSpec(ECParameterSpec.class);

					ECPublicKeySpec ecpks = new ECPublicKeySpec(w, ecParameters);
					Object[] tmp4 = new Object[1];
					decodeString(697 - TextUtils.lastIndexOf("", '0', 0, 0),
							(char) (TextUtils.lastIndexOf("", '0') + 59334),
							2 - Color.blue(0), tmp4);
					return KeyFactory.getInstance(((String) tmp4[0]).intern()).generatePublic(ecpks);
				}
				// The provider list is rewritten before getInstance below requests a provider by
				// name.
				addBouncyCastleSecurityProvider();

				long uptimeMillis = SystemClock.uptimeMillis();
				Object[] tmp0 = new Object[1];
				decodeString(221 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
						(char) (TextUtils.indexOf("", '0', 0) + 2779),
						ExpandableListView.getPackedPositionGroup(0L) + 15, tmp0);
				ECNamedCurveParameterSpec bcSpec = ECNamedCurveTable
						.getParameterSpec(((String) tmp0[0]).intern());

				org.bouncycastle.math.ec.ECPoint q = bcSpec.getCurve().createPoint(x, y);

				org.bouncycastle.jce.spec.ECPublicKeySpec ecpks = new org.bouncycastle.jce.spec.ECPublicKeySpec(
						q, bcSpec);
				float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
				float pointLength = PointF.length(0.0F, 0.0F);
				Object[] tmp2 = new Object[1];
				decodeString(698 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
						(char) (59333 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1)),
						(ViewConfiguration.getLongPressTimeout() >> 16) + 2, tmp2);
				String algorithm = ((String) tmp2[0]).intern();
				float maxVolume = AudioTrack.getMaxVolume();
				Object[] tmp4 = new Object[1];
				decodeString(View.MeasureSpec.makeMeasureSpec(0, 0) + 826,
						(char) ((ViewConfiguration.getScrollBarSize() >> 8) + 3446),
						3 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), tmp4);
				// The two-argument getInstance asks for one specific provider, so if it is missing
				// the failure is a NoSuchProviderException, wrapped below.
				key = KeyFactory.getInstance(algorithm, ((String) tmp4[0]).intern()).generatePublic(ecpks);
			} catch (NoSuchProviderException | InvalidParameterSpecException | InvalidKeySpecException
					| NoSuchAlgorithmException e) {
				// Every checked lookup or spec failure becomes one unchecked SecurityException
				// with the original as its cause.
				throw new SecurityException(e);
			}
			int endStep = handlerState + 19;
			readerState = endStep % 128;
			if (endStep % 2 == 0) {
				int unused = 94 / 0;
			}
			return key;
		}
		// Input whose first byte is not the uncompressed-point marker is reported and null is
		// returned instead of a key.
		Object[] tmp0 = new Object[1];
		decodeString(836 - TextUtils.lastIndexOf("", '0', 0),
				(char) TextUtils.getTrimmedLength(""),
				(ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 41, tmp0);
		ErrorReporter.report(((String) tmp0[0]).intern());
		return null;
	}

	private static ByteBuffer createByteBuffer(byte[] bytes) {
		handlerState = (readerState + 83) % 128;
		// wrap shares the caller's array rather than copying it; verifyECDSAPLAINSignOffCard reads
		// only array() from the result, so the byte order set on the buffer does not affect what
		// it sees.
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		buffer.order(null);
		handlerState = (readerState + 11) % 128;
		return buffer;
	}

	/**
	 * Method to create an EC private key from its raw value
	 * 
	 * @param keyBytes
	 * @param useJCAEC
	 * @return the private key
	 */
	public static PrivateKey createECPrivateKey(byte[] keyBytes, boolean useJCAEC) {
		// Called before both branches, because the JCA branch also requests AlgorithmParameters
		// from a provider by name.
		addBouncyCastleSecurityProvider();
		PrivateKey key;
		try {
			// The scalar is read as an unsigned big-endian number, so a key starting with 0x80 or
			// above stays positive; a 32-byte input gives a value below 2^256.
			BigInteger d = new BigInteger(1, keyBytes);
			if (useJCAEC) {
				Object[] tmp0 = new Object[1];
				decodeString(698 - View.combineMeasuredStates(0, 0),
						(char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 59333),
						TextUtils.indexOf("", '0', 0) + 3, tmp0);
				String algorithm = ((String) tmp0[0]).intern();
				Object[] tmp1 = new Object[1];
				decodeString((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 826,
						(char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 3446),
						2 - TextUtils.getTrimmedLength(""), tmp1);
				AlgorithmParameters parameters = AlgorithmParameters.getInstance(algorithm,
						((String) tmp1[0]).intern());
				float maxVolume = AudioTrack.getMaxVolume();
				Object[] tmp2 = new Object[1];
				decodeString(827 - android.os.Process.getGidForName(""),
						(char) (57573 - View.resolveSizeAndState(0, 0, 0)),
						(maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 8, tmp2);
				String curveName = ((String) tmp2[0]).intern();
				parameters.init(new ECGenParameterSpec(curveName));
				ECParameterSpec ecParameters = parameters.getParameterSpec(ECParameterSpec.class);
				// Only AlgorithmParameters is bound to a named provider in this branch; the
				// KeyFactory lookup below uses the default provider order, which the earlier
				// insertion at position 1 influences.
				ECPrivateKeySpec spec = new ECPrivateKeySpec(d, ecParameters);
				Object[] tmp3 = new Object[1];
				decodeString(ImageFormat.getBitsPerPixel(0) + 699,
						(char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 59333),
						(ViewConfiguration.getEdgeSlop() >> 16) + 2, tmp3);
				return KeyFactory.getInstance(((String) tmp3[0]).intern()).generatePrivate(spec);
			}
			long uptimeMillis = SystemClock.uptimeMillis();
			Object[] tmp0 = new Object[1];
			decodeString(Gravity.getAbsoluteGravity(0, 0) + 220,
					(char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 2778),
					16 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1), tmp0);
			ECNamedCurveParameterSpec bcSpec = ECNamedCurveTable.getParameterSpec(((String) tmp0[0]).intern());
			org.bouncycastle.jce.spec.ECPrivateKeySpec spec = new org.bouncycastle.jce.spec.ECPrivateKeySpec(d,
					bcSpec);
			long elapsedRealtime = SystemClock.elapsedRealtime();
			Object[] tmp1 = new Object[1];
			decodeString(699 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
					(char) (TextUtils.getCapsMode("", 0, 0) + 59333),
					(ViewConfiguration.getLongPressTimeout() >> 16) + 2, tmp1);
			String algorithm = ((String) tmp1[0]).intern();
			float complexToFloat = TypedValue.complexToFloat(0);
			Object[] tmp2 = new Object[1];
			decodeString(Color.alpha(0) + 826,
					(char) ((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 3446),
					(ViewConfiguration.getTapTimeout() >> 16) + 2, tmp2);
			key = KeyFactory.getInstance(algorithm, ((String) tmp2[0]).intern()).generatePrivate(spec);
		} catch (NoSuchAlgorithmException | InvalidParameterSpecException | InvalidKeySpecException
				| NoSuchProviderException e) {
			// As in the other key builders, checked failures are wrapped into an unchecked
			// SecurityException with the cause kept.
			throw new SecurityException(e);
		}
		int step = readerState + 61;
		handlerState = step % 128;
		if (step % 2 != 0) {
			throw null;
		}
		return key;
	}

	/**
	 * Method used to sign with an EC private key
	 * 
	 * @param privateKey
	 * @param messageToSign
	 * @return the raw signature, r followed by s
	 */
	public static byte[] generateECDSASignature(PrivateKey privateKey,
			byte[] messageToSign) {
		Signature ecdsa;
		byte[] signatureBytes;

		handlerState = (readerState + 11) % 128;
		try {
			Object[] tmp0 = new Object[1];
			decodeString(811 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
					(char) (-1 - TextUtils.indexOf("", '0')),
					15 - TextUtils.getOffsetAfter("", 0), tmp0);
			// The signature from sign() is parsed as DER by getRawSignatureBytes and returned as
			// 32-byte r followed by 32-byte s, 64 bytes in all.
			ecdsa = Signature.getInstance(((String) tmp0[0]).intern());
			ecdsa.initSign(privateKey);
			ecdsa.update(messageToSign);
			signatureBytes = getRawSignatureBytes(ecdsa.sign());
		} catch (SignatureException | InvalidKeyException
				| NoSuchAlgorithmException e) {
			// An unusable private key, a signing failure or a missing algorithm all surface as
			// SecurityException with the cause attached.
			throw new SecurityException(e);
		}
		readerState = (handlerState + 53) % 128;
		return signatureBytes;
	}

	/**
	 * Method used to generate an EC public and private keypair
	 * 
	 * @param useJCAEC
	 * @return KeyPair
	 */
	public static KeyPair generateEphemeralKeyPair(boolean useJCAEC) {
		KeyPairGenerator kpg;
		KeyPair keyPairECDH;
		try {
			// JCA path: the generator comes from the default provider order, the curve is set by
			// name, and the platform's default randomness is used.
			if (useJCAEC) {
				Object[] tmp0 = new Object[1];
				decodeString((ViewConfiguration.getScrollDefaultDelay() >> 16) + 698,
						(char) (59333 - (android.os.Process.myTid() >> 22)),
						TextUtils.indexOf("", "") + 2, tmp0);
				kpg = KeyPairGenerator.getInstance(((String) tmp0[0]).intern());
				Object[] tmp1 = new Object[1];
				decodeString(Color.green(0) + 828, (char) (57573 - Color.green(0)),
						(ViewConfiguration.getLongPressTimeout() >> 16) + 9, tmp1);
				ECGenParameterSpec curve = new ECGenParameterSpec(((String) tmp1[0]).intern());
				kpg.initialize(curve);
				handlerState = (readerState + 29) % 128;
			} else {
				// Bouncy Castle path: the provider list is rewritten first, the curve comes from
				// the named-curve table, and a new SecureRandom is supplied.
				addBouncyCastleSecurityProvider();

				Object[] tmp0 = new Object[1];
				decodeString(View.resolveSizeAndState(0, 0, 0) + 220,
						(char) (AndroidCharacter.getMirror('0') + 2730),
						ImageFormat.getBitsPerPixel(0) + 16, tmp0);
				ECNamedCurveParameterSpec bcSpec = ECNamedCurveTable
						.getParameterSpec(((String) tmp0[0]).intern());
				float minVolume = AudioTrack.getMinVolume();
				long packedGroup = ExpandableListView.getPackedPositionForGroup(0);
				Object[] tmp1 = new Object[1];
				decodeString(View.combineMeasuredStates(0, 0) + 698,
						(char) (59333 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)),
						2 - (packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1), tmp1);
				String algorithm = ((String) tmp1[0]).intern();
				Object[] tmp2 = new Object[1];
				decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 826,
						(char) (KeyEvent.keyCodeFromString("") + 3446),
						-16777214 - Color.rgb(0, 0, 0), tmp2);
				kpg = KeyPairGenerator.getInstance(algorithm, ((String) tmp2[0]).intern());
				kpg.initialize(bcSpec, new SecureRandom());
				readerState = (handlerState + 101) % 128;
			}
			// A new key pair is generated on every call; nothing is cached, so each exchange gets
			// its own key.
			keyPairECDH = kpg.generateKeyPair();
		} catch (NoSuchAlgorithmException
				| InvalidAlgorithmParameterException
				| NoSuchProviderException e) {
			// Unknown algorithm, bad curve parameters or a missing provider all become
			// SecurityException.
			throw new SecurityException(e);
		}

		return keyPairECDH;
	}

	/**
	 * Builds the OptsA data object for ISO General Authenticate.
	 * 
	 * @param mutualAuthType
	 * @param readerKeyIndex
	 * @param willPlatformBeDBReplaced
	 *            sets the high bit of the key index
	 * @param cardPublicKeyIndex
	 * @return the OptsA TLV
	 */
	public static byte[] generateOptsAForIsoGeneralAuth(IMifareDUOX.AuthMethod mutualAuthType,
			int readerKeyIndex, boolean willPlatformBeDBReplaced, int cardPublicKeyIndex) {
		// The value starts as the auth method byte followed by 0x00; only the two asymmetric
		// methods append further bytes.
		byte[] opts = new byte[2];
		opts[0] = mutualAuthType.mValue;
		opts[1] = 0;
		if (mutualAuthType == IMifareDUOX.AuthMethod.AsymmetricMutualAuthWithCertA) {
			int val;
			if (willPlatformBeDBReplaced) {
				// OR with 0xffffff80 sets every bit from 7 upward; after the byte cast only bit 7
				// remains on top of the low seven bits of readerKeyIndex, so index 2 becomes 0x82.
				// Without the flag the cast keeps the low eight bits.
				val = readerKeyIndex | 0xffffff80;
			} else {
				val = readerKeyIndex;
			}
			opts = CustomModules.getUtility().appendByte(opts, (byte) val);
			opts = CustomModules.getUtility().appendByte(opts, (byte) cardPublicKeyIndex);
		} else {
			readerState = (handlerState + 11) % 128;
			// Same two extra bytes as the with-certificate case; any other method leaves the value
			// at two bytes.
			if (mutualAuthType == IMifareDUOX.AuthMethod.AsymmetricMutualAuthWithoutCertA) {
				int val;
				if (willPlatformBeDBReplaced) {
					val = readerKeyIndex | 0xffffff80;
				} else {
					val = readerKeyIndex;
				}
				opts = CustomModules.getUtility().appendByte(opts, (byte) val);
				opts = CustomModules.getUtility().appendByte(opts, (byte) cardPublicKeyIndex);
			}
		}

		IUtility utility = CustomModules.getUtility();
		// Wrapped as tag 0x80, one length byte, then the value; for
		// AsymmetricMutualAuthWithoutCertA with reader index 2, the flag set and card index 1 the
		// result is 80 04 m 00 82 01, where m is the method's mValue.
		byte[][] tmpVar = { { (byte) 0x80, (byte) opts.length }, opts };
		byte[] result = utility.concat(tmpVar);
		readerState = (handlerState + 9) % 128;
		return result;
	}

	public static byte generateP2forIsoGeneralAuth(int KeyID, int VeKID) {
		int step = readerState + 61;
		int state = step % 128;
		handlerState = state;
		// KeyID fills the low nibble and a non-zero VeKID is shifted into the high nibble: KeyID 1
		// and VeKID 2 give 0x21, VeKID 0 leaves just KeyID. Bits of KeyID above the low nibble
		// overlap VeKID's bits, and VeKID bits above the low nibble are lost in the byte cast.
		byte p2 = (byte) ((byte) KeyID
				| ((step % 2 != 0 ? VeKID != 0 : VeKID != 0) ? (byte) ((byte) VeKID << 4) : (byte) 0));
		state += 91;
		readerState = state % 128;
		return p2;
	}

	/**
	 * @param localPrivateKey
	 * @param remotePublickey
	 * @param customModules
	 *            used for logging
	 * @return the shared secret of the key agreement
	 */
	public static byte[] generateSharedSecret(PrivateKey localPrivateKey,
			PublicKey remotePublickey, CustomModules customModules) {
		int step = readerState + 63;
		handlerState = step % 128;
		int parity = step % 2;
		byte[] sharedSecret;
		try {
			KeyAgreement keyAgreement;
			if (parity != 0) {
				addBouncyCastleSecurityProvider();
				Object[] tmp0 = new Object[1];
				decodeString(ExpandableListView.getPackedPositionType(0L),
						(char) ExpandableListView.getPackedPositionType(1L),
						4 << ViewConfiguration.getFadingEdgeLength() * 54, tmp0);
				keyAgreement = KeyAgreement.getInstance(((String) tmp0[0]).intern());
				keyAgreement.init(localPrivateKey);
				keyAgreement.doPhase(remotePublickey, false);
			} else {
				// The provider list is rewritten before the lookup; the agreement is initialized
				// with the local private key and given the remote public key as the last phase,
				// after which generateSecret returns the raw shared secret.
				addBouncyCastleSecurityProvider();
				Object[] tmp0 = new Object[1];
				decodeString(ExpandableListView.getPackedPositionType(0L),
						(char) ExpandableListView.getPackedPositionType(0L),
						4 - (ViewConfiguration.getFadingEdgeLength() >> 16), tmp0);
				keyAgreement = KeyAgreement.getInstance(((String) tmp0[0]).intern());
				keyAgreement.init(localPrivateKey);
				keyAgreement.doPhase(remotePublickey, true);
			}
			sharedSecret = keyAgreement.generateSecret();
		} catch (InvalidKeyException
				| NoSuchAlgorithmException e) {
			// Both failures are logged at ERROR with the exception message and rethrown as
			// UnsupportedOperationException that keeps the original as cause.
			NxpLogger logger = customModules.logger;
			ILogger.LogLevel level = ILogger.LogLevel.ERROR;
			Object[] tmp0 = new Object[1];
			decodeString((android.os.Process.myTid() >> 22) + 4,
					(char) ((ViewConfiguration.getTouchSlop() >> 8) + 56237),
					TextUtils.indexOf("", '0') + 29, tmp0);
			logger.log(level, ((String) tmp0[0]).intern(), e.getMessage());
			long threadTime = SystemClock.currentThreadTimeMillis();
			Object[] tmp1 = new Object[1];
			decodeString((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 31,
					(char) (37487 - (ViewConfiguration.getTapTimeout() >> 16)),
					Gravity.getAbsoluteGravity(0, 0) + 16, tmp1);
			throw new UnsupportedOperationException(((String) tmp1[0]).intern(), e);
		}
		int endStep = handlerState + 107;
		readerState = endStep % 128;
		if (endStep % 2 == 0) {
			int unused = 61 / 0;
		}
		return sharedSecret;
	}

	/**
	 * Builds an EC public key from its affine coordinates on the named curve.
	 */
	public static PublicKey getPublicKeyFromCoordinates(byte[] xBytes, byte[] yBytes, String curveName,
			CustomModules customModules) {
		addBouncyCastleSecurityProvider();
		// curveName goes straight to the Bouncy Castle table, which returns null for a name it
		// does not know, so such a name fails here with a NullPointerException before the try
		// block is reached.
		org.bouncycastle.jce.spec.ECParameterSpec bcSpec = ECNamedCurveTable.getParameterSpec(curveName);
		// Coordinates are read as unsigned big-endian values, so leading zero bytes and high bits
		// do not change the point.
		BigInteger x = new BigInteger(1, xBytes);
		BigInteger y = new BigInteger(1, yBytes);
		org.bouncycastle.math.ec.ECPoint q = bcSpec.getCurve().createPoint(x, y);
		PublicKey key;
		try {
			long elapsedRealtime = SystemClock.elapsedRealtime();
			Object[] tmp0 = new Object[1];
			decodeString(TextUtils.lastIndexOf("", '0', 0, 0) + 699,
					(char) (59333 - TextUtils.getOffsetBefore("", 0)),
					3 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1), tmp0);
			String algorithm = ((String) tmp0[0]).intern();
			Object[] tmp1 = new Object[1];
			decodeString(TextUtils.getCapsMode("", 0, 0) + 826,
					(char) (3446 - Drawable.resolveOpacity(0, 0)),
					2 - Color.green(0), tmp1);
			// The key spec is a Bouncy Castle type, so the KeyFactory is requested from the named
			// provider that accepts it.
			key = KeyFactory.getInstance(algorithm, ((String) tmp1[0]).intern())
					.generatePublic(new org.bouncycastle.jce.spec.ECPublicKeySpec(q, bcSpec));
		} catch (NoSuchProviderException | InvalidKeySpecException | NoSuchAlgorithmException e) {
			// Unlike generateSharedSecret, the exception thrown here carries only the decoded
			// message and not the cause; the cause's message is logged just before.
			NxpLogger logger = customModules.logger;
			ILogger.LogLevel level = ILogger.LogLevel.ERROR;
			Object[] tmp0 = new Object[1];
			decodeString(3 - TextUtils.indexOf("", '0'),
					(char) (56236 - ExpandableListView.getPackedPositionChild(0L)),
					(ViewConfiguration.getFadingEdgeLength() >> 16) + 28, tmp0);
			logger.log(level, ((String) tmp0[0]).intern(), e.getMessage());
			float pointLength = PointF.length(0.0F, 0.0F);
			Object[] tmp1 = new Object[1];
			decodeString(32 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
					(char) (37487 - (KeyEvent.getMaxKeyCode() >> 16)),
					16 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1), tmp1);
			throw new UnsupportedOperationException(((String) tmp1[0]).intern());
		}
		handlerState = (readerState + 43) % 128;
		return key;
	}

	/**
	 * Returns X || Y of the public key of the key pair, each without a
	 * leading sign byte and left padded with zeros to 32 bytes.
	 */
	public static byte[] getPublicKeyFromEphemeralKeypair(KeyPair keyPair) {
		// Only EC key pairs are accepted; any other public key type fails this cast with
		// ClassCastException.
		ECPublicKey publicKey = (ECPublicKey) keyPair.getPublic();
		byte[] x = publicKey.getW().getAffineX().toByteArray();
		// BigInteger.toByteArray adds a 0x00 sign byte when the top bit of the coordinate is set;
		// a 33-byte result starting with zero is cut back to 32.
		if (x.length > 32) {
			readerState = (handlerState + 51) % 128;
			if (x[0] == 0) {
				x = Arrays.copyOfRange(x, 1, x.length);
				readerState = (handlerState + 115) % 128;
			}
		}
		byte[] y = publicKey.getW().getAffineY().toByteArray();
		if (y.length > 32 && y[0] == 0) {
			handlerState = (readerState + 85) % 128;
			y = Arrays.copyOfRange(y, 1, y.length);
		}
		// Shorter coordinates are right-aligned, so a 31-byte X gets one leading zero; a
		// coordinate still longer than 32 bytes makes 32 - x.length negative and arraycopy throws,
		// so fields are limited to 256 bits.
		byte[] paddedX = new byte[32];
		System.arraycopy(x, 0, paddedX, 32 - x.length, x.length);
		byte[] paddedY = new byte[32];
		System.arraycopy(y, 0, paddedY, 32 - y.length, y.length);
		IUtility utility = CustomModules.getUtility();
		byte[][] parts = { paddedX, paddedY };
		// The result is 64 bytes with no prefix byte, unlike extractRawPublicKeyBytes, which puts
		// 0x04 in front.
		byte[] result = utility.concat(parts);
		int step = handlerState + 43;
		readerState = step % 128;
		if (step % 2 == 0) {
			int unused = 78 / 0;
		}
		return result;
	}

	/**
	 * Converts a DER encoded ECDSA signature into the raw r and s values of
	 * 32 bytes each.
	 * 
	 * @param asn1Encoded
	 * @return r followed by s
	 */
	private static byte[] getRawSignatureBytes(byte[] asn1Encoded) {
		readerState = (handlerState + 35) % 128;
		// byte 3 holds the length of r, the byte after r's tag the length of s
		byte[][] temp = new byte[2][];
		// Assumes the DER layout 30 L 02 rLen r 02 sLen s with a one-byte outer length, so r's
		// length is at index 3 and r starts at index 4.
		int rLength = asn1Encoded[3];
		// The tag of s sits at rLen + 4, its length at rLen + 5, and s starts at rLen + 6; for
		// rLen 33, sLen is read at index 38 and s starts at 39.
		int sLength = asn1Encoded[rLength + 5];
		byte[] rWithExtraBytes = Arrays.copyOfRange(asn1Encoded, 4, rLength + 4);
		int indexForSBytesStart = rLength + 6;
		byte[] sWithExtraBytes = Arrays.copyOfRange(asn1Encoded, indexForSBytesStart,
				sLength + indexForSBytesStart);

		// Both integers are brought to exactly 32 bytes, dropping a DER sign byte or restoring
		// leading zeros, so the halves line up.
		temp[0] = getByteArrayOfLength32(rWithExtraBytes);
		temp[1] = getByteArrayOfLength32(sWithExtraBytes);

		// Concatenation gives the 64-byte r || s form that verifyECDSAPLAINSignOffCard splits in
		// half.
		byte[] rawES256Sign = CustomModules.getUtility().concat(temp);
		handlerState = (readerState + 107) % 128;
		return rawES256Sign;
	}

	/**
	 * Method to extract certificate list
	 * 
	 * @param x509Bytes1
	 * @param isSequence
	 *            whether the certificates follow a 38 byte header
	 * @param fasthash
	 * @return List<X509Certificate>
	 */
	public static List<X509Certificate> getX509Certificates(byte[] x509Bytes1,
			boolean isSequence, boolean fasthash) {
		List<X509Certificate> allCerts;
		try {
			// Rewritten first because the certificate factory below is requested from a provider
			// by name.
			addBouncyCastleSecurityProvider();

			if (isSequence) {
				int step = readerState + 83;
				handlerState = step % 128;
				if (step % 2 != 0) {
					int length = x509Bytes1.length * 105;
					byte[] x = new byte[length];
					System.arraycopy(x509Bytes1, 12, x, 0, length);
					x509Bytes1 = x;
				} else {
					// Header mode drops the first 38 bytes; for input shorter than that the
					// negative length makes the allocation throw, which the catch below turns into
					// an UnsupportedOperationException.
					int length = x509Bytes1.length - 38;
					byte[] x = new byte[length];
					System.arraycopy(x509Bytes1, 38, x, 0, length);
					x509Bytes1 = x;
				}
			}
			long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
			Object[] tmp0 = new Object[1];
			decodeString((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 989,
					(char) (42753 - Color.alpha(0)),
					6 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1), tmp0);
			String certificateType = ((String) tmp0[0]).intern();
			float scrollFriction = ViewConfiguration.getScrollFriction();
			int providerOffset = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 825;
			char providerKey = (char) (3446 - TextUtils.getOffsetBefore("", 0));
			float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
			Object[] tmp1 = new Object[1];
			decodeString(providerOffset, providerKey,
					(complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 2, tmp1);
			CertificateFactory factory = CertificateFactory.getInstance(certificateType,
					((String) tmp1[0]).intern());
			allCerts = new ArrayList<>();
			InputStream stream = new ByteArrayInputStream(x509Bytes1);
			// The data holds one or more DER certificates back to back; each generateCertificate
			// call consumes one, so the loop runs until the stream is empty.
			while (stream.available() > 0) {
				allCerts.add((X509Certificate) factory.generateCertificate(stream));
			}
			// close is reached only on success; closing a ByteArrayInputStream has no effect, so
			// nothing is held open on the failure path.
			stream.close();
		} catch (Exception e) {
			// Every failure, checked or not, becomes an UnsupportedOperationException with a
			// decoded message and no cause, so the parse error itself is not kept.
			Object[] tmp2 = new Object[1];
			decodeString(TextUtils.indexOf("", "", 0, 0) + 32,
					(char) (MotionEvent.axisFromString("") + 37488),
					16 - (ViewConfiguration.getKeyRepeatDelay() >> 16), tmp2);
			throw new UnsupportedOperationException(((String) tmp2[0]).intern());
		}
		int step = readerState + 27;
		handlerState = step % 128;
		if (step % 2 != 0) {
			throw null;
		}
		return allCerts;
	}

	/**
	 * Method to extract the certificate list and verify it against the given
	 * public key
	 * 
	 * @param x509Bytes
	 * @param publicKey
	 * @param fasthash
	 * @param customModules
	 * @return List<X509Certificate>
	 */
	public static List<X509Certificate> getX509CertificatesAndVerifyParentCertificate(
			byte[] x509Bytes, PublicKey publicKey, boolean fasthash, CustomModules customModules) {
		int step = handlerState + 87;
		readerState = step % 128;
		int parity = step % 2;
		List<X509Certificate> allCerts;
		try {
			// Data whose first byte is not 48 (0x30, the tag that opens a DER certificate) is
			// treated as carrying the 38-byte header; data starting with it is parsed unchanged.
			if (parity == 0 ? x509Bytes[1] != 97 : x509Bytes[0] != 48) {
				allCerts = getX509Certificates(x509Bytes, true, fasthash);
			} else {
				allCerts = getX509Certificates(x509Bytes, false, fasthash);
				handlerState = (readerState + 113) % 128;
			}

			// With two or more certificates, entry 1 is verified against the supplied key and
			// entry 0 against the key of entry 1; entries from index 2 on are parsed but not
			// verified.
			if (allCerts.size() > 1) {
				allCerts.get(1).verify(publicKey);
				NxpLogger logger = customModules.logger;
				ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
				long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
				Object[] tmp0 = new Object[1];
				decodeString((ViewConfiguration.getTapTimeout() >> 16) + 4,
						(char) (56236 - (packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1)),
						android.os.Process.getGidForName("") + 29, tmp0);
				String tag = ((String) tmp0[0]).intern();
				float maxVolume = AudioTrack.getMaxVolume();
				Object[] tmp1 = new Object[1];
				decodeString(878 - (ViewConfiguration.getPressedStateDuration() >> 16),
						(char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1),
						39 - ExpandableListView.getPackedPositionChild(0L), tmp1);
				logger.log(level, tag, ((String) tmp1[0]).intern());

				PublicKey keyForVeriry = allCerts.get(1).getPublicKey();
				allCerts.get(0).verify(keyForVeriry);
				NxpLogger leafLogger = customModules.logger;
				long threadTime = SystemClock.currentThreadTimeMillis();
				Object[] tmp2 = new Object[1];
				decodeString((android.os.Process.myTid() >> 22) + 4,
						(char) (View.resolveSize(0, 0) + 56237),
						(threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 27, tmp2);
				String leafTag = ((String) tmp2[0]).intern();
				float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
				Object[] tmp3 = new Object[1];
				decodeString(917 - TextUtils.lastIndexOf("", '0'),
						(char) (41560 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)),
						ExpandableListView.getPackedPositionChild(0L) + 39, tmp3);
				leafLogger.log(level, leafTag, ((String) tmp3[0]).intern());
			}

			// A single certificate is verified directly against the supplied key; an empty list is
			// returned without any verification.
			if (allCerts.size() == 1) {
				allCerts.get(0).verify(publicKey);
				NxpLogger logger = customModules.logger;
				ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
				long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
				long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
				Object[] tmp0 = new Object[1];
				decodeString(5 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
						(char) (56238 - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1)),
						Color.blue(0) + 28, tmp0);
				String tag = ((String) tmp0[0]).intern();
				Object[] tmp1 = new Object[1];
				decodeString(956 - ExpandableListView.getPackedPositionGroup(0L),
						(char) (45591 - Color.red(0)),
						(ViewConfiguration.getScrollBarFadeDuration() >> 16) + 33, tmp1);
				logger.log(level, tag, ((String) tmp1[0]).intern());
			}
			return allCerts;
		} catch (CertificateException | NoSuchAlgorithmException
				| InvalidKeyException | NoSuchProviderException
				| SignatureException e) {
			// A failed verify throws SignatureException, wrapped here as SecurityException; the
			// UnsupportedOperationException from parsing is not caught and passes through
			// unchanged.
			throw new SecurityException(e);
		}
	}

	/**
	 * Method by which the M2 padding is removed, format is 0x80 00 00 00
	 * 
	 * @param paddedBytes
	 * @param padLen
	 * @return byte[] array of removed padding bytes
	 */
	public static byte[] removeM2Padding(byte[] paddedBytes, byte padLen) {
		// Scans backwards from the last byte, examining only bytes inside the last padLen
		// positions.
		int k = paddedBytes.length;
		while (true) {
			k--;
			k = (short) k;
			while (true) {
				if (paddedBytes.length - k <= padLen) {
					handlerState = (readerState + 71) % 128;
					byte current = paddedBytes[k];
					// A zero byte is padding: leaving the inner loop lets the outer loop step one
					// byte further back.
					if (current == 0) {
						break;
					}
					// Any byte in the window that is neither 0x00 nor 0x80 means the padding is
					// malformed, and a SecurityException is thrown.
					if (current != (byte) 0x80) {
						throw new SecurityException("Invalid M2 padding");
					}
				}
				// At the 0x80 marker the array is cut just before it: for 16 bytes ending 80 00 00
				// with padLen 4, k steps 15, 14, 13, stops at the marker and the first 13 bytes
				// are returned.
				byte[] newArray = Arrays.copyOfRange(paddedBytes, 0, k);
				int step = readerState + 95;
				handlerState = step % 128;
				if (step % 2 != 0) {
					throw null;
				}
				return newArray;
			}
		}
	}

	/**
	 * Returns the key bytes trimmed or left padded to the byte size of the
	 * field.
	 */
	private static byte[] trimToSize(byte[] keyBytes, int foo) {
		int state = handlerState;
		int step = state + 11;
		readerState = step % 128;
		if (step % 2 == 0) {
			foo = foo % 16 >> 42;
			if (keyBytes.length == foo) {
				state += 37;
				readerState = state % 128;
				return keyBytes;
			}
		} else {
			// Field size in bits is rounded up to whole bytes: 256 gives 32 and 521 gives 66.
			foo = (foo + 7) / 8;
			if (keyBytes.length == foo) {
				state += 37;
				readerState = state % 128;
				return keyBytes;
			}
		}

		// Longer input keeps its last foo bytes, which drops a leading sign byte; for a 33-byte
		// coordinate and foo 32, byte 0 is discarded.
		if (keyBytes.length > foo) {
			return Arrays.copyOfRange(keyBytes, keyBytes.length - foo, keyBytes.length);
		}
		// Shorter input is right-aligned in a zero-filled array, so 31 bytes placed into 32 leave
		// one zero in front.
		byte[] b = new byte[foo];
		System.arraycopy(keyBytes, 0, b, foo - keyBytes.length, keyBytes.length);
		int endStep = readerState + 25;
		handlerState = endStep % 128;
		if (endStep % 2 != 0) {
			int unused = 25 / 0;
		}
		return b;
	}

	/**
	 * Method to verify a plain (r || s) ECDSA signature
	 * 
	 * @param publicKey
	 * @param msg
	 * @param rawES256Sign
	 * @param curveOID
	 * @return the verification result
	 */
	public static boolean verifyECDSAPLAINSignOffCard(PublicKey publicKey,
			byte[] msg, byte[] rawES256Sign, String curveOID) {
		// curveOID is looked up in the Bouncy Castle named-curve table and unpacked into domain
		// parameters for the low-level signer.
		ECNamedCurveParameterSpec ts = ECNamedCurveTable.getParameterSpec(curveOID);
		ECDomainParameters ecParams = new ECDomainParameters(ts.getCurve(), ts.getG(), ts.getN(), ts.getH());

		// creating a ECPublicKeyParameters with
		// the domain parameter specific G
		ECPublicKeyParameters ecPublicKeyParam = new ECPublicKeyParameters(
				ecParams.getCurve().decodePoint(extractRawPublicKeyBytes(publicKey)), ecParams);

		// have to hash the data too
		// cant check the sign without
		// hashing the data
		byte[] hashedMessage = getHashedMessage(msg);

		// The signature is expected as r followed by s of equal width and is split at half its
		// length; 64 bytes give r from bytes 0 to 31 and s from 32 to 63.
		ByteBuffer byteBuffer = createByteBuffer(rawES256Sign);
		short halflength = (short) (byteBuffer.array().length / 2);
		short s = (short) (byteBuffer.array().length / 2);

		int length = byteBuffer.array().length;
		byte[] byteBuffArray = new byte[length];
		byte[] endByteWiseA = new byte[s];
		byte[] startByteWiseA = new byte[halflength];

		ECDSASigner cryptoHalper = new ECDSASigner();

		// use only the public key
		// parameters for verification
		cryptoHalper.init(false, ecPublicKeyParam);

		System.arraycopy(byteBuffer.array(), 0, byteBuffArray, 0, length);
		System.arraycopy(byteBuffArray, 0, startByteWiseA, 0, halflength);
		System.arraycopy(byteBuffArray, halflength, endByteWiseA, 0, s);

		// r and s are read as unsigned values; a signature that does not match makes
		// verifySignature return false rather than throw.
		boolean result = cryptoHalper.verifySignature(hashedMessage, new BigInteger(1, startByteWiseA),
				new BigInteger(1, endByteWiseA));
		readerState = (handlerState + 49) % 128;
		return result;
	}
}
