/*
 * Implements NTAG I2C plus operations for the 1K and 2K variants on top of NTagI2C: password and
 * PACK setup and authentication, bit-level edits of the password configuration pages and the
 * 8-byte configuration register pair, dynamic lock bits, sector switching, and NDEF reads and
 * writes that can span two sectors. Three byte caches are shared across methods: configCache for
 * pages configPage and configPage+1, configBytesCache for the two pages at configBytesPage, and
 * dynLockBytesCache for the dynamic lock page. Each modifier fills its cache once, edits a copy,
 * writes the changed page or pages and only then replaces the cache, so a failed write leaves the
 * cache unchanged. sectorSelect records currentSector and repoints the page-window fields
 * (ndefStartPage, lastDataPage, auxPage), so on the 2K variant methods that touch sector 0 pages
 * switch to sector 0 first and switch back afterwards.
 */
package com.ralvelor.nfclib.ntag;

import com.guard.text.CharCipher;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.analytics.AnalyticsTracker;
import com.ralvelor.nfclib.exceptions.NxpNfcLibException;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.IAsymmetricCryptoGram;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.ndef.INdefMessage;
import com.ralvelor.nfclib.ndef.NdefMessageWrapper;

import java.util.Arrays;

/**
 * Implementing Functionality for NTAG I2C Plus.
 */
public class NTAGI2Cplus extends NTagI2C implements INTAGI2Cplus{

	private static int cachedWords[] = {};
	private static int checkCounter =1;
	private static final byte[] defaultPassword = {};
	private static final byte[] defaultPack = {};
	private int passwordPage = 0;
	private int packPage = 0;
	private int spareFlag = 0;
	/**
	 * Copy of the two password configuration pages read through readPage(configPage); bytes 0 to 3
	 * hold page configPage and bytes 4 to 7 hold configPage+1. Byte 3 is the first protected page,
	 * bit 7 of byte 4 is the write-protect flag and its low three bits are the negative password
	 * limit. getConfiguration fills this same cache, because dynLockPage+1 equals configPage.
	 */
	private byte[] configCache = null;
	private boolean passwordVerified = false;
	private int configPage = 0;
	private int nfcDisSectorPage = 0;
	private int spareCounter = 0;
	private int spareIndex = 0;
	private int passwordProtectionPage = 0;

	/**
	 * Returns default password.
	 *
	 * @return default password.
	 */
	static byte[] getDefaultPassword(){
		// Returns the shared static array itself, so a caller that writes into it changes it for
		// every later caller.
		return defaultPassword;
	}


	/**
	 * Returns default PACK.
	 *
	 * @return default PACK.
	 */
	static byte[] getDefaultPack(){
		return defaultPack;
	}

    /**
     * Constructor
     *
     * @param library Associated Library instance.
     * @param cardType Type of Card.
     */
	NTAGI2Cplus(CustomModules library, CardType cardType) {
		super(library, cardType);
		this.cardType = cardType;

		// The five password and access configuration page addresses are the same for both
		// variants; only the memory geometry below depends on cardType, and any other type keeps
		// the values set by the superclass.
		configPage = 0xE3;
		nfcDisSectorPage = 0xE4;
		passwordPage = 0xE5;
		packPage = 0xE6;
		passwordProtectionPage = 0xE7;

		if(cardType == CardType.NTagI2CPlus2K){
			currentSector = 0;
			pagesPerLockBit = 32;
			lockBytesPerBit = 2;
			lastPageAddress = 127;
			memorySize = 2048;
			maxNdefLength = 1912;
			userEndPage = 512;
			dynLockPage = 0xe2;
			configBytesPage = 0xe8;
			sessionPage = 0xec;
			lastDataPage=0xe1;
			reservedEndPage = 478;
			ndefStartPage = 4;
			auxPage = 0xed;
			unusedText="";
		}
		else if(cardType == CardType.NTagI2CPlus1K ){
			currentSector = 0;
			pagesPerLockBit = 16;
			lockBytesPerBit = 2;
			dynLockPage = 0xe2;
			lastPageAddress = 63;
			memorySize = 1024;
			maxNdefLength = 888;
			userEndPage = 0xe3;
			reservedEndPage = 0xde;
			ndefStartPage = 4;
			lastDataPage =0xe1;
			auxPage = 0xed;
			configBytesPage = 0xe8;
			sessionPage = 0xec;
			unusedText="";
		}
	}

    /**
     * {@inheritDoc}
     */
	//Pwd is 4 byte, and pack is 2 byte
	@Override
	public void programPWDPack(byte[] pwd, byte[] pack) {
		// Both lengths are checked before anything is written, so a bad pack never leaves a new
		// password paired with an old PACK.
		if(pwd.length != 4 || pack.length != 2)
			throw new UsageException("Either Password length or Password Ack length is not valid  " +
					"Valid values for pwd is 32 bit and pack is 16 bit.");

		// The password page goes first and the PACK page second; if the second write throws, the
		// tag holds the new password with its previous PACK.
		writePage(passwordPage,pwd,false);
		// PACK is padded with zeros to a full page
		writePage(packPage,Arrays.copyOfRange(pack, 0, 4),false);

	}


