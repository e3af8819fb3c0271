package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.interfaces.ICryptoGram;

import java.io.ByteArrayOutputStream;

/**
 * One DESFire command: its code, header, data, MAC and communication mode, cut into frames of the
 * reader's maximum length (the first frame carries the code, the next ones the additional-frame code 0xAF).
 * ISO commands (INS, P1, P2, data, Le) are sent as one APDU.
 */
public class DESFireCommand {

    static CustomModules modulesObj;

    byte mCommand;
    byte[] mHeader;
    byte[] mData;
    byte[] mMAC;
    IDESFireEV1.CommunicationType mComType;
    IDESFireEV1.CommandSet mCmdSet;
    ICryptoGram.PaddingMethod paddingMethod = ICryptoGram.PaddingMethod.DEFAULT;
    int mExpectedDataLength;

    private boolean mIso;
    private byte mP1;
    private byte mP2;
    private int mLe = -1;
    private byte[] mPending;
    private boolean mStarted;

    public DESFireCommand(byte command, IDESFireEV1.CommunicationType comType, IDESFireEV1.CommandSet cmdSet) {
        this(command, null, null, comType, cmdSet);
    }

    public DESFireCommand(byte command, byte[] data, IDESFireEV1.CommunicationType comType, IDESFireEV1.CommandSet cmdSet) {
        this(command, null, data, comType, cmdSet);
    }

    public DESFireCommand(byte command, byte[] header, byte[] data, IDESFireEV1.CommunicationType comType,
            IDESFireEV1.CommandSet cmdSet) {
        mCommand = command;
        mHeader = header;
        mData = data;
        mComType = comType;
        mCmdSet = cmdSet;
    }

    public DESFireCommand(byte ins, byte p1, byte p2, byte le, IDESFireEV1.CommunicationType comType) {
        this(ins, p1, p2, null, comType);
        mLe = le & 0xff;
    }

    public DESFireCommand(byte ins, byte p1, byte p2, byte[] data, IDESFireEV1.CommunicationType comType) {
        this(ins, null, data, comType, IDESFireEV1.CommandSet.ISO);
        mIso = true;
        mP1 = p1;
        mP2 = p2;
    }

    public DESFireCommand(byte ins, byte p1, byte p2, byte[] data, byte le, IDESFireEV1.CommunicationType comType) {
        this(ins, p1, p2, data, comType);
        mLe = le & 0xff;
    }

    public byte getCommand() {
        return mCommand;
    }

    public void setExpectedDataLength(int length) {
        mExpectedDataLength = length;
    }

    /** Whether frames of this command are still to be sent. */
    public boolean hasAdditionalFrame() {
        return !mStarted || (mPending != null && mPending.length > 0);
    }

    /** The next frame of at most maxLength payload bytes. */
    public byte[] getFrameDESFireEV1(int maxLength) {
        if (!mStarted) {
            mStarted = true;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (mHeader != null) {
                body.write(mHeader, 0, mHeader.length);
            }
            if (mData != null) {
                body.write(mData, 0, mData.length);
            }
            if (mMAC != null && mComType == IDESFireEV1.CommunicationType.MACed) {
                body.write(mMAC, 0, mMAC.length);
            }
            mPending = body.toByteArray();
            if (mIso) {
                byte[] data = mPending;
                mPending = null;
                return apdu((byte) 0x00, mCommand, mP1, mP2, data, mLe);
            }
            return nextFrame(mCommand, maxLength);
        }
        return nextFrame((byte) 0xAF, maxLength);
    }

    private byte[] nextFrame(byte code, int maxLength) {
        int length = maxLength > 0 ? Math.min(maxLength, mPending.length) : mPending.length;
        byte[] part = new byte[length];
        System.arraycopy(mPending, 0, part, 0, length);
        byte[] rest = new byte[mPending.length - length];
        System.arraycopy(mPending, length, rest, 0, rest.length);
        mPending = rest;
        if (mCmdSet == IDESFireEV1.CommandSet.ISO) {
            return apdu((byte) 0x90, code, (byte) 0, (byte) 0, part, 0);
        }
        byte[] frame = new byte[part.length + 1];
        frame[0] = code;
        System.arraycopy(part, 0, frame, 1, part.length);
        return frame;
    }

    static byte[] apdu(byte cla, byte ins, byte p1, byte p2, byte[] data, int le) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cla);
        out.write(ins);
        out.write(p1);
        out.write(p2);
        if (data != null && data.length > 0) {
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        if (le >= 0) {
            out.write(le);
        }
        return out.toByteArray();
    }
}
