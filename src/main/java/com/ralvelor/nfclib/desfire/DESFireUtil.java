/*
 * Static helpers for DESFire-style card work: they classify response status bytes and either throw
 * PICCException or log through DebugLog, pull a CAID or an EC public key out of X.509 certificate
 * bytes, check a certificate against a CA file, build the digest input for an OC step, and map
 * file setting bits to a communication mode. Each message text, delimiter and algorithm name is
 * produced at run time by decodeStringTable from a char table that decode() loads. The static
 * initializer must load that table before it builds the two status maps, because both builders
 * decode every entry's text. The two maps are built once and then read by the response checks.
 * Most methods also rewrite the shared static counters nextStep and nextState.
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
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.internal.support.ApduCounter;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.ISORespStatusType;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.exceptions.PICCException;
import com.ralvelor.nfclib.icode.IICodeBase;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Holder of static members only. Class initialization runs the static block, so the first use of
 * any method here also loads the string table and both status maps.
 */
public class DESFireUtil {
   /**
    * Maps an ISO SW1/SW2 pair to its message text. getIsoErrorString matches entries by scanning
    * the keys and comparing sw1 and sw2 itself, not by calling get with a newly built key.
    */
   private static final Map<ISORespStatusType, String> sISORespStatus;
   /**
    * Maps a single native status byte to its message text. invalidResponse uses it for the first
    * byte of a raw response and for SW2 of a 0x91/0x90 response.
    */
   private static final Map<Byte, String> sNativeRespStatus;
   /**
    * 0xFD as a signed byte; checkCommand accepts it.
    */
   private static final byte CMD_VERIFY_PC = -3;
   /**
    * 0xF2 as a signed byte; checkCommand accepts it.
    */
   private static final byte CMD_PROXIMITY_CHECK = -14;
   /**
    * Key set by decode() and passed to every per-character decode, so the table has to be decoded
    * with this same key.
    */
   private static long stringKey;
   /**
    * nextStep and nextState are rewritten modulo 128 by most methods. Several branches take a
    * comparison value or an outcome from the parity of these sums, so those branches depend on
    * earlier calls.
    */
   private static int nextStep;
   private static int nextState;
   private static int recipherStep;
   private static int initStep;
   /**
    * Encoded characters that decode() loads, 1134 long. Every offset + count passed to
    * decodeStringTable has to stay within that length.
    */
   private static char[] stringTable;
   /**
    * Scratch counters that only decodeStringTable updates.
    */
   private static int decodeStepA;
   private static int decodeStepB = 1;

   // Decodes count characters of the string table, starting at offset, into result[0].
   private static void decodeStringTable(int offset, char seed, int count, Object[] result) {
      // Mutable holder for the loop index; IICodeBase.CardDetails.advance moves it, and each loop
      // ends only once counter.value reaches count.
      ApduCounter counter = new ApduCounter();
      long[] decodeValues = new long[count];
      counter.value = 0;

      while (true) {
         int idx = counter.value;
         if (idx >= count) {
            break;
         }
         decodeStepB = (decodeStepA + 103) % 128;
         // Each table char is turned into a long by charCode and then by MFPCard.decodeValue,
         // using its position, stringKey and the seed. The same slice of the table therefore gives
         // a different result under a different seed or index.
         decodeValues[idx] = MFPCard.decodeValue(TrustIdCloudClient.charCode(stringTable[offset + idx]), idx, stringKey, seed);
         IICodeBase.CardDetails.advance(counter, counter);
      }

      // Second pass that narrows each long to a char through int, which keeps the low 16 bits: a
      // value of 0x10041 becomes 'A' (0x41).
      char[] decodedChars = new char[count];
      counter.value = 0;

      decodeStepA = (decodeStepB + 93) % 128;
      while (true) {
         int idx = counter.value;
         if (idx >= count) {
            break;
         }
         int step = decodeStepA + 53;
         decodeStepB = step % 128;
         if (step % 2 == 0) {
            decodedChars[idx] = (char) ((int) decodeValues[idx]);
            IICodeBase.CardDetails.advance(counter, counter);
            throw null;
         }
         decodedChars[idx] = (char) ((int) decodeValues[idx]);
         IICodeBase.CardDetails.advance(counter, counter);
      }

      // The result goes back through the one-element array; callers cast it to String and intern
      // it.
      result[0] = new String(decodedChars);
   }

   /**
    * Private so no instance can be made; every member is static.
    */
   private DESFireUtil() {
   }

   /**
    * Returns true when command.mCommand is 90 (0x5A), CMD_PROXIMITY_CHECK or CMD_VERIFY_PC, and
    * false for any other code. A code of 0x5A skips the inner test entirely.
    */
   public static boolean checkCommand(DESFireCommand command) {
      byte commandCode = command.mCommand;
      if (commandCode != 90) {
         nextState = (nextStep + 63) % 128;
         if (commandCode != CMD_PROXIMITY_CHECK && commandCode != CMD_VERIFY_PC) {
            return false;
         }
      }
      int step = nextState + 125;
      nextStep = step % 128;
      if (step % 2 != 0) {
         throw null;
      }
      return true;
   }

   /**
    * A nonzero paramError returns at once without reporting. Only a paramError of zero decodes a
    * message and passes it to DebugLog.usageError.
    */
   public static void checkIfApplicationSelected(int paramError) {
      int step = (nextState + 35) % 128;
      nextStep = step;
      if (paramError != 0) {
         step += 61;
         nextState = step % 128;
         return;
      }
      long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
      // As in every decode call here, the offset, seed and count are built from a constant
      // adjusted by the sign or the shifted value of a platform query.
      int offset = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 1037;
      char seed = (char) (41294 - (ViewConfiguration.getScrollBarSize() >> 8));
      long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
      int count = 30 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
      Object[] result = new Object[1];
      decodeStringTable(offset, seed, count, result);
      DebugLog.usageError(((String) result[0]).intern());
   }

