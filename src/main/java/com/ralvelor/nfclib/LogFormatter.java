package com.ralvelor.nfclib;

public class LogFormatter {
}
