/*
 * Encrypts outgoing commands for firmware at or above ENCRYPTED_CONNECTION. The command is salted
 * and AES-encrypted with a fresh key and IV. The key and IV are then RSA-encrypted with the
 * supplied public key and appended as a session key. It changes LxHttpRequest only through
 * prepareRequestTask, so the inherited key lookup and callback flow stay the same and only the
 * task it builds differs; older firmware gets the base task.
 */
package com.calrovik.lxhttprequest;

import android.util.Log;

import com.calrovik.lxhttprequest.exceptions.MissingPublicKeyException;
import com.calrovik.lxhttprequest.utils.EncryptedRequestTask;
import com.calrovik.lxhttprequest.utils.LxCryptoHelper;
import com.calrovik.lxhttprequest.utils.RequestTask;
import com.calrovik.lxhttprequest.utils.VersionCompare;

import java.net.MalformedURLException;
import java.net.URLEncoder;

import javax.crypto.SecretKey;

public class EncryptedHttpRequest extends LxHttpRequest {

    private static String LOG = EncryptedHttpRequest.class.getSimpleName();
    public static String PUBLIC_CERTIFICATE_CMD = "jdev/sys/getPublicKey";

    protected String ENCRYPTED_CONNECTION = "8.1.10.14";

    /**
     * Prefix for fully encrypted commands, run by EncryptedRequestTask with the same key and IV;
     * PART_ENC_CMD commands are run by a plain RequestTask.
     */
    protected  static String FULL_ENC_CMD = "jdev/sys/fenc/";
    protected  static String PART_ENC_CMD = "jdev/sys/enc/";
    protected  static String ENC_PLAINTEXT = "salt/";
    protected  static String SESSION_KEY_PREFIX = "?sk=";
    protected String certificate;
    /**
     * When true, only the API key command is fully encrypted and every other command uses
     * PART_ENC_CMD; when false, every command is fully encrypted.
     */
    protected Boolean encRequestOnly;

    private boolean encEnabled = false;

    public EncryptedHttpRequest(String serial, String lcIP, String remIP, String user, String pass, String visuPass, String cmd, LxHttpResponseHandler handler, String certificate, String version, Boolean encryptedRequestOnly) throws MalformedURLException, MissingPublicKeyException{
        super(serial, lcIP, remIP, user, pass, visuPass, cmd, handler);

        // For older firmware the certificate check below is skipped, so a null certificate is
        // accepted there.
        encEnabled = checkIfEncryptionIsSupported(version);

        if(encEnabled && (certificate == null || certificate.isEmpty() || LxCryptoHelper.getPublicKey(certificate) == null)){
            throw new MissingPublicKeyException();
        }
        this.certificate = certificate;

        this.encRequestOnly = encryptedRequestOnly;
    }


    /**
     * Always asks for partial encryption of ordinary commands, then applies the configured HTTPS
     * status.
     */
    public EncryptedHttpRequest(HttpRequestConfig config)  throws MalformedURLException, MissingPublicKeyException{
        this(config.getSerial(), config.getLocalUrl(), config.getRemoteUrl(), config.getUsername(), config.getPassword(), config.getVisuPassword(), config.getCommand(), config.getResponseHandler(), config.getPublicKey(), config.getConfigVersion(), true);
        setHttpsStatus(config.getHttpsStatus());
    }

    /**
     * Defaults to full encryption for every command.
     */
    public EncryptedHttpRequest(String serial, String lcIP, String remIP, String user, String pass, String visuPass, String cmd, LxHttpResponseHandler handler, String certificate, String version) throws MalformedURLException, MissingPublicKeyException{
        this(serial, lcIP, remIP, user, pass, visuPass, cmd, handler, certificate, version, false);
    }

    @Override
    protected RequestTask prepareRequestTask(String resolvedTarget, String fullCommand, boolean isLocal, int timeout){
        if(!encEnabled){
            return super.prepareRequestTask(resolvedTarget, fullCommand, isLocal, timeout);
        }
        Log.d(LOG, "Using encryption, fenc: " + !encRequestOnly);
        try {
            boolean fullEnc;
            // Example: encRequestOnly true with fullCommand "jdev/sps/io/x" gives false; the same
            // flag with API_KEY, or encRequestOnly false with any command, gives true.
            fullEnc = encRequestOnly && !fullCommand.equalsIgnoreCase(API_KEY) ? false : true;
            String salt = LxCryptoHelper.getRandomSalt();
            // The plaintext is "salt/<salt>/<command>", so the same command encrypts differently
            // on each call.
            String cmd = ENC_PLAINTEXT + salt + "/" + fullCommand;
            SecretKey key = LxCryptoHelper.getAesKey();
            String key_string = LxCryptoHelper.bytesToHex(key.getEncoded(), true);

            byte[] iv = LxCryptoHelper.getInitializationVector();
            String iv_string = LxCryptoHelper.bytesToHex(iv, true);

            String commandEncrypted = LxCryptoHelper.encryptAES(cmd, iv, key);
            String enc_cmd = fullEnc ? FULL_ENC_CMD : PART_ENC_CMD;
            String command = enc_cmd + commandEncrypted;

            // Key and IV travel together as "<hexkey>:<hexiv>" inside the RSA-encrypted session
            // key, which is URL-encoded because it becomes the sk query value.
            String key_iv = key_string + ":" + iv_string;

            String session_key = LxCryptoHelper.encryptRSA(certificate, key_iv);
            session_key = URLEncoder.encode(session_key, "UTF-8");

            command += SESSION_KEY_PREFIX + session_key;

            if(fullEnc) {
                return new EncryptedRequestTask(this, resolvedTarget, command, isLocal, getHttpsStatus(), timeout, key, iv);
            }else{
                return new RequestTask(this, resolvedTarget, command, isLocal, timeout, getHttpsStatus());
            }

        }catch (Exception e){
            Log.e(LOG, "Exception occurred: " + e.getLocalizedMessage());
        }
        return null;
    }

    private boolean checkIfEncryptionIsSupported(String version){
        return VersionCompare.versionGreaterOrEqualTo(version, ENCRYPTED_CONNECTION);
    }

}