    /**
     * {@inheritDoc}
     */
	//mFromPageAddress: from 00h to FFh
	@Override
	public void enablePasswordProtection(boolean protectwrite, int mFromPageAddress) {

		// Accepts 0x00 to 0xFF, the range that fits in the single address byte written at index 3
		// below.
		if((mFromPageAddress < 0x00) || (mFromPageAddress > 0xFF))
			throw new UsageException("mFromPageAddress is Invalid , acceptable values are from 00h to FFh");

		// Read once and reused; every later call edits this cached image, not a fresh read from
		// the tag.
		if(configCache == null){
			configCache = readPage(configPage);
		}

		// Work on a copy so the cache still matches the tag if one of the writes below throws.
		byte[] configBytes = Arrays.copyOfRange(configCache, 0, configCache.length);

		// The start page of password protection; for example 0x10 makes pages from 0x10 upward
		// require authentication.
		configBytes[3] = (byte)mFromPageAddress;

		writePage(configPage, Arrays.copyOfRange(configBytes, 0, 4), true);

		// Both branches rewrite the whole second page; they differ only in setting or clearing bit
		// 7 of byte 4, and every other bit of that page is kept.
		if(protectwrite)
		{
			configBytes[4] |= 0x80;
			library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "write PARAMETERS: configBytes[4] |= 0x80: " + CustomModules.getUtility().dumpBytes(configBytes));
			writePage(configPage + 1, Arrays.copyOfRange(configBytes, 4, 8), true);
		}
		else
		{
			configBytes[4] &= 0x7F;
			library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "write PARAMETERS: configBytes[4] &= 0x7F: " + CustomModules.getUtility().dumpBytes(configBytes));
			writePage(configPage + 1, Arrays.copyOfRange(configBytes, 4, 8), true);
		}

		// The cache is replaced only after both pages are written, keeping it in step with the
		// tag.
		configCache = configBytes;

	}


    /**
     * {@inheritDoc}
     */
	@Override
	public boolean doOriginalityCheck(){
		// Reads the tag signature and UID, builds a 66-character public key string and asks the
		// secp128 ECDSA cryptogram to verify the signature over the UID. The result is true only
		// when verification succeeds; an NxpNfcLibException from any step ends the check with
		// false, while other exceptions propagate.
		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "doOriginalityCheck...");
		String errorMsg = "Tag does not support Read Signature command";
		boolean verified = false;
		byte[] uid;

		try {
			byte[] signature = readSignature();
			uid = getUID();

			IAsymmetricCryptoGram asymCrypto = library.getCrypto().getECDSASecp128CryptoGram();

			char[] cArray = new char[4];
			// 34 << 1 gives 68 chars, room for the 17 passes of four chars each in the loop; only
			// the first 66 become the key string.
			char[] cKeyArray = new char[34 << 1];
			int[] keyArray = new int[]{};
			int[] pubKeyArray = cachedWords.clone();

			// decode the public key, two words at a time
			for (int offset = 0; offset < 34; offset += 2) {
				cArray[0] = (char) (keyArray[offset] >>> 16);
				cArray[1] = (char) (keyArray[offset]);
				cArray[2] = (char) (keyArray[offset + 1] >>> 16);
				cArray[3] = (char) (keyArray[offset + 1]);
				CharCipher.transform(cArray, pubKeyArray, false);
				int temp = offset << 1;
				cKeyArray[temp] = cArray[0];
				cKeyArray[1 + temp] = cArray[1];
				cKeyArray[2 + temp] = cArray[2];
				cKeyArray[3 + temp] = cArray[3];
			}

			String pubKey = new String(cKeyArray, 0, 66).intern();

			if (!asymCrypto.verifySignature(pubKey, signature, uid)) {
				errorMsg = "Signature can't verified";
			}
			else {
				int temp = (checkCounter + 47) % 2;
				verified = true;
				errorMsg = "signature verified with NXP Public key";
			}

		}
		catch (NxpNfcLibException e) {
			// signature not available, tag is reported as not verified
		}

		// Logs the outcome message and returns the flag, which stays false unless verifySignature
		// returned true.
		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "doOriginalityCheck RESULT: verified" + errorMsg);
		return verified;
	}


    /**
     * {@inheritDoc}
     */
	@Override
	public byte[] readSignature() {
		return transceive(new byte[]{});
	}


    /**
     * {@inheritDoc}
     */
	@Override
	public void authenticatePwd(byte[] pwd, byte[] pack) {
		// Only the password length is checked; the pack argument is used only for comparison
		// against the tag's reply.
		if(pwd.length != 4)
			throw new UsageException("Password length is not valid  " + "Valid values for pwd is 32 bit.");

		// The password is sent after the 0x1B command byte, and the tag's reply must be the
		// two-byte PACK.
		byte[] response = transceive(CustomModules.getUtility().append(new byte[][]{{(byte)0x1B},pwd}));

		if(response.length != 2){
			throw new SecurityException("PACK length Error.");
		}

		// Arrays.equals is false for a pack of another length or a null pack, so both cases end in
		// this SecurityException.
		if(!Arrays.equals(response,pack)){
			throw new SecurityException("Password Acknowledgement error.");
		}
		else
		{
			// Set on success and never cleared in this class.
			passwordVerified = true;
		}
	}


    /**
     * {@inheritDoc}
     */
	@Override
	public void enableConfigPwdProtection(boolean protectConfig) {

		if(configCache == null){
			configCache = readPage(configPage);
		}

		byte[] configBytes = Arrays.copyOfRange(configCache, 0, configCache.length);

		// Reads the current first-protected page from byte 3 of the cached configuration page.
		int existingPageAddress = CustomModules.getUtility().bytesToInt(new byte[]{configBytes[3]});

		// To protect, the start page is lowered to configPage when it lies above it, so the
		// configuration pages fall inside the protected range; for example 0xFF becomes 0xE3. A
		// start page already at or below configPage is left as it is.
		if(protectConfig)
		{
			if(existingPageAddress > configPage)
				configBytes[3] = (byte)configPage;

			writePage(configPage,Arrays.copyOfRange(configBytes, 0, 4), true);

		}
		else
		{
			// To unprotect, a start page at or below configPage is moved to configPage + 5, 0xE8,
			// past the last configuration page 0xE7; a start page already above configPage is
			// kept.
			if(existingPageAddress <= configPage)
			{
				configBytes[3] = (byte)(configPage + 5); // force page address greater than 0xe7
			}

			writePage(configPage,Arrays.copyOfRange(configBytes, 0, 4), true);

		}

		configCache = configBytes;

	}

	
	/**
	 * Requires pass-through mode in the cached configuration bytes and exactly 64 bytes of data,
	 * which are sent after a 0xA6 0xF0 0xFF prefix covering the page range 0xF0 to 0xFF. The
	 * pass-through check runs before the length check, so with pass-through disabled a wrong
	 * length reports the pass-through error.
	 */
	@Override
	public void fastWrite(byte[] mData)
	{
		if(cardType==CardType.NTagI2CPlus1K||cardType==CardType.NTagI2CPlus2K)
			AnalyticsTracker.getInstance().sendEvent("Tag Operation!@#$%^&*!@#$%^&*Fast write!@#$%^&*!@#$%^&*NTagI2C Plus");

		if(configBytesCache==null)
			configBytesCache = Arrays.copyOfRange(transceive(new byte[]{(byte)0x30, (byte)configBytesPage}),0,8);

		byte[] configBytes = Arrays.copyOfRange(configBytesCache, 0,configBytesCache.length);

		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag","configBytes PARAMETERS: " +  CustomModules.getUtility().dumpBytes(configBytes));

		// Bit 6 of byte 0 is the pass-through flag set by enablePassMode; the shift sign-extends
		// the byte, but masking with 0x01 leaves only that bit.
		byte PTmodecheck = (byte) (((byte) (configBytes[0]) >> 6) & 0x01);

		if(PTmodecheck == 0){
			throw new UsageException("Pass through mode is not enabled");
		}

		if( mData != null &&  mData.length == 64){

			transceive(CustomModules.getUtility().append(new byte[][]{{(byte)0xA6, (byte)0xF0, (byte)0xFF}, mData}));
		}
		else
			throw new UsageException("Data length Should be 64 bytes");

		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "fastWrite RESULT: SUCCESS ");
	}

	/**
	 * Sends the 0x3A command with both page numbers narrowed to one byte each, so addresses above
	 * 0xFF wrap; the reply is returned without checking its length.
	 */
	@Override
	public byte[] fastRead(int startPage, int endPage)
	{
		if(cardType==CardType.NTagI2CPlus1K||cardType==CardType.NTagI2CPlus2K)
			AnalyticsTracker.getInstance().sendEvent("Tag Operation!@#$%^&*!@#$%^&*Fast read!@#$%^&*!@#$%^&*NTagI2C Plus");

		return transceive(new byte[]{(byte)0x3A, (byte)startPage, (byte)endPage});
	}

	@Override
	public void setNegativePwdLimit(byte limit)
	{
		// Accepts 0 to 7, the values that fit in the three low bits of byte 4.
		if((byte)limit < (byte)0x00 || (byte)limit > (byte)0x07)
			throw new UsageException("limit is Invalid , acceptable values are from 00h to 07h");

		if(configCache == null){
			configCache = readPage(configPage);
		}

		byte[] configBytes = Arrays.copyOfRange(configCache, 0, configCache.length);

		// Replaces only bits 0 to 2 of byte 4; for example byte 4 = 0x85 and limit 3 gives (0x85 &
		// 0xF8) | 3 = 0x83, keeping the write-protect bit 0x80.
		configBytes[4] = (byte)(limit|(configBytes[4] & 0xF8));

		// Only the second configuration page holds byte 4, so only that page is written.
		writePage(configPage + 1,Arrays.copyOfRange(configBytes, 4, 8), true);
		configCache = configBytes;
	}

	/**
	 * Static and capability container locking is done first, through the inherited method, and the
	 * dynamic lock bits second.
	 */
	@Override
	public void disableLockingAndConfiguration()
	{
		// Disable Locking of All static pages and CC page
		lockTheBlockingOfAllStaticPagesAndCCPage();

		// disable locking of all dynamic pages
		lockTheBlockingOfAllDynamicPages();
	}

	@Override
	public void lockTheBlockingOfAllDynamicPages() {

		byte[] configBytes;
		// The dynamic lock page is read once and cached; lockBlockOfPage, isBlockOfPageLocked and
		// blockDynamicLocking share this cache.
		if(dynLockBytesCache == null)
			dynLockBytesCache = readPage(dynLockPage);

		configBytes = Arrays.copyOfRange(dynLockBytesCache, 0, dynLockBytesCache.length);
		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "Bytes of passwordProtectionCache[0] : "+ CustomModules.getUtility().dumpBytes(configBytes));

		// Byte 2 gets 0x7F on the 1K variant and 0xFF on the 2K variant. Any other card type
		// leaves the byte unchanged but the page is still written back.
		if(cardType == CardType.NTagI2CPlus1K){

			configBytes[2] |= 0x7F; //all dyn pages are locked, for NTag I2C plus 1K

		}else if(cardType == CardType.NTagI2CPlus2K){

			configBytes[2] |= 0xFF; //all dyn pages are locked, for NTag I2C plus 2K
		}

		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "Bytes of passwordProtectionCache[0] : "+ CustomModules.getUtility().dumpBytes(new byte[]{configBytes[2]}));

		// The exception is printed and rethrown unchanged, so the cache is not updated after a
		// failed write.
		try {
			writePage(dynLockPage,Arrays.copyOfRange(configBytes, 0, 4), true);
		} catch (NxpNfcLibException e) {
			e.printStackTrace();
			throw e;
		}

		dynLockBytesCache = configBytes;
	}

	@Override
	public void enablePwdProtection2k(PasswordProtectionBit pewdAuth2k)
	{
		// The access page is read fresh on each call, not cached, so changes made through other
		// paths are picked up.
		byte[] configBytes = readPage(passwordProtectionPage);

		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "Bytes of passwordProtectionCache[0] : "+ CustomModules.getUtility().dumpBytes(new byte[]{configBytes[0]}));

		// The mask 0x07 keeps bits 0 to 2 and clears bits 3 to 7, then bit 3 takes the enum value;
		// for example 0x05 with PWD_AUTH_2K_PROT gives 0x05 | 0x08 = 0x0D.
		configBytes[0] &= 0x07;
		configBytes[0] |= (pewdAuth2k.bitValue<<3);

		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "Config bit 3 of passwordProtectionCache[0] : "+ CustomModules.getUtility().dumpBytes(new byte[]{configBytes[0]}));

		writePage(passwordProtectionPage,Arrays.copyOfRange(configBytes, 0, 4), true);
	}

	/**
	 * Selects bit 3 of the access page written by enablePwdProtection2k.
	 */
	public enum PasswordProtectionBit{
		NO_PWD_AUTH_2K_PROT((byte)0x00),
		PWD_AUTH_2K_PROT((byte)0x01);

		/**
		 * 0 or 1, shifted left by three before it is merged into the page.
		 */
		byte bitValue = 0;

		PasswordProtectionBit(byte bitValue)
		{
			this.bitValue = bitValue;
		}
	}

	@Override
	public void enablePwdSRAMProtection(PassThroughModePWDProtection ptmPWD)
	{
		// Read fresh, like the other access-page editors, then edited and written back in full.
		byte[] configBytes = readPage(passwordProtectionPage);
		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag",  "Bytes of passworProtectionCache[0] : "+ CustomModules.getUtility().dumpBytes(new byte[]{configBytes[0]}));

		// The mask 0x0B keeps bits 0, 1 and 3 and clears bit 2 and bits 4 to 7, then bit 2 takes
		// the enum value; for example 0x0B with NO_PWD_SRAM_PROT stays 0x0B and with PWD_SRAM_PROT
		// becomes 0x0F.
		configBytes[0] &= 0x0B;
		configBytes[0] |= (ptmPWD.bitValue<<2);

		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag","Config bit 5 of passwordProtectionCache[0] : "+ CustomModules.getUtility().dumpBytes(new byte[]{configBytes[0]}));

		writePage(passwordProtectionPage,Arrays.copyOfRange(configBytes, 0, 4),true);
	}
	/**
	 * Password protection of the SRAM in pass-through mode.
	 */
	public enum PassThroughModePWDProtection {
		NO_PWD_SRAM_PROT((byte)0x00),
		PWD_SRAM_PROT((byte)0x01);

		/**
		 * 0 or 1, shifted left by two by enablePwdSRAMProtection.
		 */
		byte bitValue = 0;

		PassThroughModePWDProtection(byte bitValue)
		{
			this.bitValue = bitValue;
		}
	}

	@Override
	public void enableNfcDisSector1(NfcDisSec1 nfcDisSec1)
	{
		// Only the 2K variant changes the page; on every other card type the call does nothing.
		if(this.getType() == CardType.NTagI2CPlus2K)
		{
			byte[] configBytes = readPage(nfcDisSectorPage);
			library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "Bytes of nfcDiscSector[0] : "+ CustomModules.getUtility().dumpBytes(new byte[]{configBytes[0]}));

			// Clears bit 5 with 0xDF and sets it from the enum, keeping every other bit of the
			// page read.
			configBytes[0] &= 0xDF;
			configBytes[0] |= (byte)(nfcDisSec1.bitValue<<5);
			library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "Config bit 5 of nfcDiscSector[0] : "+ CustomModules.getUtility().dumpBytes(new byte[]{configBytes[0]}));

			writePage(nfcDisSectorPage,Arrays.copyOfRange(configBytes, 0, 4), true);
		}
	}
	/**
	 * To Disable NFC Access to the Sector 1 of I2CPlus 2K Card.
	 */
	public enum NfcDisSec1 {
		ACCESS_SECTOR_1((byte)0x00),
		NO_ACCESS_SECTOR_1((byte)0x01);

		/**
		 * 0 or 1, shifted left by five by enableNfcDisSector1.
		 */
		byte bitValue = 0;

		NfcDisSec1(byte bitValue)
		{
			this.bitValue = bitValue;
		}
	}

	@Override
	public void enablePwdI2CProtection(ProtectionI2C protection)
	{
		byte[] configBytes = readPage(passwordProtectionPage);
		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag","Bytes of passwordProtectionCache[0] : "+ CustomModules.getUtility().dumpBytes(new byte[]{configBytes[0]}));

		// The mask 0x0C keeps bits 2 and 3 and clears the rest, then bits 0 and 1 take the enum
		// value 0, 1 or 2; for example 0x0F with RWNAK_I2C_PROT gives 0x0C | 0x02 = 0x0E.
		configBytes[0] &= 0x0C;
		configBytes[0] |= protection.bitValue;

		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag","Config bit 1 and bit 0 of passwordProtectionCache[0] : "+ CustomModules.getUtility().dumpBytes(new byte[]{configBytes[0]}));

		writePage(passwordProtectionPage,Arrays.copyOfRange(configBytes, 0, 4), true);
	}


	/**
	 * I2C Protection for I2CPlus 2K  Card.
	 */
	public enum ProtectionI2C {
		FULL_MEM_I2C_PROT((byte)0x00),
		RWR_I2C_PROT((byte)0x01),
		RWNAK_I2C_PROT((byte)0x02);

		/**
		 * Written unshifted into bits 0 and 1 by enablePwdI2CProtection.
		 */
		byte bitValue = 0;

		ProtectionI2C(byte bitValue)
		{
			this.bitValue = bitValue;
		}
	}



	// #################################
	// ############# Sector select Command
	// #################################
	@Override
	public void sectorSelect(byte sector) {

		// Returns without any tag command when the sector is already current.
		if(currentSector == sector){
			// Already in sector so return
			return ;
		}

		// The 1K variant accepts sectors 0 and 3 and the 2K variant also accepts 1; other card
		// types skip validation here and keep their page window after the switch.
		if(getType()==CardType.NTagI2CPlus1K){

			if(sector!=0x00 && sector!=0x03)
				throw new UsageException("Switching to sector other than 0 and 3 is Not valid.");
		}
		else if(getType()==CardType.NTagI2CPlus2K){

			if(sector!=0x00 && sector!=0x03 && sector!=0x01)
				throw new UsageException("Switching to sector other than 0 , 3 and 1 is Not valid.");
		}

		// Send the Prefixes
		transceive(new byte[]{(byte)0xC2, (byte)0xFF});


		// Send the sector select + three additional zeros
try{
	// The second part of the command is sent in its own transceive; any exception from it is only
	// logged and the sector is still recorded as current below.
	transceive(new byte[]{sector, (byte)0x00, (byte)0x00, (byte)0x00});


}catch (Exception e){
	library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "Exception occurred due to second part of sector select" + sector) ;
}


		//set sector to current sector
		currentSector = sector;

		if(getType()==CardType.NTagI2CPlus2K){

			// Repoints the page window for the new sector; sector 1 on the 2K variant uses pages 0
			// to 0xFF, so writeNDEF and readNDEF continue there from page 0.
			switch (currentSector) {
				case 0x00:
					ndefStartPage=4;
					lastDataPage = 0xe1;
					this.auxPage = 0xed;
					this.ndefSecondPage=0;
					this.ndefShift=2;
					break;
				case 0x01:
					ndefStartPage=0;
					lastDataPage = 0xff;
					this.auxPage = 0xff;
					this.ndefSecondPage=0;
					this.ndefShift=0;
					break;
				case 0x03:
					ndefStartPage=0xf8;
					lastDataPage = 0xf9;
					this.auxPage = 0xf9;
					this.ndefSecondPage=0xf8;
					this.ndefShift=0xf8;
					break;
				default:
					throw new UsageException("Switching to sector other than 0 , 3 and 1 is Not valid.");
			}

		}else if(getType()==CardType.NTagI2CPlus1K ){

			switch (currentSector) {
				case 0x00:
					ndefStartPage=4;
					lastDataPage = 0xe1;
					this.auxPage = 0xed;
					this.ndefSecondPage=0;
					this.ndefShift=2;
					break;
				case 0x03:
					ndefStartPage=0xf8;
					lastDataPage = 0xf9;
					this.auxPage = 0xf9;
					this.ndefSecondPage=0xf8;
					this.ndefShift=0xf8;
					break;
				default:
					throw new UsageException("Switching to sector other than 0 and 3 is Not valid.");
			}

		}
	}

	/**
	 * To clear all memory of the tag.
	 */
	@Override
	public void clear(){

		// On the 2K variant both user sectors 0 and 1 are cleared, each after selecting it, and
		// the sector that was current on entry is selected again; other variants clear only the
		// current sector.
		if(cardType == CardType.NTagI2CPlus2K){

			int savedSector = currentSector;

			sectorSelect((byte)0x00);
			super.clearMemory();

			sectorSelect((byte)0x01);
			super.clearMemory();

			sectorSelect((byte)savedSector);

		}else{
			super.clearMemory();
		}
	}



	@Override
	public void lockBlockOfPage(int pageAddress) {

		// Lock bits live in sector 0, so the caller's sector is saved here and restored after the
		// write.
		int temp_currentSector=currentSector;
		int sectorShift=0;

		// On the 2K variant a page in sector 1 is moved into one address space by adding 256, and
		// the upper bound grows by 256; for example page 0x10 in sector 1 becomes 272.
		if(getType() == CardType.NTagI2CPlus2K)
		{

			if(currentSector==1){
				pageAddress=pageAddress+256;
			}

			sectorShift=256;
		}


		// Validation uses lastDataPage of the current sector before any switch, so from sector 1
		// the bound is 0xFF + 256 and from sector 0 it is 0xE1 + 256.
		if ((pageAddress == dynLockPage) || (pageAddress < 16) || pageAddress > lastDataPage+sectorShift) {
			throw new UsageException("Block of Page is only possible for page address from 16 to "+lastDataPage+" , excluding Page No  " + dynLockPage);
		}

		boolean switchSector = false;

		if(getType() == CardType.NTagI2CPlus2K){

			if(currentSector!=0x00){
				switchSector=true;
				sectorSelect((byte)0x00);
			}
		}

		if (dynLockBytesCache == null) {
			dynLockBytesCache = readPage(dynLockPage);
		}

		byte[] configBytes = Arrays.copyOfRange(dynLockBytesCache, 0, dynLockBytesCache.length);

		// Each lock bit covers pagesPerLockBit pages from page 16 onward; for example page 80 on
		// the 2K variant gives (80 - 16) / 32 = 2, bit 2 of byte 0, and page 48 on the 1K variant
		// gives 32 / 16 = 2 as well.
		int pageOffset = pageAddress - 16;

		int bitLocation = pageOffset / pagesPerLockBit;
		configBytes[bitLocation/8] |= 1 << (bitLocation%8);

		writePage(dynLockPage,Arrays.copyOfRange(configBytes, 0, 4), true);

		// The cache takes the new bits only after the write returns.
		dynLockBytesCache = configBytes;

		if(switchSector){
			sectorSelect((byte)temp_currentSector);
		}

		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "lockBlockOfPage : mDynLockBytesCache  " + CustomModules.getUtility().dumpBytes(dynLockBytesCache));

	}

	@Override
	public boolean isBlockOfPageLocked(int pageAddress) {

		int temp_currentSector=currentSector;
		int sectorShift=0;

		if(getType() == CardType.NTagI2CPlus2K)
		{

			if(currentSector==1){
				pageAddress=pageAddress+256;
			}

			sectorShift=256;
		}


		if ((pageAddress == dynLockPage) || (pageAddress < 16) || pageAddress > lastDataPage+sectorShift) {
			throw new UsageException("Checking Block of Page Status is only possible for page address from 16 to "+lastDataPage+" , excluding Page No  " + dynLockPage);
		}

		boolean switchSector = false;

		// A sector switch happens only when the lock page must be read; with a cached copy the
		// answer comes from the cache without tag traffic.
		if (dynLockBytesCache == null) {

			if(getType() == CardType.NTagI2CPlus2K){

				if(currentSector!=0x00){
					switchSector=true;
					sectorSelect((byte)0x00);
				}
			}

			dynLockBytesCache = readPage(dynLockPage);
		}

		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "isBlockOfPageLocked : mDynLockBytesCache  " + CustomModules.getUtility().dumpBytes(dynLockBytesCache));

		byte[] configBytes = Arrays.copyOfRange(dynLockBytesCache, 0, dynLockBytesCache.length);

		// Same bit mapping as lockBlockOfPage; the page counts as locked only when that bit is set
		// in the cached byte.
		int pageOffset = pageAddress - 16;

		int bitLocation = pageOffset / pagesPerLockBit;
		byte check = (byte) (1 << (bitLocation%8));
		boolean isLocked = true;

		if((configBytes[bitLocation/8] & check) != check)
		{
			isLocked = false;
		}

		if(switchSector){
			sectorSelect((byte)temp_currentSector);
		}


		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "isBlockOfPageLocked : check  " + check);

		return isLocked;
	}


	@Override
	public void blockDynamicLocking(int pageAddress) {

		int temp_currentSector=currentSector;
		int sectorShift=0;

		if(getType() == CardType.NTagI2CPlus2K)
		{

			if(currentSector==1){
				pageAddress=pageAddress+256;
			}

			sectorShift=256;
		}


		if ((pageAddress == dynLockPage) || (pageAddress < 16) || pageAddress > lastDataPage+sectorShift) {
			throw new UsageException("Block of Page is only possible for page address from 16 to "+lastDataPage+" , excluding Page No  " + dynLockPage);
		}

		boolean switchSector = false;

		// As in isBlockOfPageLocked, the switch to sector 0 happens only when the lock page still
		// has to be read.
		if (dynLockBytesCache == null) {

			if(getType() == CardType.NTagI2CPlus2K){

				if(currentSector!=0x00){
					switchSector=true;
					sectorSelect((byte)0x00);
				}
			}

			dynLockBytesCache = readPage(dynLockPage);
		}

		byte[] configBytes = Arrays.copyOfRange(dynLockBytesCache, 0, dynLockBytesCache.length);
		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "blockDynamicLocking:lockBytes  " + CustomModules.getUtility().dumpBytes(configBytes));

		// One bit of byte 2 covers pagesPerLockBit * lockBytesPerBit pages; for example page 200
		// on the 2K variant gives (200 - 16) / 64 = 2, setting bit 2. The compound OR narrows to a
		// byte, so bit positions above 7 leave byte 2 unchanged.
		int pageOffset = pageAddress - 16;
		int bitLocation = pageOffset / (pagesPerLockBit*lockBytesPerBit);

		configBytes[2] |= 1 << (bitLocation);

		writePage(dynLockPage,Arrays.copyOfRange(configBytes, 0, 4), true);

		dynLockBytesCache = configBytes;
		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "mDynLockBytesCache  " + CustomModules.getUtility().dumpBytes(dynLockBytesCache));

		if(switchSector){
			sectorSelect((byte)temp_currentSector);
		}
	}


	// #################################
	// ############# Config Bytes Commands
	// #################################
	@Override
	public byte[] getConfigBytes() {

		// Reads once with command 0x30 and keeps the first 8 bytes; later calls serve the cache.
		if(configBytesCache==null){
			// Get the current config bits
			configBytesCache = Arrays.copyOfRange(transceive(new byte[]{(byte)0x30, (byte)configBytesPage}),0,8);
		}
		// Returns a copy so callers cannot change the cached register image.
		return Arrays.copyOfRange(configBytesCache, 0, configBytesCache.length);
	}

	@Override
	public byte[] getConfiguration() {
		if(configCache==null){
			// dynLockPage + 1 is configPage, so this fills the same cache the password methods
			// edit.
			configCache = readPage(dynLockPage + 1);
			return Arrays.copyOfRange(configCache, 0, 8);
		}
		else{
			return Arrays.copyOfRange(configCache, 0, 8);
		}
	}

	@Override
	public byte[] getProtectionBits() {
		// dynLockPage + 5 is passwordProtectionPage, read fresh on each call; only its first four
		// bytes, one page, are returned.
		return Arrays.copyOfRange(readPage(dynLockPage + 5), 0, 4);
	}

	@Override
	public void writeConfigBytes(byte[] configBytes) {

		// Exactly 8 bytes, split into two page writes in order, first configBytesPage and then
		// configBytesPage + 1.
		if(configBytes.length != 8)
			throw new UsageException("Only 8 Byte ( 2 Pages ) configuration bytes are allowed.");

		writePage(configBytesPage, Arrays.copyOfRange(configBytes, 0, 4), true);
		writePage(configBytesPage + 1, Arrays.copyOfRange(configBytes, 4, 8), true);

		configBytesCache = configBytes ;
	}

	@Override
	public byte[] getSessionBytes() {
		// Session bytes are read from sessionPage on each call and never cached.
		return Arrays.copyOfRange(transceive(new byte[]{(byte)0x30, (byte)sessionPage}),0,8);
	}

	@Override
	public void enableSoftResetI2cRepeatedStart(boolean enable) {

		if(configBytesCache==null)
			configBytesCache = Arrays.copyOfRange(transceive(new byte[]{(byte)0x30, (byte)configBytesPage}),0,8);

		byte[] configBytes = Arrays.copyOfRange(configBytesCache, 0,configBytesCache.length);

		// Bit 7 of byte 0; only the first register page is written.
		if(enable)
		{
			configBytes[0] = (byte)(configBytes[0] | 0x80);
		}
		else
		{
			configBytes[0] = (byte)(configBytes[0] & 0x7F);
		}
		writePage(configBytesPage, Arrays.copyOfRange(configBytes, 0, 4), true);

		configBytesCache = configBytes;
	}


	@Override
	public void enableI2CClockStretching(boolean enable)
	{
		if(configBytesCache==null)
			configBytesCache = Arrays.copyOfRange(transceive(new byte[]{(byte)0x30, (byte)configBytesPage}),0,8);

		byte[] configBytes = Arrays.copyOfRange(configBytesCache, 0,configBytesCache.length);

		// Enabling sets bit 0 of byte 5, while disabling writes 0 to the whole of byte 5; only the
		// second register page is written.
		if(enable)
		{
			configBytes[5] = (byte)(configBytes[5] |(byte)0x01);
		}
		else
		{
			configBytes[5] = 0x00;
		}

		writePage(configBytesPage+1, Arrays.copyOfRange(configBytes, 4, 8), true);

		configBytesCache = configBytes;

	}

	@Override
	public void enablePassMode(boolean enable) {
		if(configBytesCache==null)
			configBytesCache = Arrays.copyOfRange(transceive(new byte[]{(byte)0x30, (byte)configBytesPage}),0,8);

		byte[] configBytes = Arrays.copyOfRange(configBytesCache, 0,configBytesCache.length);

		// Bit 6 of byte 0, the pass-through flag that fastWrite requires and setSRamMirrorPage
		// refuses.
		if(enable)
		{
			configBytes[0] = (byte)(configBytes[0] | 0x40);
		}
		else
		{
			configBytes[0] = (byte)(configBytes[0] & 0xBF);
		}

		writePage(configBytesPage, Arrays.copyOfRange(configBytes, 0, 4), true);

		configBytesCache = configBytes;

	}

	@Override
	public void enableSRamMirroring(boolean enable) {
		if(configBytesCache==null)
			configBytesCache = Arrays.copyOfRange(transceive(new byte[]{(byte)0x30, (byte)configBytesPage}),0,8);

		byte[] configBytes = Arrays.copyOfRange(configBytesCache, 0,configBytesCache.length);



		// Bit 1 of byte 0; every other bit of the first register page is kept.
		if(enable)
		{
			configBytes[0] = (byte)(configBytes[0] | 0x02);
		}
		else
		{
			configBytes[0] = (byte)(configBytes[0] & 0xFD);

		}
		writePage(configBytesPage, Arrays.copyOfRange(configBytes, 0, 4), true);

		configBytesCache = configBytes;
	}

	@Override
	public void setSRamMirrorPage(int pageAddress) {
		if(configBytesCache==null)
			configBytesCache = Arrays.copyOfRange(transceive(new byte[]{(byte)0x30, (byte)configBytesPage}),0,8);

		byte[] configBytes = Arrays.copyOfRange(configBytesCache, 0,configBytesCache.length);

		// Byte 2 is set in the copy first, but nothing is written and the cache is unchanged if
		// the pass-through check below throws.
		configBytes[2] = (byte)pageAddress;

		// pass-through mode flag is bit 6 of the first config byte
		byte PTMffh =  (byte)((configBytes[0] >> 6) & 0x01);

		if( PTMffh == (byte)0x01)
			throw new UsageException("Pass through Mode is Enabled and Mirror Page address is Fixed to F0 to FFH in Sector 0 in I2CPLUS");

		writePage(configBytesPage, Arrays.copyOfRange(configBytes, 0, 4), true);

		configBytesCache = configBytes;
	}

	@Override
	public void setConfigFDON(FieldDetectOnOptions FDON) {
		if(configBytesCache==null)
			configBytesCache = Arrays.copyOfRange(transceive(new byte[]{(byte)0x30, (byte)configBytesPage}),0,8);

		byte[] configBytes = Arrays.copyOfRange(configBytesCache, 0,configBytesCache.length);

		// Bits 2 and 3 are cleared and then take FDON.bitValue shifted left by two; for example a
		// value of 2 gives 0x08. A value above 3 would reach bits above 3.
		configBytes[0] &= 0xF3; // making the 2nd and 3rd bit 0s
		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "Clearing 2 and 3rd bits configBytes[0] : "+ CustomModules.getUtility().dumpBytes(new byte[]{configBytes[0]}));


		configBytes[0] |= FDON.bitValue<<2; // setting desired FD_ON in 2nd and 3rd bit
		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "Configuring 2 and 3rd bits configBytes[0] : "+ CustomModules.getUtility().dumpBytes(new byte[]{configBytes[0]}));

		writePage(configBytesPage, Arrays.copyOfRange(configBytes, 0, 4), true);

		configBytesCache = configBytes;
	}



	@Override
	public void setConfigFDOFF(FieldDetectOFFOptions FDOFF) {
		if(configBytesCache==null)
			configBytesCache = Arrays.copyOfRange(transceive(new byte[]{(byte)0x30, (byte)configBytesPage}),0,8);

		byte[] configBytes = Arrays.copyOfRange(configBytesCache, 0,configBytesCache.length);


		// Bits 4 and 5 are cleared and then take FDOFF.bitValue shifted left by four; for example
		// a value of 1 gives 0x10.
		configBytes[0] &= 0xCF; // making the 4th and 5th bit 0s
		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "Clearing 4 and 5 th bits configBytes[0] : "+ CustomModules.getUtility().dumpBytes(new byte[]{configBytes[0]}));


		configBytes[0] |= FDOFF.bitValue<<4; // setting desired FD_OFF in 4th and 5th bit
		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "Configuring 4 and 5 th bits configBytes[0] : "+ CustomModules.getUtility().dumpBytes(new byte[]{configBytes[0]}));

		writePage(configBytesPage, Arrays.copyOfRange(configBytes, 0, 4), true);

		configBytesCache = configBytes;
	}


	@Override
	public void enablePassModeDataDirection(boolean enable) {

		if(configBytesCache==null)
			configBytesCache = Arrays.copyOfRange(transceive(new byte[]{(byte)0x30, (byte)configBytesPage}),0,8);

		byte[] configBytes = Arrays.copyOfRange(configBytesCache, 0,configBytesCache.length);

		// Bit 0 of byte 0; every other bit of the first register page is kept.
		if(enable)
		{
			configBytes[0] = (byte)(configBytes[0] | 0x01);
		}
		else
		{
			configBytes[0] = (byte)(configBytes[0] & 0xFE);
		}

		writePage(configBytesPage, Arrays.copyOfRange(configBytes, 0, 4), true);

		configBytesCache = configBytes;
	}

	@Override
	public byte[] readFixedSramMirrorData() {

		byte[] data = null;
		// Reads at pages 0xF0, 0xF4, 0xF8 and 0xFC, four reads in all, and joins the replies in
		// page order.
		for(int pageNum=0xf0;pageNum<0xff;pageNum=pageNum+4){
			data=CustomModules.getUtility().append(new byte[][]{data,transceive(new byte[]{(byte)0x30, (byte)pageNum})});
		}

		return data;
	}
	@Override
	public void setLastNDEFPage(int page) {
		// The inherited checkNdefPage validates the page before any tag traffic or cache change.
		checkNdefPage(page);

		if(configBytesCache==null)
			configBytesCache = Arrays.copyOfRange(transceive(new byte[]{(byte)0x30, (byte)configBytesPage}),0,8);

		byte[] configBytes = Arrays.copyOfRange(configBytesCache, 0, configBytesCache.length);

		// Byte 1 of the first register page holds the last NDEF page.
		configBytes[1] = (byte)page;

		writePage(configBytesPage, Arrays.copyOfRange(configBytes, 0, 4), true);

		configBytesCache = configBytes;
	}


	@Override
	public void setWatchDogTimer(byte byte1, byte byte2) {
		if(configBytesCache==null)
			configBytesCache = Arrays.copyOfRange(transceive(new byte[]{(byte)0x30, (byte)configBytesPage}),0,8);

		byte[] configBytes = Arrays.copyOfRange(configBytesCache, 0, configBytesCache.length);

		// The two bytes straddle the page boundary (byte 3 in the first page, byte 4 in the
		// second), so both pages are written.
		configBytes[3] = byte1;
		configBytes[4] = byte2;

		writePage(configBytesPage, Arrays.copyOfRange(configBytes, 0, 4), true);
		writePage(configBytesPage+1, Arrays.copyOfRange(configBytes, 4, 8), true);

		configBytesCache = configBytes;
	}

	@Override
	public void configRegLock(byte configregLock) {

		if(configBytesCache==null)
			configBytesCache = Arrays.copyOfRange(transceive(new byte[]{(byte)0x30, (byte)configBytesPage}),0,8);

		byte[] configBytes = Arrays.copyOfRange(configBytesCache, 0, configBytesCache.length);

		// Byte 6 sits in the second register page, so only that page is written.
		configBytes[6] = configregLock;

		writePage(configBytesPage+1, Arrays.copyOfRange(configBytes, 4, 8), true);

		configBytesCache = configBytes;
	}


	@Override
	public INdefMessage readNDEF(){

		if(cardType==CardType.NTagI2CPlus1K||cardType==CardType.NTagI2CPlus2K)
			AnalyticsTracker.getInstance().sendEvent("Tag Operation!@#$%^&*!@#$%^&*NDEF Read!@#$%^&*!@#$%^&*NTagI2C Plus");

		byte[] ndefMessage = null;


		int temp_currentSector=currentSector;
		boolean switchSector = false;

		// On the 2K variant the NDEF TLV starts in sector 0, so the read begins there;
		// switchSector makes the end of the method return to the caller's sector.
		if(getType()==CardType.NTagI2CPlus2K){

			if(currentSector!=0x00){
				sectorSelect((byte)0x00);
				switchSector=true;
			}

		}



		if(!isT2T())
			throw new UsageException("Card is Not Ndef Formatted.");

		if(!checkAccess(true,false))
			throw new UsageException("Read Access is Denied.");

		int firstPage = ndefStartPage;

		byte[] firstBlock = readPage(firstPage);

		// The first byte must be the NDEF message TLV type 0x03.
		if (firstBlock[0] != 0x03){
			throw new UsageException("No Ndef Message TLV is found , Card is not ndef formatted.");
		}

		int ndefLength;
		int NDEFMessagePos;

		// A 0xFF length byte means the length follows in bytes 2 and 3; otherwise byte 1 is the
		// length.
		if (firstBlock[1] == (byte) 0xFF) {
			ndefLength = CustomModules.getUtility().bytesToInt(new byte[]{firstBlock[3],firstBlock[2]});
			library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "NDEF Message Length to be Read : " + ndefLength);
		} else {
			ndefLength = CustomModules.getUtility().bytesToInt(new byte[]{firstBlock[1]});
		}

		int mLastPageAddressShift=lastDataPage;

		// The header size is chosen from the decoded length: 4 bytes from 0xFF upward, otherwise
		// 2.
		if (ndefLength >= 0xFF)
			NDEFMessagePos = 4; // type byte, 0xFF marker and two length bytes
		else
			NDEFMessagePos = 2; // type byte and one length byte

		int totalSize = NDEFMessagePos + ndefLength;

		ndefMessage = new byte[0];

		// check if it can be stored in the current sector
		if (totalSize > ((mLastPageAddressShift + 1 - firstPage) << 2)) {

			// Each readPage returns 16 bytes, four pages, hence the step of 4; in sector 0 it runs
			// from page 4 to 0xE0, 56 reads of 896 bytes.
			for (int iterator = firstPage; iterator <= mLastPageAddressShift; iterator = iterator + 4) {
				ndefMessage = CustomModules.getUtility().append(new byte[][]{ndefMessage,readPage(iterator)});


				// After the read at 0xE0 in sector 0 the 8 bytes beyond page 0xE1 are dropped,
				// leaving exactly 888 bytes of sector 0 data.
				if(iterator==0xe0){

					if(currentSector==0x00){
						// drop the reserved pages read after page 0xe1
						byte[] finalReadBlock=new byte[ndefMessage.length-8];
						System.arraycopy(ndefMessage,0,finalReadBlock,0,finalReadBlock.length);
						ndefMessage=finalReadBlock;
					}

				}

			}

			// The rest is read from sector 1, where ndefStartPage becomes 0.
			sectorSelect((byte)0x01);
			switchSector=true;

		}

		// read the rest but only what's needed
		ndefLength = ndefLength - ndefMessage.length;
		// compute remainer bytes to read
		int remaining = NDEFMessagePos + ndefLength;
		// For a short message, for example 20 bytes with a 2-byte header, remaining is 22, so one
		// full 16-byte block is read here and the partial read below adds a second.
		for (int iterator = 0; iterator <( remaining / 16); iterator++) {
			ndefMessage = CustomModules.getUtility().append(new byte[][]{ndefMessage,readPage(ndefStartPage + (iterator << 2))});


			if(iterator==0xe0){

				if(currentSector==0x00){
					byte[] finalReadBlock=new byte[ndefMessage.length-8];
					System.arraycopy(ndefMessage,0,finalReadBlock,0,finalReadBlock.length);
					ndefMessage=finalReadBlock;
				}

			}

		}
		// A final partial block is read whole; the copy below drops its surplus bytes.
		if (remaining % 16 > 0) {
			ndefMessage = CustomModules.getUtility().append(new byte[][]{ndefMessage,readPage(ndefStartPage + ((remaining / 16) << 2))});
		}

		int dataLength=ndefMessage.length;

		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "NDEF Message Read Data Length : " + dataLength);

		// Strips the TLV header and anything past totalSize, leaving only the message bytes.
		byte[] responseData = Arrays.copyOfRange(ndefMessage, NDEFMessagePos, totalSize);

		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "NDEF Message Read Data Length After copy: " + responseData.length);

		if(switchSector){
			sectorSelect((byte)temp_currentSector);
		}

		INdefMessage message = new NdefMessageWrapper(responseData);

		return message;

	}




	@Override
	public void writeNDEF(INdefMessage NdefMessage){

		if(cardType==CardType.NTagI2CPlus1K||cardType==CardType.NTagI2CPlus2K)
			AnalyticsTracker.getInstance().sendEvent("Tag Operation!@#$%^&*!@#$%^&*NDEF Write!@#$%^&*!@#$%^&*NTagI2C Plus");

		int temp_currentSector=currentSector;
		boolean switchSector = false;

		// As in readNDEF, the 2K variant writes from sector 0 and returns to the caller's sector
		// at the end.
		if(getType()==CardType.NTagI2CPlus2K){

			if(currentSector!=0x00){
				sectorSelect((byte)0x00);
				switchSector=true;
			}

		}

		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag",	"write PARAMETERS: NdefMessage: " + CustomModules.getUtility().dumpBytes(NdefMessage.toByteArray()));


		if(!isT2T())
			throw new UsageException("Card is Not Ndef Formatted.");

		if(!checkAccess(false,true))
			throw new SecurityException("Write Access is Denied.");

		byte[] tlv;

			// Messages shorter than bytesToInt(0xFF) get a two-byte header of 0x03 and the length;
			// longer ones get 0x03, 0xFF and the length as two bytes in reverse intToBytes order.
			if(NdefMessage.toByteArray().length<CustomModules.getUtility().bytesToInt(new byte[]{(byte)0xFF}))
				tlv = new byte[]{(byte)0x03,(byte)NdefMessage.toByteArray().length};
			else{
				tlv = CustomModules.getUtility().append(new byte[][]{{ (byte)0x03,(byte)0xff},CustomModules.getUtility().reverseBytes(CustomModules.getUtility().intToBytes(NdefMessage.toByteArray().length,2))});
				library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", CustomModules.getUtility().dumpBytes(tlv));
			}


		// get complete TLV
		tlv = CustomModules.getUtility().append(new byte[][]{ tlv, NdefMessage.toByteArray()});

		// The 0xFE terminator is added only while the TLV is below maxNdefLength, so a TLV of
		// exactly maxNdefLength is stored without it.
		if (tlv.length < maxNdefLength) {
			// Terminate tlv
			tlv = CustomModules.getUtility().append(new byte[][]{ tlv, {((byte) 0xfe)}});
		}

		// maxNdefLength is 888 on the 1K variant, exactly the sector 0 data area, and 1912 on the
		// 2K variant, 888 plus the 1024 bytes of sector 1.
		if (tlv.length > maxNdefLength) {
			throw new SecurityException(String.format("NDEF TLV length should be less than %d bytes.", maxNdefLength));
		}

		// write TLV
		int pageOffSet = 0;
		int index = 0;

		// Writes whole pages; once the next page would pass lastDataPage the write moves to sector
		// 1 and restarts at its first page.
		for(int iterator=0; iterator < tlv.length/4; iterator++){

			// continue in sector 1 once the last data page of the current sector is passed
			if((ndefStartPage+index)>lastDataPage){
				sectorSelect((byte)0x01);
				switchSector=true;

				index=0;
			}
			writePage(ndefStartPage+index, Arrays.copyOfRange(tlv,pageOffSet,pageOffSet+4));
			index++;
			pageOffSet+=4;
		}

		// The leftover bytes are padded with zeros to a full page; for example a 23-byte TLV
		// writes five full pages and then 3 bytes plus one zero at page ndefStartPage + 5.
		if (tlv.length % 4 > 0) {
			byte[] pageBuffer = Arrays.copyOfRange(tlv, tlv.length-(tlv.length % 4), tlv.length);
			if((ndefStartPage+index)>lastDataPage){
				sectorSelect((byte)0x01);
				switchSector=true;
				index=0;
			}
			writePage(index + ndefStartPage, Arrays.copyOfRange(pageBuffer,0,4));
		}

		library.getLogger().log(ILogger.LogLevel.DEBUG, "NTag", "writeNDEF RESULT: SUCCESS ");

		if(switchSector){
			sectorSelect((byte)temp_currentSector);
		}

	}



	@Override
	public void formatT2T() {

		int temp_currentSector=currentSector;
		boolean switchSector = false;

		if(getType()==CardType.NTagI2CPlus2K){

			if(currentSector!=0x00){
				sectorSelect((byte)0x00);
				switchSector=true;
			}

		}

		// Requires both read and write access; clear wipes the user memory and returns to the
		// sector current at that point.
		if(checkAccess(true,true)){
			clear();
		}
		else{
			throw new SecurityException("Either Read or Write access denied in Capability Container");
		}


		// write TLV
		writePage(ndefStartPage,new byte[]{});


		// Restores the caller's sector after the page write.
		if(switchSector){
			sectorSelect((byte)temp_currentSector);
		}

	}


	@Override
	final boolean checkAccess(boolean read,boolean write){
		int temp_currentSector=currentSector;
		boolean switchSector = false;
		boolean res= false;
		// With no cached access bytes the inherited check must read the tag, so on the 2K variant
		// it runs from sector 0; any exception gives false. With a cached value the inherited
		// check runs without switching.
		if (accessCache == null) {

			try {
				if(getType()==CardType.NTagI2CPlus2K){
					if(currentSector!=0x00){
						sectorSelect((byte)0x00);
						switchSector=true;
					}
				}
				res= super.checkAccess(read,write);
				if(switchSector){
					sectorSelect((byte)temp_currentSector);
				}
			}
			catch(Exception e){
				// access is reported as denied
			}

			return res;

		} else {
			return super.checkAccess(read,write);
		}
	}

	@Override
	public boolean isT2T(){

		// Checks from sector 0 on the 2K variant and switches back; any exception during the
		// switch or check gives false.
		int temp_currentSector=currentSector;
		boolean switchSector = false;
		boolean res= false;
		try{
		if(getType()==CardType.NTagI2CPlus2K){
			if(currentSector!=0x00){
				sectorSelect((byte)0x00);
				switchSector=true;
			}
		}

		res= super.isT2T();
		if(switchSector){
			sectorSelect((byte)temp_currentSector);
		}
		}catch (Exception ex){
			// not a T2T formatted tag
		}

		return res;

	}



}
