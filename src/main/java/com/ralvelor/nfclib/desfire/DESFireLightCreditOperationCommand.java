/*
 * Builds a credit command for one value file. generateAPDU sends the file number as the header and
 * the amount as four data bytes. handleResponse passes the status to Error.checkForISO7816Error
 * before marking execution over. When isAuthenticationRequired holds, both directions use the
 * file's communication mode, otherwise Plain. A separate static counter caches
 * Thread.activeCount().
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IUtility;

/**
 * File write Value primitive
 * Pass the encoded value to do credit
 */
public class DESFireLightCreditOperationCommand extends AbstractMIFAREPrimeCommand {
    /**
     * Last value read by nextActiveThreadCount, zero until its first call.
     */
    public static int cachedThreadCount = 0;

    public static int callCount = 0;

    private final byte fileNumber;
    private final int value;
    private final MFPDESFireFile.FileSettings fileSettings;

    public DESFireLightCreditOperationCommand(byte fileNumber, int value, MFPDESFireFile.FileSettings fileSettings) {

        this.fileNumber = fileNumber;
        this.value = value;
        this.fileSettings = fileSettings;
    }

    // Refreshes the cached active thread count once every 5954403 calls.
    public static int nextActiveThreadCount() {
        // The post-increment means the first call sees count 0 and refreshes; calls seeing 1 to
        // 5954402 reuse the cache, and the one seeing 5954403 refreshes again.
        int count = callCount++;
        boolean shouldRefresh = (count % 5954403) == 0;

        if (!shouldRefresh) {
            return cachedThreadCount;
        }

        cachedThreadCount = Thread.activeCount();
        return cachedThreadCount;
    }

    @Override
    public Object returnResponse() {
        return null;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean subsequentCommand) {
        if (isAuthenticationRequired()) {
            return fileSettings.getCommunicationMode();
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean fetchMode) {
        if (isAuthenticationRequired()) {
            return fileSettings.getCommunicationMode();
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public boolean isAuthenticationRequired() {
        boolean secure = false;
        // Authentication counts as required only when neither access field is 14; for example,
        // write access 14 with read-write access 3 yields false and so Plain mode.
        if (fileSettings.getWriteAccess() != 14
                && fileSettings.getReadWriteAccess() != 14) {
            secure = true;
        }
        return secure;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU toSend = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x0C, (byte) 0x00, (byte) 0x00);
        toSend.setCommandHeader(new byte[]{this.fileNumber});
        IUtility utility = CustomModules.getUtility();
        toSend.setCommandData(utility.intToBytes(this.value, 4));
        return toSend;
    }

    @Override
    public void handleResponse(ResponseAPDU responseAPDU) {
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        setExecutionOver(true);
    }


}
