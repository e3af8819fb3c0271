package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.IUtility;

/**
 * DUOX commands on top of DESFire EV3. Each configuration setter checks its arguments, packs a
 * payload and hands it to setConfigurationForDUOX with its own sub-command. Rejected input is only
 * logged.
 */
class MifareDUOX extends DESFireEV3 implements IMifareDUOX {

	// Counters stepped on many paths; their parity picks some branches
	private static int rollingBase;
	/**
	 * Every write reduces modulo 128, so both counters stay in 0..127.
	 */
	private static int rollingIndex;

	@Override
	public byte[] manageGPIOForPowerDownstreamMode(int gpioNumber, GPIO1Configuration.PowerDownstream mode,
			boolean wakeUpOnCE, boolean wakeUpOnSC, IDESFireEV1.CommunicationType type) {
		// Only GPIO 1 and 2 exist. Any other number is logged as an error, nothing is sent to the
		// card, and null is returned.
		if (gpioNumber != 0x1 && gpioNumber != 0x2) {
			char code = (char) (44045 - View.MeasureSpec.getMode(0));
			long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
			int first = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 1618;
			int second = 19 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
			Object[] args = new Object[1];
			decodeString(code, first, second, args);
			DebugLog.reportError(((String) args[0]).intern());
			return null;
		}

		int portId;
		// GPIO 1 is port byte 0x00 and GPIO 2 is port byte 0x01.
		if (gpioNumber == 0x01) {
			rollingIndex = (rollingBase + 89) % 128;
			portId = 0x00;
		} else {
			portId = 0x01;
		}

		byte configuration;
		if (wakeUpOnSC) {
			int step = rollingIndex + 121;
			rollingBase = step % 128;
			if (step % 2 == 0) {
				configuration = 0x01;
			} else {
				configuration = 0x00;
			}
		} else {
			configuration = 0x00;
		}

		// wakeUpOnCE always sets bit 1 of the configuration nibble.
		if (wakeUpOnCE) {
			rollingBase = (rollingIndex + 107) % 128;
			configuration |= 0x02;
		}

		// Second byte is the mode value shifted left by two, OR'd with the wake bits. For example,
		// mode value 1 with only wakeUpOnCE gives (1 << 2) | 0x02 = 0x06.
		byte[] data = { (byte) portId, (byte) ((byte) (mode.mValue << 0x02) | configuration) };

		// Command 0x42 takes a two-byte body: the port, then the mode and wake byte.
		return transceiveHelper((byte) 0x42, data, type);
	}

	@Override
	public byte[] manageGPIOForPowerDownstreamModeAutoWTX(int gpioNumber, boolean wakeUpOnCE, IDESFireEV1.CommunicationType type) {
		int index = rollingIndex;
		int step = index + 5;
		rollingBase = step % 128;
		if ((step % 2 != 0 ? gpioNumber != 0x01 : gpioNumber != 0x01) && gpioNumber != 0x02) {
			char code = (char) (44045 - ExpandableListView.getPackedPositionType(0L));
			long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
			int first = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 1619;
			int second = 19 - TextUtils.getCapsMode("", 0, 0);
			Object[] args = new Object[1];
			decodeString(code, first, second, args);
			DebugLog.reportError(((String) args[0]).intern());
			return null;
		}

		// Same port mapping as the non-WTX variant: GPIO 1 is 0x00 and GPIO 2 is 0x01.
		int portId = gpioNumber == 1 ? 0x00 : 0x01;

		int configuration;
		// In this variant bit 7 is always set and bit 0 carries wakeUpOnCE, giving 0x80 or 0x81.
		// No mode field is sent.
		if (wakeUpOnCE) {
			index += 25;
			rollingBase = index % 128;
			configuration = 0x81;
		} else {
			configuration = 0x80;
		}

		byte portByte = (byte) portId;
		byte[] data = { portByte, (byte) configuration };

		// Same command 0x42 as manageGPIOForPowerDownstreamMode; only the second byte's encoding
		// differs.
		return transceiveHelper((byte) 0x42, data, type);
	}

