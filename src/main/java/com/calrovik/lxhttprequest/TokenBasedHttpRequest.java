/*
 * Variant of the encrypted request that authenticates with a token instead of a password. The
 * password is passed up as an empty string. The two hook methods make the auth argument carry a
 * token-based hash plus the user name. Construction also requires a non-empty token and firmware
 * at or above TOKENS_SUPPORTED.
 */
package com.calrovik.lxhttprequest;

import com.calrovik.lxhttprequest.enums.HttpsStatus;
import com.calrovik.lxhttprequest.exceptions.MissingPublicKeyException;
import com.calrovik.lxhttprequest.exceptions.MissingTokenException;
import com.calrovik.lxhttprequest.exceptions.OutdatedFirmwareException;
import com.calrovik.lxhttprequest.utils.LxCryptoHelper;
import com.calrovik.lxhttprequest.utils.VersionCompare;

import java.net.MalformedURLException;

public class TokenBasedHttpRequest extends EncryptedHttpRequest{

    private static String LOG = EncryptedHttpRequest.class.getSimpleName();
    private String TOKENS_SUPPORTED = "8.4.4.10";

    private static String AUTHT_ARG = "?autht=";
    private static String USER_APPX = "&user=";
    protected String token;

    public TokenBasedHttpRequest(String serial, String lcIP, String remIP, String user, String token, String visuPass, String cmd, LxHttpResponseHandler handler, String certificate, String version) throws MalformedURLException, MissingPublicKeyException, MissingTokenException, OutdatedFirmwareException {
        // The superclass checks run first, so a missing public key is reported before a missing
        // token or outdated firmware. The ten-argument super call makes every command fully
        // encrypted when encryption is on.
        super(serial, lcIP, remIP, user, "", visuPass, cmd, handler, certificate, version);

        if(token == null || token.equals("")){
            throw new MissingTokenException();
        }

        // Versions below TOKENS_SUPPORTED are rejected even when the encryption check already
        // passed.
        if(!VersionCompare.versionGreaterOrEqualTo(version, TOKENS_SUPPORTED)){
            throw new OutdatedFirmwareException(version);
        }
        this.token = token;
    }

    public TokenBasedHttpRequest(HttpRequestConfig config) throws MalformedURLException, MissingPublicKeyException, OutdatedFirmwareException, MissingTokenException{
        this(config.getSerial(), config.getLocalUrl(), config.getRemoteUrl(), config.getUsername(), config.getToken(), config.getVisuPassword(), config.getCommand(), config.getResponseHandler(), config.getPublicKey(), config.getConfigVersion(), config.getHttpsStatus());
    }

    public TokenBasedHttpRequest(String serial, String lcIP, String remIP, String user, String token, String visuPass, String cmd, LxHttpResponseHandler handler, String certificate, String version, HttpsStatus httpsStatus) throws MalformedURLException, MissingPublicKeyException, MissingTokenException, OutdatedFirmwareException {
        this(serial, lcIP, remIP, user, token, visuPass, cmd, handler, certificate, version);
        setHttpsStatus(httpsStatus);
    }

    @Override
    protected String createAuthHash(String salt){
        // Keyed on the lookup's salt and the token instead of user and pass.
        return LxCryptoHelper.createHmacSha1(salt, token);
    }

    @Override
    protected String createAuthArgument(String hash){
        // Example: hash "h1" and user "admin" give "?autht=h1&user=admin", which
        // processReachabilityResponse appends in place of "?auth=".
        return AUTHT_ARG + hash + USER_APPX + user;
    }

}
