package com.calrovik.kerberos.pushnotification;

import unnamed.AdmMessageHandlerBase;
import unnamed.AdmMessageReceiverBase;

public class ADMMessageHandler extends AdmMessageHandlerBase {

    public ADMMessageHandler() {
        super(null);
        throw new RuntimeException("Stub!");
    }

    static public class MessageAlertReceiver extends AdmMessageReceiverBase {
        public MessageAlertReceiver() {
            throw new RuntimeException("Stub!");
        }
    }

}