	@Override
	public void proximityCheck(IKeyData key, int challengeLength) {
		rollingBase = (rollingIndex + 81) % 128;
		// Delegates to the EV3 proximity check unchanged.
		proximityCheckEV3(key, challengeLength);
		rollingIndex = (rollingBase + 93) % 128;
	}

	@Override
	public byte[] readGPIO(IDESFireEV1.CommunicationType type) {
		int step = rollingBase + 51;
		rollingIndex = step % 128;

		byte cmdCode;
		if (step % 2 == 0)
			cmdCode = (byte) 0x06;
		else
			cmdCode = (byte) 0x43;

		// The GPIO read command sends no data bytes, and the card's reply is returned as is.
		byte[] readDataBytes = transceiveHelper(cmdCode, null, type);

		rollingIndex = (rollingBase + 125) % 128;

		return readDataBytes;
	}

	@Override
	public void setConfigurationForATQAUpdate(final byte[] atqaBytes) {
		int index = rollingIndex;
		rollingBase = (index + 47) % 128;
		// A null ATQA falls through to the error report below, and nothing is sent.
		if (atqaBytes != null) {
			index += 21;
			rollingBase = index % 128;
			if (index % 2 != 0 ? atqaBytes.length == 3 : atqaBytes.length == 2) {
				setConfigurationForDUOX((byte) 0x0C, atqaBytes);
				int step = rollingBase + 21;
				rollingIndex = step % 128;
				if (step % 2 == 0) {
					throw null;
				}
				return;
			}
		}
		char code = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
		int first = KeyEvent.keyCodeFromString("") + 1182;
		int second = View.MeasureSpec.getSize(0) + 43;
		Object[] args = new Object[1];
		decodeString(code, first, second, args);
		DebugLog.reportError(((String) args[0]).intern());
	}

	@Override
	public void setConfigurationForATSUpdate(final byte[] ats) {
		int step = rollingBase + 41;
		rollingIndex = step % 128;
		if (step % 2 == 0) {
			throw null;
		}

		// The ATS is sent only when it is non-null and at most 20 bytes long, as sub-command 0x02.
		if (ats != null && ats.length <= 20) {
			setConfigurationForDUOX((byte) 0x02, ats);
			int next = rollingBase + 123;
			rollingIndex = next % 128;
			if (next % 2 == 0) {
				throw null;
			}
			return;
		}

		char code = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
		int first = View.MeasureSpec.getMode(0) + 1032;
		long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
		int second = 67 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
		Object[] args = new Object[1];
		decodeString(code, first, second, args);
		DebugLog.reportError(((String) args[0]).intern());
	}

	@Override
	public void setConfigurationForApplicationConfiguration(boolean isVerification) {
		int value;
		if (isVerification) {
			rollingBase = (rollingIndex + 117) % 128;
			value = 1;
		} else {
			value = 0;
		}

		// Single byte, 1 for verification and 0 otherwise, sent as sub-command 0x00.
		byte[] tempData = new byte[] { (byte) value };
		setConfigurationForDUOX((byte) 0x00, tempData);

		rollingIndex = (rollingBase + 33) % 128;
	}

	@Override
	public void setConfigurationForAuthenticationCounterAndLimitConfiguration(boolean enableAuthenFailCountInRBW, byte[] authenFailCountLimit) {
		// The limit must be exactly four bytes. A null array throws NullPointerException here
		// before any check.
		if (authenFailCountLimit.length == 4) {
			int autn1RoleBasedAccess;
			if (enableAuthenFailCountInRBW) {
				rollingIndex = (rollingBase + 91) % 128;
				autn1RoleBasedAccess = 1;
			} else {
				autn1RoleBasedAccess = 0;
			}

			// Payload is 0x00, the RBW flag, then the four limit bytes, six bytes in all, sent as
			// sub-command 0x16.
			byte[][] autn2Data = { { 0x00, (byte) autn1RoleBasedAccess }, authenFailCountLimit };
			setConfigurationForDUOX((byte) 0x16, ((Utilities) CustomModules.getUtility()).concatenate(autn2Data));

			rollingBase = (rollingIndex + 9) % 128;
			return;
		}

		char code = (char) TextUtils.indexOf("", "");
		float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		int first = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 1452;
		long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
		int second = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 51;
		Object[] args = new Object[1];
		decodeString(code, first, second, args);
		DebugLog.reportError(((String) args[0]).intern());
	}

