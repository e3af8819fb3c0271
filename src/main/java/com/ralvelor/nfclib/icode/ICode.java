/*
 * Builds two lookup maps for ICode card types from strings it decodes at class load. The static
 * initializer first fills the shared tables through initByteTable and initCharTable, because
 * decodeString reads charTable and charSeed and decodeBytes reads byteTable. Nine strings come
 * from decodeString: eight are registered one after another through LogFormatter.register, and the
 * ninth is stored directly in the same map. decodeBytes then yields a class name, which is
 * resolved and used as the key type of two EnumMaps: one maps each CardType to a decoded name and
 * the other maps it to an integer size. Any throwable raised during this setup leaves the
 * initializer unchanged through sneakyThrow.
 */
package com.ralvelor.nfclib.icode;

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

import com.common.util.IndexCounter;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.desfire.MFPCard;

import java.util.EnumMap;
import java.util.HashMap;

public class ICode
  implements IICode
{
  /**
   * Filled once by initCharTable with 4983 decoded chars. Every offset plus length passed to
   * decodeString must stay inside that size, or indexing charTable throws.
   */
  public static char[] charTable;
  /**
   * Seed passed unchanged to MFPCard.scramble for every character that decodeString converts. It
   * is set in initCharTable right after charTable.
   */
  public static long charSeed;
  /**
   * Source bytes for decodeBytes. The null check there picks a different starting branch, and the
   * initializer reads its first element to build the class-name seeds.
   */
  public static byte[] byteTable = null;
  /**
   * decodeString sets this to (scrambleStep + 123) % 128 or (scrambleStep + 67) % 128. Since
   * scrambleStep starts at 1, it stays in 0..127.
   */
  public static int scrambleIndex;
  /**
   * decodeString sets this to (scrambleIndex + 95) % 128, so it also stays in 0..127.
   */
  public static int scrambleStep = 1;
  
  // Decodes the string table and builds the per card type lookup maps.
  static
  {
    // One catch around the whole setup covers failures from decoding, registering and
    // Class.forName alike, so no partial failure is swallowed.
    try
    {
      // Both tables must exist before any decode call below, because decodeString and decodeBytes
      // read these statics directly.
      initByteTable();
      initCharTable();
      KeyEvent.getMaxKeyCode();
      ExpandableListView.getPackedPositionForChild(0, 0);
      TextUtils.indexOf("", '0');
      ViewConfiguration.getPressedStateDuration();
      android.os.Process.getElapsedCpuTime();
      ViewConfiguration.getJumpTapTimeout();
      ViewConfiguration.getKeyRepeatDelay();
      View.MeasureSpec.getMode(0);
      ViewConfiguration.getPressedStateDuration();
      AudioTrack.getMinVolume();
      View.MeasureSpec.makeMeasureSpec(0, 0);
      android.os.Process.myPid();
      TypedValue.complexToFloat(0);
      Color.green(0);
      AndroidCharacter.getMirror('0');
      PointF.length(0.0F, 0.0F);
      Color.alpha(0);
      ExpandableListView.getPackedPositionGroup(0L);
      ViewConfiguration.getMaximumDrawingCacheSize();
      ViewConfiguration.getMaximumDrawingCacheSize();
      ViewConfiguration.getJumpTapTimeout();
      ViewConfiguration.getScrollBarFadeDuration();
      Gravity.getAbsoluteGravity(0, 0);
      Drawable.resolveOpacity(0, 0);
      ViewConfiguration.getZoomControlsTimeout();
      android.os.Process.myTid();
      AudioTrack.getMinVolume();
      android.os.Process.getElapsedCpuTime();
      View.MeasureSpec.makeMeasureSpec(0, 0);
      ExpandableListView.getPackedPositionChild(0L);
      ExpandableListView.getPackedPositionChild(0L);
      AndroidCharacter.getMirror('0');
      KeyEvent.getDeadChar(0, 0);
      TextUtils.indexOf("", "");
      TextUtils.indexOf("", "", 0, 0);
      ViewConfiguration.getJumpTapTimeout();
      Color.rgb(0, 0, 0);
      TextUtils.lastIndexOf("", '0', 0);
      Drawable.resolveOpacity(0, 0);
      ViewConfiguration.getFadingEdgeLength();
      TextUtils.getCapsMode("", 0, 0);
      PointF.length(0.0F, 0.0F);
      TextUtils.indexOf("", "", 0, 0);
      SystemClock.uptimeMillis();
      ViewConfiguration.getMaximumDrawingCacheSize();
      // Each register call below receives a decoded string, this map, the id returned by the
      // previous call and a byte constant. The chain starts from startId, 1.
      HashMap stringTable = new HashMap<>();
      Byte startId = (byte) 1;
      char firstKey = (char) (42233 - (ViewConfiguration.getEdgeSlop() >> 16));
      int firstOffset = 4432 - TextUtils.lastIndexOf("", '0', 0);
      long firstTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
      // The key, offset and length are each a constant adjusted by a sign test or a shift. For
      // example, a positive global-action-key timeout gives 1 + 69 = 70 chars, and a zero timeout
      // gives 69.
      int firstLength = (firstTimeout < 0L ? -1 : firstTimeout == 0L ? 0 : 1) + 69;
      Object[] firstOut = new Object[1];
      decodeString(firstKey, firstOffset, firstLength, firstOut);
      Byte firstId = LogFormatter.register((String) firstOut[0], stringTable, startId, (byte) 2);
      char secondKey = (char) (65433 - View.resolveSizeAndState(0, 0, 0));
      long secondTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
      int secondOffset = (secondTimeout < 0L ? -1 : secondTimeout == 0L ? 0 : 1) + 4502;
      int secondLength = 68 - Color.green(0);
      Object[] secondOut = new Object[1];
      decodeString(secondKey, secondOffset, secondLength, secondOut);
      Byte secondId = LogFormatter.register((String) secondOut[0], stringTable, firstId, (byte) 3);
      // Thread priorities lie in -20..19, so adding 20 gives 0..39, and shifting right by 6 gives
      // a key of 0.
      char thirdKey = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
      float maxVolume = AudioTrack.getMaxVolume();
      int thirdOffset = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 4570;
      int thirdLength = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 28;
      Object[] thirdOut = new Object[1];
      decodeString(thirdKey, thirdOffset, thirdLength, thirdOut);
      Byte thirdId = LogFormatter.register((String) thirdOut[0], stringTable, secondId, (byte) 15);
      float fourthKeyDistance = PointF.length(0.0F, 0.0F);
      char fourthKey = (char) (fourthKeyDistance > 0.0F ? 1 : fourthKeyDistance == 0.0F ? 0 : -1);
      int fourthOffset = 4598 - TextUtils.lastIndexOf("", '0');
      float fourthLengthDistance = PointF.length(0.0F, 0.0F);
      int fourthLength = 14 - (fourthLengthDistance > 0.0F ? 1 : fourthLengthDistance == 0.0F ? 0 : -1);
      Object[] fourthOut = new Object[1];
      decodeString(fourthKey, fourthOffset, fourthLength, fourthOut);
      Byte fourthId = LogFormatter.register((String) fourthOut[0], stringTable, thirdId, (byte) 16);
      char fifthKey = (char) (24739 - KeyEvent.normalizeMetaState(0));
      int fifthOffset = 4613 - TextUtils.getOffsetBefore("", 0);
      int fifthLength = TextUtils.getOffsetBefore("", 0) + 53;
      Object[] fifthOut = new Object[1];
      decodeString(fifthKey, fifthOffset, fifthLength, fifthOut);
      Byte fifthId = LogFormatter.register((String) fifthOut[0], stringTable, fourthId, (byte) 17);
      float sixthKeyFloat = TypedValue.complexToFloat(0);
      char sixthKey = (char) (sixthKeyFloat > 0.0F ? 1 : sixthKeyFloat == 0.0F ? 0 : -1);
      long sixthCpuTime = android.os.Process.getElapsedCpuTime();
      int sixthOffset = 4667 - (sixthCpuTime < 0L ? -1 : sixthCpuTime == 0L ? 0 : 1);
      int sixthLength = 70 - (ViewConfiguration.getLongPressTimeout() >> 16);
      Object[] sixthOut = new Object[1];
      decodeString(sixthKey, sixthOffset, sixthLength, sixthOut);
      Byte sixthId = LogFormatter.register((String) sixthOut[0], stringTable, fifthId, (byte) 18);
      char seventhKey = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
      int seventhOffset = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 4736;
      // Color.rgb(0, 0, 0) is opaque black, 0xFF000000, which is -16777216 as an int. The length
      // is therefore -16777152 + 16777216 = 64.
      int seventhLength = -16777152 - Color.rgb(0, 0, 0);
      Object[] seventhOut = new Object[1];
      decodeString(seventhKey, seventhOffset, seventhLength, seventhOut);
      Byte seventhId = LogFormatter.register((String) seventhOut[0], stringTable, sixthId, (byte) 19);
      char eighthKey = (char) View.getDefaultSize(0, 0);
      int eighthOffset = 4800 - View.MeasureSpec.getSize(0);
      float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
      int eighthLength = 52 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
      Object[] eighthOut = new Object[1];
      decodeString(eighthKey, eighthOffset, eighthLength, eighthOut);
      Byte eighthId = LogFormatter.register((String) eighthOut[0], stringTable, seventhId, (byte) 20);
      long ninthCpuTime = android.os.Process.getElapsedCpuTime();
      char ninthKey = (char) ((ninthCpuTime < 0L ? -1 : ninthCpuTime == 0L ? 0 : 1) + 33828);
      long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
      int ninthOffset = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 4851;
      long ninthPackedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
      int ninthLength = (ninthPackedPosition < 0L ? -1 : ninthPackedPosition == 0L ? 0 : 1) + 49;
      Object[] ninthOut = new Object[1];
      decodeString(ninthKey, ninthOffset, ninthLength, ninthOut);
      // The ninth string does not go through register. It is interned and put straight into the
      // map under the id returned by the eighth registration.
      stringTable.put(eighthId, ((String) ninthOut[0]).intern());
      byte[] bytes = byteTable;
      // One seed feeds all three decodeBytes parameters. A seed s gives a start value of 4s + 99,
      // a length of 2s + 23 and a first table index of 3s + 4.
      byte firstClassSeed = (byte) (bytes[0] - 1);
      byte firstClassSeedCopy = (byte) firstClassSeed;
      Object[] firstClassOut = new Object[1];
      decodeBytes(firstClassSeed, firstClassSeedCopy, (byte) firstClassSeedCopy, firstClassOut);
      // The decoded text is the binary name of the enum class that keys both maps. It must resolve
      // to an enum type, or EnumMap's constructor fails.
      Class nameMapType = Class.forName((String) firstClassOut[0]);
      EnumMap typeNames = new EnumMap<>(nameMapType);
      CardType type112 = CardType.ICODE_112;
      long elapsedRealtime = SystemClock.elapsedRealtime();
      char type112Key = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1);
      int type112Offset = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 4900;
      int type112Length = Color.blue(0) + 8;
      Object[] type112Out = new Object[1];
      decodeString(type112Key, type112Offset, type112Length, type112Out);
      // Each card type's decoded name is interned before it is stored, so equal names share one
      // String instance.
      typeNames.put(type112, ((String) type112Out[0]).intern());
      CardType type32 = CardType.ICODE_32;
      char type32Key = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
      float scrollFriction = ViewConfiguration.getScrollFriction();
      int type32Offset = 4909 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
      long type32CpuTime = android.os.Process.getElapsedCpuTime();
      int type32Length = 9 - (type32CpuTime < 0L ? -1 : type32CpuTime == 0L ? 0 : 1);
      Object[] type32Out = new Object[1];
      decodeString(type32Key, type32Offset, type32Length, type32Out);
      typeNames.put(type32, ((String) type32Out[0]).intern());
      CardType type160 = CardType.ICODE_160;
      float type160Distance = PointF.length(0.0F, 0.0F);
      char type160Key = (char) (26707 - (type160Distance > 0.0F ? 1 : type160Distance == 0.0F ? 0 : -1));
      int type160Offset = 4916 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
      long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
      int type160Length = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 8;
      Object[] type160Out = new Object[1];
      decodeString(type160Key, type160Offset, type160Length, type160Out);
      typeNames.put(type160, ((String) type160Out[0]).intern());
      CardType type112Variant = CardType.ICODE_112_VARIANT;
      long type112VariantUptime = SystemClock.uptimeMillis();
      char type112VariantKey = (char) ((type112VariantUptime < 0L ? -1 : type112VariantUptime == 0L ? 0 : 1) + 57701);
      float type112VariantFriction = ViewConfiguration.getScrollFriction();
      int type112VariantOffset = (type112VariantFriction > 0.0F ? 1 : type112VariantFriction == 0.0F ? 0 : -1) + 4923;
      int type112VariantLength = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 8;
      Object[] type112VariantOut = new Object[1];
      decodeString(type112VariantKey, type112VariantOffset, type112VariantLength, type112VariantOut);
      typeNames.put(type112Variant, ((String) type112VariantOut[0]).intern());
      CardType type32Variant = CardType.ICODE_32_VARIANT;
      char type32VariantKey = (char) (ImageFormat.getBitsPerPixel(0) + 1);
      long type32VariantCpuTime = android.os.Process.getElapsedCpuTime();
      int type32VariantOffset = (type32VariantCpuTime < 0L ? -1 : type32VariantCpuTime == 0L ? 0 : 1) + 4931;
      long type32VariantTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
      int type32VariantLength = (type32VariantTimeout < 0L ? -1 : type32VariantTimeout == 0L ? 0 : 1) + 7;
      Object[] type32VariantOut = new Object[1];
      decodeString(type32VariantKey, type32VariantOffset, type32VariantLength, type32VariantOut);
      typeNames.put(type32Variant, ((String) type32VariantOut[0]).intern());
      CardType type160Variant = CardType.ICODE_160_VARIANT;
      char type160VariantKey = (char) View.getDefaultSize(0, 0);
      long type160VariantZoomTimeout = ViewConfiguration.getZoomControlsTimeout();
      int type160VariantOffset = (type160VariantZoomTimeout < 0L ? -1 : type160VariantZoomTimeout == 0L ? 0 : 1) + 4939;
      int type160VariantLength = (ViewConfiguration.getScrollBarSize() >> 8) + 8;
      Object[] type160VariantOut = new Object[1];
      decodeString(type160VariantKey, type160VariantOffset, type160VariantLength, type160VariantOut);
      typeNames.put(type160Variant, ((String) type160VariantOut[0]).intern());
      CardType type316 = CardType.ICODE_316;
      char type316Key = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
      int type316Offset = 4948 - View.MeasureSpec.makeMeasureSpec(0, 0);
      int type316Length = (ViewConfiguration.getWindowTouchSlop() >> 8) + 8;
      Object[] type316Out = new Object[1];
      decodeString(type316Key, type316Offset, type316Length, type316Out);
      typeNames.put(type316, ((String) type316Out[0]).intern());
      CardType type300 = CardType.ICODE_300;
      char type300Key = (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 12198);
      int type300Offset = 4955 - TextUtils.lastIndexOf("", '0');
      long type300Timeout = ViewConfiguration.getGlobalActionKeyTimeout();
      int type300Length = (type300Timeout < 0L ? -1 : type300Timeout == 0L ? 0 : 1) + 7;
      Object[] type300Out = new Object[1];
      decodeString(type300Key, type300Offset, type300Length, type300Out);
      typeNames.put(type300, ((String) type300Out[0]).intern());
      CardType type300Variant = CardType.ICODE_300_VARIANT;
      float type300VariantFloat = TypedValue.complexToFloat(0);
      char type300VariantKey = (char) (type300VariantFloat > 0.0F ? 1 : type300VariantFloat == 0.0F ? 0 : -1);
      int type300VariantOffset = 4964 - (ViewConfiguration.getJumpTapTimeout() >> 16);
      int type300VariantLength = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 10;
      Object[] type300VariantOut = new Object[1];
      decodeString(type300VariantKey, type300VariantOffset, type300VariantLength, type300VariantOut);
      typeNames.put(type300Variant, ((String) type300VariantOut[0]).intern());
      CardType type252 = CardType.ICODE_252;
      char type252Key = (char) (51707 - View.MeasureSpec.getSize(0));
      int type252Offset = 4974 - Drawable.resolveOpacity(0, 0);
      int type252Length = 9 - TextUtils.indexOf("", "", 0, 0);
      Object[] type252Out = new Object[1];
      decodeString(type252Key, type252Offset, type252Length, type252Out);
      typeNames.put(type252, ((String) type252Out[0]).intern());
      // Same seed as before, so this decodeBytes call produces the same class name as the first
      // one.
      byte secondClassSeed = (byte) (bytes[0] - 1);
      byte secondClassSeedCopy = (byte) secondClassSeed;
      Object[] secondClassOut = new Object[1];
      decodeBytes(secondClassSeed, secondClassSeedCopy, (byte) secondClassSeedCopy, secondClassOut);
      Class sizeMapType = Class.forName((String) secondClassOut[0]);
      EnumMap typeSizes = new EnumMap<>(sizeMapType);
      // The plain and variant types of each family share one boxed size: 112, 32, 160 and 300. The
      // 316 and 252 entries are boxed individually.
      Integer size112 = 112;
      typeSizes.put(type112, size112);
      Integer size32 = 32;
      typeSizes.put(type32, size32);
      Integer size160 = 160;
      typeSizes.put(type160, size160);
      typeSizes.put(type112Variant, size112);
      typeSizes.put(type32Variant, size32);
      typeSizes.put(type160Variant, size160);
      typeSizes.put(type316, Integer.valueOf(316));
      typeSizes.put(type252, Integer.valueOf(252));
      Integer size300 = 300;
      typeSizes.put(type300, size300);
      typeSizes.put(type300Variant, size300);
    }
    catch (Throwable thrown)
    {
      // The returned RuntimeException is never produced, because sneakyThrow always throws.
      // Writing throw here only ends the catch block for flow analysis.
      throw sneakyThrow(thrown);
    }
  }
  
  /**
   * Decodes the encoded text into a fresh 4983-char buffer using the ISO-8859-1 charset. Only then
   * does it publish the buffer and seed in the static fields.
   */
  public static void initCharTable()
  {
    // The size must match the count passed to LogFormatter.decode and cover the highest offset
    // plus length used by the initializer.
    char[] chars = new char[4983];
    LogFormatter.decode("",
        "ISO-8859-1", chars, 0, 4983);
    charTable = chars;
    charSeed = 4607451518273200401L;
  }
  
  // Decodes length chars of charTable, starting at offset, with the given key into out[0].
  public static void decodeString(char key, int offset, int length, Object[] out)
  {
    // The counter's apduExchange field is the loop index in both passes, reset to 0 before each
    // pass. Each loop stops only once CardDetails.increment has moved that field up to length.
    IndexCounter counter = new IndexCounter();
    // A negative length throws NegativeArraySizeException here. A length of 0 skips both loops and
    // yields an empty string.
    long[] values = new long[length];
    counter.apduExchange = 0;
    while (true)
    {
      int index = counter.apduExchange;
      if (index >= length) {
        break;
      }
      // Each source char goes through TrustIdCloudClient.toCode and is then mixed by
      // MFPCard.scramble with its position, the shared seed and the key. The result is kept as a
      // long until the second pass.
      values[index] = MFPCard.scramble(TrustIdCloudClient.toCode(charTable[offset + index]), index, charSeed, key);
      IICodeBase.CardDetails.increment(counter, counter);
      scrambleIndex = (scrambleStep + 123) % 128;
    }
    char[] chars = new char[length];
    counter.apduExchange = 0;
    scrambleIndex = (scrambleStep + 67) % 128;
    while (true)
    {
      int index = counter.apduExchange;
      if (index >= length) {
        break;
      }
      scrambleStep = (scrambleIndex + 95) % 128;
      // Casting the long to int and then to char keeps only its low 16 bits, so each scrambled
      // value becomes exactly one UTF-16 unit.
      chars[index] = (char) (int) values[index];
      IICodeBase.CardDetails.increment(counter, counter);
    }
    out[0] = new String(chars);
  }
  
  // Builds a string from byteTable, each byte derived from the previous one and a table step.
  public static void decodeBytes(int lengthSeed, int offsetSeed, byte startSeed, Object[] out)
  {
    // With seeds of 0, the start value is 99, the length is 23 and the first index is 4. A seed
    // below -11 makes the length negative, and array creation then throws.
    int value = startSeed * 4 + 99;
    int length = lengthSeed * 2 + 23;
    int step = offsetSeed * 3 + 4;
    byte[] bytes = new byte[length];
    byte[] table = ICode.byteTable;
    fill:
    {
      int position;
      int count;
      // Without a table, no byte is written before the loop. The count starts at 0, and the
      // running value starts at the length instead of the start value.
      if (table == null)
      {
        position = step;
        count = 0;
        value = length;
      }
      else
      {
        // With a table, the start value becomes the first byte. If the length is 1, decoding ends
        // at once; otherwise the next step is read at the old step index.
        int slot = 0;
        count = slot + 1;
        bytes[slot] = (byte) value;
        if (count == length) {
          break fill;
        }
        // Step values are read as signed bytes, so a table entry can push the running value up as
        // well as down.
        byte next = table[step];
        position = step;
        step = next;
      }
      while (true)
      {
        position++;
        // Each following byte equals the previous running value minus the step, minus 1. For
        // example, 99 with a step of 4 gives 94. The store truncates the value to its low 8 bits.
        value = value + -step - 1;
        int slot = count;
        count = slot + 1;
        bytes[slot] = (byte) value;
        if (count == length) {
          break;
        }
        // The table is read at consecutive positions after the first index, so it must hold at
        // least index + length - 1 entries.
        step = table[position];
      }
    }
    // The String(byte[], int) constructor forms each char as (hibyte << 8) | (b & 0xff). With
    // hibyte 0, every byte maps to a char from 0 to 255.
    out[0] = new String(bytes, 0);
  }
  
  /**
   * Assigns byteTable. The static initializer calls this before reading bytes[0] for the
   * class-name seeds.
   */
  public static void initByteTable()
  {
    byteTable = new byte[]{};
  }
  
  /**
   * T is inferred as RuntimeException at the call site, so a checked throwable can be thrown
   * without being declared. The cast is erased at runtime, so the original object is rethrown
   * unchanged.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
