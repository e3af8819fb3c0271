package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.exceptions.PICCException;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

/**
 * Adds to DESFireEV3 the steps of an ISO general authenticate exchange. Each step builds its APDU
 * by hand, logs every part at DEBUG level and sends it through the reader.
 */
class MifareDUOX extends DESFireEV3 implements IMifareDUOX {
    private static int Base64;
    private static int apduExchange;

    /**
     * Sends the final general-authenticate APDU built from header, innerData and data. It logs
     * each part and then the whole APDU before sending.
     */
    private byte[] isoGeneralAuthenticateFinalApduExchange(byte[] data, int keyNo, byte[] header, byte[] innerData) {
        apduExchange = (Base64 + 87) % 128;
        // Log tag and labels are decoded at run time by decodeString.
        char tagKey = (char) ((KeyEvent.getMaxKeyCode() >> 16) + 37466);
        int tagOffset = 76 - (byte) KeyEvent.getModifierMetaStateMask();
        int tagCount = TextUtils.indexOf("", '0', 0) + 11;
        Object[] tagOut = new Object[1];
        decodeString(tagKey, tagOffset, tagCount, tagOut);
        String logTag = ((String) tagOut[0]).intern();
        IUtility prefixUtility = CustomModules.getUtility();
        char prefixKey = (char) (MotionEvent.axisFromString("") + 634);
        int prefixOffset = 833 - Gravity.getAbsoluteGravity(0, 0);
        int prefixCount = 6 - ExpandableListView.getPackedPositionType(0L);
        Object[] prefixOut = new Object[1];
        decodeString(prefixKey, prefixOffset, prefixCount, prefixOut);
        String commandPrefixStr = ((String) prefixOut[0]).intern();
        byte[] commandPrefix = ((Utilities) prefixUtility).stringToBytes(commandPrefixStr);
        // The key number follows the decoded command prefix as one byte, and only its low eight
        // bits are kept.
        byte[] commandHeader = ((Utilities) CustomModules.getUtility()).appendByte(commandPrefix, (byte) keyNo);
        byte[] dataTag = {-122};
        byte[] dataTlv;
        // Data longer than 128 bytes gets tag 0x86, then 0x82 and a two-byte length. Data of 128
        // bytes or less gets tag 0x86 and one length byte. A null data throws NullPointerException
        // here, and empty data gives the two bytes 86 00.
        if (data.length > 128) {
            apduExchange = (Base64 + 23) % 128;
            byte[][] parts = new byte[3][];
            parts[0] = ((Utilities) CustomModules.getUtility()).appendByte(dataTag, (byte) -126);
            IUtility concatUtility = CustomModules.getUtility();
            IUtility reverseUtility = CustomModules.getUtility();
            IUtility lengthUtility = CustomModules.getUtility();
            int length = data.length;
            byte[] lengthBytes = ((Utilities) lengthUtility).intToBytes(length, 2);
            // The two length bytes are sent in the reverse of the order intToBytes returns them.
            // The same reversal is used for every multi-byte length in this class, so all of them
            // share one byte order.
            parts[1] = ((Utilities) reverseUtility).reverse(lengthBytes);
            parts[2] = data;
            dataTlv = ((Utilities) concatUtility).concat(parts);
        } else {
            byte[][] parts = new byte[2][];
            IUtility tagUtility = CustomModules.getUtility();
            byte shortLength = (byte) data.length;
            parts[0] = ((Utilities) tagUtility).appendByte(dataTag, shortLength);
            parts[1] = data;
            dataTlv = ((Utilities) CustomModules.getUtility()).concat(parts);
            apduExchange = (Base64 + 27) % 128;
        }
        byte[] templateTag = {124};
        // The template length counts 67 bytes for innerData.
        int templateLength = dataTlv.length + 67;
        byte[] templateHeader;
        // header is not counted in templateLength, so it sits before the 0x7C template rather than
        // inside it. Above 128 the length takes the long form 0x82 plus two bytes; at 128 or less
        // it is a single byte.
        if (templateLength > 128) {
            byte[][] templateParts = new byte[2][];
            templateParts[0] = ((Utilities) CustomModules.getUtility()).appendByte(templateTag, (byte) -126);
            IUtility templateConcatUtility = CustomModules.getUtility();
            IUtility templateReverseUtility = CustomModules.getUtility();
            byte[] templateLengthBytes = ((Utilities) CustomModules.getUtility()).intToBytes(templateLength, 2);
            templateParts[1] = ((Utilities) templateReverseUtility).reverse(templateLengthBytes);
            templateHeader = ((Utilities) templateConcatUtility).concat(templateParts);
        } else {
            templateHeader = ((Utilities) CustomModules.getUtility()).appendByte(templateTag, (byte) templateLength);
        }
        byte[][] apduParts = new byte[7][];
        IUtility lcReverseUtility = CustomModules.getUtility();
        IUtility lcLengthUtility = CustomModules.getUtility();
        // Lc counts everything between Lc and Le: header, the template header, the 67 bytes of
        // innerData and the data TLV. innerData must be exactly 67 bytes, or both this count and
        // the template length disagree with the bytes actually sent. Example: 64 bytes of data
        // give a 66-byte data TLV, a template length of 133 and a 4-byte template header, so Lc is
        // header.length + 137.
        int bodyLength = header.length + templateHeader.length + 67 + dataTlv.length;
        // Lc is three bytes and Le is two zero bytes, which is the ISO 7816-4 extended-length
        // form. An Le of zero lets the card return up to the largest extended response.
        byte[] lcBytes = ((Utilities) lcLengthUtility).intToBytes(bodyLength, 3);
        byte[] lc = ((Utilities) lcReverseUtility).reverse(lcBytes);
        byte[] le = ((Utilities) CustomModules.getUtility()).intToBytes(0, 2);
        NxpLogger logger = modulesObj.logger;
        ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
        StringBuilder builder = new StringBuilder();
        char cmdKey = (char) (25222 - ImageFormat.getBitsPerPixel(0));
        int cmdOffset = View.MeasureSpec.getMode(0) + 839;
        int cmdCount = KeyEvent.normalizeMetaState(0) + 15;
        Object[] cmdOut = new Object[1];
        decodeString(cmdKey, cmdOffset, cmdCount, cmdOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) cmdOut[0], builder), commandHeader, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char lcKey = (char) View.resolveSize(0, 0);
        int lcOffset = 718 - MotionEvent.axisFromString("");
        int lcCount = View.MeasureSpec.getSize(0) + 5;
        Object[] lcOut = new Object[1];
        decodeString(lcKey, lcOffset, lcCount, lcOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) lcOut[0], builder), lc, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        float minVolume = AudioTrack.getMinVolume();
        char headerKey = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
        int headerOffset = 854 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
        int headerCount = Color.rgb(0, 0, 0) + 16777228;
        Object[] headerOut = new Object[1];
        decodeString(headerKey, headerOffset, headerCount, headerOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) headerOut[0], builder), header, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char templateKey = (char) TextUtils.getCapsMode("", 0, 0);
        int templateOffset = TextUtils.lastIndexOf("", '0', 0, 0) + 725;
        int templateCount = 13 - MotionEvent.axisFromString("");
        Object[] templateOut = new Object[1];
        decodeString(templateKey, templateOffset, templateCount, templateOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) templateOut[0], builder), templateHeader, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char innerKey = (char) (1280 - TextUtils.indexOf("", '0', 0));
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        int innerOffset = 867 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
        int innerCount = TextUtils.getOffsetBefore("", 0) + 22;
        Object[] innerOut = new Object[1];
        decodeString(innerKey, innerOffset, innerCount, innerOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) innerOut[0], builder), innerData, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char dataKey = (char) (57512 - TextUtils.lastIndexOf("", '0', 0));
        int dataOffset = 738 - Color.alpha(0);
        int dataCount = View.getDefaultSize(0, 0) + 27;
        Object[] dataOut = new Object[1];
        decodeString(dataKey, dataOffset, dataCount, dataOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) dataOut[0], builder), dataTlv, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char leKey = (char) ((android.os.Process.myPid() >> 22) + 871);
        long globalActionKeyTimeout1 = ViewConfiguration.getGlobalActionKeyTimeout();
        int leOffset = 766 - (globalActionKeyTimeout1 < 0L ? -1 : globalActionKeyTimeout1 == 0L ? 0 : 1);
        int leCount = TextUtils.indexOf("", "") + 5;
        Object[] leOut = new Object[1];
        decodeString(leKey, leOffset, leCount, leOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) leOut[0], builder), le, builder));
        IUtility apduUtility = CustomModules.getUtility();
        // The array order is the wire layout: command header, Lc, header, template header,
        // innerData, data TLV, Le. Reordering these parts changes the command, and Lc must stay
        // right after the command header.
        apduParts[0] = commandHeader;
        apduParts[1] = lc;
        apduParts[2] = header;
        apduParts[3] = templateHeader;
        apduParts[4] = innerData;
        apduParts[5] = dataTlv;
        apduParts[6] = le;
        byte[] apdu = ((Utilities) apduUtility).concat(apduParts);
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char apduKey = (char) (47276 - ExpandableListView.getPackedPositionChild(0L));
        int apduOffset = 770 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
        int apduCount = KeyEvent.keyCodeFromString("") + 15;
        Object[] apduOut = new Object[1];
        decodeString(apduKey, apduOffset, apduCount, apduOut);
        logger.log(level, logTag, LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) apduOut[0], builder), apdu, builder));
        // The card's response is returned with no status check, so the caller has to inspect the
        // status bytes.
        byte[] response = modulesObj.reader.transceive(apdu);
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char respKey = (char) View.resolveSize(0, 0);
        int respOffset = 785 - View.getDefaultSize(0, 0);
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        int respCount = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 48;
        Object[] respOut = new Object[1];
        decodeString(respKey, respOffset, respCount, respOut);
        logger.log(level, logTag, LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) respOut[0], builder), response, builder));
        return response;
    }

    /**
     * Sends the first step as a plain DESFire command whose data is keyData, keySettings and
     * keyVer joined in that order. Returns the response data.
     */
    private byte[] isoGeneralAuthenticatePart1(byte keyNo, byte[] keyData, byte[] keySettings, byte[] keyVer) {
        IUtility utility = CustomModules.getUtility();
        byte[][] parts = {keyData, keySettings, keyVer};
        byte[] info = ((Utilities) utility).concat(parts);
        IDESFireEV1.CommunicationType communicationType = IDESFireEV1.CommunicationType.Plain;
        // Plain communication means the key data travels without secure-messaging protection, and
        // the response is read the same way.
        DESFireCommand command = new DESFireCommand((byte) -121, (byte) 0, keyNo, info, (byte) 0, communicationType);
        IDESFireEV1.CommandSet commandSet = getCommandSet();
        DESFireResponse response = new DESFireResponse(communicationType, commandSet);
        transceive(command, response);
        NxpLogger logger = modulesObj.logger;
        ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
        char tagKey = (char) (37466 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
        int tagOffset = Drawable.resolveOpacity(0, 0) + 77;
        float complexToFloat = TypedValue.complexToFloat(0);
        int tagCount = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 10;
        Object[] tagOut = new Object[1];
        decodeString(tagKey, tagOffset, tagCount, tagOut);
        String logTag = ((String) tagOut[0]).intern();
        StringBuilder builder = new StringBuilder();
        char dataKey = (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 28074);
        int dataOffset = 647 - Color.green(0);
        int dataCount = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 48;
        Object[] dataOut = new Object[1];
        decodeString(dataKey, dataOffset, dataCount, dataOut);
        IUtility labelUtility = LogFormatter.appendLabel((String) dataOut[0], builder);
        byte[] data = response.getData();
        // The response data is logged before the status is examined, so it shows up even when the
        // card reports an error.
        logger.log(level, logTag, LogFormatter.formatHex((Utilities) labelUtility, data, builder));
        byte[] sw1SW2 = response.getSW1SW2();
        if (sw1SW2[1] != 0) {
            int counter = apduExchange + 45;
            Base64 = counter % 128;
            if (counter % 2 != 0 ? sw1SW2[0] != 49 : sw1SW2[0] != -112) {
                StringBuilder errorBuilder = new StringBuilder();
                char errorKey = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                int errorOffset = 403 - (ViewConfiguration.getLongPressTimeout() >> 16);
                int errorCount = TextUtils.getOffsetBefore("", 0) + 52;
                Object[] errorOut = new Object[1];
                decodeString(errorKey, errorOffset, errorCount, errorOut);
                String message = LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) errorOut[0], errorBuilder), sw1SW2, errorBuilder);
                throw new PICCException(message);
            }
        }
        byte[] resultData = response.mData;
        int counter = apduExchange + 87;
        Base64 = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        return resultData;
    }

    /**
     * Sends the second step, which holds only a data TLV wrapped in the 0x7C template. Unlike the
     * final step, it has no key number and no extra header.
     */
    private byte[] isoGeneralAuthenticatePart2(byte[] data) {
        float minVolume = AudioTrack.getMinVolume();
        char tagKey = (char) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 37466);
        long uptimeMillis = SystemClock.uptimeMillis();
        int tagOffset = 78 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
        int tagCount = 10 - (ViewConfiguration.getFadingEdgeLength() >> 16);
        Object[] tagOut = new Object[1];
        decodeString(tagKey, tagOffset, tagCount, tagOut);
        String logTag = ((String) tagOut[0]).intern();
        IUtility prefixUtility = CustomModules.getUtility();
        char prefixKey = (char) (35733 - (android.os.Process.myTid() >> 22));
        int prefixOffset = ExpandableListView.getPackedPositionChild(0L) + 696;
        int prefixCount = KeyEvent.normalizeMetaState(0) + 8;
        Object[] prefixOut = new Object[1];
        decodeString(prefixKey, prefixOffset, prefixCount, prefixOut);
        String commandPrefixStr = ((String) prefixOut[0]).intern();
        byte[] commandHeader = ((Utilities) prefixUtility).stringToBytes(commandPrefixStr);
        NxpLogger logger = modulesObj.logger;
        ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
        StringBuilder builder = new StringBuilder();
        long uptimeMillis1 = SystemClock.uptimeMillis();
        char cmdKey = (char) ((uptimeMillis1 < 0L ? -1 : uptimeMillis1 == 0L ? 0 : 1) - 1);
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int cmdOffset = 702 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
        int cmdCount = TextUtils.indexOf("", "", 0, 0) + 16;
        Object[] cmdOut = new Object[1];
        decodeString(cmdKey, cmdOffset, cmdCount, cmdOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) cmdOut[0], builder), commandHeader, builder));
        byte[] dataTag = {-122};
        byte[] dataTlv;
        if (data.length > 128) {
            byte[][] parts = new byte[3][];
            parts[0] = ((Utilities) CustomModules.getUtility()).appendByte(dataTag, (byte) -126);
            IUtility concatUtility = CustomModules.getUtility();
            IUtility reverseUtility = CustomModules.getUtility();
            IUtility lengthUtility = CustomModules.getUtility();
            int length = data.length;
            byte[] lengthBytes = ((Utilities) lengthUtility).intToBytes(length, 2);
            parts[1] = ((Utilities) reverseUtility).reverse(lengthBytes);
            parts[2] = data;
            dataTlv = ((Utilities) concatUtility).concat(parts);
        } else {
            byte[][] parts = new byte[2][];
            IUtility tagUtility = CustomModules.getUtility();
            byte shortLength = (byte) data.length;
            parts[0] = ((Utilities) tagUtility).appendByte(dataTag, shortLength);
            parts[1] = data;
            dataTlv = ((Utilities) CustomModules.getUtility()).concat(parts);
            Base64 = (apduExchange + 105) % 128;
        }
        byte[] templateTag = {124};
        byte[] templateHeader;
        // Here the template length is just the data TLV length. Example: 100 bytes of data give a
        // 102-byte TLV, a template header of 7C 66 and an Lc of 104.
        if (dataTlv.length > 128) {
            byte[][] templateParts = new byte[2][];
            templateParts[0] = ((Utilities) CustomModules.getUtility()).appendByte(templateTag, (byte) -126);
            IUtility templateConcatUtility = CustomModules.getUtility();
            IUtility templateReverseUtility = CustomModules.getUtility();
            IUtility templateLengthUtility = CustomModules.getUtility();
            int templateLength = dataTlv.length;
            byte[] templateLengthBytes = ((Utilities) templateLengthUtility).intToBytes(templateLength, 2);
            templateParts[1] = ((Utilities) templateReverseUtility).reverse(templateLengthBytes);
            templateHeader = ((Utilities) templateConcatUtility).concat(templateParts);
        } else {
            IUtility templateUtility = CustomModules.getUtility();
            byte shortTemplateLength = (byte) dataTlv.length;
            templateHeader = ((Utilities) templateUtility).appendByte(templateTag, shortTemplateLength);
        }
        // The body is the template header (4 or 2 bytes) followed by the data TLV.
        byte[] lc;
        // This uses the same test as the template header, so the added 4 or 2 equals
        // templateHeader.length; change both together. Example: 127 bytes of data make a 129-byte
        // TLV, a long template header and an Lc of 133.
        if (dataTlv.length > 128) {
            IUtility lcReverseUtility = CustomModules.getUtility();
            IUtility lcLengthUtility = CustomModules.getUtility();
            int bodyLength = dataTlv.length + 4;
            byte[] lcBytes = ((Utilities) lcLengthUtility).intToBytes(bodyLength, 3);
            lc = ((Utilities) lcReverseUtility).reverse(lcBytes);
        } else {
            IUtility lcReverseUtility = CustomModules.getUtility();
            IUtility lcLengthUtility = CustomModules.getUtility();
            int bodyLength = dataTlv.length + 2;
            byte[] lcBytes = ((Utilities) lcLengthUtility).intToBytes(bodyLength, 3);
            lc = ((Utilities) lcReverseUtility).reverse(lcBytes);
        }
        byte[][] apduParts = new byte[5][];
        apduParts[0] = commandHeader;
        apduParts[1] = lc;
        apduParts[2] = templateHeader;
        apduParts[3] = dataTlv;
        // Le is two zero bytes, matching the three-byte extended Lc above. The same array slot
        // also keeps it for logging.
        byte[] le = apduParts[4] = ((Utilities) CustomModules.getUtility()).intToBytes(0, 2);
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char lcKey = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
        int lcOffset = (ViewConfiguration.getScrollBarSize() >> 8) + 719;
        int lcCount = 5 - TextUtils.getOffsetBefore("", 0);
        Object[] lcOut = new Object[1];
        decodeString(lcKey, lcOffset, lcCount, lcOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) lcOut[0], builder), lc, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char templateKey = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
        float minVolume1 = AudioTrack.getMinVolume();
        int templateOffset = 724 - (minVolume1 > 0.0F ? 1 : minVolume1 == 0.0F ? 0 : -1);
        int templateCount = ExpandableListView.getPackedPositionType(0L) + 14;
        Object[] templateOut = new Object[1];
        decodeString(templateKey, templateOffset, templateCount, templateOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) templateOut[0], builder), templateHeader, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char dataKey = (char) (android.os.Process.getGidForName("") + 57514);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int dataOffset = 739 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
        int dataCount = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 27;
        Object[] dataOut = new Object[1];
        decodeString(dataKey, dataOffset, dataCount, dataOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) dataOut[0], builder), dataTlv, builder));
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char leKey = (char) (870 - TextUtils.lastIndexOf("", '0', 0, 0));
        int leOffset = Drawable.resolveOpacity(0, 0) + 765;
        int leCount = 5 - TextUtils.getOffsetAfter("", 0);
        Object[] leOut = new Object[1];
        decodeString(leKey, leOffset, leCount, leOut);
        logger.log(level, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendLabel((String) leOut[0], builder), le, builder));
        // The parts go out in array order: command header, Lc, template header, data TLV, Le.
        byte[] apdu = ((Utilities) CustomModules.getUtility()).concat(apduParts);
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char apduKey = (char) (47277 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
        float minVolume2 = AudioTrack.getMinVolume();
        int apduOffset = (minVolume2 > 0.0F ? 1 : minVolume2 == 0.0F ? 0 : -1) + 770;
        int apduCount = MotionEvent.axisFromString("") + 16;
        Object[] apduOut = new Object[1];
        decodeString(apduKey, apduOffset, apduCount, apduOut);
        logger.log(level, logTag, LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) apduOut[0], builder), apdu, builder));
        // The raw response goes back to the caller unchecked, the same as in the final step.
        byte[] response = modulesObj.reader.transceive(apdu);
        logger = modulesObj.logger;
        builder = new StringBuilder();
        char respKey = (char) (ViewConfiguration.getTapTimeout() >> 16);
        int respOffset = 784 - (byte) KeyEvent.getModifierMetaStateMask();
        int respCount = (android.os.Process.myTid() >> 22) + 48;
        Object[] respOut = new Object[1];
        decodeString(respKey, respOffset, respCount, respOut);
        logger.log(level, logTag, LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) respOut[0], builder), response, builder));
        int counter = apduExchange + 101;
        Base64 = counter % 128;
        if (counter % 2 != 0) {
            int unreachable = 94 / 0;
        }
        return response;
    }
}
