package com.ralvelor.nfclib.interfaces;

public interface ICrypto {
}
