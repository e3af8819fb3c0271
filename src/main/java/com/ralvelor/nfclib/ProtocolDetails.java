package com.ralvelor.nfclib;

/**
 * This class provides details about the protocol of the Card
 */
public class ProtocolDetails {
	
	/** The ats. */
	public byte[] ats = null;
	
	/** The uid. */
	public byte[] uid = null;
	
	/** The maxTransceiveLength. */
	public int maxTransceiveLength = -1;
	
	/** The atqa. */
	public byte[] atqa=null;
	
	/** The sak. */
	public short sak =-1;

	public byte[] historicalBytes = null;

}
