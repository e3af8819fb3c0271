package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.DebugLog;

/**
 * Checks NFC file-settings objects and simple arguments before they are used. Each check logs an
 * error through DebugLog and returns instead of throwing, so callers cannot tell from the return
 * whether validation passed.
 */
class ParameterValidator {
	// Rolling counters that drive the opaque branch predicates below.
	private static int stateSeed;
	private static int stateCounter;

	/**
	 * Checks run in a fixed order: null settings, SDM access rights, UID mirror, read counter,
	 * PICC data, TT status, MAC/encryption, read-counter limit. Only the first failure is logged,
	 * and the method returns right after it. If SDM is off, nothing after the null check is
	 * examined.
	 */
	public static void validateNTAG424DNATTFileSettings(NTAG424DNATTFileSettings settings) {
		int next = stateSeed + 51;
		stateCounter = next % 128;
		if (next % 2 == 0) {
			throw new NullPointerException();
		}
		if (settings != null) {
			if (settings.isSDMEnabled()) {
				// Every SDM check below reads byte [1] of the access rights, so a missing array or
				// one whose length is not exactly 2 is rejected first.
				if (settings.getSdmAccessRights() != null && settings.getSdmAccessRights().length == 2) {
					// The high nibble of byte [1] is taken. The mask matters because Java bytes
					// are signed: for 0xE2 (-30), -30 >> 4 is -2, and & 0xF turns that into 14.
					// The result is always in 0..15.
					byte metaReadAccess = (byte) (settings.getSdmAccessRights()[1] >> 4 & 0xF);
					// With a meta-read value of 14, a UID mirror still needs a 3-byte UID offset.
					// A null offset and a wrong length produce the same error.
					if (metaReadAccess == 14 && settings.isUIDMirroringEnabled()
							&& (settings.getUidOffset() == null || settings.getUidOffset().length != 3)) {
						int msgStart = 2669 - TextUtils.indexOf("", '0', 0);
						float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
						char msgKey = (char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 29029);
						int msgLength = 50 - View.getDefaultSize(0, 0);
						// The single-element array is an out-parameter. The cast below expects
						// decodeChars to leave a String in slot 0.
						Object[] decoded = new Object[1];
						ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
						DebugLog.logError(((String) decoded[0]).intern());
						return;
					}
					// Same rule for the read counter: with meta-read 14, an enabled counter needs
					// a 3-byte offset.
					if (metaReadAccess == 14 && settings.isSDMReadCounterEnabled() && (settings.getSdmReadCounterOffset() == null
							|| settings.getSdmReadCounterOffset().length != 3)) {
						long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
						int msgStart = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 2719;
						char msgKey = (char) TextUtils.indexOf("", "", 0);
						int msgLength = 63 - View.resolveSizeAndState(0, 0, 0);
						Object[] decoded = new Object[1];
						ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
						DebugLog.logError(((String) decoded[0]).intern());
						return;
					}
					piccCheck: {
						// Meta-read values 0..4 require a PICC data offset. Values 5..15 skip this
						// check entirely.
						if (metaReadAccess <= 4) {
							int nextPicc = stateCounter + 33;
							stateSeed = nextPicc % 128;
							piccMissing: {
								if (nextPicc % 2 != 0) {
									byte[] piccDataOffset = settings.getPiccDataOffset();
									int trap = 43 / 0;
									if (piccDataOffset == null) {
										break piccMissing;
									}
								} else if (settings.getPiccDataOffset() == null) {
									break piccMissing;
								}
								int nextPiccLength = stateCounter + 9;
								stateSeed = nextPiccLength % 128;
								if (nextPiccLength % 2 != 0 ? settings.getPiccDataOffset().length == 2
										: settings.getPiccDataOffset().length == 3) {
									break piccCheck;
								}
							}
							int msgStart = 2783 - (ViewConfiguration.getLongPressTimeout() >> 16);
							char msgKey = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
							int msgLength = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 51;
							Object[] decoded = new Object[1];
							ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
							DebugLog.logError(((String) decoded[0]).intern());
							return;
						}
					}
					ttStatusCheck: {
						// TT status is checked whatever the access rights are. When enabled, its
						// offset must be exactly 3 bytes.
						if (settings.isTTStatusEnabled()) {
							if (settings.getTtStatusOffset() != null) {
								stateCounter = (stateSeed + 1) % 128;
								if (settings.getTtStatusOffset().length == 3) {
									break ttStatusCheck;
								}
							}
							int msgStart = 3144 - Gravity.getAbsoluteGravity(0, 0);
							long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
							char msgKey = (char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)
									+ 62345);
							long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
							int msgLength = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 54;
							Object[] decoded = new Object[1];
							ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
							DebugLog.logError(((String) decoded[0]).intern());
							return;
						}
					}
					macCheck: {
						// A low nibble of 15 skips the MAC and encryption checks. Any other value
						// requires a MAC input offset.
						if ((byte) (settings.getSdmAccessRights()[1] & 0xF) != 15) {
							int nextMacInput = stateCounter + 47;
							stateSeed = nextMacInput % 128;
							if (nextMacInput % 2 != 0) {
								settings.getSdmMacInputOffset();
								throw new NullPointerException();
							}
							if (settings.getSdmMacInputOffset() != null) {
								int nextMacInputLength = stateCounter + 3;
								stateSeed = nextMacInputLength % 128;
								if (nextMacInputLength % 2 != 0 ? settings.getSdmMacInputOffset().length == 2
										: settings.getSdmMacInputOffset().length == 3) {
									// With file-data encryption on, the encryption offset, the
									// encryption length and the MAC offset must each be 3 bytes.
									// Each has its own error, checked in that order. With
									// encryption off, the MAC offset is not checked here.
									if (settings.isSDMEncryptFileDataEnabled()) {
										if (settings.getSdmEncryptionOffset() != null) {
											stateCounter = (stateSeed + 67) % 128;
											if (settings.getSdmEncryptionOffset().length == 3) {
												if (settings.getSdmEncryptionLength() != null
														&& settings.getSdmEncryptionLength().length == 3) {
													if (settings.getSdmMacOffset() != null) {
														int nextMacOffset = stateSeed + 13;
														stateCounter = nextMacOffset % 128;
														if (nextMacOffset % 2 == 0 ? settings.getSdmMacOffset().length == 3
																: settings.getSdmMacOffset().length == 3) {
															break macCheck;
														}
													}
													long uptimeMillis = SystemClock.uptimeMillis();
													int msgStart = 3029
															- (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
													float scrollFriction = ViewConfiguration.getScrollFriction();
													char msgKey = (char) (17101 - (scrollFriction > 0.0F ? 1
															: scrollFriction == 0.0F ? 0 : -1));
													int msgLength = Color.argb(0, 0, 0, 0) + 54;
													Object[] decoded = new Object[1];
													ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
													DebugLog.logError(((String) decoded[0]).intern());
													return;
												}
												int msgStart = TextUtils.getCapsMode("", 0, 0) + 2961;
												char msgKey = (char) (37689 - (ViewConfiguration.getScrollBarSize() >> 8));
												int msgLength = View.MeasureSpec.getMode(0) + 67;
												Object[] decoded = new Object[1];
												ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
												DebugLog.logError(((String) decoded[0]).intern());
												return;
											}
										}
										int msgStart = Color.argb(0, 0, 0, 0) + 2894;
										char msgKey = (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 18397);
										int msgLength = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 67;
										Object[] decoded = new Object[1];
										ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
										DebugLog.logError(((String) decoded[0]).intern());
										return;
									}
									break macCheck;
								}
							}
							int msgStart = View.resolveSize(0, 0) + 2834;
							char msgKey = (char) (16317 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
							int msgLength = 59 - (byte) KeyEvent.getModifierMetaStateMask();
							Object[] decoded = new Object[1];
							ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
							DebugLog.logError(((String) decoded[0]).intern());
							return;
						}
					}
					// This is the last check. A valid limit returns normally, the same as reaching
					// the end.
					if (settings.isSDMReadCounterLimitEnabled()) {
						if (settings.getSdmReadCounterLimit() != null) {
							stateCounter = (stateSeed + 111) % 128;
							if (settings.getSdmReadCounterLimit().length == 3) {
								return;
							}
						}
						int msgStart = 3082 - (ViewConfiguration.getTapTimeout() >> 16);
						float length = PointF.length(0.0F, 0.0F);
						char msgKey = (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
						int msgLength = 62 - Drawable.resolveOpacity(0, 0);
						Object[] decoded = new Object[1];
						ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
						DebugLog.logError(((String) decoded[0]).intern());
						return;
					}
				} else {
					// Reached when the SDM access rights are null or not 2 bytes long. After
					// logging, control falls through to the plain return below.
					int msgStart = 2615 - (KeyEvent.getMaxKeyCode() >> 16);
					char msgKey = (char) (15029 - (ViewConfiguration.getTouchSlop() >> 8));
					int msgLength = View.MeasureSpec.getSize(0) + 55;
					Object[] decoded = new Object[1];
					ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
					DebugLog.logError(((String) decoded[0]).intern());
				}
			}
			return;
		}
		// Reached only for null settings.
		int msgStart = 2581 - View.resolveSize(0, 0);
		char msgKey = (char) TextUtils.indexOf("", "", 0, 0);
		int msgLength = Gravity.getAbsoluteGravity(0, 0) + 34;
		Object[] decoded = new Object[1];
		ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
		DebugLog.logError(((String) decoded[0]).intern());
	}

	/**
	 * Accepted file numbers are 1..3. Zero and negatives are rejected together with values above
	 * 3.
	 */
	public static void validateNTAG424TTDNAFileNumber(int ntag424TTDNAFileNumber) {
		int next = stateSeed + 15;
		int counter = next % 128;
		stateCounter = counter;
		if (next % 2 == 0) {
			throw new NullPointerException();
		}
		if (ntag424TTDNAFileNumber > 0) {
			stateSeed = (counter + 107) % 128;
			if (ntag424TTDNAFileNumber <= 3) {
				counter += 45;
				stateSeed = counter % 128;
				return;
			}
		}
		int msgStart = 829 - View.resolveSize(0, 0);
		char msgKey = (char) (ExpandableListView.getPackedPositionChild(0L) + 28553);
		float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		int msgLength = 32 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
		Object[] decoded = new Object[1];
		ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
		DebugLog.logError(((String) decoded[0]).intern());
	}

	/**
	 * Accepted range is 1..4, one more than the NTAG 424 TT variant allows.
	 */
	public static void validateNTAGXDNAFileNumber(int ntaxDnaFileNumber) {
		int counter = (stateCounter + 117) % 128;
		stateSeed = counter;
		if (ntaxDnaFileNumber > 0 && ntaxDnaFileNumber <= 4) {
			counter += 19;
			stateCounter = counter % 128;
			return;
		}
		int msgStart = 829 - Color.green(0);
		char msgKey = (char) (28552 - (ViewConfiguration.getLongPressTimeout() >> 16));
		int msgLength = (ViewConfiguration.getLongPressTimeout() >> 16) + 32;
		Object[] decoded = new Object[1];
		ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
		DebugLog.logError(((String) decoded[0]).intern());
	}

	/**
	 * Same checks as the NTAG 424 variant but in a different order, with no TT status check. Here
	 * the PICC data offset must always be 3 bytes.
	 */
	public static void validateNTAGXDNAFileSettings(NTAGXDNAFileSettings settings) {
		if (settings != null) {
			if (settings.isSDMEnabled()) {
				if (settings.getSdmAccessRights() != null) {
					stateCounter = (stateSeed + 125) % 128;
					if (settings.getSdmAccessRights().length == 2) {
						// Masked as in the NTAG 424 variant, so the result stays in 0..15 even
						// when byte [1] is negative.
						byte metaReadAccess = (byte) (settings.getSdmAccessRights()[1] >> 4 & 0xF);
						if (metaReadAccess == 14 && settings.isUIDMirroringEnabled()) {
							stateCounter = (stateSeed + 35) % 128;
							if (settings.getUidOffset() == null || settings.getUidOffset().length != 3) {
								int msgStart = 2670 - Color.argb(0, 0, 0, 0);
								char msgKey = (char) (29029 - (ViewConfiguration.getEdgeSlop() >> 16));
								int msgLength = 50 - KeyEvent.normalizeMetaState(0);
								Object[] decoded = new Object[1];
								ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
								DebugLog.logError(((String) decoded[0]).intern());
								return;
							}
						}
						readCounterCheck: {
							// An enabled read counter with meta-read 14 needs a 3-byte offset.
							// Null and a wrong length share one error.
							if (metaReadAccess == 14 && settings.isSDMReadCounterEnabled()) {
								int nextReadCounter = stateSeed + 43;
								stateCounter = nextReadCounter % 128;
								readCounterMissing: {
									if (nextReadCounter % 2 == 0) {
										byte[] sdmReadCounterOffset = settings.getSdmReadCounterOffset();
										int trap = 63 / 0;
										if (sdmReadCounterOffset == null) {
											break readCounterMissing;
										}
									} else if (settings.getSdmReadCounterOffset() == null) {
										break readCounterMissing;
									}
									if (settings.getSdmReadCounterOffset().length == 3) {
										break readCounterCheck;
									}
								}
								int msgStart = 2719 - android.os.Process.getGidForName("");
								char msgKey = (char) (-1 - TextUtils.indexOf("", '0'));
								int msgLength = TextUtils.lastIndexOf("", '0') + 64;
								Object[] decoded = new Object[1];
								ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
								DebugLog.logError(((String) decoded[0]).intern());
								return;
							}
						}
						piccCheck: {
							// Because of the nibble mask, only the upper bound of 4 actually
							// limits this check.
							if (metaReadAccess >= 0) {
								stateSeed = (stateCounter + 51) % 128;
								if (metaReadAccess <= 4) {
									if (settings.getPiccDataOffset() != null) {
										stateCounter = (stateSeed + 85) % 128;
										if (settings.getPiccDataOffset().length == 3) {
											break piccCheck;
										}
									}
									int msgStart = 2783 - Color.argb(0, 0, 0, 0);
									char msgKey = (char) View.resolveSizeAndState(0, 0, 0);
									int msgLength = 51 - (ViewConfiguration.getScrollBarSize() >> 8);
									Object[] decoded = new Object[1];
									ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
									DebugLog.logError(((String) decoded[0]).intern());
									return;
								}
							}
						}
						macCheck: {
							// A low nibble of 15 skips every MAC and encryption check. Otherwise a
							// null MAC input offset and one that is not 3 bytes share one error.
							if ((byte) (settings.getSdmAccessRights()[1] & 0xF) != 15) {
								if (settings.getSdmMacInputOffset() == null
										|| settings.getSdmMacInputOffset().length != 3) {
									int msgStart = Color.blue(0) + 2834;
									long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
									char msgKey = (char) (16316
											- (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1));
									int msgLength = (ViewConfiguration.getPressedStateDuration() >> 16) + 60;
									Object[] decoded = new Object[1];
									ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
									DebugLog.logError(((String) decoded[0]).intern());
									return;
								}
								// Encryption adds three requirements, checked in order: encryption
								// offset, encryption length (3 bytes), and then the MAC offset (3
								// bytes).
								if (settings.isSDMEncryptFileDataEnabled()) {
									if (settings.getSdmEncryptionOffset() != null) {
										int nextEncryption = stateCounter + 87;
										stateSeed = nextEncryption % 128;
										if (nextEncryption % 2 != 0 ? settings.getSdmEncryptionOffset().length == 5
												: settings.getSdmEncryptionOffset().length == 3) {
											if (settings.getSdmEncryptionLength() != null
													&& settings.getSdmEncryptionLength().length == 3) {
												if (settings.getSdmMacOffset() != null
														&& settings.getSdmMacOffset().length == 3) {
													break macCheck;
												}
												int msgStart = 3028 - Drawable.resolveOpacity(0, 0);
												char msgKey = (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6)
														+ 17100);
												int msgLength = 53 - TextUtils.lastIndexOf("", '0');
												Object[] decoded = new Object[1];
												ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
												DebugLog.logError(((String) decoded[0]).intern());
												return;
											}
											int msgStart = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 2961;
											long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0,
													0);
											char msgKey = (char) ((packedPositionForChild < 0L ? -1
													: packedPositionForChild == 0L ? 0 : 1) + 37690);
											int msgLength = 67 - View.MeasureSpec.getSize(0);
											Object[] decoded = new Object[1];
											ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
											DebugLog.logError(((String) decoded[0]).intern());
											return;
										}
									}
									int msgStart = 2894 - (android.os.Process.myPid() >> 22);
									char msgKey = (char) (KeyEvent.getDeadChar(0, 0) + 18397);
									int msgLength = 67 - (ViewConfiguration.getEdgeSlop() >> 16);
									Object[] decoded = new Object[1];
									ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
									DebugLog.logError(((String) decoded[0]).intern());
									return;
								}
							}
						}
						// Last check. A 3-byte limit returns normally, and a null limit and a
						// wrong length share one error.
						if (settings.isSDMReadCounterLimitEnabled()) {
							int nextLimit = stateCounter + 27;
							stateSeed = nextLimit % 128;
							limitMissing: {
								if (nextLimit % 2 != 0) {
									byte[] sdmReadCounterLimit = settings.getSdmReadCounterLimit();
									int trap = 81 / 0;
									if (sdmReadCounterLimit == null) {
										break limitMissing;
									}
								} else if (settings.getSdmReadCounterLimit() == null) {
									break limitMissing;
								}
								if (settings.getSdmReadCounterLimit().length == 3) {
									return;
								}
							}
							int msgStart = MotionEvent.axisFromString("") + 3083;
							char msgKey = (char) (TextUtils.indexOf("", '0', 0, 0) + 1);
							int msgLength = 62 - (ViewConfiguration.getLongPressTimeout() >> 16);
							Object[] decoded = new Object[1];
							ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
							DebugLog.logError(((String) decoded[0]).intern());
							return;
						}
						return;
					}
				}
				// Reached when the SDM access rights are null or not 2 bytes long, then falls
				// through to the return below.
				int msgStart = TextUtils.indexOf("", "") + 2615;
				char msgKey = (char) (15029 - KeyEvent.getDeadChar(0, 0));
				int msgLength = TextUtils.lastIndexOf("", '0') + 56;
				Object[] decoded = new Object[1];
				ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
				DebugLog.logError(((String) decoded[0]).intern());
			}
			return;
		}
		// Reached only for null settings.
		int msgStart = android.os.Process.getGidForName("") + 2582;
		char msgKey = (char) TextUtils.getOffsetAfter("", 0);
		int msgLength = 33 - MotionEvent.axisFromString("");
		Object[] decoded = new Object[1];
		ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
		DebugLog.logError(((String) decoded[0]).intern());
	}

