/*
 * Wraps an Android MifareClassic object to authenticate sectors, read blocks and report the UID,
 * memory size and card type. The constructor stores the tag in the static mifareClassic field, and
 * every instance method works through that field, so the most recently built instance decides
 * which tag all instances use. Each method first calls decodeString one or more times to build
 * strings from the character table that init() fills in the static initializer. Most of these
 * strings are interned and dropped; the rest go to logging, ErrorReporter or AnalyticsTracker.
 * Each call also advances the static counters, whose parity picks branches in later calls.
 */
package com.ralvelor.nfclib.classic;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.runtime.support.LoopCounter;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CharData;
import com.ralvelor.nfclib.ErrorReporter;
import com.ralvelor.nfclib.analytics.AnalyticsTracker;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.desfire.MFPCard;
import com.ralvelor.nfclib.exceptions.NxpNfcLibException;
import com.ralvelor.nfclib.icode.IICodeBase;
import com.ralvelor.nfclib.interfaces.IReader;
import com.ralvelor.nfclib.utils.NxpLogUtils;
import com.ralvelor.nfclib.utils.Utilities;

import java.io.IOException;

public class MFClassic implements IMFClassic {
   /**
    * Character table of 1482 entries that init() fills; decodeString reads it at offset plus
    * index, or at offset shifted right by index.
    */
   public static char[] decodedChars;
   /**
    * Value passed unchanged to MFPCard.decodeChar for every character that decodeString produces.
    */
   public static long key;
   /**
    * Starts at 0; this counter and the three below stay within 0..127, because every update takes
    * % 128 of a non-negative sum of these values and positive constants.
    */
   public static int scrambleIndexA;
   public static int scrambleIndexB = 1;
   public static int scrambleOffset;
   public static int scrambleIndexC = 1;
   /**
    * Static, so each constructor call replaces the tag used by every instance's authenticate,
    * read, size and type methods.
    */
   public static MifareClassic mifareClassic = null;
   /**
    * Returned as is by getUID, without a copy, so callers share this array; it starts null.
    */
   public static byte[] uidBytes = null;
   /**
    * Set as a side effect of isSupportedTag, which also closes it before returning.
    */
   public static NfcA nfcA = null;

   /**
    * Built over the same MifareClassic passed to the constructor; getReader returns it.
    */
   public final MFClassicReader reader;


	static{
		// Must run before any other code in this class, because decodeString reads decodedChars
		// and key, which init() sets; the platform calls that follow only have their results
		// discarded.
		init();
		ViewConfiguration.getWindowTouchSlop();
		Gravity.getAbsoluteGravity(0, 0);
		View.getDefaultSize(0, 0);
		KeyEvent.keyCodeFromString("");
		TextUtils.indexOf("", "", 0, 0);
		TextUtils.indexOf("", '0', 0, 0);
		ImageFormat.getBitsPerPixel(0);
		AudioTrack.getMaxVolume();
		ViewConfiguration.getTapTimeout();
		ViewConfiguration.getDoubleTapTimeout();
		ExpandableListView.getPackedPositionForChild(0, 0);
		android.os.Process.getElapsedCpuTime();
		ViewConfiguration.getZoomControlsTimeout();
		Gravity.getAbsoluteGravity(0, 0);
		ExpandableListView.getPackedPositionForChild(0, 0);
		android.os.Process.myTid();
		ExpandableListView.getPackedPositionGroup(0L);
		Drawable.resolveOpacity(0, 0);
		ExpandableListView.getPackedPositionChild(0L);
		Color.alpha(0);
		android.os.Process.getThreadPriority(0);
		TextUtils.indexOf("", "", 0, 0);
		Color.red(0);
		SystemClock.elapsedRealtime();
		if (21 % 2 == 0) {
			throw null;
		}
   }

   /**
    * The MifareClassic object is not connected here, and getSectorCount's result is discarded; the
    * reader is built over the same object, so both share one connection state.
    */
   public MFClassic(MifareClassic classic) {
       mifareClassic = classic;
       classic.getSectorCount();
       MFClassicReader mfClassicReader = new MFClassicReader(classic);
       reader =  mfClassicReader;
   }

