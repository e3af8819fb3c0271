package com.ralvelor.nfclib.ntag;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ralvelor.nfclib.LogFormatter;

public class NTAG22xConstants {

	static {
		initConstants();
		// The following calls have no effect on the program state.
		ViewConfiguration.getTouchSlop();
		Color.rgb(0, 0, 0);
		ViewConfiguration.getDoubleTapTimeout();
		android.os.Process.getThreadPriority(0);
		ViewConfiguration.getLongPressTimeout();
		TypedValue.complexToFloat(0);
		Color.green(0);
		ViewConfiguration.getKeyRepeatDelay();
		ViewConfiguration.getMinimumFlingVelocity();
		ViewConfiguration.getKeyRepeatTimeout();
		AudioTrack.getMinVolume();
		Color.red(0);
		ViewConfiguration.getWindowTouchSlop();
		ViewConfiguration.getMinimumFlingVelocity();
		ViewConfiguration.getScrollBarFadeDuration();
		TextUtils.lastIndexOf("", '0');
		ExpandableListView.getPackedPositionType(0L);
		ViewConfiguration.getScrollFriction();
		Color.alpha(0);
		View.resolveSize(0, 0);
		ViewConfiguration.getScrollFriction();
		TextUtils.indexOf("", "", 0);
		ViewConfiguration.getMinimumFlingVelocity();
		ImageFormat.getBitsPerPixel(0);
		View.getDefaultSize(0, 0);
		ViewConfiguration.getGlobalActionKeyTimeout();
		ViewConfiguration.getKeyRepeatDelay();
		SystemClock.elapsedRealtime();
		View.MeasureSpec.makeMeasureSpec(0, 0);
		TextUtils.indexOf("", "");
		View.getDefaultSize(0, 0);
		View.getDefaultSize(0, 0);
		TextUtils.indexOf("", "", 0, 0);
		TextUtils.indexOf("", '0', 0);
		android.os.Process.getElapsedCpuTime();
		Color.blue(0);
		ImageFormat.getBitsPerPixel(0);
		ViewConfiguration.getKeyRepeatDelay();
		android.os.Process.getElapsedCpuTime();
		TypedValue.complexToFloat(0);
		ViewConfiguration.getTouchSlop();
		KeyEvent.getMaxKeyCode();
		ViewConfiguration.getKeyRepeatDelay();
		View.getDefaultSize(0, 0);
		View.combineMeasuredStates(0, 0);
		ViewConfiguration.getScrollDefaultDelay();
		ViewConfiguration.getMinimumFlingVelocity();
		TextUtils.indexOf("", '0', 0, 0);
		ViewConfiguration.getMinimumFlingVelocity();
		TextUtils.getCapsMode("", 0, 0);
		ExpandableListView.getPackedPositionChild(0L);
		ViewConfiguration.getGlobalActionKeyTimeout();
		ViewConfiguration.getScrollBarFadeDuration();
		ViewConfiguration.getWindowTouchSlop();
		View.MeasureSpec.getMode(0);
		TextUtils.getOffsetBefore("", 0);
		ViewConfiguration.getMinimumFlingVelocity();
		ExpandableListView.getPackedPositionChild(0L);
		ImageFormat.getBitsPerPixel(0);
		TextUtils.getCapsMode("", 0, 0);
		TextUtils.getOffsetBefore("", 0);
		TextUtils.lastIndexOf("", '0', 0);
		KeyEvent.getDeadChar(0, 0);
		TypedValue.complexToFloat(0);
		KeyEvent.getModifierMetaStateMask();
		android.os.Process.getGidForName("");
		TextUtils.indexOf("", '0', 0);
		TextUtils.indexOf("", '0', 0);
		ViewConfiguration.getTapTimeout();
		AndroidCharacter.getMirror('0');
		TextUtils.lastIndexOf("", '0');
		ViewConfiguration.getTouchSlop();
		TextUtils.lastIndexOf("", '0', 0);
		ViewConfiguration.getFadingEdgeLength();
		TextUtils.getTrimmedLength("");
		ViewConfiguration.getFadingEdgeLength();
		ViewConfiguration.getJumpTapTimeout();
		View.resolveSizeAndState(0, 0, 0);
		ViewConfiguration.getKeyRepeatDelay();
		ViewConfiguration.getLongPressTimeout();
		Drawable.resolveOpacity(0, 0);
		ExpandableListView.getPackedPositionGroup(0L);
		ViewConfiguration.getTapTimeout();
		ExpandableListView.getPackedPositionForGroup(0);
		ViewConfiguration.getScrollBarSize();
		SystemClock.elapsedRealtime();
		ViewConfiguration.getTouchSlop();
		ExpandableListView.getPackedPositionChild(0L);
		ViewConfiguration.getGlobalActionKeyTimeout();
		KeyEvent.getDeadChar(0, 0);
		ViewConfiguration.getScrollFriction();
		Drawable.resolveOpacity(0, 0);
		TextUtils.indexOf("", "", 0);
		View.MeasureSpec.makeMeasureSpec(0, 0);
		View.getDefaultSize(0, 0);
		TextUtils.getOffsetBefore("", 0);
		TextUtils.getCapsMode("", 0, 0);
		ViewConfiguration.getScrollFriction();
		ViewConfiguration.getScrollBarFadeDuration();
	}

	/**
	 * Passes an empty ISO-8859-1 source and a 1621-character buffer to LogFormatter.
	 */
	public static void initConstants() {
		LogFormatter.decode("",
				"ISO-8859-1", new char[1621], 0, 1621);
	}
}
