package com.ralvelor.nfclib;

public interface ISORespStatusType {
}
