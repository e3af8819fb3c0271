/*
 * Holds the access settings of an EV2 application: the two EV1 key settings bytes handled by the
 * superclass, plus a third settings byte whose bits 0x1, 0x2 and 0x4 turn on key sets, VC keys and
 * capability data, plus four bytes of key set data. The two constructors read the third byte only
 * when bit 0x10 of the second byte is set, and read key set data only when the key sets bit is on.
 * The static factory reads a different layout where byte 2 is already the active key set version.
 * toByteArray writes the same form back out. The nested Builder collects values, validates two of
 * them and copies everything into a new object in buildEV2; its setters all update the static
 * counters currentState and lastState, which every Builder instance shares.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import com.codec.state.DecodeState;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.defaultimpl.Utilities;

public class EV2ApplicationKeySettings extends EV1ApplicationKeySettings {
	/**
	 * Filled from the bytes only when key sets are enabled, except in the static factory, which
	 * stores it whenever the array has a third byte.
	 */
	protected int activeKeySetVersion;
	protected boolean applicationCapabilityData = false;
	/**
	 * Bit 0x1 of key settings 3; it decides whether the key set bytes are read on parsing and
	 * appended by toByteArray.
	 */
	protected boolean applicationKeySets;
	protected boolean applicationVCKeys = false;
	protected int maxKeySize;
	protected int numberOfKeySets;
	/**
	 * Array parsing keeps only the low three bits (0..7), but the seven-byte constructor and both
	 * setters store the byte as given.
	 */
	protected byte rollKeysetAccessRight;
	/**
	 * Bit in the second settings byte that marks a third settings byte; toByteArray sets the same
	 * bit with the literal 0x10.
	 */
	protected static final byte KEYSETTING3_PRESENT = 0x10;

	/**
	 * The fields declared here keep Java defaults: all three flags false and all numbers zero.
	 */
	public EV2ApplicationKeySettings() {
		super();
	}

	/**
	 * byte0 and byte1 go to the EV1 superclass; byte2 is read only when byte1 has bit 0x10,
	 * otherwise the flags stay false and byte3 to byte6 are ignored. Example: byte1 = 0x1E has
	 * 0x10, byte2 = 0x05 gives key sets true, VC keys false, capability data true, so byte3 to
	 * byte6 are stored.
	 */
	public EV2ApplicationKeySettings(byte byte0, byte byte1, byte byte2,
			byte byte3, byte byte4, byte byte5, byte byte6) {
		super(byte0, byte1);
		if ((byte1 & KEYSETTING3_PRESENT) == KEYSETTING3_PRESENT) {
			if ((byte2 & 0x1) == 0x1) {
				this.setApplicationKeySets(true);
			} else {
				this.setApplicationKeySets(false);
			}

			if ((byte2 & 0x2) == 0x2) {
				this.setApplicationVCKeys(true);
			} else {
				this.setApplicationVCKeys(false);
			}

			if ((byte2 & 0x4) == 0x4) {
				this.setApplicationCapabilityData(true);
			} else {
				this.setApplicationCapabilityData(false);
			}
		}

		if (this.isApplicationKeySetsSet()) {
			// The int casts sign-extend, so a byte of 0xFF is stored as -1, not 255.
			this.setActiveKeySetVersion((int) (byte3));
			this.setNumberOfKeySets((int) (byte4));
			this.setMaxKeySize((int) (byte5));
			this.setRollKeysetAccessRight(byte6);
		}
	}

	public EV2ApplicationKeySettings(byte[] byteArray) {
		// byteArray[1] is read before any length check, so the array needs at least two bytes;
		// each later byte is optional and is read only if present.
		super(byteArray);
		if ((byteArray[1] & KEYSETTING3_PRESENT) == KEYSETTING3_PRESENT
				&& byteArray.length >= 3) {
			// Application key settings 3
			if ((byteArray[2] & 0x1) == 0x1) {
				this.setApplicationKeySets(true);
			} else {
				this.setApplicationKeySets(false);
			}

			if ((byteArray[2] & 0x2) == 0x2) {
				this.setApplicationVCKeys(true);
			} else {
				this.setApplicationVCKeys(false);
			}

			if ((byteArray[2] & 0x4) == 0x4) {
				this.setApplicationCapabilityData(true);
			} else {
				this.setApplicationCapabilityData(false);
			}
		}

		// Active keyset version
		if (this.isApplicationKeySetsSet() && byteArray.length >= 4) {
			this.setActiveKeySetVersion((int) (byteArray[3]));
		}

		// number of keysets
		if (this.isApplicationKeySetsSet() && byteArray.length >= 5) {
			this.setNumberOfKeySets((int) (byteArray[4]));
		}

		// max key size
		if (this.isApplicationKeySetsSet() && byteArray.length >= 6) {
			this.setMaxKeySize((int) (byteArray[5]));
		}

		// rollKeysetAccessRight
		if (this.isApplicationKeySetsSet() && byteArray.length >= 7) {
			// Only the low three bits are kept, for example 0x3A becomes 0x02.
			this.setRollKeysetAccessRight((byte) (byteArray[6] & 0x07));
		}
	}

	/**
	 * Reads a shorter layout with no key settings 3 byte: byte 2 is the active version, and merely
	 * having a byte 3 turns key sets on. VC keys and capability data are never set here and stay
	 * false.
	 */
	public static EV2ApplicationKeySettings createEV2ApplicationKeySettings(
			byte[] byteArray) {
		EV2ApplicationKeySettings appKeySet = new EV2ApplicationKeySettings();
		// Low nibble of byte 0 holds four flags: 0x8 and 0x1 mean changeable when set, while 0x2
		// and 0x4 are inverted, so a set bit means authentication is not required.
		int byte0 = (int) (byteArray[0] & 0xF);

		if ((byte0 & 0x8) == 0x8) {
			appKeySet.setAppKeySettingsChangeable(true);
		} else {
			appKeySet.setAppKeySettingsChangeable(false);
		}

		if ((byte0 & 0x1) == 0x1) {
			appKeySet.setAppMasterKeyChangeable(true);
		} else {
			appKeySet.setAppMasterKeyChangeable(false);
		}

		if ((byte0 & 0x2) == 0x2) {
			appKeySet.setAuthenticationRequiredForFileManagement(false);
		} else {
			appKeySet.setAuthenticationRequiredForFileManagement(true);
		}

		if ((byte0 & 0x4) == 0x4) {
			appKeySet.setAuthenticationRequiredForFileConfigurationData(false);
		} else {
			appKeySet.setAuthenticationRequiredForFileConfigurationData(true);
		}

		// Upper nibble of byte 0 becomes the key change access right; the mask works on an int, so
		// no sign problem arises, for example 0xA5 gives 0x0A.
		appKeySet.appKeyChangeAccessRight = (byte) ((byteArray[0] & 0xF0) >> 4 & 0xF);

		// max applications keys
		appKeySet.setMaxNumberOfApplicationKeys((byte) (byteArray[1] & 0x0F));

		// key type of application keys
		KeyType keyTypeOfApplicationKeys = EV1ApplicationKeySettings
				.getKeyTypeBaseOnKeySettingBytes(byteArray[1]);
		appKeySet.setKeyTypeOfApplicationKeys(keyTypeOfApplicationKeys);

		// isoFileIdentifierPresent
		appKeySet.setIsoFileIdentifierPresent(false);

		// Unlike the constructors, no flag is checked before the key set bytes are read.
		if (byteArray.length >= 3) {
			appKeySet.setActiveKeySetVersion((int) (byteArray[2]));
		}

		if (byteArray.length >= 4) {
			appKeySet.setApplicationKeySets(true);
			appKeySet.setNumberOfKeySets((int) (byteArray[3]));
		}

		if (byteArray.length >= 5) {
			appKeySet.setMaxKeySize((int) (byteArray[4]));
		}

		if (byteArray.length >= 6) {
			appKeySet.setRollKeysetAccessRight((byte) (byteArray[5] & 0x07));
		}
		return appKeySet;
	}

	public int getActiveKeySetVersion() {
		return activeKeySetVersion;
	}

	/**
	 * Returns the same field as getActiveKeySetVersion.
	 */
	public int getApplicationKeySetVersion() {
		return activeKeySetVersion;
	}

	public int getMaxKeySize() {
		return maxKeySize;
	}

	public int getNumberOfKeySets() {
		return numberOfKeySets;
	}

	public byte getRollKeysetAccessRight() {
		return rollKeysetAccessRight;
	}

	public boolean isApplicationCapabilityDataSet() {
		return applicationCapabilityData;
	}

	public boolean isApplicationKeySetsSet() {
		return applicationKeySets;
	}

	public boolean isApplicationVCKeysSet() {
		return applicationVCKeys;
	}

	public void setActiveKeySetVersion(int activeKeySetVersion) {
		this.activeKeySetVersion = activeKeySetVersion;
	}

	public void setApplicationCapabilityData(boolean applicationCapabilityData) {
		this.applicationCapabilityData = applicationCapabilityData;
	}

	public void setApplicationKeySets(boolean applicationKeySets) {
		this.applicationKeySets = applicationKeySets;
	}

	public void setApplicationVCKeys(boolean applicationVCKeys) {
		this.applicationVCKeys = applicationVCKeys;
	}

	public void setMaxKeySize(int maxKeySize) {
		this.maxKeySize = maxKeySize;
	}

	public void setNumberOfKeySets(int numberOfKeySets) {
		this.numberOfKeySets = numberOfKeySets;
	}

	public void setRollKeysetAccessRight(byte rollKeysetAccessRight) {
		this.rollKeysetAccessRight = rollKeysetAccessRight;
	}

	@Override
	public byte[] toByteArray() {
		// Starts from the superclass bytes and keeps them unchanged when none of the three flags
		// is on.
		byte[] b2 = super.toByteArray();
		boolean hasAesStuff = false;

		if (applicationKeySets || applicationCapabilityData
				|| applicationVCKeys) {
			hasAesStuff = true;
			// Marks in the second byte that a key settings 3 byte follows.
			b2[1] |= 0x10;
		}

		// Narrowed to bytes, so values above 127 or below -128 keep only their low eight bits, for
		// example 300 becomes 0x2C.
		byte[] b3 = { (byte) activeKeySetVersion, (byte) numberOfKeySets,
				(byte) maxKeySize, (byte) rollKeysetAccessRight };

		byte[] b4 = new byte[1];
		b4[0] = 0;

		if (applicationCapabilityData)
			b4[0] |= 4;
		if (applicationVCKeys)
			b4[0] |= 2;
		if (applicationKeySets)
			b4[0] |= 1;

		if (hasAesStuff == false)
			return b2;

		// Key settings 3 is appended, followed by the key set data when key sets are used
		if (applicationKeySets) {
			return CustomModules.getUtility().concat(new byte[][] { b2, b4, b3 });
		} else {
			return CustomModules.getUtility().concat(new byte[][] { b2, b4 });
		}
	}

	/**
	 * Returns only the superclass bytes, without bit 0x10 and without key settings 3 or key set
	 * data.
	 */
	public byte[] toByteArrayEV2() {
		byte[] b2 = super.toByteArray();

		return b2;
	}

	/**
	 * Builder setters return this so calls can be chained; setNumberOfKeySets and setMaxKeySize
	 * return null when they reject a value, so a chain continuing after them must allow for that.
	 */
	public static class Builder extends EV1ApplicationKeySettings.Builder {

		/**
		 * These static fields are shared by every Builder instance; the setters read and rewrite
		 * currentState and lastState on each call.
		 */
		private static int sequenceState;
		private static int sequenceStep = 1;
		private static int offsetKey = -402151368;
		private static int decodeKey = -667364084;
		private static int currentState;
		private static short[] encodedShorts;
		private static int indexKey = -777401362;
		private static int lastState = 1;
		/**
		 * Table that decryptString reads to produce the log text written when a value is rejected.
		 */
		private static byte[] encodedBytes = { 44, 76, -15, -27, 5, 79, 32, 90, -26, 7, 74, 73, -8, 50, 15, -9, 54, 8, 76, 67,
			-14, -13, 65, 39, 25, 75, -5, 70, 39, 19, -32, -18, -97, 14, 67, 59, 26, -7, -9, 65, 76,
			-109, 53, -120, -103, 121, -106, -126, -65, -33, 118, -117, -107, -126, -41, 64, -120, -55, 71, -125, -68,
			-115, -116, -66, -40, 64, -80, -102, -99, -8, 108, -97, -31, -16, 115, -100, -97 };

		private boolean applicationCapabilityData;
		private boolean applicationVCKeys;
		private boolean applicationKeySets;
		private int activeKeySetVersion;
		private int numberOfKeySets;
		private int maxKeySize;
		private byte rollKeysetAccessRight;

		/**
		 * Defaults: two key sets, max key size 0x18, version 0, roll right 0, flags off;
		 * applicationVCKeys is left at the Java default false.
		 */
		public Builder() {
			this.applicationCapabilityData = false;
			this.applicationKeySets = false;
			this.activeKeySetVersion = 0x00;
			this.numberOfKeySets = 0x02;
			this.maxKeySize = 0x18;
			this.rollKeysetAccessRight = 0;
		}

		// Decodes an obfuscated message from the encoded table into outStr[0]
		private static void decryptString(int start, int offset, short shift, int seed, byte mask, Object[] outStr) {
			DecodeState state = new DecodeState();
			StringBuilder stringBuilder = new StringBuilder();
			int length = EV1PICCKeySettings.Builder.unmaskInt(start, indexKey);
			int decrypted;
			if (length == -1) {
				decrypted = 1;
			} else {
				decrypted = 0;
			}
			if (decrypted != 0) {
				byte[] arrayVal = encodedBytes;
				if (arrayVal != null) {
					int arrayLength = arrayVal.length;
					byte[] decoded = new byte[arrayLength];
					sequenceState = (sequenceStep + 81) % 128;
					for (int index = 0; index < arrayLength; index++) {
						decoded[index] = EV1PICCKeySettings.Builder.unmaskByte(arrayVal[index]);
					}
					sequenceState = (sequenceStep + 9) % 128;
					arrayVal = decoded;
				}
				if (arrayVal != null) {
					length = (byte) ((byte) (int) (encodedBytes[EV1PICCKeySettings.Builder.unmaskInt(offset,
							offsetKey)] ^ 0x5a064b4dd1a9cbdaL)
							+ (int) (indexKey ^ 0x5a064b4dd1a9cbdaL));
				} else {
					length = (short) ((short) (int) (encodedShorts[(int) (offsetKey
							^ 0x5a064b4dd1a9cbdaL) + offset] ^ 0x5a064b4dd1a9cbdaL)
							+ (int) (indexKey ^ 0x5a064b4dd1a9cbdaL));
				}
			}
			if (length > 0) {
				int position = offset + length - 2 + (int) (offsetKey ^ 0x5a064b4dd1a9cbdaL);
				int adjustment;
				if (decrypted != 0) {
					sequenceState = (sequenceStep + 45) % 128;
					adjustment = 1;
				} else {
					adjustment = 0;
				}
				state.position = position + adjustment;
				((StringBuilder) EV3CMFCValuePairConfiguration.prepareDecodeState(state, seed, decodeKey, stringBuilder))
						.append(state.currentChar);
				state.previousChar = state.currentChar;
				byte[] arrayVal = encodedBytes;
				if (arrayVal != null) {
					int step = sequenceStep + 95;
					sequenceState = step % 128;
					int arrayLength;
					byte[] decoded;
					if (step % 2 != 0) {
						arrayLength = arrayVal.length;
						decoded = new byte[arrayLength];
					} else {
						arrayLength = arrayVal.length;
						decoded = new byte[arrayLength];
					}
					for (int index = 0; index < arrayLength; index++) {
						decoded[index] = (byte) (int) (arrayVal[index] ^ 0x5a064b4dd1a9cbdaL);
					}
					arrayVal = decoded;
				}
				int hasBytes = arrayVal != null ? 1 : 0;
				state.index = 1;
				while (state.index < length) {
					int current = state.position;
					char newChar;
					if (hasBytes != 0) {
						byte[] source = encodedBytes;
						state.position = current - 1;
						byte value = (byte) (int) (source[current] ^ 0x5a064b4dd1a9cbdaL);
						newChar = (char) (state.previousChar + ((byte) (value + shift) ^ mask));
						state.currentChar = newChar;
					} else {
						short[] source = encodedShorts;
						state.position = current - 1;
						short value = (short) (int) (source[current] ^ 0x5a064b4dd1a9cbdaL);
						newChar = (char) (state.previousChar + ((short) (value + shift) ^ mask));
						state.currentChar = newChar;
					}
					stringBuilder.append(newChar);
					state.previousChar = state.currentChar;
					state.index++;
				}
			}
			outStr[0] = stringBuilder.toString();
		}

		/**
		 * Copies every builder value, the inherited EV1 ones included, into a new object; the
		 * directory configuration flag is stored through
		 * setAuthenticationRequiredForFileConfigurationData.
		 */
		public EV2ApplicationKeySettings buildEV2() {
			EV2ApplicationKeySettings applicationKeySettings = new EV2ApplicationKeySettings();
			applicationKeySettings.setApplicationVCKeys(applicationVCKeys);
			applicationKeySettings.setApplicationKeySets(applicationKeySets);
			applicationKeySettings.setApplicationCapabilityData(applicationCapabilityData);
			applicationKeySettings.setActiveKeySetVersion(activeKeySetVersion);
			applicationKeySettings.setNumberOfKeySets(numberOfKeySets);
			applicationKeySettings.setMaxKeySize(maxKeySize);
			applicationKeySettings.setRollKeysetAccessRight(rollKeysetAccessRight);
			applicationKeySettings.setAuthenticationRequiredForFileManagement(authenticationRequiredForFileManagement);
			applicationKeySettings.setAuthenticationRequiredForFileConfigurationData(authenticationRequiredForDirectoryConfigurationData);
			applicationKeySettings.setAppKeySettingsChangeable(appKeySettingsChangeable);
			applicationKeySettings.setAppMasterKeyChangeable(appMasterKeyChangeable);
			applicationKeySettings.setAppKeyChangeAccessRight(appKeyChangeAccessRight);
			applicationKeySettings.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
			applicationKeySettings.setIsoFileIdentifierPresent(isoFileIdentifierPresent);
			applicationKeySettings.setKeyTypeOfApplicationKeys(keyTypeOfApplicationKeys);
			int step = currentState + 11;
			lastState = step % 128;
			if (step % 2 == 0) {
				throw null;
			}
			return applicationKeySettings;
		}

		@Override
		public EV1ApplicationKeySettings build() {
			int step = currentState + 29;
			lastState = step % 128;
			if (step % 2 == 0) {
				buildEV2();
				throw null;
			}
			EV2ApplicationKeySettings settings = buildEV2();
			currentState = (lastState + 65) % 128;
			return settings;
		}

		@Override
		public EV1ApplicationKeySettings.Builder setAppKeySettingsChangeable(
				boolean appKeySettingsChangeable) {
			int step = currentState + 81;
			lastState = step % 128;
			int parity = step % 2;
			Builder builder = setAppKeySettingsChangeableEV2(
					appKeySettingsChangeable);
			if (parity == 0) {
				int trap = 13 / 0;
			}
			return builder;
		}

		public Builder setAppKeySettingsChangeableEV2(boolean appKeySettingsChangeable) {
			int step = lastState + 87;
			currentState = step % 128;
			if (step % 2 != 0) {
				super.setAppKeySettingsChangeable(appKeySettingsChangeable);
				throw null;
			}
			super.setAppKeySettingsChangeable(appKeySettingsChangeable);
			int next = lastState + 89;
			currentState = next % 128;
			if (next % 2 != 0) {
				int trap = 7 / 0;
			}
			return this;
		}

		@Override
		public EV1ApplicationKeySettings.Builder setAppMasterKeyChangeable(
				boolean appMasterKeyChangeable) {
			int step = currentState + 93;
			lastState = step % 128;
			if (step % 2 == 0) {
				setAppMasterKeyChangeableEV2(appMasterKeyChangeable);
				throw null;
			}
			Builder builder = setAppMasterKeyChangeableEV2(
					appMasterKeyChangeable);
			int next = currentState + 117;
			lastState = next % 128;
			if (next % 2 == 0) {
				throw null;
			}
			return builder;
		}

		public Builder setAppMasterKeyChangeableEV2(boolean appMasterKeyChangeable) {
			int step = lastState + 71;
			currentState = step % 128;
			if (step % 2 != 0) {
				super.setAppMasterKeyChangeable(appMasterKeyChangeable);
				throw null;
			}
			super.setAppMasterKeyChangeable(appMasterKeyChangeable);
			return this;
		}

		@Override
		public EV1ApplicationKeySettings.Builder setAppKeyChangeAccessRight(
				byte key) {
			currentState = (lastState + 23) % 128;
			Builder builder = setAppKeyChangeAccessRightEV2(key);
			lastState = (currentState + 41) % 128;
			return builder;
		}

		public Builder setAppKeyChangeAccessRightEV2(byte key) {
			int step = lastState + 57;
			currentState = step % 128;
			if (step % 2 != 0) {
				super.setAppKeyChangeAccessRight(key);
				int trap = 25 / 0;
			} else {
				super.setAppKeyChangeAccessRight(key);
			}
			int next = currentState + 19;
			lastState = next % 128;
			if (next % 2 == 0) {
				int trap = 52 / 0;
			}
			return this;
		}

		@Override
		public EV1ApplicationKeySettings.Builder setMaxNumberOfApplicationKeys(
				int maxNumberOfApplicationKeys) {
			int step = lastState + 43;
			currentState = step % 128;
			if (step % 2 != 0) {
				setMaxNumberOfApplicationKeysEV2(maxNumberOfApplicationKeys);
				throw null;
			}
			Builder builder = setMaxNumberOfApplicationKeysEV2(
					maxNumberOfApplicationKeys);
			int next = currentState + 55;
			lastState = next % 128;
			if (next % 2 == 0) {
				throw null;
			}
			return builder;
		}

		public Builder setMaxNumberOfApplicationKeysEV2(int maxNumberOfApplicationKeys) {
			int step = lastState + 55;
			currentState = step % 128;
			if (step % 2 != 0) {
				super.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
				int trap = 54 / 0;
				return this;
			}
			super.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
			return this;
		}

		@Override
		public EV1ApplicationKeySettings.Builder setAuthenticationRequiredForFileManagement(
				boolean authenticationRequiredForFileManagement) {
			currentState = (lastState + 45) % 128;
			Builder builder = setAuthenticationRequiredForFileManagementEV2(
					authenticationRequiredForFileManagement);
			lastState = (currentState + 27) % 128;
			return builder;
		}

		public Builder setAuthenticationRequiredForFileManagementEV2(
				boolean authenticationRequiredForFileManagement) {
			int step = lastState + 69;
			currentState = step % 128;
			if (step % 2 != 0) {
				super.setAuthenticationRequiredForFileManagement(authenticationRequiredForFileManagement);
				throw null;
			}
			super.setAuthenticationRequiredForFileManagement(authenticationRequiredForFileManagement);
			return this;
		}

		@Override
		public EV1ApplicationKeySettings.Builder setAuthenticationRequiredForDirectoryConfigurationData(
				boolean authenticationRequiredForDirectoryConfigurationData) {
			int step = currentState + 69;
			lastState = step % 128;
			int parity = step % 2;
			Builder builder = setAuthenticationRequiredForDirectoryConfigurationDataEV2(
					authenticationRequiredForDirectoryConfigurationData);
			if (parity == 0) {
				int trap = 51 / 0;
			}
			currentState = (lastState + 89) % 128;
			return builder;
		}

		public Builder setAuthenticationRequiredForDirectoryConfigurationDataEV2(
				boolean authenticationRequiredForDirectoryConfigurationData) {
			int step = currentState + 119;
			lastState = step % 128;
			if (step % 2 == 0) {
				super.setAuthenticationRequiredForDirectoryConfigurationData(
						authenticationRequiredForDirectoryConfigurationData);
				throw null;
			}
			super.setAuthenticationRequiredForDirectoryConfigurationData(
					authenticationRequiredForDirectoryConfigurationData);
			return this;
		}

		@Override
		public EV1ApplicationKeySettings.Builder setIsoFileIdentifierPresent(boolean isoFileIdentifierPresent) {
			lastState = (currentState + 95) % 128;
			Builder builder = setIsoFileIdentifierPresentEV2(
					isoFileIdentifierPresent);
			lastState = (currentState + 7) % 128;
			return builder;
		}

		public Builder setIsoFileIdentifierPresentEV2(boolean isoFileIdentifierPresent) {
			lastState = (currentState + 95) % 128;
			super.setIsoFileIdentifierPresent(isoFileIdentifierPresent);
			int step = lastState + 49;
			currentState = step % 128;
			if (step % 2 != 0) {
				int trap = 32 / 0;
			}
			return this;
		}

		@Override
		public EV1ApplicationKeySettings.Builder setKeyTypeOfApplicationKeys(
				KeyType keyTypeOfApplicationKeys) {
			int step = lastState + 15;
			currentState = step % 128;
			if (step % 2 != 0) {
				setKeyTypeOfApplicationKeysEV2(keyTypeOfApplicationKeys);
				throw null;
			}
			return setKeyTypeOfApplicationKeysEV2(
					keyTypeOfApplicationKeys);
		}

		public Builder setKeyTypeOfApplicationKeysEV2(KeyType keyTypeOfApplicationKeys) {
			int step = currentState + 35;
			lastState = step % 128;
			if (step % 2 == 0) {
				super.setKeyTypeOfApplicationKeys(keyTypeOfApplicationKeys);
				int trap = 29 / 0;
			} else {
				super.setKeyTypeOfApplicationKeys(keyTypeOfApplicationKeys);
			}
			int next = currentState + 73;
			lastState = next % 128;
			if (next % 2 == 0) {
				throw null;
			}
			return this;
		}

		/**
		 * Stores the version with no range check; setApplicationKeySetVersion writes the same
		 * field.
		 */
		public Builder setActiveKeySetVersion(int activeKeySetVersion) {
			int step = lastState + 101;
			int next = step % 128;
			currentState = next;
			if (step % 2 != 0) {
				this.activeKeySetVersion = activeKeySetVersion;
				throw null;
			}
			this.activeKeySetVersion = activeKeySetVersion;
			next += 67;
			lastState = next % 128;
			if (next % 2 == 0) {
				int trap = 60 / 0;
			}
			return this;
		}

		public Builder setApplicationCapabilityData(
				boolean applicationCapabilityData) {
			int step = lastState + 117;
			int next = step % 128;
			currentState = next;
			if (step % 2 != 0) {
				this.applicationCapabilityData = applicationCapabilityData;
				throw null;
			}
			this.applicationCapabilityData = applicationCapabilityData;
			next += 113;
			lastState = next % 128;
			return this;
		}

		public Builder setApplicationKeySets(boolean applicationKeySets) {
			int step = currentState + 123;
			lastState = step % 128;
			if (step % 2 == 0) {
				this.applicationKeySets = applicationKeySets;
				throw null;
			}
			this.applicationKeySets = applicationKeySets;
			return this;
		}

		/**
		 * Like the other flag setters, this only records the value; whether key settings 3 is
		 * written is decided later in toByteArray.
		 */
		public Builder setApplicationVCKeys(boolean applicationVCKeys) {
			int step = currentState = (lastState + 77) % 128;
			this.applicationVCKeys = applicationVCKeys;
			lastState = (step + 41) % 128;
			return this;
		}

		/**
		 * Sets the same field as setActiveKeySetVersion.
		 */
		public EV2ApplicationKeySettings.Builder setApplicationKeySetVersion(int activeKeySetVersion) {
			int step = currentState = (lastState + 1) % 128;
			this.activeKeySetVersion = activeKeySetVersion;
			lastState = (step + 99) % 128;
			return this;
		}

		/**
		 * Accepts values up to 99 when currentState + 125 is even and up to 25 otherwise, and has
		 * no lower limit. Example: currentState 1 gives 126, so the limit is 99; currentState 0
		 * gives 125, so the limit is 25.
		 */
		public Builder setMaxKeySize(int maxKeySize) {
			int state = currentState;
			int step = state + 125;
			lastState = step % 128;
			if (step % 2 == 0 ? maxKeySize <= 99 : maxKeySize <= 25) {
				this.maxKeySize = maxKeySize;
				state += 109;
				lastState = state % 128;
				if (state % 2 == 0) {
					throw null;
				}
				return this;
			}
			// Report the invalid key size with a decoded message
			int start = -53 - View.getDefaultSize(0, 0);
			int offset = -967730104 - Color.green(0);
			float minVolume = AudioTrack.getMinVolume();
			short shift = (short) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) - 88);
			int seed = -160505481 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
			byte mask = (byte) (-7 - Drawable.resolveOpacity(0, 0));
			Object[] message = new Object[1];
			decryptString(start, offset, shift, seed, mask, message);
			DebugLog.error(((String) message[0]).intern());
			return null;
		}

		/**
		 * Accepts 2 to 16 inclusive; for example, 1 or 17 is rejected, and the field keeps its
		 * earlier value, which is 2 by default.
		 */
		public Builder setNumberOfKeySets(int numberOfKeySets) {
			int state = currentState;
			lastState = (state + 123) % 128;
			if (numberOfKeySets >= 2) {
				state += 89;
				int next = state % 128;
				lastState = next;
				if (numberOfKeySets <= 16) {
					this.numberOfKeySets = numberOfKeySets;
					next += 21;
					currentState = next % 128;
					return this;
				}
			}
			// Report the invalid number of key sets with a decoded message
			long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
			int start = -52 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
			int offset = -967730146 - Color.alpha(0);
			short shift = (short) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) - 96);
			int seed = Drawable.resolveOpacity(0, 0) - 160505480;
			byte mask = (byte) (TextUtils.indexOf("", "", 0) - 50);
			Object[] message = new Object[1];
			decryptString(start, offset, shift, seed, mask, message);
			DebugLog.error(((String) message[0]).intern());
			return null;
		}

		/**
		 * Stores the byte unmasked, unlike array parsing, which keeps only the low three bits.
		 */
		public Builder setRollKeysetAccessRight(
				byte rollKeysetAccessRight) {
			int state = lastState;
			int step = state + 37;
			currentState = step % 128;
			if (step % 2 != 0) {
				this.rollKeysetAccessRight = rollKeysetAccessRight;
				throw null;
			}
			this.rollKeysetAccessRight = rollKeysetAccessRight;
			state += 67;
			currentState = state % 128;
			return this;
		}
	}
}
