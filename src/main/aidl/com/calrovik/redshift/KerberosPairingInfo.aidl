package com.calrovik.redshift;

/** What the app needs to pair with a Miniserver. */
parcelable KerberosPairingInfo {
    String serialNumber;
    String address;
    String user;
    String token;
}
