/*
 * Reads NTAG 424 DNA data files through MIFAREPrimeCommandController.INS, splitting large or
 * whole-file reads into two MFPReadDataCommand calls joined with the utility's concatenate. The
 * split point depends on whether MFPSecureMessagingManager reports an authenticated session: 239
 * bytes when it does, 247 when it does not. The two methods differ only in the MFPReadDataCommand
 * constructor they use: one takes a settings object, the other takes the mode, access bytes and
 * file size directly.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IUtility;

/**
 * Class provides helper method for Mifare DESFire NTAG424DNAs
 */
class NTAG424DNAHelper {

    private final static String TAG = "";
    private final int MAX_READ_LENGTH_WITH_AUTH = 0xEF;
    private final int MAX_READ_LENGTH_WITHOUT_AUTH = 0XF7;

    public NTAG424DNAHelper(CustomModules customModules) {
    }

    /**
     * Reads in two commands when the requested length exceeds one frame or is 0.
     */
    public byte[] readDataHelper(int fileNo, int length, int offset, MFPDESFireFile.FileSettings settings) {
        boolean authenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        int count = 0;
        byte[] data = null;
        // With authentication, the first read takes 239 bytes at offset and the second reads
        // length - 239 at offset + 239; e.g. length 300 reads 239, then 61 bytes. A length of 0
        // reads 239, then 16, 255 bytes in all.
        if(authenticated && ((length > 0xEF) || (length == 0))) {
            int readLength = 239;
            while(count < 2) {
                IUtility utility = CustomModules.getUtility();
                byte[][] parts = new byte[][]{data, ((byte[])(MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand(((byte)fileNo), offset, readLength, settings))))};
                data = utility.concatenate(parts);
                readLength = length != 0 ? length - 239 : 16;
                count++;
                offset += 239;
            }
            return data;
        }

        // Without authentication, the same two-step read takes 247 bytes first, then length - 247
        // or, for length 0, 8 more, again 255 in all.
        if(!authenticated && ((length > 0xF7) || (length == 0))) {
            int readLength = 247;
            while(count < 2) {
                IUtility utility = CustomModules.getUtility();
                byte[][] parts = new byte[][]{data, ((byte[])(MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand(((byte)fileNo), offset, readLength, settings))))};
                data = utility.concatenate(parts);
                readLength = length != 0 ? length - 247 : 8;
                count++;
                offset += 247;
            }
            return data;
        }

        // A length that fits one frame is read with a single command, and its result is returned
        // as is.
        return ((byte[])MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand(((byte)fileNo), offset, length, settings)));
    }

    public byte[] readDataWithCommModeAndAccessRightsHelper(int fileNo, int length, int offset, MFPCard.CommunicationMode mode, byte readAccess, byte readWriteAccess, int fileSize) {
        boolean authenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        int count = 0;
        byte[] data = null;
        // Same split as readDataHelper: 239 bytes, then length - 239 (or 16 for length 0) when
        // authenticated.
        if(authenticated && ((length > 0xEF) || length == 0)) {
            int readLength = 239;
            while(count < 2) {
                IUtility utility = CustomModules.getUtility();
                byte[][] parts = new byte[][]{data, ((byte[])(MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand(((byte)fileNo), offset, readLength, mode, readAccess, readWriteAccess, fileSize))))};
                data = utility.concatenate(parts);
                readLength = length != 0 ? length - 239 : 16;
                count++;
                offset += 239;
            }
            return data;
        }

        // Unauthenticated, the first read is 247 bytes, then length - 247 or, for length 0, 8 at
        // offset + 247.
        if(!authenticated && ((length > 0xF7) || (length == 0))) {
            int readLength = 247;
            while(count < 2) {
                IUtility utility = CustomModules.getUtility();
                byte[][] parts = new byte[][]{data, ((byte[])(MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand(((byte)fileNo), offset, readLength, mode, readAccess, readWriteAccess, fileSize))))};
                data = utility.concatenate(parts);
                readLength = length != 0 ? length - 247 : 8;
                count++;
                offset += 247;
            }
            return data;
        }

        return ((byte[])MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand(((byte)fileNo), offset, length, mode, readAccess, readWriteAccess, fileSize)));
    }
}
