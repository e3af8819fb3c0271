package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.DebugLog;

/**
 * Static checks on DESFire/NTAG file configuration objects. No method throws or returns a result:
 * each problem is written to DebugLog and the method returns, so a caller cannot tell from the
 * call alone whether validation passed.
 */
class ParameterValidator {
	private static int AndroidApduHandler;
	private static int Base64;

	/**
	 * Only a null structure is reported; a non-null one is accepted without checking its contents.
	 */
	public static void validateFileRenamingConfigurationStructure(FileRenamingConfigurationStructure structure) {
		int counter = (Base64 + 65) % 128;
		AndroidApduHandler = counter;
		if (structure != null) {
			counter += 91;
			Base64 = counter % 128;
			if (counter % 2 == 0) {
				int trap = 79 / 0;
			}
			return;
		}
		// Decode the error message and report it
		int offset = Color.blue(0) + 3233;
		char key = (char) (ViewConfiguration.getFadingEdgeLength() >> 16);
		int count = 56 - Color.red(0);
		Object[] result = new Object[1];
		decodeChars(offset, key, count, result);
		DebugLog.log(((String) result[0]).intern());
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only one problem is logged per
	 * call. Settings with SDM disabled are accepted without any further checks.
	 */
	public static void validateFileSettings(NTAG424DNAFileSettings ntag424DNAFileSettings) {
		if (ntag424DNAFileSettings != null) {
			if (ntag424DNAFileSettings.isSDMEnabled()) {
				// Exactly two access-rights bytes are required, because byte [1] is read below.
				// With any other length only that problem is logged and no offset is checked.
				if (ntag424DNAFileSettings.getSdmAccessRights() != null && ntag424DNAFileSettings.getSdmAccessRights().length == 2) {
					// Shifts before masking, so a negative byte still gives 0..15. For example,
					// 0xE3 (-29) >> 4 is -2, and & 0xf gives 14.
					byte sDMMetaReadPermission = (byte) (ntag424DNAFileSettings.getSdmAccessRights()[1] >> 4 & 0xf);
					uidCheck: {
						// With a meta-read value of 14 and UID mirroring on, the UID offset must
						// be exactly 3 bytes. A null offset fails the same way as a wrong length.
						if (sDMMetaReadPermission == 14 && ntag424DNAFileSettings.isUIDMirroringEnabled()) {
							if (ntag424DNAFileSettings.getUidOffset() != null) {
								AndroidApduHandler = (Base64 + 5) % 128;
								if (ntag424DNAFileSettings.getUidOffset().length == 3) {
									break uidCheck;
								}
							}
							long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
							int offset = 2671 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
							char key = (char) (View.MeasureSpec.getSize(0) + 29029);
							long uptimeMillis = SystemClock.uptimeMillis();
							int count = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 49;
							Object[] result = new Object[1];
							decodeChars(offset, key, count, result);
							DebugLog.log(((String) result[0]).intern());
							return;
						}
					}
					readCounterCheck: {
						// The same value of 14 also requires a 3-byte read-counter offset whenever
						// the read counter is enabled.
						if (sDMMetaReadPermission == 14 && ntag424DNAFileSettings.isSDMReadCounterEnabled()) {
							int counter = AndroidApduHandler + 47;
							Base64 = counter % 128;
							readCounterOffsetInvalid: {
								if (counter % 2 == 0) {
									byte[] sdmReadCounterOffset = ntag424DNAFileSettings.getSdmReadCounterOffset();
									int trap = 50 / 0;
									if (sdmReadCounterOffset == null) {
										break readCounterOffsetInvalid;
									}
								} else if (ntag424DNAFileSettings.getSdmReadCounterOffset() == null) {
									break readCounterOffsetInvalid;
								}
								if (ntag424DNAFileSettings.getSdmReadCounterOffset().length == 3) {
									break readCounterCheck;
								}
							}
							int offset = 2719 - android.os.Process.getGidForName("");
							char key = (char) (android.os.Process.myTid() >> 22);
							int count = 63 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
							Object[] result = new Object[1];
							decodeChars(offset, key, count, result);
							DebugLog.log(((String) result[0]).intern());
							return;
						}
					}
					// Meta-read values 0 to 4 instead require a 3-byte PICC data offset. Values 5
					// to 13 and 15 need neither this nor the UID and counter offsets above.
					if (sDMMetaReadPermission >= 0 && sDMMetaReadPermission <= 4
							&& (ntag424DNAFileSettings.getPiccDataOffset() == null || ntag424DNAFileSettings.getPiccDataOffset().length != 3)) {
						long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
						int offset = 2783 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
						char key = (char) (ImageFormat.getBitsPerPixel(0) + 1);
						float minVolume = AudioTrack.getMinVolume();
						int count = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 51;
						Object[] result = new Object[1];
						decodeChars(offset, key, count, result);
						DebugLog.log(((String) result[0]).intern());
						return;
					}
					macCheck: {
						// The low nibble of byte [1] is compared with 15; for 0xE3 it is 3, so the
						// MAC checks apply. Any value other than 15 requires a 3-byte MAC input
						// offset.
						if ((byte) (ntag424DNAFileSettings.getSdmAccessRights()[1] & 0xf) != 15) {
							AndroidApduHandler = (Base64 + 61) % 128;
							if (ntag424DNAFileSettings.getSdmMacInputOffset() == null || ntag424DNAFileSettings.getSdmMacInputOffset().length != 3) {
								int offset = 2834 - (ViewConfiguration.getTapTimeout() >> 16);
								char key = (char) (16317 - (ViewConfiguration.getFadingEdgeLength() >> 16));
								float scrollFriction = ViewConfiguration.getScrollFriction();
								int count = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 59;
								Object[] result = new Object[1];
								decodeChars(offset, key, count, result);
								DebugLog.log(((String) result[0]).intern());
								return;
							}
							// With file-data encryption on, the encryption offset, the encryption
							// length and the MAC offset must all be present. Each failure logs its
							// own message. With encryption off, the MAC offset is not checked.
							if (ntag424DNAFileSettings.isSDMEncryptFileDataEnabled()) {
								if (ntag424DNAFileSettings.getSdmEncryptionOffset() != null) {
									int counter = AndroidApduHandler + 77;
									Base64 = counter % 128;
									if (counter % 2 == 0 ? ntag424DNAFileSettings.getSdmEncryptionOffset().length == 5
											: ntag424DNAFileSettings.getSdmEncryptionOffset().length == 3) {
										if (ntag424DNAFileSettings.getSdmEncryptionLength() != null
												&& ntag424DNAFileSettings.getSdmEncryptionLength().length == 3) {
											if (ntag424DNAFileSettings.getSdmMacOffset() != null) {
												int macCounter = AndroidApduHandler + 85;
												Base64 = macCounter % 128;
												if (macCounter % 2 == 0 ? ntag424DNAFileSettings.getSdmMacOffset().length == 2
														: ntag424DNAFileSettings.getSdmMacOffset().length == 3) {
													break macCheck;
												}
											}
											int offset = 3028 - View.resolveSizeAndState(0, 0, 0);
											char key = (char) (17100 - View.MeasureSpec.makeMeasureSpec(0, 0));
											int count = View.resolveSize(0, 0) + 54;
											Object[] result = new Object[1];
											decodeChars(offset, key, count, result);
											DebugLog.log(((String) result[0]).intern());
											return;
										}
										long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
										int offset = (packedPositionForGroup < 0L ? -1
												: packedPositionForGroup == 0L ? 0 : 1) + 2961;
										char key = (char) (TextUtils.getTrimmedLength("") + 37689);
										int count = 67 - Color.red(0);
										Object[] result = new Object[1];
										decodeChars(offset, key, count, result);
										DebugLog.log(((String) result[0]).intern());
										return;
									}
								}
								long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
								int offset = 2895
										- (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
								char key = (char) (18397 - ExpandableListView.getPackedPositionType(0L));
								int count = Drawable.resolveOpacity(0, 0) + 67;
								Object[] result = new Object[1];
								decodeChars(offset, key, count, result);
								DebugLog.log(((String) result[0]).intern());
								return;
							}
						}
					}
					// Reached only when every check above has passed. The read-counter limit is
					// checked last and only when it is enabled; it must then be exactly 3 bytes.
					if (ntag424DNAFileSettings.isSDMReadCounterLimitEnabled()) {
						if (ntag424DNAFileSettings.getSdmReadCounterLimit() != null) {
							AndroidApduHandler = (Base64 + 87) % 128;
							if (ntag424DNAFileSettings.getSdmReadCounterLimit().length == 3) {
								return;
							}
						}
						int offset = (ViewConfiguration.getFadingEdgeLength() >> 16) + 3082;
						char key = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
						int count = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 62;
						Object[] result = new Object[1];
						decodeChars(offset, key, count, result);
						DebugLog.log(((String) result[0]).intern());
						return;
					}
				} else {
					// Reached when the access rights are null or not 2 bytes long.
					float scrollFriction = ViewConfiguration.getScrollFriction();
					int offset = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 2614;
					float complexToFloat = TypedValue.complexToFloat(0);
					char key = (char) (15029 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
					float complexToFloat1 = TypedValue.complexToFloat(0);
					int count = (complexToFloat1 > 0.0F ? 1 : complexToFloat1 == 0.0F ? 0 : -1) + 55;
					Object[] result = new Object[1];
					decodeChars(offset, key, count, result);
					DebugLog.log(((String) result[0]).intern());
				}
			}
			return;
		}
		// A null settings object is reported here.
		int offset = 2581 - View.MeasureSpec.getMode(0);
		char key = (char) (MotionEvent.axisFromString("") + 1);
		float complexToFloat = TypedValue.complexToFloat(0);
		int count = 34 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
		Object[] result = new Object[1];
		decodeChars(offset, key, count, result);
		DebugLog.log(((String) result[0]).intern());
	}

	/**
	 * Same rule set as validateFileSettings, applied to DESFire EV3 settings. Only DataStandard
	 * files are checked; any other file type is accepted without checks.
	 */
	public static void validateFileSettingsForDESFire(DESFireEV3File.EV3FileSettings eV3FileSettings) {
		if (eV3FileSettings != null) {
			if (eV3FileSettings.type == DESFireEV3File.EV3FileType.DataStandard) {
				// The cast relies on the type field. A DataStandard object of another settings
				// class would throw ClassCastException here.
				DESFireEV3File.StdEV3DataFileSettings stdEV3DataFileSettings = (DESFireEV3File.StdEV3DataFileSettings) eV3FileSettings;
				if (stdEV3DataFileSettings.isSDMEnabled()) {
					if (stdEV3DataFileSettings.getSdmAccessRights() != null && stdEV3DataFileSettings.getSdmAccessRights().length == 2) {
						byte sDMMetaReadPermission = (byte) (stdEV3DataFileSettings.getSdmAccessRights()[1] >> 4 & 0xf);
						// A meta-read value of 14 with UID mirroring on requires a 3-byte UID
						// offset. In this method the read-counter check still runs afterwards when
						// this passes.
						if (sDMMetaReadPermission == 14 && stdEV3DataFileSettings.isUIDMirroringEnabled()) {
							AndroidApduHandler = (Base64 + 123) % 128;
							if (stdEV3DataFileSettings.getUidOffset() == null || stdEV3DataFileSettings.getUidOffset().length != 3) {
								int offset = View.MeasureSpec.getMode(0) + 2670;
								long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
								char key = (char) (29028
										- (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1));
								int count = 49 - TextUtils.lastIndexOf("", '0');
								Object[] result = new Object[1];
								decodeChars(offset, key, count, result);
								DebugLog.log(((String) result[0]).intern());
								return;
							}
						}
						readCounterCheck: {
							if (sDMMetaReadPermission == 14 && stdEV3DataFileSettings.isSDMReadCounterEnabled()) {
								int counter = AndroidApduHandler + 71;
								Base64 = counter % 128;
								if (counter % 2 == 0) {
									stdEV3DataFileSettings.getSdmReadCounterOffset();
									throw null;
								}
								if (stdEV3DataFileSettings.getSdmReadCounterOffset() != null) {
									Base64 = (AndroidApduHandler + 41) % 128;
									if (stdEV3DataFileSettings.getSdmReadCounterOffset().length == 3) {
										break readCounterCheck;
									}
								}
								int offset = 2720 - (ViewConfiguration.getJumpTapTimeout() >> 16);
								char key = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
								float pointLength = PointF.length(0.0F, 0.0F);
								int count = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 63;
								Object[] result = new Object[1];
								decodeChars(offset, key, count, result);
								DebugLog.log(((String) result[0]).intern());
								return;
							}
						}
						// Meta-read values 0 to 4 require a 3-byte PICC data offset, as in the
						// NTAG424 check.
						if (sDMMetaReadPermission >= 0 && sDMMetaReadPermission <= 4
								&& (stdEV3DataFileSettings.getPiccDataOffset() == null || stdEV3DataFileSettings.getPiccDataOffset().length != 3)) {
							int offset = android.os.Process.getGidForName("") + 2784;
							char key = (char) (ViewConfiguration.getScrollBarSize() >> 8);
							int count = 51 - View.resolveSizeAndState(0, 0, 0);
							Object[] result = new Object[1];
							decodeChars(offset, key, count, result);
							DebugLog.log(((String) result[0]).intern());
							return;
						}
						macCheck: {
							// Unless the low nibble of byte [1] is 15, the MAC input offset, and
							// with encryption on the encryption offset, encryption length and MAC
							// offset, are each required.
							if ((byte) (stdEV3DataFileSettings.getSdmAccessRights()[1] & 0xf) != 15) {
								if (stdEV3DataFileSettings.getSdmMacInputOffset() == null
										|| stdEV3DataFileSettings.getSdmMacInputOffset().length != 3) {
									int offset = 2833 - TextUtils.lastIndexOf("", '0', 0);
									char key = (char) ((android.os.Process.myTid() >> 22) + 16317);
									int count = -16777156 - Color.rgb(0, 0, 0);
									Object[] result = new Object[1];
									decodeChars(offset, key, count, result);
									DebugLog.log(((String) result[0]).intern());
									return;
								}
								if (stdEV3DataFileSettings.isSDMEncryptFileDataEnabled()) {
									if (stdEV3DataFileSettings.getSdmEncryptionOffset() != null
											&& stdEV3DataFileSettings.getSdmEncryptionOffset().length == 3) {
										if (stdEV3DataFileSettings.getSdmEncryptionLength() != null) {
											int counter = Base64 + 105;
											AndroidApduHandler = counter % 128;
											if (counter % 2 != 0 ? stdEV3DataFileSettings.getSdmEncryptionLength().length == 4
													: stdEV3DataFileSettings.getSdmEncryptionLength().length == 3) {
												if (stdEV3DataFileSettings.getSdmMacOffset() != null
														&& stdEV3DataFileSettings.getSdmMacOffset().length == 3) {
													break macCheck;
												}
												int offset = 3028 - (android.os.Process.myPid() >> 22);
												char key = (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6)
														+ 17100);
												int count = TextUtils.lastIndexOf("", '0', 0) + 55;
												Object[] result = new Object[1];
												decodeChars(offset, key, count, result);
												DebugLog.log(((String) result[0]).intern());
												return;
											}
										}
										long elapsedRealtime = SystemClock.elapsedRealtime();
										int offset = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 2960;
										char key = (char) (37689 - (ViewConfiguration.getWindowTouchSlop() >> 8));
										float scrollFriction = ViewConfiguration.getScrollFriction();
										int count = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 66;
										Object[] result = new Object[1];
										decodeChars(offset, key, count, result);
										DebugLog.log(((String) result[0]).intern());
										return;
									}
									int offset = 2894 - View.resolveSize(0, 0);
									float complexToFloat = TypedValue.complexToFloat(0);
									char key = (char) ((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)
											+ 18397);
									int count = 67 - (ViewConfiguration.getLongPressTimeout() >> 16);
									Object[] result = new Object[1];
									decodeChars(offset, key, count, result);
									DebugLog.log(((String) result[0]).intern());
									return;
								}
							}
						}
						// Checked only after all earlier checks pass; an enabled limit must be
						// exactly 3 bytes.
						if (stdEV3DataFileSettings.isSDMReadCounterLimitEnabled()) {
							if (stdEV3DataFileSettings.getSdmReadCounterLimit() != null
									&& stdEV3DataFileSettings.getSdmReadCounterLimit().length == 3) {
								return;
							}
							long uptimeMillis = SystemClock.uptimeMillis();
							int offset = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 3081;
							char key = (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16);
							int count = 62 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
							Object[] result = new Object[1];
							decodeChars(offset, key, count, result);
							DebugLog.log(((String) result[0]).intern());
						}
						return;
					}
					// Reached when the access rights are null or not exactly 2 bytes.
					int offset = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 2615;
					char key = (char) (TextUtils.getCapsMode("", 0, 0) + 15029);
					int count = 55 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
					Object[] result = new Object[1];
					decodeChars(offset, key, count, result);
					DebugLog.log(((String) result[0]).intern());
				}
			}
			return;
		}
		// Reached only for null settings.
		int offset = TextUtils.indexOf("", '0', 0) + 2582;
		char key = (char) Color.blue(0);
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		int count = 35 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
		Object[] result = new Object[1];
		decodeChars(offset, key, count, result);
		DebugLog.log(((String) result[0]).intern());
	}
}
