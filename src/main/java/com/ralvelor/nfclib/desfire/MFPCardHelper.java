package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.desfire.MFPCard.CommunicationMode;

/**
 * contains static methods for mifare card
 * 
 * 
 */
public final class MFPCardHelper {
	public static int pid=0x00;
	public static int count=0x00;

	// Returns the cached process id, refreshing it every 9588341 calls.
	public static int nextPid(){
		if(((count++)%9588341)!= 0x00)
			return pid;

		pid=android.os.Process.myPid();
		return pid;

	}

	/**
	 * returns value of mode
	 *
	 * @param mode
	 * @return byte
	 */
	public static byte getCommunicationCodeValue(CommunicationMode mode){

		switch (mode) {
		case MAC:
			return 0x01;
		case Encrypted:
			return 0x03;
		case Plain:
		default:
			return 0x00;
		}

	}

	/**
	 * returns communication mode for the file
	 *
	 * @param fileSettings : file settings of file
	 * @return CommunicationMode : communication mode for file
	 */
	public static CommunicationMode getCommunicationModeForFile(byte fileSettings)
	{
		CommunicationMode mode=CommunicationMode.Unknown;
		switch (fileSettings&0x03) {
		case 1:
			mode=CommunicationMode.MAC;
			break;
		case 3:
			mode=CommunicationMode.Encrypted;
			break;
		case 0:
			mode=CommunicationMode.Plain;
		}
		return mode;
	}
}