   /**
    * Parses DER or PEM certificate bytes and returns the subject public key as an encoded EC
    * point. Any failure, checked or not, leaves through sneakyThrow without being declared.
    */
   public static byte[] decodeASN1AndExtractPublicKey(byte[] certificateVal) {
      try {
         int offset = ExpandableListView.getPackedPositionGroup(0L) + 1107;
         char seed = (char) TextUtils.getOffsetBefore("", 0);
         int count = 5 - View.MeasureSpec.getMode(0);
         Object[] result = new Object[1];
         decodeStringTable(offset, seed, count, result);

         // The Bouncy Castle provider is passed here so that the parsed certificate hands back
         // Bouncy Castle key classes. The cast to the Bouncy Castle ECPublicKey interface below
         // relies on that, and a non-EC key fails that cast with a ClassCastException.
         CertificateFactory certificateFactory = CertificateFactory.getInstance(((String) result[0]).intern(), new BouncyCastleProvider());

         X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(certificateVal));

         ECPublicKey ecPublicKey = (ECPublicKey) x509Certificate.getPublicKey();
         // getEncoded(false) gives the uncompressed point: one 0x04 byte, then X, then Y. For a
         // 256-bit curve that is 1 + 32 + 32 = 65 bytes.
         byte[] publicKey = ecPublicKey.getQ().getEncoded(false);

         int step = nextStep + 81;
         nextState = step % 128;
         if (step % 2 == 0) {
            throw null;
         }

         return publicKey;
      } catch (Throwable ex) {
         // The catch-all rethrows the original throwable unchanged, so callers see the real
         // CertificateException or ClassCastException.
         throw sneakyThrow(ex);
      }
   }

   /**
    * Fallback CAID reader. It splits the issuer's distinguished name string into parts, finds the
    * first part that starts with a decoded prefix, and returns the text after a decoded separator
    * in that part. If no part matches, it throws an Exception.
    */
   public static String extractCAIDWithIssuerDN(byte[] certificateVal) throws Exception {
      int offset = 1107 - View.MeasureSpec.makeMeasureSpec(0, 0);
      char seed = (char) View.resolveSizeAndState(0, 0, 0);
      float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
      int count = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 5;
      Object[] result = new Object[1];
      decodeStringTable(offset, seed, count, result);

      CertificateFactory certificateFactory = CertificateFactory.getInstance(((String) result[0]).intern());

      X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(certificateVal));

      // X500Principal.getName() gives the issuer in RFC 2253 form, so attribute order and escaping
      // follow that format.
      String issuerName = x509Certificate.getIssuerX500Principal().getName();

      long uptimeMillis = SystemClock.uptimeMillis();
      int delimOffset = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 1111;
      char delimSeed = (char) (18149 - Color.green(0));
      int delimCount = TextUtils.getOffsetAfter("", 0) + 1;
      Object[] delimResult = new Object[1];
      decodeStringTable(delimOffset, delimSeed, delimCount, delimResult);

      // String.split treats the decoded delimiter as a regular expression, not as a literal
      // string.
      String[] issuerDNName = issuerName.split(((String) delimResult[0]).intern());

      int length = issuerDNName.length;
      int index = 0;
      while (index < length) {
         nextState = (nextStep + 107) % 128;
         String splitValue = issuerDNName[index];
         // Only the trimmed form is tested against the prefix, so leading spaces left by the split
         // do not prevent a match.
         String localName = splitValue.trim();

         int prefixOffset = 1113 - View.MeasureSpec.makeMeasureSpec(0, 0);
         char prefixSeed = (char) (6991 - TextUtils.getCapsMode("", 0, 0));
         int prefixCount = 12 - (byte) KeyEvent.getModifierMetaStateMask();
         Object[] prefixResult = new Object[1];
         // The prefix is decoded again on every pass of the loop; the result is the same each time
         // because the arguments do not change.
         decodeStringTable(prefixOffset, prefixSeed, prefixCount, prefixResult);

         if (localName.startsWith(((String) prefixResult[0]).intern())) {
            nextState = (nextStep + 101) % 128;
            String serialNumber = splitValue.trim();

            int separatorOffset = TextUtils.getOffsetBefore("", 0) + 1126;
            char separatorSeed = (char) (TextUtils.getOffsetBefore("", 0) + 44034);
            int separatorCount = -TextUtils.lastIndexOf("", '0');
            Object[] separatorResult = new Object[1];
            decodeStringTable(separatorOffset, separatorSeed, separatorCount, separatorResult);

            // Element [1] is the text between the first and second separator. A matching part with
            // no separator makes the split return one element, and indexing [1] then throws
            // ArrayIndexOutOfBoundsException.
            return serialNumber.split(((String) separatorResult[0]).intern())[1];
         }
         index++;
         nextStep = (nextState + 123) % 128;
      }

      int errorOffset = 1066 - (byte) KeyEvent.getModifierMetaStateMask();
      char errorSeed = (char) (TextUtils.indexOf("", "", 0, 0) + 24534);
      int errorCount = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 40;
      Object[] errorResult = new Object[1];
      decodeStringTable(errorOffset, errorSeed, errorCount, errorResult);

      // Reached only when no part of the issuer name carries the prefix; this is a checked
      // Exception, declared by the method.
      throw new Exception(((String) errorResult[0]).intern());
   }

   /**
    * Reads the issuer's serialNumber attribute with Bouncy Castle's ASN.1 parser. If the issuer
    * has no such RDN, it falls back to the string-based extractCAIDWithIssuerDN.
    */
   public static String extractCAID(byte[] certificateVal) {
      try {
         ASN1InputStream asn1InputStream = new ASN1InputStream(new ByteArrayInputStream(certificateVal));
         // The first ASN.1 object must be a SEQUENCE; any other type fails the cast, and the catch
         // below rethrows that failure.
         Certificate bouncyCastleCertificate = Certificate.getInstance((ASN1Sequence) asn1InputStream.readObject());
         // Only RDNs whose type is BCStyle.SERIALNUMBER are returned, so an empty array means the
         // issuer has no serial number attribute.
         RDN[] rdns = bouncyCastleCertificate.getIssuer().getRDNs(BCStyle.SERIALNUMBER);

         if (rdns.length > 0) {
            // getFirst takes the first attribute of a possibly multi-valued RDN; any further
            // values in it are ignored.
            AttributeTypeAndValue attributeTypeAndValue = rdns[0].getFirst();
            if (attributeTypeAndValue != null) {
               String caid = attributeTypeAndValue.getValue().toString();
               asn1InputStream.close();
               nextStep = (nextState + 37) % 128;
               return caid;
            }

            int offset = TextUtils.indexOf("", '0', 0) + 1068;
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            char seed = (char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 24535);
            int count = android.os.Process.getGidForName("") + 41;
            Object[] result = new Object[1];
            decodeStringTable(offset, seed, count, result);

            // Thrown when the RDN exists but gives no first attribute; the surrounding catch
            // rethrows it unchanged.
            throw new Exception(((String) result[0]).intern());
         }

         asn1InputStream.close();
         // The same bytes are parsed a second time, through the JCA CertificateFactory, for the
         // string-based search.
         String caid = extractCAIDWithIssuerDN(certificateVal);

         nextState = (nextStep + 1) % 128;

         return caid;
      } catch (Throwable ex) {
         throw sneakyThrow(ex);
      }
   }

   /**
    * Builds the ISO status table as a chain. Each LogFormatter.putStatus call gets the decoded
    * text, the map, the current key and the two bytes for the next key, and returns the key the
    * next call uses. The first key is (98, -126), which is 0x62 0x82, and the next bytes handed on
    * are 0x65 0x81.
    */
   public static Map<ISORespStatusType, String> getISORespStatusMap() {
      new HashMap<>();
      HashMap<ISORespStatusType, String> statusMap = new HashMap<>();
      ISORespStatusType status0 = new ISORespStatusType((byte) 98, (byte) -126);

      int offset0 = TextUtils.indexOf("", '0', 0) + 401;
      char seed0 = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
      int count0 = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 43;
      Object[] result0 = new Object[1];
      decodeStringTable(offset0, seed0, count0, result0);
      // The key returned here is what the next step passes in, so reordering these steps would
      // attach texts to the wrong status pairs.
      ISORespStatusType status1 = LogFormatter.putStatus((String) result0[0], statusMap, status0, (byte) 101, (byte) -127);

      int offset1 = KeyEvent.normalizeMetaState(0) + 443;
      char seed1 = (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 23621);
      int count1 = (ViewConfiguration.getJumpTapTimeout() >> 16) + 38;
      Object[] result1 = new Object[1];
      decodeStringTable(offset1, seed1, count1, result1);
      ISORespStatusType status2 = LogFormatter.putStatus((String) result1[0], statusMap, status1, (byte) 103, (byte) 0);

      float minVolume = AudioTrack.getMinVolume();
      int offset2 = 481 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
      char seed2 = (char) KeyEvent.keyCodeFromString("");
      int count2 = TextUtils.indexOf("", '0', 0, 0) + 13;
      Object[] result2 = new Object[1];
      decodeStringTable(offset2, seed2, count2, result2);
      ISORespStatusType status3 = LogFormatter.putStatus((String) result2[0], statusMap, status2, (byte) 105, (byte) -126);

      int offset3 = 493 - KeyEvent.getDeadChar(0, 0);
      char seed3 = (char) (android.os.Process.myPid() >> 22);
      int count3 = TextUtils.getOffsetBefore("", 0) + 23;
      Object[] result3 = new Object[1];
      decodeStringTable(offset3, seed3, count3, result3);
      ISORespStatusType status4 = LogFormatter.putStatus((String) result3[0], statusMap, status3, (byte) 105, (byte) -123);

      int offset4 = 516 - (ViewConfiguration.getEdgeSlop() >> 16);
      char seed4 = (char) (-1 - TextUtils.indexOf("", '0', 0, 0));
      int count4 = 44 - (android.os.Process.myTid() >> 22);
      Object[] result4 = new Object[1];
      decodeStringTable(offset4, seed4, count4, result4);
      ISORespStatusType status5 = LogFormatter.putStatus((String) result4[0], statusMap, status4, (byte) 106, (byte) -126);

      int offset5 = View.resolveSize(0, 0) + 560;
      long elapsedRealtime = SystemClock.elapsedRealtime();
      char seed5 = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1);
      int count5 = 70 - (ViewConfiguration.getTapTimeout() >> 16);
      Object[] result5 = new Object[1];
      decodeStringTable(offset5, seed5, count5, result5);
      ISORespStatusType status6 = LogFormatter.putStatus((String) result5[0], statusMap, status5, (byte) 106, (byte) -122);

      int offset6 = 630 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
      char seed6 = (char) TextUtils.indexOf("", "");
      int count6 = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 46;
      Object[] result6 = new Object[1];
      decodeStringTable(offset6, seed6, count6, result6);
      ISORespStatusType status7 = LogFormatter.putStatus((String) result6[0], statusMap, status6, (byte) 106, (byte) -121);

      int offset7 = KeyEvent.getDeadChar(0, 0) + 676;
      char seed7 = (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 44293);
      float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
      int count7 = 43 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
      Object[] result7 = new Object[1];
      decodeStringTable(offset7, seed7, count7, result7);
      ISORespStatusType status8 = LogFormatter.putStatus((String) result7[0], statusMap, status7, (byte) 107, (byte) 0);

      int offset8 = 719 - TextUtils.getOffsetBefore("", 0);
      char seed8 = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
      float minVolume1 = AudioTrack.getMinVolume();
      int count8 = 44 - (minVolume1 > 0.0F ? 1 : minVolume1 == 0.0F ? 0 : -1);
      Object[] result8 = new Object[1];
      decodeStringTable(offset8, seed8, count8, result8);
      ISORespStatusType status9 = LogFormatter.putStatus((String) result8[0], statusMap, status8, (byte) 108, (byte) 0);

      int offset9 = 763 - TextUtils.indexOf("", "");
      char seed9 = (char) (39975 - (ViewConfiguration.getPressedStateDuration() >> 16));
      int count9 = 31 - (ViewConfiguration.getJumpTapTimeout() >> 16);
      Object[] result9 = new Object[1];
      decodeStringTable(offset9, seed9, count9, result9);
      ISORespStatusType status10 = LogFormatter.putStatus((String) result9[0], statusMap, status9, (byte) 109, (byte) 0);

      int offset10 = (ViewConfiguration.getTapTimeout() >> 16) + 794;
      long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
      char seed10 = (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1);
      int count10 = 25 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
      Object[] result10 = new Object[1];
      decodeStringTable(offset10, seed10, count10, result10);
      ISORespStatusType status11 = LogFormatter.putStatus((String) result10[0], statusMap, status10, (byte) 110, (byte) 0);

      int offset11 = 819 - TextUtils.getOffsetBefore("", 0);
      char seed11 = (char) (8201 - (ViewConfiguration.getFadingEdgeLength() >> 16));
      int count11 = 8 - TextUtils.lastIndexOf("", '0', 0, 0);
      Object[] result11 = new Object[1];
      decodeStringTable(offset11, seed11, count11, result11);
      ISORespStatusType status12 = LogFormatter.putStatus((String) result11[0], statusMap, status11, (byte) 111, (byte) 0);

      int offset12 = 828 - Color.argb(0, 0, 0, 0);
      char seed12 = (char) (13342 - Color.red(0));
      int count12 = 22 - TextUtils.getOffsetAfter("", 0);
      Object[] result12 = new Object[1];
      decodeStringTable(offset12, seed12, count12, result12);
      ISORespStatusType status13 = LogFormatter.putStatus((String) result12[0], statusMap, status12, (byte) 98, (byte) -125);

      int offset13 = 850 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
      float scrollFriction = ViewConfiguration.getScrollFriction();
      char seed13 = (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1);
      int count13 = AndroidCharacter.getMirror('0') + 18;
      Object[] result13 = new Object[1];
      decodeStringTable(offset13, seed13, count13, result13);
      ISORespStatusType status14 = LogFormatter.putStatus((String) result13[0], statusMap, status13, (byte) -112, (byte) 0);

      int offset14 = View.MeasureSpec.makeMeasureSpec(0, 0) + 916;
      char seed14 = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
      int count14 = 17 - ExpandableListView.getPackedPositionType(0L);
      Object[] result14 = new Object[1];
      decodeStringTable(offset14, seed14, count14, result14);
      // The last key of the chain is stored directly, with no next key to hand on.
      statusMap.put(status14, ((String) result14[0]).intern());

      nextStep = (nextState + 73) % 128;
      return statusMap;
   }

   /**
    * Builds the native status table the same way, keyed by single bytes starting at 0x00. Each
    * LogFormatter.putNativeStatus call returns the Byte key for the next text; a negative literal
    * such as (byte) -99 is 0x9D.
    */
   public static Map<Byte, String> getNativeRespStatusMap() {
      HashMap<Byte, String> statusMap = new HashMap<>();
      Byte code0 = (byte) 0;

      long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
      int offset0 = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 1;
      char seed0 = (char) (android.os.Process.myPid() >> 22);
      int count0 = (ViewConfiguration.getEdgeSlop() >> 16) + 12;
      Object[] result0 = new Object[1];
      decodeStringTable(offset0, seed0, count0, result0);
      Byte code1 = LogFormatter.putNativeStatus((String) result0[0], statusMap, code0, (byte) 12);

      int offset1 = 12 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
      char seed1 = (char) (61191 - TextUtils.indexOf("", '0', 0));
      int count1 = KeyEvent.getDeadChar(0, 0) + 10;
      Object[] result1 = new Object[1];
      decodeStringTable(offset1, seed1, count1, result1);
      Byte code2 = LogFormatter.putNativeStatus((String) result1[0], statusMap, code1, (byte) 14);

      long elapsedRealtime = SystemClock.elapsedRealtime();
      int offset2 = 23 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
      char seed2 = (char) TextUtils.getTrimmedLength("");
      int count2 = KeyEvent.getDeadChar(0, 0) + 13;
      Object[] result2 = new Object[1];
      decodeStringTable(offset2, seed2, count2, result2);
      Byte code3 = LogFormatter.putNativeStatus((String) result2[0], statusMap, code2, (byte) 28);

      int offset3 = Color.argb(0, 0, 0, 0) + 35;
      long uptimeMillis = SystemClock.uptimeMillis();
      char seed3 = (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 44197);
      int count3 = 19 - ImageFormat.getBitsPerPixel(0);
      Object[] result3 = new Object[1];
      decodeStringTable(offset3, seed3, count3, result3);
      Byte code4 = LogFormatter.putNativeStatus((String) result3[0], statusMap, code3, (byte) 30);

      int offset4 = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 55;
      char seed4 = (char) (TextUtils.getOffsetBefore("", 0) + 1927);
      int count4 = View.MeasureSpec.getMode(0) + 15;
      Object[] result4 = new Object[1];
      decodeStringTable(offset4, seed4, count4, result4);
      Byte code5 = LogFormatter.putNativeStatus((String) result4[0], statusMap, code4, (byte) 64);

      long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
      int offset5 = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 69;
      char seed5 = (char) (TextUtils.indexOf("", "", 0) + 39837);
      int count5 = 11 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
      Object[] result5 = new Object[1];
      decodeStringTable(offset5, seed5, count5, result5);
      Byte code6 = LogFormatter.putNativeStatus((String) result5[0], statusMap, code5, (byte) 126);

      long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
      int offset6 = 82 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
      char seed6 = (char) KeyEvent.normalizeMetaState(0);
      int count6 = Color.argb(0, 0, 0, 0) + 12;
      Object[] result6 = new Object[1];
      decodeStringTable(offset6, seed6, count6, result6);
      Byte code7 = LogFormatter.putNativeStatus((String) result6[0], statusMap, code6, (byte) -99);

      int offset7 = 93 - TextUtils.getOffsetBefore("", 0);
      char seed7 = (char) (39527 - (android.os.Process.myPid() >> 22));
      int count7 = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 17;
      Object[] result7 = new Object[1];
      decodeStringTable(offset7, seed7, count7, result7);
      Byte code8 = LogFormatter.putNativeStatus((String) result7[0], statusMap, code7, (byte) -98);

      long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
      int offset8 = 111 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
      char seed8 = (char) (46796 - Drawable.resolveOpacity(0, 0));
      int count8 = 15 - (ViewConfiguration.getWindowTouchSlop() >> 8);
      Object[] result8 = new Object[1];
      decodeStringTable(offset8, seed8, count8, result8);
      Byte code9 = LogFormatter.putNativeStatus((String) result8[0], statusMap, code8, (byte) -96);

      int offset9 = (ViewConfiguration.getScrollBarSize() >> 8) + 125;
      char seed9 = (char) KeyEvent.getDeadChar(0, 0);
      int count9 = (ViewConfiguration.getLongPressTimeout() >> 16) + 21;
      Object[] result9 = new Object[1];
      decodeStringTable(offset9, seed9, count9, result9);
      Byte code10 = LogFormatter.putNativeStatus((String) result9[0], statusMap, code9, (byte) -95);

      int offset10 = (ViewConfiguration.getScrollBarSize() >> 8) + 146;
      char seed10 = (char) (15775 - View.MeasureSpec.makeMeasureSpec(0, 0));
      int count10 = android.os.Process.getGidForName("") + 28;
      Object[] result10 = new Object[1];
      decodeStringTable(offset10, seed10, count10, result10);
      Byte code11 = LogFormatter.putNativeStatus((String) result10[0], statusMap, code10, (byte) -82);

      int offset11 = 173 - TextUtils.getTrimmedLength("");
      char seed11 = (char) (KeyEvent.keyCodeFromString("") + 60397);
      float scrollFriction = ViewConfiguration.getScrollFriction();
      int count11 = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 19;
      Object[] result11 = new Object[1];
      decodeStringTable(offset11, seed11, count11, result11);
      Byte code12 = LogFormatter.putNativeStatus((String) result11[0], statusMap, code11, (byte) -81);

      int offset12 = 193 - (ViewConfiguration.getScrollBarSize() >> 8);
      char seed12 = (char) (ImageFormat.getBitsPerPixel(0) + 1);
      int count12 = 16 - (android.os.Process.myTid() >> 22);
      Object[] result12 = new Object[1];
      decodeStringTable(offset12, seed12, count12, result12);
      Byte code13 = LogFormatter.putNativeStatus((String) result12[0], statusMap, code12, (byte) -66);

      int offset13 = 209 - TextUtils.indexOf("", "", 0);
      char seed13 = (char) (7440 - Gravity.getAbsoluteGravity(0, 0));
      int count13 = 14 - Color.blue(0);
      Object[] result13 = new Object[1];
      decodeStringTable(offset13, seed13, count13, result13);
      Byte code14 = LogFormatter.putNativeStatus((String) result13[0], statusMap, code13, (byte) -63);

      int offset14 = Color.alpha(0) + 223;
      long uptimeMillis1 = SystemClock.uptimeMillis();
      char seed14 = (char) (38074 - (uptimeMillis1 < 0L ? -1 : uptimeMillis1 == 0L ? 0 : 1));
      int count14 = AndroidCharacter.getMirror('0') - 28;
      Object[] result14 = new Object[1];
      decodeStringTable(offset14, seed14, count14, result14);
      Byte code15 = LogFormatter.putNativeStatus((String) result14[0], statusMap, code14, (byte) -54);

      float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
      int offset15 = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 243;
      char seed15 = (char) (TextUtils.indexOf("", '0', 0, 0) + 1);
      int count15 = 15 - (ViewConfiguration.getTouchSlop() >> 8);
      Object[] result15 = new Object[1];
      decodeStringTable(offset15, seed15, count15, result15);
      Byte code16 = LogFormatter.putNativeStatus((String) result15[0], statusMap, code15, (byte) -51);

      float pointLength = PointF.length(0.0F, 0.0F);
      int offset16 = 258 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
      char seed16 = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
      int count16 = 19 - TextUtils.getTrimmedLength("");
      Object[] result16 = new Object[1];
      decodeStringTable(offset16, seed16, count16, result16);
      Byte code17 = LogFormatter.putNativeStatus((String) result16[0], statusMap, code16, (byte) -50);

      int offset17 = 277 - (ViewConfiguration.getFadingEdgeLength() >> 16);
      char seed17 = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 61928);
      int count17 = 49 - View.getDefaultSize(0, 0);
      Object[] result17 = new Object[1];
      decodeStringTable(offset17, seed17, count17, result17);
      Byte code18 = LogFormatter.putNativeStatus((String) result17[0], statusMap, code17, (byte) -34);

      int offset18 = TextUtils.getOffsetBefore("", 0) + 326;
      char seed18 = (char) View.MeasureSpec.getSize(0);
      int count18 = KeyEvent.keyCodeFromString("") + 15;
      Object[] result18 = new Object[1];
      decodeStringTable(offset18, seed18, count18, result18);
      Byte code19 = LogFormatter.putNativeStatus((String) result18[0], statusMap, code18, (byte) -18);

      int offset19 = TextUtils.indexOf("", '0') + 342;
      char seed19 = (char) View.resolveSizeAndState(0, 0, 0);
      int count19 = (ViewConfiguration.getFadingEdgeLength() >> 16) + 12;
      Object[] result19 = new Object[1];
      decodeStringTable(offset19, seed19, count19, result19);
      Byte code20 = LogFormatter.putNativeStatus((String) result19[0], statusMap, code19, (byte) -16);

      int offset20 = View.MeasureSpec.getSize(0) + 353;
      char seed20 = (char) KeyEvent.keyCodeFromString("");
      int count20 = 14 - KeyEvent.getDeadChar(0, 0);
      Object[] result20 = new Object[1];
      decodeStringTable(offset20, seed20, count20, result20);
      Byte code21 = LogFormatter.putNativeStatus((String) result20[0], statusMap, code20, (byte) -15);

      int offset21 = 367 - KeyEvent.getDeadChar(0, 0);
      long uptimeMillis2 = SystemClock.uptimeMillis();
      char seed21 = (char) (59163 - (uptimeMillis2 < 0L ? -1 : uptimeMillis2 == 0L ? 0 : 1));
      long currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis();
      int count21 = (currentThreadTimeMillis1 < -1L ? -1 : currentThreadTimeMillis1 == -1L ? 0 : 1) + 19;
      Object[] result21 = new Object[1];
      decodeStringTable(offset21, seed21, count21, result21);
      Byte code22 = LogFormatter.putNativeStatus((String) result21[0], statusMap, code21, (byte) 11);

      int offset22 = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 387;
      char seed22 = (char) Color.alpha(0);
      int count22 = 13 - TextUtils.indexOf("", "", 0);
      Object[] result22 = new Object[1];
      decodeStringTable(offset22, seed22, count22, result22);
      // The last native code is stored directly, closing the chain.
      statusMap.put(code22, ((String) result22[0]).intern());

      nextState = (nextStep + 61) % 128;
      return statusMap;
   }

   /**
    * Reports on a raw response whose first byte is the status. A null array logs a decoded
    * message. The status bytes 0x0C, 0x00, 0xAF and 0x90 reach the end without any report. A
    * status found in the native map is logged. For any other status, a known ISO pair throws
    * PICCException and an unknown one is logged as generic.
    */
   public static void invalidResponse(byte[] array) {
      if (array != null) {
         // A non-null but empty array fails here with ArrayIndexOutOfBoundsException.
         byte status = array[0];
         if (status != 12) {
            int state = nextStep;
            int step = state + 37;
            nextState = step % 128;
            if (step % 2 == 0 ? status != 0 : status != 0) {
               nextState = (state + 111) % 128;
               if (status != -81 && status != -112) {
                  state += 103;
                  nextState = state % 128;
                  if (!sNativeRespStatus.containsKey(status)) {
                     // The ISO lookup needs two bytes; a single-byte array yields "" and so falls
                     // through to the generic log below.
                     String isoError = array.length < 2 ? "" : getIsoErrorString(new byte[]{array[0], array[1]});
                     if (!isoError.isEmpty()) {
                        throw new PICCException(isoError);
                     }

                     long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                     int offset = 960 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
                     char seed = (char) (19353 - Drawable.resolveOpacity(0, 0));
                     int count = android.os.Process.getGidForName("") + 20;
                     Object[] result = new Object[1];
                     decodeStringTable(offset, seed, count, result);
                     DebugLog.responseError(((String) result[0]).intern());
                     return;
                  }
                  // A known native status is only logged here, while the DESFireResponse overload
                  // throws for most known SW2 values.
                  DebugLog.responseError(sNativeRespStatus.get(array[0]));
                  return;
               }
            }
         }
         int endStep = nextState + 47;
         nextStep = endStep % 128;
         if (endStep % 2 != 0) {
            throw null;
         }
         return;
      }

      // Null input is reported through the log, not by an exception.
      int offset = TextUtils.getOffsetBefore("", 0) + 933;
      char seed = (char) (Color.red(0) + 42432);
      int count = (byte) KeyEvent.getModifierMetaStateMask() + 27;
      Object[] result = new Object[1];
      decodeStringTable(offset, seed, count, result);
      DebugLog.responseError(((String) result[0]).intern());
   }

   /**
    * Reports on a parsed response using mSW1 and mSW2. SW1 of 0x91 or 0x90 is treated as native
    * status framing, and any other SW1 goes to the ISO table. A null response logs a decoded
    * message.
    */
   public static void invalidResponse(DESFireResponse response) {
      if (response != null) {
         byte sw1 = response.mSW1;
         // The non-short-circuit | evaluates both comparisons; that does not change the result,
         // since both only read sw1.
         if ((sw1 & 0xff) == 145 | (sw1 & 0xff) == 144) {
            nextStep = (nextState + 81) % 128;
            if (sNativeRespStatus.containsKey(response.mSW2)) {
               int state = nextState;
               int step = state + 59;
               nextStep = step % 128;
               int parity = step % 2;
               byte sw2 = response.mSW2;
               if ((parity != 0 ? sw2 != 117 : sw2 != 12) && sw2 != 0) {
                  state += 53;
                  nextStep = state % 128;
                  if ((state % 2 != 0 ? sw2 != 13 : sw2 != -81) && sw2 != -112) {
                     String s = sNativeRespStatus.get(sw2);
                     View.resolveSizeAndState(0, 0, 0);
                     ViewConfiguration.getFadingEdgeLength();
                     PointF.length(0.0F, 0.0F);
                     String statusText = sNativeRespStatus.get(response.mSW2);

                     int offset = 977 - ImageFormat.getBitsPerPixel(0);
                     char seed = (char) Color.argb(0, 0, 0, 0);
                     int count = 7 - View.MeasureSpec.getSize(0);
                     Object[] result = new Object[1];
                     decodeStringTable(offset, seed, count, result);

                     String sAdditionalStr = ((String) result[0]).intern();
                     // The exception text is the status text, then a decoded label, then SW2 as a
                     // signed decimal: SW2 0xAE appears as -82.
                     String mError = statusText + sAdditionalStr + response.mSW2;
                     throw new PICCException(mError);
                  }
               }
            }

            // SW2 values the branch above did not throw for are passed alone to the byte[]
            // overload, which logs them or returns quietly.
            invalidResponse(new byte[]{response.mSW2});
            int endStep = nextState + 39;
            nextStep = endStep % 128;
            if (endStep % 2 != 0) {
               throw null;
            }
         } else {
            if ((sw1 & 0xff) == 144) {
               invalidResponse(new byte[]{response.mSW2});
               return;
            }
            nextState = (nextStep + 11) % 128;
            // For an SW1 outside 0x9x, an ISO pair found in the table throws; an unknown pair
            // returns without logging anything.
            String isoError = getIsoErrorString(new byte[]{sw1, response.mSW2});
            if (!isoError.isEmpty()) {
               throw new PICCException(isoError);
            }
         }
         return;
      }

      // Null response: a decoded message is logged and the method returns.
      int offset = 933 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
      char seed = (char) (42432 - View.MeasureSpec.makeMeasureSpec(0, 0));
      int count = TextUtils.indexOf("", '0', 0, 0) + 27;
      Object[] result = new Object[1];
      decodeStringTable(offset, seed, count, result);
      DebugLog.responseError(((String) result[0]).intern());
   }

   /**
    * Checks an ISO-framed response whose last two bytes are SW1 and SW2. SW1 0x91 sends SW2 to the
    * native check, SW1 0x90 returns quietly, and any other SW1 is looked up in the ISO table.
    */
   public static void invalidResponseISO(byte[] array) {
      if (array != null) {
         if (array.length == 1) {
            // A one-byte array goes to the native check first. If that check returns, the length
            // test below fails, and control falls through to the short-response log.
            invalidResponse(array);
         }

         if (array.length >= 2) {
            if ((array[array.length - 2] & 0xff) == 145) {
               nextStep = (nextState + 55) % 128;
               // Only the last byte, SW2, is passed on, as a one-byte array for the native status
               // check.
               invalidResponse(Arrays.copyOfRange(array, array.length - 1, array.length));
               return;
            }
            if ((array[array.length - 2] & 0xff) != 144) {
               nextStep = (nextState + 83) % 128;
               // getIsoErrorString reads the last two bytes, so any bytes before them do not
               // affect the lookup.
               String isoError = getIsoErrorString(array);
               if (isoError.equals("")) {
                  int offset = 1022 - View.combineMeasuredStates(0, 0);
                  char seed = (char) (android.os.Process.getGidForName("") + 33305);
                  int count = 16 - Color.red(0);
                  Object[] result = new Object[1];
                  decodeStringTable(offset, seed, count, result);
                  DebugLog.responseError(((String) result[0]).intern());
                  return;
               }

               int sw1Offset = TextUtils.indexOf("", "") + 1015;
               char sw1Seed = (char) View.MeasureSpec.getMode(0);
               int sw1Count = (ViewConfiguration.getWindowTouchSlop() >> 8) + 7;
               Object[] sw1Result = new Object[1];
               decodeStringTable(sw1Offset, sw1Seed, sw1Count, sw1Result);
               String sw1Label = ((String) sw1Result[0]).intern();
               byte sw1 = array[array.length - 2];

               int sw2Offset = 978 - Color.alpha(0);
               char sw2Seed = (char) ExpandableListView.getPackedPositionGroup(0L);
               int sw2Count = (ViewConfiguration.getLongPressTimeout() >> 16) + 7;
               Object[] sw2Result = new Object[1];
               decodeStringTable(sw2Offset, sw2Seed, sw2Count, sw2Result);
               String sw2Label = ((String) sw2Result[0]).intern();
               byte sw2 = array[array.length - 1];

               // SW1 and SW2 are printed as signed decimals: trailing bytes 0x6A 0x82 appear as
               // 106 and -126 after their labels.
               throw new PICCException(isoError + sw1Label + sw1 + sw2Label + sw2);
            }
            nextState = (nextStep + 49) % 128;
            return;
         }

         // Reached for an empty array, or a one-byte array that the native check did not throw on.
         int offset = View.MeasureSpec.getSize(0) + 985;
         char seed = (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 56458);
         long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
         int count = 31 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
         Object[] result = new Object[1];
         decodeStringTable(offset, seed, count, result);
         DebugLog.responseError(((String) result[0]).intern());
         return;
      }

      // Null input: a decoded message is logged and nothing is thrown.
      float scrollFriction = ViewConfiguration.getScrollFriction();
      int offset = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 932;
      long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
      char seed = (char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 42433);
      int count = TextUtils.indexOf("", '0', 0, 0) + 27;
      Object[] result = new Object[1];
      decodeStringTable(offset, seed, count, result);
      DebugLog.responseError(((String) result[0]).intern());
   }

   /**
    * Returns false for null. An ISO response of exactly {0x91, 0xAF} is accepted at once.
    * Otherwise the first byte must be 0x0C, 0x00, 0xAF or 0x90. For example, ISO {0x91, 0x00}
    * fails the first test and then has first byte 0x91, which is outside that set, so the result
    * is false. A non-null empty array throws at array[0].
    */
   public static boolean isValidResponse(byte[] array, IDESFireEV1.CommandSet commandSet) {
      if (array == null) {
         return false;
      }
      if (commandSet == IDESFireEV1.CommandSet.ISO && array.length == 2) {
         nextState = (nextStep + 25) % 128;
         if (array[0] == -111 && array[1] == -81) {
            return true;
         }
      }
      byte status = array[0];
      if (status != 12) {
         int step = nextStep + 51;
         nextState = step % 128;
         if ((step % 2 == 0 ? status != 0 : status != 0) && status != -81 && status != -112) {
            return false;
         }
      }
      return true;
   }

   /**
    * Returns keyNum unchanged when sai is 0. Otherwise, for a CAID that passes the check, bit 7 is
    * set and the value is narrowed to a byte.
    */
   public static int updateKeyNumOrFileNumIfSAIEnabled(int sai, int CAID, int keyNum) {
      if (sai != 0) {
         int step = nextState + 29;
         int next = step % 128;
         nextStep = next;
         if (step % 2 != 0) {
            if (CAID != 0) {
               return keyNum;
            }
         } else if (CAID != 1) {
            return keyNum;
         }
         // Narrowing to byte makes the int result negative: keyNum 5 becomes 0x85, which is
         // returned as -123. Callers that need the unsigned value must mask it with 0xFF.
         byte updated = (byte) (keyNum | 0x80);
         next += 77;
         nextState = next % 128;
         return updated;
      }

      return keyNum;
   }

   public static IDESFireEV1.CommunicationType getCommunicationModeForFile(byte fileIndex) {
      IDESFireEV1.CommunicationType result;
      // Only the low two bits choose the mode. 0x33 has low bits 3 and gives Enciphered, 0x01
      // gives MACed, and 0x00 and 0x02 both give Plain.
      switch (fileIndex & 0x03) {
         case 3:
            result = IDESFireEV1.CommunicationType.Enciphered;
            break;
         case 1:
            result = IDESFireEV1.CommunicationType.MACed;
            nextState = (nextStep + 21) % 128;
            break;
         case 0:
            result = IDESFireEV1.CommunicationType.Plain;
            break;
         default: {
            result = IDESFireEV1.CommunicationType.Plain;
            int step = nextState + 101;
            nextStep = step % 128;
            if (step % 2 != 0) {
               int unused = 91 / 0;
            }
            break;
         }
      }
      return result;
   }

   /**
    * Tests the EV3 access rights readAccess, readWriteAccess and writeAccess against 14 (0x0E). A
    * match on all three yields true; the value compared for readAccess depends on the parity of
    * the counter sum.
    */
   public static boolean isCommunicationTypePlainIfmIsAuthenticated(DESFireEV3File.EV3FileSettings fileSettings) {
      int state = nextStep;
      int step = state + 101;
      nextState = step % 128;
      if ((step % 2 == 0 ? fileSettings.readAccess == 27 : fileSettings.readAccess == 14) && fileSettings.readWriteAccess == 14
            && fileSettings.writeAccess == 14) {
         state += 83;
         nextState = state % 128;
         if (state % 2 == 0) {
            throw null;
         }
         return true;
      }
      return false;
   }

   /**
    * True when any of the three EV3 access fields is 14 (0x0E). False only when none matches; the
    * value compared for writeAccess depends on the counter parity.
    */
   public static boolean isCommunicationTypePlainIfmIsNotAuthenticated(DESFireEV3File.EV3FileSettings fileSettings) {
      if (fileSettings.readAccess != 14 && fileSettings.readWriteAccess != 14) {
         int step = nextState + 15;
         int next = step % 128;
         nextStep = next;
         int parity = step % 2;
         byte writeAccess = fileSettings.writeAccess;
         if (parity != 0 ? writeAccess != 36 : writeAccess != 14) {
            next += 5;
            nextState = next % 128;
            return false;
         }
      }
      return true;
   }

   /**
    * DUOX variant: tests all three access fields against 14. Even on a full match, the result also
    * depends on the parity of the updated counter.
    */
   public static boolean isCommunicationTypePlainIfmIsAuthenticated(MifareDUOXFile.DUOXFileSettings fileSettings) {
      int state = nextState;
      int step = state + 41;
      nextStep = step % 128;
      if ((step % 2 != 0 ? fileSettings.readAccess == 24 : fileSettings.readAccess == 14) && fileSettings.readWriteAccess == 14) {
         state += 5;
         int next = state % 128;
         nextStep = next;
         int parity = state % 2;
         byte writeAccess = fileSettings.writeAccess;
         if (parity != 0 ? writeAccess == 83 : writeAccess == 14) {
            next += 43;
            nextState = next % 128;
            return next % 2 != 0;
         }
      }
      return false;
   }

   /**
    * DUOX variant: true when readAccess, readWriteAccess or writeAccess equals 14, and false when
    * none does.
    */
   public static boolean isCommunicationTypePlainIfmIsNotAuthenticated(MifareDUOXFile.DUOXFileSettings fileSettings) {
      if (fileSettings.readAccess != 14 && fileSettings.readWriteAccess != 14) {
         nextStep = (nextState + 51) % 128;
         if (fileSettings.writeAccess != 14) {
            return false;
         }
      }
      int step = nextState + 11;
      nextStep = step % 128;
      if (step % 2 != 0) {
         throw null;
      }
      return true;
   }

   /**
    * DESFireFile variant: true when readAccess, readWriteAccess and writeAccess are all 14. The
    * value compared for readWriteAccess depends on the counter parity.
    */
   public static boolean isCommunicationTypePlainIfmIsAuthenticated(DESFireFile.FileSettings fileSettings) {
      if (fileSettings.readAccess == 14) {
         int step = nextStep + 117;
         int next = step % 128;
         nextState = next;
         int parity = step % 2;
         byte readWriteAccess = fileSettings.readWriteAccess;
         if ((parity == 0 ? readWriteAccess == 59 : readWriteAccess == 14) && fileSettings.writeAccess == 14) {
            next += 101;
            nextStep = next % 128;
            return true;
         }
      }
      nextState = (nextStep + 85) % 128;
      return false;
   }

   /**
    * DESFireFile variant: true when any access field is 14. The value compared for readAccess
    * depends on the counter parity.
    */
   public static boolean isCommunicationTypePlainIfmIsNotAuthenticated(DESFireFile.FileSettings fileSettings) {
      int state = nextStep;
      int step = state + 7;
      nextState = step % 128;
      if ((step % 2 == 0 ? fileSettings.readAccess != 37 : fileSettings.readAccess != 14) && fileSettings.readWriteAccess != 14) {
         state += 23;
         nextState = state % 128;
         if (fileSettings.writeAccess != 14) {
            return false;
         }
      }
      return true;
   }

   /**
    * EV3C variant: true when all three access fields equal 14. The value compared for readAccess
    * depends on the counter parity.
    */
   public static boolean isCommunicationTypePlainIfmIsAuthenticated(DESFireEV3CFile.EV3CFileSettings fileSettings) {
      int state = nextStep;
      int step = state + 69;
      int next = step % 128;
      nextState = next;
      if (step % 2 == 0 ? fileSettings.readAccess == 76 : fileSettings.readAccess == 14) {
         next += 51;
         state = next % 128;
         nextStep = state;
         if (fileSettings.readWriteAccess == 14 && fileSettings.writeAccess == 14) {
            return true;
         }
      }
      state += 111;
      nextState = state % 128;
      if (state % 2 == 0) {
         throw null;
      }
      return false;
   }

   /**
    * EV3C variant: true when any of readAccess, readWriteAccess or writeAccess is 14, and false
    * when none is.
    */
   public static boolean isCommunicationTypePlainIfmIsNotAuthenticated(DESFireEV3CFile.EV3CFileSettings fileSettings) {
      int state = nextState;
      nextStep = (state + 113) % 128;
      if (fileSettings.readAccess != 14 && fileSettings.readWriteAccess != 14) {
         state += 113;
         nextStep = state % 128;
         if (fileSettings.writeAccess != 14) {
            return false;
         }
      }
      return true;
   }

   /**
    * Parses the customer certificate from bytes and the CA certificate from a file, then checks
    * the signature and the validity period. It never returns false: a bad signature, an expired
    * certificate or an unreadable file leaves as an undeclared exception.
    */
   public static boolean verifyCertificate(byte[] custCertVal, File caCertFile) {
      try {
         long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
         int offset = 1107 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
         char seed = (char) Color.green(0);
         int count = 4 - TextUtils.indexOf("", '0', 0, 0);
         Object[] result = new Object[1];
         decodeStringTable(offset, seed, count, result);

         CertificateFactory certificateFactory = CertificateFactory.getInstance(((String) result[0]).intern());

         try (InputStream custCertInputStream = new ByteArrayInputStream(custCertVal);
              InputStream caCertInputStream = new FileInputStream(caCertFile)) {
            X509Certificate custCert = (X509Certificate) certificateFactory.generateCertificate(custCertInputStream);

            X509Certificate caCert = (X509Certificate) certificateFactory.generateCertificate(caCertInputStream);

            PublicKey caPublicKey = caCert.getPublicKey();
            // verify throws SignatureException or a related exception when the CA public key did
            // not sign custCert.
            custCert.verify(caPublicKey);
            // checkValidity compares the certificate's dates with the current clock and throws if
            // the certificate is expired or not yet valid.
            custCert.checkValidity();
         }

         nextState = (nextStep + 119) % 128;

         return true;
      } catch (Throwable ex) {
         throw sneakyThrow(ex);
      }
   }

   /**
    * Digests the bytes built from a fixed prefix, rndA and rndB, with the algorithm named by a
    * decoded string. An unsupported name or any other failure is rethrown unchecked.
    */
   public static byte[] getHashedMessageForOC(byte[] rndA, byte[] rndB) {
      try {
         nextState = (nextStep + 47) % 128;
         IUtility utility = CustomModules.getUtility();
         // Four-byte prefix F0 F0 80 00 in hex; Byte.MIN_VALUE is 0x80.
         byte[] prefix = new byte[]{(byte) 240, (byte) 240, Byte.MIN_VALUE, (byte) 0};
         // The arrays are handed to utility.concatenate in the order prefix, rndA, rndB; changing
         // that order changes the digest.
         byte[] messageBytes = utility.concatenate(new byte[][]{prefix, rndA, rndB});

         int offset = 1126 - TextUtils.lastIndexOf("", '0');
         long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
         char seed = (char) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
         int count = (ViewConfiguration.getJumpTapTimeout() >> 16) + 7;
         Object[] result = new Object[1];
         decodeStringTable(offset, seed, count, result);

         // MessageDigest.getInstance throws NoSuchAlgorithmException if the decoded name is not
         // available, and the catch below rethrows it.
         MessageDigest messageDigest = MessageDigest.getInstance(((String) result[0]).intern());
         byte[] digest = messageDigest.digest(messageBytes);

         nextStep = (nextState + 81) % 128;

         return digest;
      } catch (Throwable ex) {
         throw sneakyThrow(ex);
      }
   }

   /**
    * Looks up the text for the pair formed by the second-to-last byte (SW1) and the last byte
    * (SW2) of tmpBuffer. It returns "" when no entry matches, and callers test for that with
    * isEmpty or equals. A buffer shorter than two bytes fails with an index exception.
    */
   public static String getIsoErrorString(byte[] tmpBuffer) {
      nextState = (nextStep + 105) % 128;
      Iterator<ISORespStatusType> iterator = sISORespStatus.keySet().iterator();
      while (iterator.hasNext()) {
         int step = nextStep + 41;
         nextState = step % 128;
         ISORespStatusType status;
         if (step % 2 == 0) {
            status = iterator.next();
            if (status.sw1 != tmpBuffer[tmpBuffer.length + 5]) {
               continue;
            }
         } else {
            status = iterator.next();
            // SW1 is matched first, so an entry whose SW1 differs is skipped before its SW2 is
            // read.
            if (status.sw1 != tmpBuffer[tmpBuffer.length - 2]) {
               continue;
            }
         }

         // An SW1 match alone is not enough; the scan moves on unless SW2 also matches.
         if (status.sw2 == tmpBuffer[tmpBuffer.length - 1]) {
            return sISORespStatus.get(status);
         }
      }

      return "";
   }

   static {
      // Counters are seeded before any decoding takes place.
      recipherStep = 1;
      nextState = 1;

      // decode() must run before the map builders, because each builder calls decodeStringTable,
      // which reads stringTable and stringKey.
      decode();

      // Both maps are assigned once here and are only read afterwards, by the response checks and
      // getIsoErrorString.
      sISORespStatus = getISORespStatusMap();
      sNativeRespStatus = getNativeRespStatusMap();

      int step = initStep + 41;
      recipherStep = step % 128;
      if (step % 2 == 0) {
         throw null;
      }
   }

   // Loads the encoded string table used by decodeStringTable.
   public static void decode() {
      // The length 1134 bounds every offset + count used by the decode calls.
      char[] table = new char[1134];
      LogFormatter.fillChars("", "ISO-8859-1", table, 0, 1134);
      stringTable = table;
      // A fixed key, used together with each call's seed in every per-character decode.
      stringKey = -7130513465942559250L;
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so checked exceptions pass through without a throws
      // clause. The RuntimeException return type lets callers write throw sneakyThrow(ex), so the
      // compiler treats the catch block as ending in a throw.
      throw (T) thrown;
   }

}