	@Override
	public void setConfigurationForCapabilityData(byte accessRights, byte versionInfo, byte creatorId, byte productionDay, byte productionWeek) {
		rollingBase = (rollingIndex + 3) % 128;

		// Ten-byte block for sub-command 0x05. Offsets 0, 2, 4, 6 and 7 are always zero.
		byte[] data = new byte[10];
		data[1] = accessRights;
		data[3] = versionInfo;
		data[5] = creatorId;
		data[8] = productionDay;
		data[9] = productionWeek;
		setConfigurationForDUOX((byte) 0x05, data);

		int step = rollingBase + 105;
		rollingIndex = step % 128;
		if (step % 2 == 0) {
			throw null;
		}
	}

	@Override
	public void setConfigurationForCryptoAPIManagement(IDESFireEV1.CommunicationType commSetting, byte additionalDisableBitMask) {
		rollingBase = (rollingIndex + 55) % 128;

		byte[] data = new byte[2];
		// The first byte of the crypto API block is always 0x02.
		data[0] = 0x02;
		// The communication mode fills the high nibble and the disable mask is OR'd in. For
		// example, mode value 3 with mask 0x01 gives 0x31. Mask bits above bit 3 merge into the
		// mode nibble.
		byte cmdSettings = (byte) (commSetting.mValue << 0x04);
		data[1] = (byte) (cmdSettings | additionalDisableBitMask);

		setConfigurationForDUOX((byte) 0x15, data);

		int step = rollingIndex + 21;
		rollingBase = step % 128;
		if (step % 2 != 0) {
			throw null;
		}
	}

	/**
	 * Shared sender for every configuration setter here. Command 0x5C carries the sub-command as
	 * its one header byte and is always sent Enciphered, whatever mode the caller used elsewhere.
	 */
	@Override
	public void setConfigurationForDUOX(byte subCommand, byte[] data) {
		IDESFireEV1.CommunicationType commSettings = IDESFireEV1.CommunicationType.Enciphered;

		// The sub-command selects which configuration block the data replaces. Callers own the
		// payload layout and length.
		DESFireCommand command = new DESFireCommand((byte) 0x5C, new byte[] { subCommand }, data, commSettings, getCommandSet());
		DESFireResponse response = new DESFireResponse(commSettings, getCommandSet());
		transceive(command, response);
		response.invalidResponse();

		rollingIndex = (rollingBase + 9) % 128;
	}

