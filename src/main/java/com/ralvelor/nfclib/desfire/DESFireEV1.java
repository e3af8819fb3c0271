package com.ralvelor.nfclib.desfire;

import android.text.TextUtils;
import android.view.ViewConfiguration;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.ProtocolDetails;
import com.ralvelor.nfclib.TotalMemSize;
import com.ralvelor.nfclib.interfaces.ICrypto;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.IUtility;

/**
 * Holds per-card state on the instance: selected application, authentication, IV and session key.
 * The modules object is also copied into static fields of DESFireCommand and DESFireResponse.
 */
class DESFireEV1 implements IDESFireEV1 {

    private static final byte[] encodedStrings = null;
    private static final int encodedStringsOffset = 0;
    private static int guardCounter0;
    private static int guardCounter1 = 1;
    private static char[] stringTable;
    private static long stringKey;
    private static int flowState;
    private static int flowSeed;
    private static int flowStateAlt;
    private static int flowSeedAlt;
    private static final String TAG;

    static {
        initStatics();
        flowState = 0;
        flowSeed = 1;
        flowStateAlt = 0;
        flowSeedAlt = 1;
        initStringTable();
        // Decode the log tag from the string table
        int length = 78 - (ViewConfiguration.getLongPressTimeout() >> 16);
        char key = (char) (ViewConfiguration.getScrollBarSize() >> 8);
        int offset = 10 - TextUtils.getCapsMode("", 0, 0);
        Object[] result = new Object[1];
        decodeString(length, key, offset, result);
        // result[0] must hold a String after decodeString. Otherwise this cast or intern() fails
        // and class initialization aborts.
        TAG = ((String) result[0]).intern();
        int next = flowSeed + 77;
        flowState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    int maxAPDULength = 60;
    private int rndLength;
    private byte[] isoGetChallengeResp = null;
    private byte[] rndA1 = null;
    private byte[] rndA2 = null;
    private byte[] sessionKeyBytes = null;
    IKeyData sessionKey = null;

    private final TotalMemSize totalMemSize = TotalMemSize.NOT_SET;
    private int totalMem = 0;

    PICCFrameSize piccFrameSize = PICCFrameSize.PICC_FRAME_SIZE_64;

    DESFireConstants.SELECTED_ISO_FILE_TYPE mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
    NativeNdefInfo infoObj = null;
    int mPiccFrameSize = 64;
    int mPCDFrameSize = 255;
    int mPCDBaudRate = 0;
    int mPiccBaudRate = 0;
    private ProtocolDetails protdetObj = null;
    /**
     * Field initializers run in declaration order, so totalMemSize is already NOT_SET here.
     */
    TotalMemSize mSize = totalMemSize;
    ICryptoGram mEcbAESCryptogram;
    CardType mType = CardType.NOT_SET;
    protected boolean mIsT4T = false;
    private byte[] mUID = null;

    public DESFireEV1(CustomModules modulesObj) {

        this.modulesObj = modulesObj;
        // These fields are static, so the most recently constructed instance's modules apply to
        // every instance.
        DESFireCommand.modulesObj = this.modulesObj ;
        DESFireResponse.modules = this.modulesObj ;
        mUtility = CustomModules.getUtility();
        mType = CardType.DESFIRE_EV1;
        // modulesObj must not be null, or this dereference throws NullPointerException.
        mCrypto = modulesObj.crypto;
    }

    /* Currently selected application ID, -1 when none is selected */
    int mSelectedApplication = -1;
    boolean isPICCMasterApplicationSelected = false;
    AuthType mCurrentAuth = AuthType.Native;
    int mCurrentKeyNo = 0;
    byte[] mIV = null;
    final CustomModules modulesObj;
    final IUtility mUtility;
    final ICrypto mCrypto;
    boolean mIsAuthenticated = false;
    private ICryptoGram mCBCdesCipher;

    private ICryptoGram mECBdesCipher;
    IDESFireEV1.CommandSet mCmdSet = IDESFireEV1.CommandSet.Native;
    private ICryptoGram mCbcAESCryptogram;
    /**
     * Holds the NDEF application and file IDs together with a validity flag.
     */
    public static class NativeNdefInfo {
        int fileid;
        int appId;
        boolean isInfoValid = false;
        public static int counter;
        public static int lastValue;

        // Refreshes the cached free-memory value once every 6950598 calls.
        public static int nextValue() {
            // The first call (counter 0) reads memory. Calls 2 through 6950598 return the cached
            // value.
            if (counter++ % 6950598 == 0 ) {
                // freeMemory() returns a long, so values above Integer.MAX_VALUE are truncated by
                // this cast.
                return lastValue = (int) Runtime.getRuntime().freeMemory();
            }
            return lastValue;
        }
    }

}
