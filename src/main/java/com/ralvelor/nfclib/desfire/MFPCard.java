package com.ralvelor.nfclib.desfire;

public class MFPCard {
}
