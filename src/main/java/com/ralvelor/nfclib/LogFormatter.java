package com.ralvelor.nfclib;

import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.desfire.IDESFireEV1;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.util.HashMap;

/**
 * Builds the library's log lines (a label, then numbers or bytes in hex) and fills its status-text
 * tables. The card classes reach the same step under several names. The char-table loaders are
 * plain holders: they leave the table as given, no decoding.
 */
public class LogFormatter {

    // --- char-table loaders: plain holders ---

    public static void decode(String encoded, String charset, char[] table, int offset, int length) {
    }

    public static void convertChars(String encoded, String charset, char[] table, int offset, int length) {
    }

    public static void fillChars(String encoded, String charset, char[] table, int offset, int length) {
    }

    public static void decodeChars(String encoded, String charset, char[] table, int offset, int length) {
    }

    public static void decodeInto(String encoded, String charset, char[] table, int offset, int length) {
    }

    public static void readChars(String encoded, String charset, char[] table, int offset, int length) {
    }

    public static void copyChars(String encoded, String charset, char[] table, int offset, int length) {
    }

    public static void fillTable(String encoded, String charset, char[] table, int offset, int length) {
    }

    /** Index step of the table loops: value + step, kept below limit. */
    public static int addModulo(int value, char limit, int step, char width) {
        return (value + step) % limit;
    }

    public static int wrapIndex(int value, char limit, int step, char width) {
        return addModulo(value, limit, step, width);
    }

    // --- a label, with the helper that formats what follows it ---

    public static IUtility appendLabel(String label, StringBuilder builder) {
        builder.append(label);
        return new Utilities();
    }

    public static IUtility beginLabel(String label, StringBuilder builder) {
        return appendLabel(label, builder);
    }

    public static IUtility prefix(String label, StringBuilder builder) {
        return appendLabel(label, builder);
    }

    public static IUtility appendPrefix(String label, StringBuilder builder) {
        return appendLabel(label, builder);
    }

    public static IUtility appendMessage(String label, StringBuilder builder) {
        return appendLabel(label, builder);
    }

    public static IUtility appendText(String label, StringBuilder builder) {
        return appendLabel(label, builder);
    }

    public static IUtility append(String label, StringBuilder builder) {
        return appendLabel(label, builder);
    }

    public static IUtility createUtility(String label, StringBuilder builder) {
        return appendLabel(label, builder);
    }

    public static IUtility appendAndGetUtility(String label, StringBuilder builder) {
        return appendLabel(label, builder);
    }

    // --- bytes in hex after what the builder holds ---

    public static String formatBytes(IUtility utility, byte[] data, StringBuilder builder) {
        return builder.append(utility.bytesToHex(data)).toString();
    }

    public static String formatHex(IUtility utility, byte[] data, StringBuilder builder) {
        return formatBytes(utility, data, builder);
    }

    public static String format(IUtility utility, byte[] data, StringBuilder builder) {
        return formatBytes(utility, data, builder);
    }

    public static String appendHex(IUtility utility, byte[] data, StringBuilder builder) {
        return formatBytes(utility, data, builder);
    }

    public static String appendBytes(IUtility utility, byte[] data, StringBuilder builder) {
        return formatBytes(utility, data, builder);
    }

    public static String appendBytes(IUtility utility, byte[] data, StringBuilder builder, String suffix) {
        return builder.append(utility.bytesToHex(data)).append(suffix).toString();
    }

    public static String appendBytesToString(IUtility utility, byte[] data, StringBuilder builder) {
        return formatBytes(utility, data, builder);
    }

    public static String appendHexData(IUtility utility, byte[] data, StringBuilder builder) {
        return formatBytes(utility, data, builder);
    }

    public static String appendByteData(IUtility utility, byte[] data, StringBuilder builder) {
        return formatBytes(utility, data, builder);
    }

    public static String appendHexAndBuild(IUtility utility, byte[] data, StringBuilder builder) {
        return formatBytes(utility, data, builder);
    }

    public static String appendHexDump(IUtility utility, byte[] data, StringBuilder builder) {
        return formatBytes(utility, data, builder);
    }