   // Decodes a string from the character table into result[0].
   public static void decodeString(int offset, char seed, int length, Object[] result) {
      // The apduExchange field of the LoopCounter serves as the loop index, so both loops end only
      // once CardDetails.increment has raised it to length.
      LoopCounter counter = new LoopCounter();
      // A negative length throws NegativeArraySizeException here, and a length of 0 skips both
      // loops, giving an empty string.
      long[] decoded = new long[length];
      counter.apduExchange = 0;

      while(true) {
         int index = counter.apduExchange;
         if(index >= length) {
            break;
         }
         // The parity of scrambleIndexC + 25 picks how each table position is found; for example,
         // with scrambleIndexC = 1 the state is 26, which is even, so offset 9 and index 2 read
         // decodedChars[11].
         int state = scrambleIndexC + 25;
         scrambleOffset = state % 128;
         if(state % 2 != 0) {
            // This branch reads from offset shifted right by index, so each successive character
            // comes from a lower or equal position.
            decoded[index] = MFPCard.decodeChar(TrustIdCloudClient.charCode(decodedChars[offset >> index]), index, key, seed);
         } else {
            decoded[index] = MFPCard.decodeChar(TrustIdCloudClient.charCode(decodedChars[offset + index]), index, key, seed);
         }
         IICodeBase.CardDetails.increment(counter, counter);
      }

      // The second pass narrows each decoded long to a char, keeping only its low 16 bits.
      char[] chars = new char[length];
      counter.apduExchange = 0;

      while(true) {
         int index = counter.apduExchange;
         if(index >= length) {
            break;
         }
         chars[index] = (char) (int) decoded[index];
         IICodeBase.CardDetails.increment(counter, counter);
      }

      String decodedString = new String(chars);
      // Continuing the example, scrambleOffset 26 plus 115 is 141, so scrambleIndexC becomes 13
      // and the odd state lets the string reach result[0].
      int state = scrambleOffset + 115;
      scrambleIndexC = state % 128;
      if(state % 2 == 0) {
         throw null;
      }
      result[0] = decodedString;
   }

   public static void init(){
      char[] chars = new char[1482];
      // The table is filled for its full 1482 entries using the ISO-8859-1 charset name.
      CharData.fillChars("",
                     "ISO-8859-1", chars, 0, 1482);
      decodedChars = chars;
      key = -3201241870762661388L;
   }

   /**
    * Returns true only when the tag yields both an NfcA and a MifareClassic tech object; a null
    * tag returns false and leaves nfcA unchanged.
    */
   public static boolean isSupportedTag(Tag tag) {
      int state = scrambleIndexA + 63;
      scrambleIndexB = state % 128;
      int parity = state % 2;
      MifareClassic classic = null;
      if(parity == 0) {
         throw null;
      }
      boolean supported = false;
      if(tag == null) {
         return false;
      }
      // Writes the static nfcA even when NfcA.get returns null, so a non-NfcA tag clears any
      // earlier value.
      if((nfcA = NfcA.get(tag)) != null) {
         classic = MifareClassic.get(tag);
         if(classic != null) {
            scrambleIndexA = (scrambleIndexB + 27) % 128;
            supported = true;
         }
      }
      // Both tech objects are closed before returning. An IOException from close is printed, and
      // the support result already computed is still returned.
      try {
         NfcA tech = nfcA;
         if(tech != null) {
            tech.close();
         }
         if(classic != null) {
            classic.close();
         }
         return supported;
      } catch (IOException e) {
         e.printStackTrace();
         return supported;
      }
   }

