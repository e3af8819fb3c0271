package com.ralvelor.nfclib.desfire;

public class MFPDESFireFile {
}
