package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CharTableLoader;
import com.ralvelor.nfclib.CustomModules;

/**
 * {@link MifareDUOX} represents a MIFARE DUOX card.
 * Refer to {@link CardType#MifareDUOX}
 */
class MifareDUOX extends DESFireEV3 implements IMifareDUOX {
    private static final byte[] keyBytes = null;
    private static final int keyOffset = 0;
    private static int branchState;
    private static int branchSeed = 1;
    private static char[] AndroidApduHandler;
    private static long decode;
    private static int getReader;
    private static int values;
    private static int Base64;
    private static int apduExchange;
    private static final String TAG;
    // ECC curve used for asymmetric authentication
    private IMifareDUOX.CurveID curveID;
    // Authentication type of the current session
    private IMifareDUOX.AuthType mCurrentDUOXAuth = null;

    static {
        initStatics();
        getReader = 0;
        values = 1;
        Base64 = 0;
        apduExchange = 1;
        apduExchange();
        // Arguments evaluate to the fixed values 37466, 77 and 10
        char c = (char) (TextUtils.getTrimmedLength("") + 37466);
        int i = 77 - (ViewConfiguration.getEdgeSlop() >> 16);
        int i1 = -16777206 - Color.rgb(0, 0, 0);
        Object[] os = new Object[1];
        decodeString(c, i, i1, os);
        TAG = ((String) os[0]).intern();
        int i2 = getReader + 29;
        values = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
    }

    public MifareDUOX(CustomModules customModules) {
        super(customModules);
        mType = CardType.MifareDUOX;
        setPICCFrameSize(PICCFrameSize.PICC_FRAME_SIZE_256);
    }

    /**
     * Fills the character table used to decode the class's strings.
     */
    public static void apduExchange() {
        char[] cs = new char[5310];
        CharTableLoader.load("",
                "ISO-8859-1", cs, 0, 5310);
        AndroidApduHandler = cs;
        decode = 3932085974877740321L;
    }
}