   /**
    * Always authenticates sector 0, whatever the caller intends. The result is not returned, so
    * callers learn of a failure only through ErrorReporter and the log.
    */
   public final void authenticateSectorZeroWithKeyA(byte[] keyA) {
      int offset = ViewConfiguration.getFadingEdgeLength() >> 16;
      char seed = (char) (ImageFormat.getBitsPerPixel(0) + 5263);
      int length = View.combineMeasuredStates(0, 0) + 9;
      Object[] decodedObjects = new Object[1];
      decodeString(offset, seed, length, decodedObjects);
      ((String) decodedObjects[0]).intern();
      int offset2 = 241 - (ViewConfiguration.getTapTimeout() >> 16);
      long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
      char seed2 = (char) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
      int length2 = TextUtils.indexOf("", '0', 0, 0) + 53;
      Object[] decodedObjects2 = new Object[1];
      decodeString(offset2, seed2, length2, decodedObjects2);
      ((String) decodedObjects2[0]).intern();
      int offset3 = 292 - android.os.Process.getGidForName("");
      char seed3 = (char) (TextUtils.indexOf("", '0') + 48273);
      long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
      int length3 = 5 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
      Object[] decodedObjects3 = new Object[1];
      decodeString(offset3, seed3, length3, decodedObjects3);
      ((String) decodedObjects3[0]).intern();
      // The key bytes are dumped to the log before the attempt is made.
      Utilities.dumpBytes(keyA);
      NxpLogUtils.flush();
      boolean authenticated;
      try {
         // Any exception from the tag is caught here, logged under a decoded tag with its message,
         // reported, and the method returns normally.
         authenticated = mifareClassic.authenticateSectorWithKeyA(0, keyA);
      } catch (Exception e) {
         int errorOffset = TextUtils.getOffsetBefore("", 0);
         char errorSeed = (char) (5262 - TextUtils.getCapsMode("", 0, 0));
         int errorLength = Color.argb(0, 0, 0, 0) + 9;
         Object[] errorTag = new Object[1];
         decodeString(errorOffset, errorSeed, errorLength, errorTag);
         NxpLogUtils.logException(((String) errorTag[0]).intern(), e.getMessage(), e);
         int messageOffset = 299 - Color.green(0);
         char messageSeed = (char) (TextUtils.lastIndexOf("", '0', 0) + 59628);
         int messageLength = 21 - Gravity.getAbsoluteGravity(0, 0);
         Object[] errorMessage = new Object[1];
         decodeString(messageOffset, messageSeed, messageLength, errorMessage);
         ErrorReporter.report(((String) errorMessage[0]).intern());
         return;
      }
      int state = scrambleIndexB + 123;
      scrambleIndexA = state % 128;
      if (state % 2 != 0) {
         throw null;
      }
      // On success, two more strings are decoded and the log is flushed; nothing is reported.
      if (authenticated) {
         int tagOffset = ViewConfiguration.getScrollDefaultDelay() >> 16;
         char tagSeed = (char) (5262 - TextUtils.getTrimmedLength(""));
         int tagLength = TextUtils.indexOf("", '0', 0) + 10;
         Object[] tagObjects = new Object[1];
         decodeString(tagOffset, tagSeed, tagLength, tagObjects);
         ((String) tagObjects[0]).intern();
         float pointLength = PointF.length(0.0F, 0.0F);
         int messageOffset = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 320;
         char messageSeed = (char) (21806 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
         int messageLength = 18 - TextUtils.lastIndexOf("", '0', 0, 0);
         Object[] messageObjects = new Object[1];
         decodeString(messageOffset, messageSeed, messageLength, messageObjects);
         ((String) messageObjects[0]).intern();
         NxpLogUtils.flush();
         return;
      }
      // A false result, meaning the card rejected the key, is reported through ErrorReporter with
      // a decoded message.
      int messageOffset = 299 - TextUtils.getOffsetBefore("", 0);
      char messageSeed = (char) (KeyEvent.normalizeMetaState(0) + 59627);
      int messageLength = 21 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
      Object[] messageObjects = new Object[1];
      decodeString(messageOffset, messageSeed, messageLength, messageObjects);
      ErrorReporter.report(((String) messageObjects[0]).intern());
   }

   /**
    * The sector index goes straight to MifareClassic. Only IOException is caught and reported
    * here; any other exception from the call reaches the caller.
    */
   public final void authenticateSectorWithKeyB(int index, byte[] keyB) {
      int offset = TextUtils.getOffsetBefore("", 0);
      char seed = (char) (KeyEvent.normalizeMetaState(0) + 5262);
      int length = ImageFormat.getBitsPerPixel(0) + 10;
      Object[] decodedObjects = new Object[1];
      decodeString(offset, seed, length, decodedObjects);
      ((String) decodedObjects[0]).intern();
      int offset2 = (ViewConfiguration.getTouchSlop() >> 8) + 339;
      char seed2 = (char) (-1 - ExpandableListView.getPackedPositionChild(0L));
      int length2 = Color.argb(0, 0, 0, 0) + 53;
      Object[] decodedObjects2 = new Object[1];
      decodeString(offset2, seed2, length2, decodedObjects2);
      ((String) decodedObjects2[0]).intern();
      float pointLength = PointF.length(0.0F, 0.0F);
      int offset3 = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 293;
      long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
      char seed3 = (char) (48271 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1));
      int length3 = 6 - Color.red(0);
      Object[] decodedObjects3 = new Object[1];
      decodeString(offset3, seed3, length3, decodedObjects3);
      ((String) decodedObjects3[0]).intern();
      // The key bytes are dumped to the log before authentication, as in the key A path.
      Utilities.dumpBytes(keyB);
      NxpLogUtils.flush();
      boolean authenticated;
      try {
         authenticated = mifareClassic.authenticateSectorWithKeyB(index, keyB);
      } catch (IOException e) {
         int messageOffset = android.os.Process.getGidForName("") + 300;
         float complexToFloat = TypedValue.complexToFloat(0);
         char messageSeed = (char) (59627 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
         int messageLength = 21 - View.getDefaultSize(0, 0);
         Object[] messageObjects = new Object[1];
         decodeString(messageOffset, messageSeed, messageLength, messageObjects);
         ErrorReporter.report(((String) messageObjects[0]).intern());
         return;
      }
      int state = scrambleIndexA + 31;
      scrambleIndexB = state % 128;
      if (state % 2 == 0) {
         throw null;
      }
      // After a successful authentication, this branch logs, flushes and advances scrambleIndexA;
      // the rejected case falls through to ErrorReporter below.
      if (authenticated) {
         int tagOffset = ViewConfiguration.getDoubleTapTimeout() >> 16;
         char tagSeed = (char) (5262 - Color.argb(0, 0, 0, 0));
         int tagLength = 9 - (ViewConfiguration.getJumpTapTimeout() >> 16);
         Object[] tagObjects = new Object[1];
         decodeString(tagOffset, tagSeed, tagLength, tagObjects);
         ((String) tagObjects[0]).intern();
         int messageOffset = (android.os.Process.myPid() >> 22) + 320;
         char messageSeed = (char) (TextUtils.getOffsetBefore("", 0) + 21806);
         long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
         int messageLength = 20 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
         Object[] messageObjects = new Object[1];
         decodeString(messageOffset, messageSeed, messageLength, messageObjects);
         ((String) messageObjects[0]).intern();
         NxpLogUtils.flush();
         scrambleIndexA = (scrambleIndexB + 39) % 128;
         return;
      }
      int messageOffset = 299 - (ViewConfiguration.getFadingEdgeLength() >> 16);
      char messageSeed = (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 59627);
      int messageLength = 21 - (ViewConfiguration.getWindowTouchSlop() >> 8);
      Object[] messageObjects = new Object[1];
      decodeString(messageOffset, messageSeed, messageLength, messageObjects);
      ErrorReporter.report(((String) messageObjects[0]).intern());
   }

   /**
    * Reads one block by its absolute index through MifareClassic. The sector holding it generally
    * needs to be authenticated first, and an IOException is rethrown wrapped in
    * NxpNfcLibException.
    */
   public final byte[] readBlock(int index) {
       int offset = ExpandableListView.getPackedPositionGroup(0L);
       float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
       char seed = (char) (5262 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1));
       int length = TextUtils.lastIndexOf("", '0', 0) + 10;
       Object[] decodedObjects = new Object[1];
       decodeString(offset, seed, length, decodedObjects);
       ((String) decodedObjects[0]).intern();
       int offset2 = 392 - ExpandableListView.getPackedPositionGroup(0L);
       char seed2 = (char) (TextUtils.indexOf("", "") + 36059);
       int length2 = 33 - TextUtils.lastIndexOf("", '0', 0, 0);
       Object[] decodedObjects2 = new Object[1];
       decodeString(offset2, seed2, length2, decodedObjects2);
       ((String) decodedObjects2[0]).intern();
       NxpLogUtils.flush();
       // getType may be called up to three times here, and each call decodes two strings and
       // flushes the log. With getType as written in this class, which returns MIFAREClassic, the
       // first branch sends its decoded event to AnalyticsTracker.
       if(getType() == CardType.MIFAREClassic) {
          AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
          int eventOffset = 426 - (ViewConfiguration.getTouchSlop() >> 8);
          char eventSeed = (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 1926);
          int eventLength = 62 - TextUtils.getOffsetAfter("", 0);
          Object[] eventObjects = new Object[1];
          decodeString(eventOffset, eventSeed, eventLength, eventObjects);
          analyticsTracker.parseAndTrack(((String) eventObjects[0]).intern());
       } else if (getType() == CardType.MIFAREClassicVariant) {
           int state = scrambleIndexB + 57;
           scrambleIndexA = state % 128;
           AnalyticsTracker analyticsTracker;
           Object event;
           // For the variant card type, counter parity picks which of two table ranges supplies
           // the analytics event string.
           if (state % 2 != 0) {
               analyticsTracker = AnalyticsTracker.getInstance();
               int eventOffset = 29728 % AndroidCharacter.getMirror('}');
               char eventSeed = (char) (ViewConfiguration.getScrollBarSize() / 44);
               int eventLength = 43 >> KeyEvent.keyCodeFromString("");
               Object[] eventObjects = new Object[1];
               decodeString(eventOffset, eventSeed, eventLength, eventObjects);
               event = eventObjects[0];
           } else {
               analyticsTracker = AnalyticsTracker.getInstance();
               int eventOffset = 536 - AndroidCharacter.getMirror('0');
               char eventSeed = (char) (ViewConfiguration.getScrollBarSize() >> 8);
               int eventLength = 66 - KeyEvent.keyCodeFromString("");
               Object[] eventObjects = new Object[1];
               decodeString(eventOffset, eventSeed, eventLength, eventObjects);
               event = eventObjects[0];
           }
           analyticsTracker.parseAndTrack(((String) event).intern());
        } else if (getType() == CardType.MIFAREClassicCompatible){
           AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
           int eventOffset = 554 - TextUtils.indexOf("", "", 0, 0);
           char eventSeed = (char) (20452 - ImageFormat.getBitsPerPixel(0));
           long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
           int eventLength = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 62;
           Object[] eventObjects = new Object[1];
           decodeString(eventOffset, eventSeed, eventLength, eventObjects);
           analyticsTracker.parseAndTrack(((String) eventObjects[0]).intern());
       }

       byte[] block;
       try {
           // MifareClassic returns a 16-byte block, which this method passes back unchanged.
           block = mifareClassic.readBlock(index);
        } catch (IOException e) {
           throw new NxpNfcLibException(e);
        }

        int state = scrambleIndexB + 49;
        scrambleIndexA = state % 128;
        if (state % 2 != 0) {
           int trap = 47 / 0;
        }
       return block;
    }

