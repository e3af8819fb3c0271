package com.ralvelor.nfclib.classic;

import com.ralvelor.nfclib.interfaces.ICard;

public interface IMFClassic extends ICard
{
	/**
	 * This structure contains Mifare classic card details.
	 *
	 */
	public class CardDetails
	{

	}
}
