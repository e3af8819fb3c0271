package com.ralvelor.nfclib.desfire;

public class GPIO2Configuration {
}