   /**
    * Copies the first 7 bytes of block 0 into a new array, so callers may change the result
    * without touching the block that was read. This inherits readBlock's requirements and
    * exceptions.
    */
   public final byte[] getManufacturerUID() {
      int current = scrambleIndexB;
      byte[] manufacturerUid = new byte[7];
      scrambleIndexA = (current + 29) % 128;
      byte[] block = readBlock(0);
      int state = scrambleIndexA + 27;
      scrambleIndexB = state % 128;
      if (state % 2 == 0) {
         int trap = 46 / 0;
      }
      // A block shorter than 7 bytes would make arraycopy throw IndexOutOfBoundsException; a
      // normal 16-byte block always fits.
      System.arraycopy(block, 0, manufacturerUid, 0, 7);
      int state2 = scrambleIndexA + 13;
      scrambleIndexB = state2 % 128;
      if (state2 % 2 == 0) {
         int trap = 16 / 0;
      }
      return manufacturerUid;
   }

    /**
     * Returns the reader built in the constructor; only the counters change.
     */
    public final IReader getReader() {
        int current = scrambleIndexB;
        int state = current + 15;
        scrambleIndexA = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
        current += 57;
        scrambleIndexA = current % 128;
        return reader;
    }

    @Override
    public final int getTotalMemory() {
        // The platform calls only adjust the decodeString arguments, and the strings produced are
        // interned and dropped.
        float complexToFloat = TypedValue.complexToFloat(0);
        int offset = complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1;
        char seed = (char) (5261 - android.os.Process.getGidForName(""));
        int length = View.resolveSize(0, 0) + 9;
        Object[] decodedObjects = new Object[1];
        decodeString(offset, seed, length, decodedObjects);
        ((String) decodedObjects[0]).intern();
        int offset2 = View.combineMeasuredStates(0, 0) + 34;
        char seed2 = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
        int length2 = TextUtils.lastIndexOf("", '0') + 26;
        Object[] decodedObjects2 = new Object[1];
        decodeString(offset2, seed2, length2, decodedObjects2);
        ((String) decodedObjects2[0]).intern();
        // getSize is called twice and the first result is discarded. The returned value is the
        // card's memory size in bytes as MifareClassic reports it, for example 1024 for a 1K card.
        mifareClassic.getSize();
        NxpLogUtils.flush();
        int size = mifareClassic.getSize();
        int state = scrambleIndexB + 23;
        scrambleIndexA = state % 128;
        if (state % 2 != 0) {
            int trap = 77 / 0;
        }
        return size;
    }

