/*
 * LEARN sets HceLockPolicy.learnPresenting for the presentation, while UNLOCK leaves it false.
 */
package com.calrovik.kmpnfcplugin.nfc.service

public enum class HCEPresentMode {
    UNLOCK,
    LEARN,
}
