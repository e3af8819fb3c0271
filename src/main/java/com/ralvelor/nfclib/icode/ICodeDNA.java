/*
 * Declares a class with no members of its own beyond what ICodeSLIX2 and IICodeDNA supply; its
 * static block runs once at class load, calling initCharTable and then several Android framework
 * methods.
 */
package com.ralvelor.nfclib.icode;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralvelor.nfclib.LogFormatter;

public class ICodeDNA extends ICodeSLIX2 implements IICodeDNA {

	/**
	 * Passes LogFormatter.decode a new 1715-char buffer and the range 0 to 1715; the buffer is not
	 * stored, so callers see no result here.
	 */
	public static void initCharTable() {
		LogFormatter.decode("",
				"ISO-8859-1",
				new char[1715],
				0,1715
		);
	}
	
	
	static {
		// Runs before any instance of the class exists.
		initCharTable();
		// The results of these calls are not used.
		ViewConfiguration.getJumpTapTimeout();
		TextUtils.indexOf("", "", 0, 0);
		android.os.Process.getGidForName("");
		Color.rgb(0, 0, 0);
		View.resolveSizeAndState(0, 0, 0);
		KeyEvent.normalizeMetaState(0);
	}

}
