package com.ralvelor.nfclib;

public class ErrorHandler {
}
