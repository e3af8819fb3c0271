/*
 * Event kinds: a started presentation emits PRESENTING, then reader events, then ENDED; an
 * unavailable device emits only ENDED.
 */
package com.calrovik.kmpnfcplugin.nfc.service

public enum class HCEEventType { PRESENTING, READER_DETECTED, READER_LOST, EXCHANGED, ENDED }
