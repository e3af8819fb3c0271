/*
 * Builds the command that creates a transaction MAC file. The command header is the file number
 * followed by the serialized file settings and then a key-type byte, which is 2 for AES and 0
 * otherwise. The command data is the key bytes with the TM key version appended. The command is
 * sent Encrypted, the reply comes back Plain, and authentication is required. handleResponse
 * stores the reply data after the status check.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.defaultimpl.Utilities;

class MFPCreateTransactionMacFileCommand extends AbstractMIFAREPrimeCommand
{
    private byte[] createTmacResponse;
    private final MFPDESFireFile.TransactionMACFileSettings samavfileSettings;
    private final byte fileNumber;
    private final byte kKeyData[];


    /**
     * The int is narrowed to a byte, so values above 127 wrap; for example, 200 becomes -56. The
     * key array reference is kept as passed.
     */
    public MFPCreateTransactionMacFileCommand(int i, MFPDESFireFile.TransactionMACFileSettings fileSettings, byte keyData[])
    {
        fileNumber = (byte)i;
        kKeyData = keyData;
        samavfileSettings = fileSettings;
    }

    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduformat)
    {
        MIFAREPrimeAPDU samavpdu = new MIFAREPrimeAPDU((byte)-112, (byte)-50, (byte)0, (byte)0);
        byte settingsBytes[] = MFPDESFireFile.FileSettings.toByteArray(samavfileSettings);
        // Example: file number 3 with settings bytes S gives {3, S...}, to which the AES branch
        // then appends 2.
        byte header[] = CustomModules.getUtility().concat(new byte[][] {
            new byte[] {
                fileNumber
            }, settingsBytes
        });
        if(samavfileSettings.getKeyType() == KeyType.AES)
            samavpdu.setCommandHeader(((Utilities) CustomModules.getUtility()).append(header, (byte)2));
        else
            samavpdu.setCommandHeader(((Utilities) CustomModules.getUtility()).append(header, (byte)0));
        byte keyBytes[] = kKeyData;
        // Only the key type and TM key version are read from the settings here. The file number
        // and the serialized settings go into the header.
        samavpdu.setCommandData(((Utilities) CustomModules.getUtility()).append(keyBytes, samavfileSettings.getTmKeyVersion()));
        return samavpdu;
    }

    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean flag)
    {
        return MFPCard.CommunicationMode.Encrypted;
    }

    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean flag)
    {
        return MFPCard.CommunicationMode.Plain;
    }

    public void handleResponse(ResponseAPDU responseapdu)
    {
        Error.checkForISO7816Error(responseapdu.getResponseCode());
        createTmacResponse = responseapdu.getResponseData();
        setExecutionOver(true);
    }

    public boolean isAuthenticationRequired()
    {
        return true;
    }

    public Object returnResponse()
    {
        return createTmacResponse;
    }
}
