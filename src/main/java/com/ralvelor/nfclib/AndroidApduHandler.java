package com.ralvelor.nfclib;

public class AndroidApduHandler {
}
