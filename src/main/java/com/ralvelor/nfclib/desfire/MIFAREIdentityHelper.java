/*
 * Changes DESFireEV2 for identity applications. The constructor fixes the PICC frame size at 128.
 * Two command codes are remapped to their frame variants, and an ISO select is run as if no EV2
 * session were active. No key number is treated as an originality key.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;

/**
 * Custom DESFireEV2 to be used MIFARE Identity.
 */
class MIFAREIdentityHelper extends DESFireEV2 {

    public MIFAREIdentityHelper(CustomModules module) {
        super(module);
        setPICCFrameSize(PICCFrameSize.PICC_FRAME_SIZE_128);
    }

    @Override
    public byte getProperFrameCommand(byte cmd) {
        byte retByte;
        // Masking with 0xFF turns the signed byte into 0 to 255, so case labels such as 0xBD match
        // the negative byte values.
        switch(cmd & 0xFF) {
        case 0xBD:
            retByte = (byte) 0xAD;
            break;
        case 0x3D:
            retByte = (byte) 0x8D;
            break;
        default:
            retByte = super.getProperFrameCommand(cmd);
            break;
        }
        return retByte;
    }
    
    @Override
	public byte[] isoSelectFile(boolean isSelectByDFName, byte isFileId,
			boolean b3, byte[] data) {
		// Clearing the EV2 flag for the inherited select and then putting back the saved value
		// leaves the session state as it was before the call.
		boolean tmpAuthEV2 = mIsEv2Authenticated;
		mIsEv2Authenticated = false;

		byte[] buff = super.isoSelectFile(isSelectByDFName, isFileId, b3,
				data);
		mIsEv2Authenticated = tmpAuthEV2;
		return buff;
	}

    @Override
    public boolean isGivenKeyIsOriginalityKey(int keyNo) {
        return false;
    }
}