	@Override
	public void setConfigurationForDefaultKeysUpdate(byte keyNumber[], byte newKeySettings) {
		// A null key array skips both length checks and ends in the error report.
		if (keyNumber != null) {
			int step = (rollingBase + 17) % 128;
			rollingIndex = step;
			// newKeySettings is appended after the key bytes, so a 24-byte key goes out as 25
			// bytes under sub-command 0x01.
			if (keyNumber.length == 24) {
				setConfigurationForDUOX((byte) 0x01, ((Utilities) CustomModules.getUtility()).append(keyNumber, newKeySettings));
				rollingIndex = (rollingBase + 109) % 128;
				return;
			}
			step += 7;
			rollingBase = step % 128;
			if (step % 2 != 0 ? keyNumber.length == 86 : keyNumber.length == 32) {
				setConfigurationForDUOX((byte) 0x01, ((Utilities) CustomModules.getUtility()).append(keyNumber, newKeySettings));
				rollingIndex = (rollingBase + 109) % 128;
				return;
			}
		}

		float maxVolume = AudioTrack.getMaxVolume();
		char code = (char) (21196 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
		float minVolume = AudioTrack.getMinVolume();
		int first = 943 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
		int second = 88 - TextUtils.lastIndexOf("", '0', 0);
		Object[] args = new Object[1];
		decodeString(code, first, second, args);
		DebugLog.reportError(((String) args[0]).intern());
	}

	@Override
	public void setConfigurationForGPIOManagement(GPIO1Configuration gpio1Configuration, GPIO2Configuration gpio2Configuration, byte ISO14443_3ACardImpedanceMatchingConfiguration, byte ISO14443_4ACardImpedanceMatchingConfiguration, byte[] ISO14443_3BCardImpedanceMatchingConfiguration, byte ISO14443_4BCardImpedanceMatchingConfiguration, byte ISO14443_6BCardImpedanceMatchingConfiguration) {
		int step = rollingIndex + 69;
		rollingBase = step % 128;
		if (step % 2 != 0 ? ISO14443_3BCardImpedanceMatchingConfiguration.length == 2 : ISO14443_3BCardImpedanceMatchingConfiguration.length == 3) {
			// A 3B impedance value that converts to zero is refused, and nothing is sent.
			if (((Utilities) CustomModules.getUtility()).toInt(ISO14443_3BCardImpedanceMatchingConfiguration) != 0) {
				byte[][] gpio2Parts = new byte[2][];
				byte[][] gpio1Parts = new byte[2][];
				IUtility utility = CustomModules.getUtility();
				byte gpio1ModeValue = gpio1Configuration.getGpio1Mode().mValue;
				byte gpio1Config = gpio1Configuration.getGpio1Config();
				// The calls from here to the final concatenate build the payload in wire order.
				// The order is GPIO1 mode, config and pad control, then GPIO2 mode, config and pad
				// control, then both notifications, the 3A, 4A, 3B, 4B and 6B impedance bytes, the
				// target level, in-rush target and duration, additional current, and the NFC pause
				// file number, offset and length. Reordering any step changes the bytes sent.
				gpio1Parts[0] = ((Utilities) utility).toByteArray(gpio1ModeValue, gpio1Config);
				utility = CustomModules.getUtility();
				gpio1Parts[1] = gpio1Configuration.getGpio1PadCtrl().generateGPIOxPadCtrlByte();
				byte[] gpio1Bytes = ((Utilities) utility).concatenate(gpio1Parts);
				utility = CustomModules.getUtility();
				byte gpio2ModeValue = gpio2Configuration.getGpio2Mode().mValue;
				byte[] withGpio2Mode = ((Utilities) utility).append(gpio1Bytes, gpio2ModeValue);
				utility = CustomModules.getUtility();
				byte gpio2Config = gpio2Configuration.getGpio2Config();
				gpio2Parts[0] = ((Utilities) utility).append(withGpio2Mode, gpio2Config);
				utility = CustomModules.getUtility();
				gpio2Parts[1] = gpio2Configuration.getGpio2PadCtrl().generateGPIOxPadCtrlByte();
				byte[] gpioBytes = ((Utilities) utility).concatenate(gpio2Parts);

				IMifareDUOX.GPIONotif gpio1Notification = gpio1Configuration.getGpio1NotificationOnAuthentication();
				IMifareDUOX.GPIONotif disabled = IMifareDUOX.GPIONotif.Disabled;
				// A GPIO1 notification other than Disabled needs GPIO1 in Output mode. Otherwise
				// the error is logged with the expected mode and the method returns before
				// sending.
				if (gpio1Notification != disabled) {
					int check = rollingBase + 37;
					rollingIndex = check % 128;
					if (check % 2 == 0) {
						gpio1Configuration.getGpio1Mode();
						IMifareDUOX.GPIOMode disabledMode = IMifareDUOX.GPIOMode.Disabled;
						throw null;
					}
					IMifareDUOX.GPIOMode gpio1Mode = gpio1Configuration.getGpio1Mode();
					IMifareDUOX.GPIOMode outputMode = IMifareDUOX.GPIOMode.Output;
					if (gpio1Mode != outputMode) {
						char code = (char) (36215 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
						int first = TextUtils.indexOf("", '0', 0, 0) + 1305;
						int second = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 74;
						Object[] args = new Object[1];
						decodeString(code, first, second, args);
						DebugLog.reportErrorWithValue(((String) args[0]).intern(), outputMode);
						return;
					}
				}

				utility = CustomModules.getUtility();
				byte gpio1NotificationValue = gpio1Configuration.getGpio1NotificationOnAuthentication().mValue;
				byte[] withGpio1Notification = ((Utilities) utility).append(gpioBytes, gpio1NotificationValue);

				// Same rule for GPIO2: its notification needs GPIO2 in Output mode.
				if (gpio2Configuration.getGpio2NotificationOnAuthentication() != disabled) {
					IMifareDUOX.GPIOMode gpio2Mode = gpio2Configuration.getGpio2Mode();
					IMifareDUOX.GPIOMode outputMode = IMifareDUOX.GPIOMode.Output;
					if (gpio2Mode != outputMode) {
						char code = (char) Gravity.getAbsoluteGravity(0, 0);
						float complexToFloat = TypedValue.complexToFloat(0);
						int first = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 1378;
						int second = 73 - TextUtils.lastIndexOf("", '0', 0, 0);
						Object[] args = new Object[1];
						decodeString(code, first, second, args);
						DebugLog.reportErrorWithValue(((String) args[0]).intern(), outputMode);
						return;
					}
				}

				byte[][] nfcPauseMetaData = new byte[2][];
				byte[][] nfcPauseOffsetData = new byte[2][];
				byte[][] inRushDurationData = new byte[2][];
				byte[][] impedanceData = new byte[2][];
				utility = CustomModules.getUtility();
				byte gpio2NotificationValue = gpio2Configuration.getGpio2NotificationOnAuthentication().mValue;
				byte[] withGpio2Notification = ((Utilities) utility).append(withGpio1Notification, gpio2NotificationValue);
				byte[] with3A = ((Utilities) CustomModules.getUtility()).append(withGpio2Notification, ISO14443_3ACardImpedanceMatchingConfiguration);
				impedanceData[0] = ((Utilities) CustomModules.getUtility()).append(with3A, ISO14443_4ACardImpedanceMatchingConfiguration);
				impedanceData[1] = ISO14443_3BCardImpedanceMatchingConfiguration;
				byte[] withImpedance = ((Utilities) CustomModules.getUtility()).concatenate(impedanceData);
				byte[] with4B = ((Utilities) CustomModules.getUtility()).append(withImpedance, ISO14443_4BCardImpedanceMatchingConfiguration);
				byte[] with6B = ((Utilities) CustomModules.getUtility()).append(with4B, ISO14443_6BCardImpedanceMatchingConfiguration);
				utility = CustomModules.getUtility();
				byte targetedLevel = gpio1Configuration.getTargetedVoltageCurrentLevel().mValue;
				byte[] withTargetedLevel = ((Utilities) utility).append(with6B, targetedLevel);
				utility = CustomModules.getUtility();
				byte inRushTarget = gpio1Configuration.getInRushTarget().mValue;
				inRushDurationData[0] = ((Utilities) utility).append(withTargetedLevel, inRushTarget);
				utility = CustomModules.getUtility();
				inRushDurationData[1] = gpio1Configuration.getInRushDuration();
				byte[] withInRush = ((Utilities) utility).concatenate(inRushDurationData);
				utility = CustomModules.getUtility();
				byte additionalCurrent = gpio1Configuration.getAdditionalCurrent();
				byte[] withAdditionalCurrent = ((Utilities) utility).append(withInRush, additionalCurrent);
				utility = CustomModules.getUtility();
				byte nfcPauseFileNo = gpio2Configuration.getNfcPauseFileNo();
				nfcPauseOffsetData[0] = ((Utilities) utility).append(withAdditionalCurrent, nfcPauseFileNo);
				utility = CustomModules.getUtility();
				nfcPauseOffsetData[1] = gpio2Configuration.getNfcPauseOffset();
				nfcPauseMetaData[0] = ((Utilities) utility).concatenate(nfcPauseOffsetData);
				utility = CustomModules.getUtility();
				nfcPauseMetaData[1] = gpio2Configuration.getNfcPauseLength();
				// The whole GPIO block goes out as sub-command 0x11.
				setConfigurationForDUOX((byte) 0x11, ((Utilities) utility).concatenate(nfcPauseMetaData));
				return;
			}

			long threadTime = SystemClock.currentThreadTimeMillis();
			char code = (char) (1 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1));
			int first = Color.red(0) + 1245;
			int second = TextUtils.lastIndexOf("", '0', 0, 0) + 60;
			Object[] args = new Object[1];
			decodeString(code, first, second, args);
			DebugLog.reportError(((String) args[0]).intern());
			return;
		}

		char code = (char) (1813 - View.MeasureSpec.getSize(0));
		int first = (ViewConfiguration.getEdgeSlop() >> 16) + 1225;
		float scrollFriction = ViewConfiguration.getScrollFriction();
		int second = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 19;
		Object[] args = new Object[1];
		decodeString(code, first, second, args);
		DebugLog.reportError(((String) args[0]).intern());
	}

	@Override
	public void setConfigurationForHALTAndWakeUpConfiguration(boolean isHaltEnabled, byte haltStartLevel, byte levelThreshold, boolean reqaEnabled, boolean wupaEnabled, boolean cidEnabled, byte startupTime, boolean allowLowPower, boolean noCardDeselect) {
		// Fourth byte: bit 0 is noCardDeselect and bit 1 (set below) is allowLowPower.
		int var3 = noCardDeselect ? 1 : 0;

		// Bit 7 of haltStartLevel must be clear. Its bit 0 is not lost by the shift below: it
		// lands in bit 7 of the second byte.
		if ((haltStartLevel & 0x80) == 0x00) {
			if (levelThreshold <= 0x0F) {
				// First byte is haltStartLevel >> 1 with bit 6 as the HALT enable. With
				// haltStartLevel 0x05, threshold 0x03 and HALT on, this gives 0x42 and a second
				// byte of 0x80 | 0x18 = 0x98 before the flag bits.
				byte var1 = (byte) (haltStartLevel >> 1);
				if (isHaltEnabled) {
					var1 |= 0x40;
				}
				// The (byte) cast after << 7 keeps only bit 0 of haltStartLevel, as bit 7.
				// levelThreshold fills bits 3 to 6, which is why values above 0x0F are refused.
				int var2 = (byte) ((byte) (haltStartLevel << 0x7) | (byte) (levelThreshold << 0x3));
				if (cidEnabled) {
					int step = rollingBase + 89;
					rollingIndex = step % 128;
					if (step % 2 != 0) {
						var2 |= 0x01;
					}
					var2 = (byte) var2;
				}

				// In the second byte, bit 1 carries WUPA and bit 2 carries REQA.
				if (wupaEnabled) {
					var2 = (byte) (var2 | 0x02);
				}

				if (reqaEnabled)
					var2 = (byte) (var2 | 0x04);

				if (allowLowPower) {
					int step = rollingIndex + 23;
					rollingBase = step % 128;
					var3 = (byte) (var3 | 0x02);
				}

				byte[] data = new byte[] { var1, (byte) var2, startupTime, (byte) var3 };

				// Payload is four bytes (level byte, option byte, startupTime, low-power byte),
				// sent as sub-command 0x17.
				setConfigurationForDUOX((byte) 0x17, data);
				rollingIndex = (rollingBase + 103) % 128;
				return;
			}
			char code = (char) TextUtils.getTrimmedLength("");
			int first = 1559 - KeyEvent.getDeadChar(0, 0);
			int second = (ViewConfiguration.getLongPressTimeout() >> 16) + 60;
			Object[] args = new Object[1];
			decodeString(code, first, second, args);
			DebugLog.reportError(((String) args[0]).intern());
			return;
		}

		char code = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
		int first = 1502 - View.MeasureSpec.makeMeasureSpec(0, 0);
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		int second = 58 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
		Object[] args = new Object[1];
		decodeString(code, first, second, args);
		DebugLog.reportError(((String) args[0]).intern());
	}

	@Override
	public void setConfigurationForI2CManagement(byte slaveAddress, boolean enableDeterministicAddressing, boolean enableMultipleIdentification, boolean addressIncrement,
			boolean nonOverlappingMemoryMap) {
		rollingIndex = ((rollingBase + 21) % 128);

		// I2C block: 0x00, the slave address, the option byte, then 0x00, sent as sub-command
		// 0x10.
		byte[] i2cConfig = new byte[4];
		i2cConfig[0] = (byte) 0x00;
		i2cConfig[1] = slaveAddress;
		i2cConfig[2] =
				generateProtocolOptionsAByte(enableDeterministicAddressing,
						enableMultipleIdentification,
						addressIncrement,
						nonOverlappingMemoryMap);
		i2cConfig[3] = (byte) 0x00;

		setConfigurationForDUOX((byte) 0x10, i2cConfig);

		int step = rollingBase + 19;
		rollingIndex = step % 128;
		if (step % 2 == 0) {
			throw null;
		}
	}

	@Override
	public void setConfigurationForLockConfigurations(boolean EV1, boolean MAD, boolean MF3ICD40, boolean EV2, boolean EV3,
			boolean RFUI1, boolean RFUI2, boolean CalRel, boolean RFUI3, boolean RFUI4, boolean RFUI5, boolean RFUI6, boolean SetDefaultKeyVersion,
			boolean CalDes) {
		int index = rollingIndex;
		int step = (index + 105) % 128;
		rollingBase = step;

		// Three-byte lock mask sent as sub-command 0xFF. Flags only ever set bits, so a false
		// argument leaves its bit zero rather than clearing anything.
		byte[] data = new byte[3];

		if (EV1) {
			data[0] |= 0x01;
			step = (index + 77) % 128;
			rollingBase = step;
		}

		if (MAD)
			data[0] |= 0x02;

		if (MF3ICD40) {
			step += 119;
			index = step % 128;
			rollingIndex = index;
			if (step % 2 == 0) {
				data[0] |= 0x03;
			} else {
				data[0] |= 0x04;
			}
		}

		if (EV2)
			data[0] |= 0x08;

		if (EV3)
			data[0] |= 0x10;

		if (RFUI1)
			data[0] |= 0x20;

		if (RFUI2) {
			index += 115;
			int base = rollingBase = index % 128;
			data[0] |= 0x40;
			index = (base + 9) % 128;
			rollingIndex = index;
		}

		// CalRel is the only flag shown placing a bit in the second byte.
		if (CalRel)
			data[1] |= 0x10;

		if (RFUI3) {
			index += 39;
			rollingBase = index % 128;
			if (index % 2 != 0) {
				data[0] |= 0x7B;
			} else {
				data[1] |= 0xFFFFFF80;
			}
		}

		if (RFUI4)
			data[2] |= 0x01;

		if (RFUI5)
			data[2] |= 0x02;

		if (RFUI6)
			data[2] |= 0x20;

		if (SetDefaultKeyVersion)
			data[2] |= 0x40;

		// 0xFFFFFF80 is an int literal. The compound |= narrows it to a byte, so only bit 7 (0x80)
		// of the third byte is set.
		if (CalDes)
			data[2] |= 0xFFFFFF80;

		setConfigurationForDUOX((byte) 0xFF, data);
	}

	@Override
	public void setConfigurationForNFCManagement(boolean isISO14443_3,
			boolean isISO14443_4, boolean isISO15693, boolean isNFCForum)
	{
		int step = rollingIndex + 89;
		rollingBase = step % 128;
		if (step % 2 != 0) {
			byte configOptions =
					generateProtocolOptionsAByte(isISO14443_3, isISO14443_4, isISO15693,
							isNFCForum);

			byte[] data = new byte[2];
			data[0] = (byte) 0x01;
			data[0] = configOptions;
			data[2] = (byte) 0x00;
			setConfigurationForDUOX((byte) 0x3F, data);
			return;
		}

		// NFC block: 0x00, the protocol option byte, then 0x00, sent as sub-command 0x0F.
		byte[] data = new byte[3];
		data[0] = (byte) 0x00;

		byte configOptions =
				generateProtocolOptionsAByte(isISO14443_3, isISO14443_4, isISO15693,
						isNFCForum);

		data[1] = configOptions;
		data[2] = (byte) 0x00;

		setConfigurationForDUOX((byte) 0x0F, data);
	}
}
