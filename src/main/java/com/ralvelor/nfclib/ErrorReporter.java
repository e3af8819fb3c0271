package com.ralvelor.nfclib;

public class ErrorReporter {
}