	/**
	 * Zero is accepted. Only negative values log.
	 */
	public static void validateNonNegative(int parameterValue, String parameterName) {
		int next = stateSeed + 81;
		int counter = next % 128;
		stateCounter = counter;
		invalid: {
			if (next % 2 == 0) {
				int trap = 5 / 0;
				if (parameterValue < 0) {
					break invalid;
				}
			} else if (parameterValue < 0) {
				break invalid;
			}
			counter += 67;
			stateSeed = counter % 128;
			if (counter % 2 != 0) {
				throw new NullPointerException();
			}
			return;
		}
		int msgStart = View.MeasureSpec.getMode(0) + 943;
		char msgKey = (char) Gravity.getAbsoluteGravity(0, 0);
		int msgLength = (android.os.Process.myPid() >> 22) + 20;
		Object[] decoded = new Object[1];
		ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
		// This is the only validator that adds the caller's parameter name to the log entry.
		DebugLog.logWithDetail(((String) decoded[0]).intern(), parameterName);
	}

	/**
	 * Logs on null and returns normally either way.
	 */
	public static void validateNotNull(Object parameterValue) {
		int counter = stateCounter;
		stateSeed = (counter + 101) % 128;
		if (parameterValue != null) {
			counter += 97;
			stateSeed = counter % 128;
			return;
		}
		int msgStart = TextUtils.indexOf("", "", 0) + 943;
		char msgKey = (char) View.resolveSize(0, 0);
		int msgLength = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 20;
		Object[] decoded = new Object[1];
		ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
		DebugLog.logError(((String) decoded[0]).intern());
	}

	/**
	 * A null array and a zero-length array both lead to the single error logged below.
	 */
	public static void validateNullOrEmpty(byte[] byteArray) {
		if (byteArray != null) {
			int next = stateCounter + 29;
			int counter = next % 128;
			stateSeed = counter;
			if (next % 2 != 0) {
				int length = byteArray.length;
				throw new NullPointerException();
			}
			// Any non-empty array passes. Contents are not examined.
			if (byteArray.length != 0) {
				counter += 105;
				stateCounter = counter % 128;
				return;
			}
		}
		int msgStart = 917 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
		char msgKey = (char) (-16777216 - Color.rgb(0, 0, 0));
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		int msgLength = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 25;
		Object[] decoded = new Object[1];
		ParameterValidator.decodeChars(msgStart, msgKey, msgLength, decoded);
		DebugLog.logError(((String) decoded[0]).intern());
	}
}
