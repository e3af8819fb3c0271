/*
 * A RequestTask whose answer body is decrypted before the delegate sees it. The key and IV given
 * here must be the ones the command was encrypted with, since processResponse decrypts with
 * exactly them; a decryption failure becomes the task's stored exception, so the delegate gets
 * requestFailed.
 */
package com.calrovik.lxhttprequest.utils;

import com.calrovik.lxhttprequest.enums.HttpsStatus;

import javax.crypto.SecretKey;

/**
 * A fully encrypted ("fenc") command: the server answers under the AES key and IV the command was
 * sent with, and the answer is decrypted with them.
 */
public class EncryptedRequestTask extends RequestTask {

    private final SecretKey key;
    private final byte[] iv;

    public EncryptedRequestTask(RequestTaskDelegate delegate, String target, String cmd, boolean isLocal, HttpsStatus httpsStatus, int timeout, SecretKey key, byte[] iv) {
        super(delegate, target, cmd, isLocal, timeout, httpsStatus);
        this.key = key;
        this.iv = iv;
    }

    @Override
    protected Object processResponse(String body) throws Exception {
        return LxCryptoHelper.decryptAES(body, iv, key);
    }
}
