/*
 * Sends the CommitReaderID command (INS 0xC8) with the caller's reader identifier as its data. The
 * command and the response are both MACed, and the command always requires an authenticated
 * session. The card's reply is kept for returnResponse.
 */
package com.ralvelor.nfclib.desfire;

public class MFPCommitReaderIdCommand extends AbstractMIFAREPrimeCommand {
	
	private final byte[] mTMRI;
	private byte[] commitReaderIdResponse;


	public MFPCommitReaderIdCommand(byte[] tmri) {
		this.mTMRI = tmri;
	}
	
	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
		
		// No header is set, so the identifier bytes follow P1/P2 directly as command data.
		return  (MIFAREPrimeAPDU) (new MIFAREPrimeAPDU((byte) 0x90, (byte) 0xC8, (byte) 0x00,(byte) 0x00))
                .setCommandData(mTMRI);
	}


	@Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isLast){


        return MFPCard.CommunicationMode.MAC;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isLast) {
        return MFPCard.CommunicationMode.MAC;
    }


	@Override
	public void handleResponse(ResponseAPDU response) {

		// Check for the Status Code.
		byte[] swCode = response.getResponseCode();

		Error.checkForISO7816Error(swCode);
		setExecutionOver(true);

		// Stored after the status check, so it stays null if that check throws.
		commitReaderIdResponse = response.getResponseData();

	}


    @Override
    public boolean isAuthenticationRequired() {

        return true;
    }

    @Override
    public Object returnResponse() {
        return commitReaderIdResponse;
    }




    public static int callCounter = 0;
    public static int ownerThreadId = 0;


    /**
     * Because of the post-increment, the first call stores the current thread id, as does every
     * call whose old counter value is a multiple of 7686403. Every other call returns the stored
     * id. For example, calls 2 through 7686403 return the first caller's id, and the next call
     * stores a new one.
     */
    public static int decode() {
        int threadId = (int) Thread.currentThread().getId();

        if (callCounter++ % 7686403 != 0) {
            return ownerThreadId;
        }

        ownerThreadId = threadId;
        return ownerThreadId;
    }
}
