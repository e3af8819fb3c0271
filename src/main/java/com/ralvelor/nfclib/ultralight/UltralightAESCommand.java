package com.ralvelor.nfclib.ultralight;

public class UltralightAESCommand {
}