    public static String formatResponse(IUtility utility, byte[] data, StringBuilder builder) {
        return formatBytes(utility, data, builder);
    }

    public static String formatWithHex(IUtility utility, byte[] data, StringBuilder builder) {
        return formatBytes(utility, data, builder);
    }

    public static String formatUtilityHex(IUtility utility, byte[] data, StringBuilder builder) {
        return formatBytes(utility, data, builder);
    }

    public static String formatHexData(IUtility utility, byte[] data, StringBuilder builder) {
        return formatBytes(utility, data, builder);
    }

    public static String formatLog(IUtility utility, byte[] data, StringBuilder builder) {
        return formatBytes(utility, data, builder);
    }

    public static String toLogString(IUtility utility, byte[] data, StringBuilder builder) {
        return formatBytes(utility, data, builder);
    }

    // --- a label and a value ---

    public static String format(String text, StringBuilder builder) {
        return builder.append(text).toString();
    }

    public static String appendToString(String text, StringBuilder builder) {
        return builder.append(text).toString();
    }

    public static String appendAndBuild(String text, StringBuilder builder) {
        return builder.append(text).toString();
    }

    public static String format(int value, String label, StringBuilder builder) {
        return builder.append(label).append(value).toString();
    }

    public static String appendInt(int value, String label, StringBuilder builder) {
        return format(value, label, builder);
    }

    public static String appendValue(int value, String label, StringBuilder builder) {
        return format(value, label, builder);
    }

    public static String buildWithNumber(int value, String label, StringBuilder builder) {
        return format(value, label, builder);
    }

    public static String formatNumber(int value, String label, StringBuilder builder) {
        return format(value, label, builder);
    }

    public static String formatInt(int value, String label, StringBuilder builder) {
        return format(value, label, builder);
    }

    public static String appendNumber(int value, String label, StringBuilder builder) {
        return format(value, label, builder);
    }

    public static String appendTo(int value, String label, StringBuilder builder) {
        return format(value, label, builder);
    }

    public static String appendField(int value, String label, StringBuilder builder) {
        return format(value, label, builder);
    }

    public static String appendByte(int value, String label, StringBuilder builder) {
        return format(value, label, builder);
    }

    public static String formatFlag(String label, StringBuilder builder, boolean flag) {
        return builder.append(label).append(flag).toString();
    }

    public static String formatWithBoolean(String label, StringBuilder builder, boolean flag) {
        return formatFlag(label, builder, flag);
    }

    public static void report(String message) {
        DebugLog.report(message);
    }

    // --- file settings: the message, then the communication mode, to the logger ---

    public static void logSettings(IDESFireEV1.CommunicationType comSettings, StringBuilder message,
            ILogger logger, ILogger.LogLevel level, String tag) {
        logger.log(level, tag, message.append(comSettings).toString());
    }

    public static void logWithComSettings(IDESFireEV1.CommunicationType comSettings, StringBuilder message,
            ILogger logger, ILogger.LogLevel level, String tag) {
        logSettings(comSettings, message, logger, level, tag);
    }

    public static void logWithCommunicationSettings(IDESFireEV1.CommunicationType comSettings, StringBuilder message,
            ILogger logger, ILogger.LogLevel level, String tag) {
        logSettings(comSettings, message, logger, level, tag);
    }

    public static void appendAndLog(IDESFireEV1.CommunicationType comSettings, StringBuilder message,
            ILogger logger, ILogger.LogLevel level, String tag) {
        logSettings(comSettings, message, logger, level, tag);
    }

    // --- status-text tables ---

    public static Byte register(String text, HashMap<Byte, String> table, Byte previous, byte code) {
        table.put(code, text);
        return code;
    }

    public static Byte putNativeStatus(String text, HashMap<Byte, String> table, Byte previous, byte code) {
        return register(text, table, previous, code);
    }

    public static ISORespStatusType putStatus(String text, HashMap<ISORespStatusType, String> table,
            ISORespStatusType previous, byte sw1, byte sw2) {
        ISORespStatusType status = new ISORespStatusType(sw1, sw2);
        table.put(status, text);
        return status;
    }
}
