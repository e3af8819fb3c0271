package com.ralvelor.nfclib.icode;

public interface IICodeBase {
}
