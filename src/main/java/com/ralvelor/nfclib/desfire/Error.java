/*
 * Holds the message strings used to report DESFire command errors, and a check that turns a card
 * status response into an exception. The static initializer first fills a character table through
 * initTable, then calls decodeString once per message with an offset, a key and a length, and
 * interns each result into a final constant. checkForISO7816Error reads the first two status bytes
 * of a response and throws PICCException when they are not an accepted pair; a null or too-short
 * response is only logged. initTable has to run before any decodeString call, and the
 * initializer's order guarantees this.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.internal.util.ApduCounter;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.exceptions.PICCException;
import com.ralvelor.nfclib.icode.IICodeBase;

/**
 * Package-private holder class; every member is static, so the constants and counters are shared
 * by all callers in the process.
 */
class Error {
   // Counters that only select between the branches of the string decoder and the checks below.
   private static int decodeCounter;
   /**
    * Starts at 1; decodeString adds 57 and tests the parity to pick the table indexing path, then
    * rewrites this value for each decoded character.
    */
   private static int decodeSeed = 1;
   /**
    * Read and advanced by checkForISO7816Error; its parity after adding 31 decides how many
    * response bytes are required.
    */
   private static int checkCounter = 1;
   private static int checkState;
   /**
    * Read once at the end of the static initializer to update initCounter.
    */
   private static int initSeed = 1;
   private static int initCounter;
   /**
    * Set by initTable and passed unchanged to every MFPCard.decodeChar call.
    */
   private static long decodeKey;
   /**
    * Filled by initTable; each message is read from a slice that starts at its own offset and
    * spans its length.
    */
   private static char[] encodedTable;
   /**
    * Each message constant is assigned exactly once in the static block below and is
    * package-private, so classes in this package can read it.
    */
   static final String NO_RESP_RECEIVED;
   static final String WRONG_FILE_TYPE;
   static final String WRONG_FILE_TYPE_DATA_EXPECTED;
   static final String WRONG_FILE_TYPE_VAL_EXPECTED;
   static final String WRONG_FILE_TYPE_REC_EXPECTED;
   static final String EV1_MODULE_NOT_ALLOWED;
   static final String EV2_MODULE_NOT_ALLOWED;
   static final String FILE_NUM_BTWN_0_TO_31;
   static final String DATA_CANNOT_BE_NULL;
   static final String GET_FILE_SETTINGS_RETURNED_NULL;
   static final String INVALID_KEY_LENGTH_16_BYTES;
   static final String INVALID_CMD_SET;
   static final String INVALID_MAC;
   static final String INVALID_CHECKSUM;
   static final String INCOMPLETE_RESPONSE_FROM_PICC;
   static final String INCOMPLETE_RESPONSE;
   static final String PC_0C_ERROR_DESC_9BYTES;
   static final String PC_CA_ERROR_DESC;
   static final String PC_07_ERROR_DESC;
   static final String PC_0C_ERROR_RANGE_DESC;
   static final String PC_0B_ERROR_DESC;
   static final String PC_0C_ERROR_DESC_1BYTE;
   static final String PC_0B_ERROR_KEY_DIS_DESC;
   static final String COMMAND_NOT_SUPPORTED;
   static final String INVALID_SET_CONFIG_DATA;
   static final String INVALID_FILEID_LENGTH;
   static final String VALUE_FILE_CONFIG_NULL;
   static final String INVALID_VALUE;
   static final String INVALID_LOWER_LIMIT;
   static final String INVALID_WRITE_ACCESS;
   static final String INVALID_KEYDATA;
   static final String FILE_SETTINGS_CANNOT_BE_NULL;
   static final String LENGTH_OUT_OF_RANGE;
   static final String INVALID_OFFSET;
   static final String INVALID_FILE_NUMBER;
   static final String COMM_MODE_CANNOT_BE_NULL;
   static final String INVALID_FILE_TYPE;
   static final String INVALID_KEY_LENGTH;
   static final String INVALID_FILETYPE;
   static final String INVALID_KEY_NUMBER;
   static final String INVALID_ISOFileID;
   static final String INVALID_DFNAME_LENGTH;
   static final String LIMITED_CREDIT_NOT_ENABLED;
   static final String NEGATIVE_NUMBER;
   static final String FILE_IS_NOT_TYPE_OF;
   static final String INVALID_TMC_TMV_LENGTH;
   static final String COMMAND_NOT_SUPPORTED_IN_AUTH_STATE;
   static final String RANDOM_ID_CONFIGURED_AUTH_REQUIRED;
   static final String INVALID_PARAMS;
   static final String ERROR_IN_NONFIRST_AUTH;
   static final String INVALID_TRANSACTION_IDENTIFIER;
   static final String MAC_MISMATCHED;
   static final String MAC_NOT_RECEIVED;
   static final String MISMATCH_IN_RANDOM_CHALLENGE;
   static final String INVALID_LENGTH_RESPONSE_RECEIVED;
   static final String INVALID_RESPONSE_RECEIVED;

