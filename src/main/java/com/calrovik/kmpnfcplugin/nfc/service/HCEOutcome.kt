/*
 * Final outcomes: cancel() yields CANCELLED, and a failed availability check yields UNAVAILABLE.
 */
package com.calrovik.kmpnfcplugin.nfc.service

public enum class HCEOutcome { COMPLETED, CANCELLED, TIMED_OUT, UNAVAILABLE, FAILED }
