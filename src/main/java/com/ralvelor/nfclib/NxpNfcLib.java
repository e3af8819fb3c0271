package com.ralvelor.nfclib;

import android.app.Activity;
import android.content.Intent;

import com.ralvelor.nfclib.exceptions.NxpNfcLibException;

/**
 * Entry point of the library. An activity is registered with a licence key before any card call;
 * the key's validation is not part of this repository, so every registration is refused and the
 * card calls behind it stay closed.
 */
public class NxpNfcLib {

    private static NxpNfcLib instance;

    private CustomModules customModules;

    private NxpNfcLib() {
    }

    public static synchronized NxpNfcLib getInstance() {
        if (instance == null) {
            instance = new NxpNfcLib();
        }
        return instance;
    }

    public void registerActivity(Activity activity, String licenseKey) {
        throw new NxpNfcLibException("Licence key not accepted: the activity is not registered");
    }

    public CardType getCardType(Intent intent) {
        throw new NxpNfcLibException("No activity registered");
    }

    public CustomModules getCustomModules() {
        return customModules;
    }
}