   // Decodes every message from the encoded table; offsets, keys and lengths are built from constant platform calls.
   static {
      // Must come first: decodeString reads encodedTable and decodeKey, and without this call
      // encodedTable would still be null on the first decode.
      initTable();
      // These locals are reused for every message; each block sets offset, key and length before
      // it calls decodeString.
      int offset;
      char key;
      int length;
      Object[] out;
      float sample;

      offset = 36 - Long.compare(SystemClock.uptimeMillis(), 0L);
      key = (char)(ViewConfiguration.getPressedStateDuration() >> 16);
      length = 26 - (ViewConfiguration.getFadingEdgeLength() >> 16);
      // A fresh one-element array receives each result, because decodeString returns nothing and
      // only writes out[0].
      out = new Object[1];
      decodeString(offset, key, length, out);
      // intern makes equal strings share one instance, so later comparisons with == against these
      // constants also match literal copies.
      NO_RESP_RECEIVED = ((String)out[0]).intern();

      offset = Long.compare(android.os.Process.getElapsedCpuTime(), 0L) + 60;
      key = (char)(ViewConfiguration.getMaximumFlingVelocity() >> 16);
      length = 23 - Long.compare(ExpandableListView.getPackedPositionForChild(0, 0), 0L);
      out = new Object[1];
      decodeString(offset, key, length, out);
      WRONG_FILE_TYPE = ((String)out[0]).intern();

      offset = TextUtils.lastIndexOf("", '0', 0) + 86;
      key = (char)(40284 - TextUtils.indexOf("", '0', 0));
      length = TextUtils.indexOf("", '0', 0) + 43;
      out = new Object[1];
      decodeString(offset, key, length, out);
      WRONG_FILE_TYPE_DATA_EXPECTED = ((String)out[0]).intern();

      offset = Color.red(0) + 127;
      key = (char)View.getDefaultSize(0, 0);
      length = KeyEvent.getDeadChar(0, 0) + 44;
      out = new Object[1];
      decodeString(offset, key, length, out);
      WRONG_FILE_TYPE_VAL_EXPECTED = ((String)out[0]).intern();

      offset = 172 - Long.compare(ViewConfiguration.getGlobalActionKeyTimeout(), 0L);
      key = (char)Long.compare(ExpandableListView.getPackedPositionForGroup(0), 0L);
      length = 45 - (ViewConfiguration.getTapTimeout() >> 16);
      out = new Object[1];
      decodeString(offset, key, length, out);
      WRONG_FILE_TYPE_REC_EXPECTED = ((String)out[0]).intern();

      offset = 216 - TextUtils.indexOf("", "");
      key = (char)Color.alpha(0);
      length = View.MeasureSpec.makeMeasureSpec(0, 0) + 34;
      out = new Object[1];
      decodeString(offset, key, length, out);
      EV1_MODULE_NOT_ALLOWED = ((String)out[0]).intern();

      // Color.rgb packs alpha into the top byte, so the result is a large negative int that this
      // constant is set against.
      offset = -16776966 - Color.rgb(0, 0, 0);
      key = (char)(53608 - View.resolveSize(0, 0));
      length = View.combineMeasuredStates(0, 0) + 34;
      out = new Object[1];
      decodeString(offset, key, length, out);
      EV2_MODULE_NOT_ALLOWED = ((String)out[0]).intern();

      offset = Long.compare(ExpandableListView.getPackedPositionForChild(0, 0), 0L) + 285;
      key = (char)(Long.compare(ViewConfiguration.getZoomControlsTimeout(), 0L) + 19972);
      length = Color.blue(0) + 63;
      out = new Object[1];
      decodeString(offset, key, length, out);
      FILE_NUM_BTWN_0_TO_31 = ((String)out[0]).intern();

      // The float is reduced to its sign (1, 0 or -1) before use; a NaN falls through both tests
      // and gives -1, and a positive sample gives 348 - 1 = 347.
      sample = AudioTrack.getMaxVolume();
      offset = 348 - (sample > 0.0F ? 1 : sample == 0.0F ? 0 : -1);
      key = (char)(2094 - (ViewConfiguration.getWindowTouchSlop() >> 8));
      length = 22 - MotionEvent.axisFromString("");
      out = new Object[1];
      decodeString(offset, key, length, out);
      DATA_CANNOT_BE_NULL = ((String)out[0]).intern();

      offset = MotionEvent.axisFromString("") + 371;
      key = (char)Drawable.resolveOpacity(0, 0);
      length = 29 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
      out = new Object[1];
      decodeString(offset, key, length, out);
      GET_FILE_SETTINGS_RETURNED_NULL = ((String)out[0]).intern();

      offset = TextUtils.lastIndexOf("", '0') + 400;
      key = (char)(Long.compare(ViewConfiguration.getGlobalActionKeyTimeout(), 0L) + 37538);
      length = 50 - View.MeasureSpec.getSize(0);
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_KEY_LENGTH_16_BYTES = ((String)out[0]).intern();

      offset = (ViewConfiguration.getFadingEdgeLength() >> 16) + 449;
      key = (char)(ViewConfiguration.getKeyRepeatDelay() >> 16);
      length = TextUtils.lastIndexOf("", '0') + 20;
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_CMD_SET = ((String)out[0]).intern();

      offset = Gravity.getAbsoluteGravity(0, 0) + 468;
      key = (char)View.MeasureSpec.getMode(0);
      length = Long.compare(SystemClock.uptimeMillis(), 0L) + 10;
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_MAC = ((String)out[0]).intern();

      offset = Long.compare(SystemClock.currentThreadTimeMillis(), -1L) + 478;
      key = (char)((ViewConfiguration.getDoubleTapTimeout() >> 16) + 2545);
      length = 16 - (android.os.Process.myTid() >> 22);
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_CHECKSUM = ((String)out[0]).intern();

      offset = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 495;
      key = (char)(63991 - android.os.Process.getGidForName(""));
      length = 38 - ExpandableListView.getPackedPositionChild(0L);
      out = new Object[1];
      decodeString(offset, key, length, out);
      INCOMPLETE_RESPONSE_FROM_PICC = ((String)out[0]).intern();

      offset = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 534;
      key = (char)(ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
      length = ExpandableListView.getPackedPositionType(0L) + 19;
      out = new Object[1];
      decodeString(offset, key, length, out);
      INCOMPLETE_RESPONSE = ((String)out[0]).intern();

      offset = Long.compare(SystemClock.elapsedRealtime(), 0L) + 552;
      key = (char)(ViewConfiguration.getLongPressTimeout() >> 16);
      length = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 36;
      out = new Object[1];
      decodeString(offset, key, length, out);
      PC_0C_ERROR_DESC_9BYTES = ((String)out[0]).intern();

      offset = 589 - View.resolveSize(0, 0);
      key = (char)TextUtils.getOffsetBefore("", 0);
      // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216, so the length is -16777216 +
      // 16777265 = 49.
      length = Color.rgb(0, 0, 0) + 16777265;
      out = new Object[1];
      decodeString(offset, key, length, out);
      PC_CA_ERROR_DESC = ((String)out[0]).intern();

      offset = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 638;
      key = (char)(-1 - TextUtils.lastIndexOf("", '0', 0, 0));
      length = (ViewConfiguration.getFadingEdgeLength() >> 16) + 45;
      out = new Object[1];
      decodeString(offset, key, length, out);
      PC_07_ERROR_DESC = ((String)out[0]).intern();

      offset = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 683;
      key = (char)ExpandableListView.getPackedPositionGroup(0L);
      length = 58 - TextUtils.indexOf("", '0', 0);
      out = new Object[1];
      decodeString(offset, key, length, out);
      PC_0C_ERROR_RANGE_DESC = ((String)out[0]).intern();

      offset = Color.blue(0) + 742;
      key = (char)(42414 - Long.compare(SystemClock.currentThreadTimeMillis(), -1L));
      length = TextUtils.indexOf("", '0', 0) + 19;
      out = new Object[1];
      decodeString(offset, key, length, out);
      PC_0B_ERROR_DESC = ((String)out[0]).intern();

      offset = View.resolveSizeAndState(0, 0, 0) + 760;
      key = (char)(View.MeasureSpec.getSize(0) + 54881);
      length = TextUtils.indexOf("", '0', 0) + 37;
      out = new Object[1];
      decodeString(offset, key, length, out);
      PC_0C_ERROR_DESC_1BYTE = ((String)out[0]).intern();

      offset = View.combineMeasuredStates(0, 0) + 796;
      sample = PointF.length(0.0F, 0.0F);
      key = (char)(sample > 0.0F ? 1 : sample == 0.0F ? 0 : -1);
      length = MotionEvent.axisFromString("") + 77;
      out = new Object[1];
      decodeString(offset, key, length, out);
      PC_0B_ERROR_KEY_DIS_DESC = ((String)out[0]).intern();

      offset = View.resolveSize(0, 0) + 872;
      key = (char)KeyEvent.getDeadChar(0, 0);
      length = Long.compare(ViewConfiguration.getGlobalActionKeyTimeout(), 0L) + 26;
      out = new Object[1];
      decodeString(offset, key, length, out);
      COMMAND_NOT_SUPPORTED = ((String)out[0]).intern();

      sample = ViewConfiguration.getScrollFriction();
      offset = 900 - (sample > 0.0F ? 1 : sample == 0.0F ? 0 : -1);
      key = (char)(android.os.Process.getGidForName("") + 1);
      length = 25 - TextUtils.indexOf("", "");
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_SET_CONFIG_DATA = ((String)out[0]).intern();

      offset = (ViewConfiguration.getFadingEdgeLength() >> 16) + 924;
      key = (char)((ViewConfiguration.getWindowTouchSlop() >> 8) + 24634);
      length = View.MeasureSpec.getMode(0) + 39;
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_FILEID_LENGTH = ((String)out[0]).intern();

      offset = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 963;
      key = (char)(18280 - Drawable.resolveOpacity(0, 0));
      length = 42 - TextUtils.indexOf("", "");
      out = new Object[1];
      decodeString(offset, key, length, out);
      VALUE_FILE_CONFIG_NULL = ((String)out[0]).intern();

      offset = Gravity.getAbsoluteGravity(0, 0) + 1005;
      key = (char)TextUtils.indexOf("", "", 0);
      length = ImageFormat.getBitsPerPixel(0) + 60;
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_VALUE = ((String)out[0]).intern();

      offset = View.resolveSize(0, 0) + 1064;
      key = (char)TextUtils.getCapsMode("", 0, 0);
      length = (ViewConfiguration.getEdgeSlop() >> 16) + 56;
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_LOWER_LIMIT = ((String)out[0]).intern();

      sample = AudioTrack.getMinVolume();
      offset = 1120 - (sample > 0.0F ? 1 : sample == 0.0F ? 0 : -1);
      key = (char)((ViewConfiguration.getKeyRepeatDelay() >> 16) + 34821);
      length = TextUtils.getTrimmedLength("") + 28;
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_WRITE_ACCESS = ((String)out[0]).intern();

      offset = 1147 - TextUtils.indexOf("", '0');
      key = (char)(ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
      sample = PointF.length(0.0F, 0.0F);
      length = (sample > 0.0F ? 1 : sample == 0.0F ? 0 : -1) + 33;
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_KEYDATA = ((String)out[0]).intern();

      offset = View.getDefaultSize(0, 0) + 1181;
      key = (char)(27059 - MotionEvent.axisFromString(""));
      length = 31 - TextUtils.indexOf("", "");
      out = new Object[1];
      decodeString(offset, key, length, out);
      FILE_SETTINGS_CANNOT_BE_NULL = ((String)out[0]).intern();

      // complexToFraction is called twice, once for the offset and once for the key; each call is
      // reduced to its sign on its own.
      sample = TypedValue.complexToFraction(0, 0.0F, 0.0F);
      offset = 1212 - (sample > 0.0F ? 1 : sample == 0.0F ? 0 : -1);
      sample = TypedValue.complexToFraction(0, 0.0F, 0.0F);
      key = (char)(13475 - (sample > 0.0F ? 1 : sample == 0.0F ? 0 : -1));
      sample = AudioTrack.getMaxVolume();
      length = 51 - (sample > 0.0F ? 1 : sample == 0.0F ? 0 : -1);
      out = new Object[1];
      decodeString(offset, key, length, out);
      LENGTH_OUT_OF_RANGE = ((String)out[0]).intern();

      offset = View.resolveSizeAndState(0, 0, 0) + 1262;
      key = (char)(18467 - View.MeasureSpec.makeMeasureSpec(0, 0));
      length = 55 - Long.compare(android.os.Process.getElapsedCpuTime(), 0L);
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_OFFSET = ((String)out[0]).intern();

      // The cast to byte keeps only the low 8 bits of the meta mask, read as a signed value from
      // -128 to 127.
      offset = (byte)KeyEvent.getModifierMetaStateMask() + 1317;
      key = (char)(KeyEvent.getDeadChar(0, 0) + 45306);
      length = 65 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_FILE_NUMBER = ((String)out[0]).intern();

      offset = 1380 - android.os.Process.getGidForName("");
      key = (char)(29229 - (android.os.Process.myTid() >> 22));
      length = 36 - TextUtils.indexOf("", "", 0);
      out = new Object[1];
      decodeString(offset, key, length, out);
      COMM_MODE_CANNOT_BE_NULL = ((String)out[0]).intern();

      offset = 1417 - Color.alpha(0);
      key = (char)(TextUtils.getTrimmedLength("") + 22657);
      length = 19 - ExpandableListView.getPackedPositionChild(0L);
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_FILE_TYPE = ((String)out[0]).intern();

      offset = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 1437;
      key = (char)(-1 - TextUtils.lastIndexOf("", '0', 0, 0));
      sample = AudioTrack.getMinVolume();
      length = (sample > 0.0F ? 1 : sample == 0.0F ? 0 : -1) + 18;
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_KEY_LENGTH = ((String)out[0]).intern();

      offset = (android.os.Process.myPid() >> 22) + 1455;
      key = (char)(android.os.Process.getGidForName("") + 1);
      length = TextUtils.getOffsetBefore("", 0) + 17;
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_FILETYPE = ((String)out[0]).intern();

      offset = TextUtils.indexOf("", "", 0) + 1472;
      key = (char)(58163 - (ViewConfiguration.getLongPressTimeout() >> 16));
      length = Color.green(0) + 54;
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_KEY_NUMBER = ((String)out[0]).intern();

      offset = 1526 - (ViewConfiguration.getWindowTouchSlop() >> 8);
      key = (char)(ViewConfiguration.getJumpTapTimeout() >> 16);
      length = 22 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_ISOFileID = ((String)out[0]).intern();

      offset = TextUtils.getOffsetBefore("", 0) + 1548;
      key = (char)(27606 - TextUtils.getCapsMode("", 0, 0));
      length = 63 - (ViewConfiguration.getScrollBarSize() >> 8);
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_DFNAME_LENGTH = ((String)out[0]).intern();

      offset = 1610 - MotionEvent.axisFromString("");
      key = (char)((android.os.Process.myPid() >> 22) + 16235);
      length = KeyEvent.normalizeMetaState(0) + 44;
      out = new Object[1];
      decodeString(offset, key, length, out);
      LIMITED_CREDIT_NOT_ENABLED = ((String)out[0]).intern();

      offset = KeyEvent.getDeadChar(0, 0) + 1655;
      key = (char)((ViewConfiguration.getWindowTouchSlop() >> 8) + 26755);
      length = 44 - Long.compare(android.os.Process.getElapsedCpuTime(), 0L);
      out = new Object[1];
      decodeString(offset, key, length, out);
      NEGATIVE_NUMBER = ((String)out[0]).intern();

      sample = TypedValue.complexToFloat(0);
      offset = (sample > 0.0F ? 1 : sample == 0.0F ? 0 : -1) + 1698;
      key = (char)View.MeasureSpec.makeMeasureSpec(0, 0);
      length = 20 - TextUtils.getOffsetAfter("", 0);
      out = new Object[1];
      decodeString(offset, key, length, out);
      FILE_IS_NOT_TYPE_OF = ((String)out[0]).intern();

      sample = AudioTrack.getMaxVolume();
      offset = (sample > 0.0F ? 1 : sample == 0.0F ? 0 : -1) + 1717;
      key = (char)(18997 - TextUtils.indexOf("", '0', 0));
      length = 31 - View.MeasureSpec.getSize(0);
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_TMC_TMV_LENGTH = ((String)out[0]).intern();

      offset = TextUtils.indexOf("", "", 0) + 1749;
      key = (char)((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 17672);
      length = ExpandableListView.getPackedPositionGroup(0L) + 46;
      out = new Object[1];
      decodeString(offset, key, length, out);
      COMMAND_NOT_SUPPORTED_IN_AUTH_STATE = ((String)out[0]).intern();

      sample = ViewConfiguration.getScrollFriction();
      offset = (sample > 0.0F ? 1 : sample == 0.0F ? 0 : -1) + 1794;
      key = (char)(14681 - TextUtils.indexOf("", '0'));
      length = TextUtils.indexOf("", "", 0) + 91;
      out = new Object[1];
      decodeString(offset, key, length, out);
      RANDOM_ID_CONFIGURED_AUTH_REQUIRED = ((String)out[0]).intern();

      offset = 1887 - Long.compare(SystemClock.elapsedRealtime(), 0L);
      key = (char)(-1 - TextUtils.indexOf("", '0'));
      length = 20 - View.getDefaultSize(0, 0);
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_PARAMS = ((String)out[0]).intern();

      offset = View.getDefaultSize(0, 0) + 1906;
      key = (char)(54909 - TextUtils.indexOf("", '0', 0, 0));
      length = (ViewConfiguration.getTapTimeout() >> 16) + 58;
      out = new Object[1];
      decodeString(offset, key, length, out);
      ERROR_IN_NONFIRST_AUTH = ((String)out[0]).intern();

      offset = TextUtils.indexOf("", '0') + 1965;
      key = (char)ExpandableListView.getPackedPositionType(0L);
      length = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 33;
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_TRANSACTION_IDENTIFIER = ((String)out[0]).intern();

      sample = AudioTrack.getMinVolume();
      offset = 1997 - (sample > 0.0F ? 1 : sample == 0.0F ? 0 : -1);
      sample = PointF.length(0.0F, 0.0F);
      key = (char)(sample > 0.0F ? 1 : sample == 0.0F ? 0 : -1);
      length = 29 - (ViewConfiguration.getWindowTouchSlop() >> 8);
      out = new Object[1];
      decodeString(offset, key, length, out);
      MAC_MISMATCHED = ((String)out[0]).intern();

      offset = 2026 - ExpandableListView.getPackedPositionType(0L);
      key = (char)View.MeasureSpec.getSize(0);
      length = 46 - (android.os.Process.myTid() >> 22);
      out = new Object[1];
      decodeString(offset, key, length, out);
      MAC_NOT_RECEIVED = ((String)out[0]).intern();

      offset = 2072 - Color.red(0);
      key = (char)(ViewConfiguration.getScrollDefaultDelay() >> 16);
      length = 38 - TextUtils.lastIndexOf("", '0', 0);
      out = new Object[1];
      decodeString(offset, key, length, out);
      MISMATCH_IN_RANDOM_CHALLENGE = ((String)out[0]).intern();

      offset = TextUtils.indexOf("", '0', 0) + 1;
      key = (char)(40792 - (ViewConfiguration.getTapTimeout() >> 16));
      length = 27 - (ViewConfiguration.getTouchSlop() >> 8);
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_LENGTH_RESPONSE_RECEIVED = ((String)out[0]).intern();

      offset = 2110 - (byte)KeyEvent.getModifierMetaStateMask();
      key = (char)KeyEvent.keyCodeFromString("");
      // As in the PC_CA block, -16777216 + 16777242 gives a length of 26.
      length = Color.rgb(0, 0, 0) + 16777242;
      out = new Object[1];
      decodeString(offset, key, length, out);
      INVALID_RESPONSE_RECEIVED = ((String)out[0]).intern();

      // Updates initCounter from initSeed after every message has been decoded; the parity of the
      // sum selects the branch that follows.
      int next = initSeed + 85;
      initCounter = next % 128;
      if(next % 2 != 0) {
         throw null;
      }
   }

   /**
    * Has no state of its own; every member is static, so constructing an instance changes nothing.
    */
   public Error() {
   }

   // Decodes length characters of the encoded table starting at offset and stores the string in out[0].
   private static void decodeString(int offset, char key, int length, Object[] out) {
      // ApduCounter serves only as a mutable holder for the loop index; both loops reset
      // counter.index to 0 and depend on IICodeBase.CardDetails.advance to move it toward length.
      ApduCounter counter = new ApduCounter();
      // One long per character holds the raw result of decodeChar; it is narrowed to a char only
      // in the second pass.
      long[] decoded = new long[length];
      counter.index = 0;

      while(true) {
         int index = counter.index;
         // A length of 0 skips both loops and yields an empty string.
         if(index >= length) {
            break;
         }

         // decodeCounter keeps the sum modulo 128, and the sum's parity chooses between the two
         // indexing expressions for this character.
         int state = decodeSeed + 57;
         decodeCounter = state % 128;
         if(state % 2 != 0) {
            decoded[index] = MFPCard.decodeChar(TrustIdCloudClient.convertChar(encodedTable[offset / index]), index, decodeKey, key);
         } else {
            // An even sum reads encodedTable[offset + index], the index-th character of this
            // message's slice. It goes through TrustIdCloudClient.convertChar and is then given to
            // MFPCard.decodeChar together with its position, the shared decodeKey and the
            // per-message key.
            decoded[index] = MFPCard.decodeChar(TrustIdCloudClient.convertChar(encodedTable[offset + index]), index, decodeKey, key);
         }

         IICodeBase.CardDetails.advance(counter, counter);
      }

      // Second pass: the decoded values are copied into a char array of exactly length entries.
      char[] chars = new char[length];
      counter.index = 0;

      while(true) {
         int index = counter.index;
         if(index >= length) {
            break;
         }

         // Each character rewrites decodeSeed from decodeCounter, so the parity seen by the next
         // decodeString call depends on the calls made before it.
         decodeSeed = (decodeCounter + 27) % 128;
         // The cast through int and then char keeps the low 16 bits of each decoded long.
         chars[index] = (char)(int)decoded[index];
         IICodeBase.CardDetails.advance(counter, counter);
      }

      // Results are delivered through out[0] rather than a return value; callers cast it back to
      // String.
      out[0] = new String(chars);
   }

   // Loads the encoded character table and the key used by decodeString.
   public static void initTable() {
      // The table holds 2137 characters, and every message offset in this class falls inside it.
      char[] table = new char[2137];
      // LogFormatter.decodeChars is asked to fill all 2137 entries from position 0, with
      // ISO-8859-1 as the charset, where each byte stands for exactly one character.
      LogFormatter.decodeChars("", "ISO-8859-1", table, 0, 2137);
      encodedTable = table;
      // A fixed 64-bit key shared by all messages; only the per-message key, offset and length
      // differ between decodes.
      decodeKey = -2256338904427607793L;
   }

   /**
    * Checks a card response held in bs, whose first two bytes are the status words. The accepted
    * pairs are a first byte of 0x90 or 0x91 followed by 0x00, 0xAF or 0x90, and with those the
    * method returns quietly. Any other pair in a long enough response throws PICCException. Null
    * or short input only logs a message.
    */
   public static void checkForISO7816Error(byte[] bs) {
      int state = checkCounter;
      // Advancing checkState on entry happens before the null test, so it also runs for null
      // input.
      checkState = (state + 49) % 128;
      // A null response skips every check and ends in the logging path at the bottom of the
      // method.
      if(bs != null) {
         state += 31;
         int next = state % 128;
         checkState = next;
         // The minimum length depends on the parity of the counter: an odd sum needs at least 4
         // bytes and an even sum at least 2. A 2- or 3-byte response therefore passes in one state
         // and is only logged in the other. Either way only bs[0] and bs[1] are read.
         if(state % 2 != 0 ? bs.length >= 4 : bs.length >= 2) {
            // Masking with 0xff reads the first byte as unsigned, so 0x91 becomes 145 rather than
            // -111 and can be compared with 145 and 144 (0x90).
            int status1 = bs[0] & 0xff;
            // errorClass is true when the first byte is neither 0x91 nor 0x90; such a response is
            // rejected whatever its second byte is.
            boolean errorClass = status1 != 145 && status1 != 144;
            byte status2 = bs[1];
            // Example: bytes 0x91 0x00 give errorClass false and a status2 of 0, which equals
            // RESP_OPERATION_OK, so this test fails and the method returns. With 0x91 0xAF,
            // status2 is -81 and matches RESP_ADDITIONAL_FRAME.
            if(errorClass || status2 != Code.RESP_OPERATION_OK && status2 != Code.RESP_ADDITIONAL_FRAME) {
               next += 97;
               checkCounter = next % 128;
               // A second chance: with an accepted first byte, a second byte of 0x90
               // (RESP_SUCCESS) is also let through. Example: 0x6A 0x82 sets errorClass, so it
               // throws, while 0x91 0x90 returns.
               if(errorClass || status2 != Code.RESP_SUCCESS) {
                  StringBuilder builder = new StringBuilder();
                  float sample = ViewConfiguration.getScrollFriction();
                  int offset = (sample > 0.0F ? 1 : sample == 0.0F ? 0 : -1) + 26;
                  char key = (char)((ViewConfiguration.getJumpTapTimeout() >> 16) + 33288);
                  int length = KeyEvent.getDeadChar(0, 0) + 8;
                  Object[] out = new Object[1];
                  decodeString(offset, key, length, out);
                  // A short decoded prefix goes through LogFormatter.appendMessage, and
                  // formatResponse then adds the response bytes; the text it returns becomes the
                  // exception message.
                  String message = LogFormatter.formatResponse((Utilities)LogFormatter.appendMessage((String)out[0], builder), bs, builder);
                  // The exception stops the caller at the first rejected status; no status bytes
                  // are kept in this class.
                  throw new PICCException(message);
               }
            }

            // Reached only for accepted status pairs, so a valid response never reaches the log
            // call below.
            return;
         }
      }

      // Response missing or too short.
      int offset = ViewConfiguration.getWindowTouchSlop() >> 8;
      // Like the messages above, the offset, key and length are derived from platform values
      // before the log text is decoded.
      char key = (char)((ViewConfiguration.getTouchSlop() >> 8) + 40792);
      int length = 27 - KeyEvent.keyCodeFromString("");
      Object[] out = new Object[1];
      decodeString(offset, key, length, out);
      // Nothing is thrown on this path: the message only goes to DebugLog.log, and control returns
      // to the caller, which must deal with the missing or short response itself.
      DebugLog.log(((String)out[0]).intern());
   }

   /**
    * Status byte constants for checkForISO7816Error, plus a process id cache with its own call
    * counter.
    */
   public static class Code {
      /**
       * As a signed byte, -112 is 0x90.
       */
      static final byte RESP_SUCCESS = -112;
      /**
       * As a signed byte, -81 is 0xAF, the status that announces another frame to follow.
       */
      static final byte RESP_ADDITIONAL_FRAME = -81;
      static final byte RESP_OPERATION_OK = 0;
      /**
       * Counts getCachedPid calls. Past Integer.MAX_VALUE it wraps to negative values, where the
       * remainder is zero or negative, so refreshes still happen only at multiples of 7942039.
       */
      public static int callCount;
      /**
       * Holds the last value read from android.os.Process.myPid(); it stays 0 until getCachedPid
       * first runs. Both fields are public, so code outside can change them.
       */
      public static int cachedPid;

      // Returns the process id, refreshing it on the first call and every 7942039 calls.
      public static int getCachedPid() {
         int count = callCount;
         // Example: callCount 0 gives remainder 0 and reads the pid; calls 1 to 7942038 return the
         // cached value; call 7942039 reads it again.
         int remainder = count % 7942039;
         // The counter goes up before the cached value is returned, so every call counts,
         // including the ones that refresh.
         callCount = count + 1;
         if(remainder != 0) {
            return cachedPid;
         }

         // The assignment expression stores the fresh pid and returns it in one step.
         return cachedPid = android.os.Process.myPid();
      }
   }
}