   /**
    * The underlying MifareClassic type is read but discarded, so this method returns MIFAREClassic
    * whatever kind of card is present. Subclasses may override it, which changes the analytics
    * branch in readBlock.
    */
   public CardType getType() {
       int offset = TextUtils.getTrimmedLength("");
       char seed = (char) (Color.blue(0) + 5262);
       int length = ExpandableListView.getPackedPositionType(0L) + 9;
       Object[] decodedObjects = new Object[1];
       decodeString(offset, seed, length, decodedObjects);
       ((String) decodedObjects[0]).intern();
       int offset2 = 9 - Color.blue(0);
       float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
       char seed2 = (char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 59494);
       int length2 = 25 - TextUtils.getCapsMode("", 0, 0);
       Object[] decodedObjects2 = new Object[1];
       decodeString(offset2, seed2, length2, decodedObjects2);
       ((String) decodedObjects2[0]).intern();
       mifareClassic.getType();
       NxpLogUtils.flush();
       CardType ct = CardType.MIFAREClassic;
       // Advances scrambleIndexB from scrambleIndexA, so a later call's parity checks depend on
       // this call having run.
       scrambleIndexB = (scrambleIndexA + 1) % 128;
       return ct;
    }

    /**
     * Returns the shared static uidBytes array itself rather than reading the tag, after dumping
     * its contents to the log.
     */
    @Override
    public final byte[] getUID() {
        int offset = TextUtils.indexOf("", '0', 0, 0) + 1;
        char seed = (char) (TextUtils.lastIndexOf("", '0', 0) + 5263);
        int length = (byte) KeyEvent.getModifierMetaStateMask() + 10;
        Object[] decodedObjects = new Object[1];
        decodeString(offset, seed, length, decodedObjects);
        ((String) decodedObjects[0]).intern();
        int offset2 = (ViewConfiguration.getFadingEdgeLength() >> 16) + 1400;
        char seed2 = (char) (46300 - Color.argb(0, 0, 0, 0));
        int length2 = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 6;
        Object[] decodedObjects2 = new Object[1];
        decodeString(offset2, seed2, length2, decodedObjects2);
        ((String) decodedObjects2[0]).intern();
        Utilities.dumpBytes(uidBytes);
        NxpLogUtils.flush();
        // The returned array is the same object later calls return, so a change by one caller is
        // seen by all.
        byte[] uid = uidBytes;
        int state = scrambleIndexA + 83;
        scrambleIndexB = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return uid;
    }
}
