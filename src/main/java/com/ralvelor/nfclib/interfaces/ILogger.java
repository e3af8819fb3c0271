/*
 * One log callback that receives a LogLevel, a tag string and the message.
 */
package com.ralvelor.nfclib.interfaces;

/**
 * Receives the library's log lines.
 */
public interface ILogger {

    enum LogLevel {
        VERBOSE, DEBUG, Debug, INFO, Info, WARNING, ERROR, SEVERE
    }

    void log(LogLevel logLevel, String tag, String message);
}
