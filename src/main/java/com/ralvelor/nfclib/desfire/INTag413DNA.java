package com.ralvelor.nfclib.desfire;

public interface INTag413DNA {
}
