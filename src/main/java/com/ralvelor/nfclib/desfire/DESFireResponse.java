/*
 * Collects the reply to one command across frames: the caller adds each frame, checks
 * hasAdditionalFrame, sends additionalFrame to fetch the next and reads getData and the status
 * once the chain ends. Data of all frames accumulates in mData, while SW1 SW2 always reflect the
 * last frame added. Both command sets store the status in the same ISO-style form, so the
 * additional-frame check needs no branch on the set.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.interfaces.ICryptoGram;

import java.io.ByteArrayOutputStream;

/**
 * One DESFire response: the frames the card returns are joined; the last status word is kept
 * (native frames start with the status byte, ISO frames end with SW1 SW2).
 */
public class DESFireResponse {

    static CustomModules modules;

    IDESFireEV1.CommunicationType mComType;
    final IDESFireEV1.CommandSet mCmdSet;
    ICryptoGram.PaddingMethod paddingMethod = ICryptoGram.PaddingMethod.DEFAULT;
    byte[] mData = new byte[0];
    byte mSW1;
    byte mSW2;
    /**
     * -1 means no expected length has been set.
     */
    int mExpectedDataLength = -1;

    public DESFireResponse(IDESFireEV1.CommunicationType communicationType, IDESFireEV1.CommandSet commandSet) {
        this.mComType = communicationType;
        this.mCmdSet = commandSet;
    }

    public void setExpectedDataLength(int length) {
        mExpectedDataLength = length;
    }

    /** Adds one frame the card sent. */
    public void addFrame(byte[] frame) {
        // A null or empty frame changes nothing, neither data nor status.
        if (frame == null || frame.length == 0) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(mData, 0, mData.length);
        if (mCmdSet == IDESFireEV1.CommandSet.ISO) {
            // An ISO frame shorter than two bytes has no full status word and is dropped.
            if (frame.length < 2) {
                return;
            }
            // E.g. frame 01 02 91 AF appends 01 02 and sets the status to 91 AF.
            out.write(frame, 0, frame.length - 2);
            mSW1 = frame[frame.length - 2];
            mSW2 = frame[frame.length - 1];
        } else {
            // Native frames carry a single status byte, so SW1 is set to 0x91 to match the wrapped
            // form; e.g. frame 00 AA appends AA and gives status 91 00.
            mSW1 = (byte) 0x91;
            mSW2 = frame[0];
            out.write(frame, 1, frame.length - 1);
        }
        mData = out.toByteArray();
    }

    /** Whether the card has more frames (status 0xAF). */
    public boolean hasAdditionalFrame() {
        return mSW2 == (byte) 0xAF;
    }

    /** The frame that asks the card for its next frame. */
    public byte[] additionalFrame() {
        if (mCmdSet == IDESFireEV1.CommandSet.ISO) {
            // Class byte 0x90 matches the wrapped commands exchangeEV2 builds.
            return DESFireCommand.apdu((byte) 0x90, (byte) 0xAF, (byte) 0, (byte) 0, null, 0);
        }
        return new byte[]{(byte) 0xAF};
    }

    public byte[] getData() {
        return mData;
    }

    public byte[] getSW1SW2() {
        return new byte[]{mSW1, mSW2};
    }

    /** Raises the card's error status, if any. */
    public void invalidResponse() {
        DESFireUtil.invalidResponse(this);
    }
}
