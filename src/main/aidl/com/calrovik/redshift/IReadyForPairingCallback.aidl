package com.calrovik.redshift;

import com.calrovik.redshift.KerberosPairingInfo;

interface IReadyForPairingCallback {
    void onPairingInfo(in KerberosPairingInfo info);
}
