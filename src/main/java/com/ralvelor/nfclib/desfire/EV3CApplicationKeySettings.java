package com.ralvelor.nfclib.desfire;

public class EV3CApplicationKeySettings {
}
