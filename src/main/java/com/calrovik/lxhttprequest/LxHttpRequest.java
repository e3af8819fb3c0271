/*
 * Runs one command against a controller reachable on a local and/or a remote address. start fires
 * API key lookups in parallel: local, plus remote over both http and https. The first answer, in
 * processReachabilityResponse, yields serial, salt and version and cancels the competing lookups.
 * It may then fetch a second key for the visu password, and finally builds the authenticated
 * command and runs it on the winning address. Task callbacks are routed by identity against the
 * task fields; results reach the handler through dispatchResponse or dispatchFailed.
 */
package com.calrovik.lxhttprequest;

import android.os.AsyncTask;
import android.util.Log;

import com.calrovik.lxhttprequest.enums.ConnectionType;
import com.calrovik.lxhttprequest.enums.ErrorInfo;
import com.calrovik.lxhttprequest.enums.HttpsStatus;
import com.calrovik.lxhttprequest.enums.ReachabilityError;
import com.calrovik.lxhttprequest.enums.ResultInfo;
import com.calrovik.lxhttprequest.exceptions.DifferentMiniserverException;
import com.calrovik.lxhttprequest.utils.ErrorInfoMap;
import com.calrovik.lxhttprequest.utils.ErrorInfoWrapper;
import com.calrovik.lxhttprequest.utils.LxCryptoHelper;
import com.calrovik.lxhttprequest.utils.RequestTask;
import com.calrovik.lxhttprequest.utils.ResultInfoMap;
import com.calrovik.lxhttprequest.utils.ResultInfoWrapper;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;

public class LxHttpRequest extends LxHttpRequestBase implements RequestTask.RequestTaskDelegate{

    private static final String LOG_TAG = "LxHttpRequest";

    /**
     * Timeouts handed to RequestTask: key lookups use the local or remote value, while the visu
     * key and command requests use GENERAL_TIMEOUT.
     */
    static int GENERAL_TIMEOUT = 10000;
    static int API_KEY_TIMEOUT = 1500;
    static int API_KEY_TIMEOUT_REMOTE = 3000;

    /**
     * Plain command prefix; it is replaced by SEC_CMD_PREFIX plus the visu hash when a visu
     * password is set.
     */
    static String CMD_PREFIX = "jdev/sps/io/";
    public static String SEC_CMD_PREFIX = "jdev/sps/ios/";
    protected static String API_KEY = "jdev/cfg/apiKey";
    static String AUTH_ARG = "?auth=";

    static String RSP_ROOT = "LL";
    static String RSP_VALUE = "value";
    static String VALUE_KEY = "key";
    static String VALUE_SERIAL = "snr";
    static String VALUE_VERSION = "version";
    static String HTTPS_STATUS = "httpsStatus";

    /**
     * Address that answered the key lookup; every later request goes there, and failure callbacks
     * pass it back.
     */
    String resolvedUrl;
    String authedCmd;


    /**
     * Kept so callbacks can be matched by identity; stop sets them to null, after which late
     * callbacks from those tasks match nothing and are ignored.
     */
    RequestTask getKeyLocal;
    RequestTask getKeyRemoteHttp;
    RequestTask getKeyRemoteHttps;
    RequestTask request;
    RequestTask visuPwdRequest;

    String visuPwdHash;
    String hashed;
    String version;

    /**
     * Null unless set; a key lookup response carrying httpsStatus overwrites it, and the local
     * lookup and later requests are created with it.
     */
    private HttpsStatus httpsStatus = null;

    /**
     * One entry per connection type, so when both remote lookups fail the later failure replaces
     * the earlier one.
     */
    Map<ConnectionType, ErrorInfoWrapper> reachErrors = new HashMap<>();

    public LxHttpRequest(String serial, String lcIP, String remIP, String user, String pass, String visuPass, String cmd, LxHttpResponseHandler handler) throws MalformedURLException{
        super(serial, lcIP, remIP, user, pass, visuPass, cmd, handler);
    }

    @Override
    public void start(){

        if(localUrl!=null)
        {
            getKeyLocal = new RequestTask(this, localUrl, API_KEY, true, API_KEY_TIMEOUT, httpsStatus);
            getKeyLocal.execute();
        }

        if(remoteUrl!=null)
        {
            executeGetKeyRemote(remoteUrl);
        }
    }

    /**
     * One lookup per scheme, each given its scheme explicitly instead of httpsStatus.
     */
    private void executeGetKeyRemote(String url) {
        getKeyRemoteHttp = new RequestTask(this, url, API_KEY, false, API_KEY_TIMEOUT_REMOTE, "http");
        getKeyRemoteHttps = new RequestTask(this, url, API_KEY, false, API_KEY_TIMEOUT_REMOTE, "https");

        getKeyRemoteHttp.execute();
        getKeyRemoteHttps.execute();
    }

    @Override
    public void stop(){
        cancelGetKeyTasks();

        cancelTask(visuPwdRequest);
        visuPwdRequest = null;
        cancelTask(request);
        request = null;
        visuPwdHash = null;

    }

    private void cancelGetKeyTasks(){
        cancelTask(getKeyLocal);
        getKeyLocal = null;

        cancelTask(getKeyRemoteHttp);
        getKeyRemoteHttp = null;

        cancelTask(getKeyRemoteHttps);
        getKeyRemoteHttps = null;
    }


    @Override
    public void requestFinished(RequestTask task, Object result) {
        if(isGetKeyTask(task)) {
            processReachabilityResponse(task, result);
        }else if(task == request) {
            dispatchResponse(result, task.mimeType, task.originalTarget);
        }else if(task == visuPwdRequest) {
            processReachabilityResponse(task, result);
        }
    }

    @Override
    public void requestFailed(RequestTask task) {
        if(task.isCancelled()) {
            Log.w(LOG_TAG, "Ignoring failed task, because it was cancelled before.");
            return;
        }
        if(isGetKeyTask(task)) {
            processReachabilityError(task, task.getException() != null ? ReachabilityError.fromException(task.getException()) : ReachabilityError.Other, task.code, task.getException());
        }else{
            processRequestError(task, task.code);
        }
    }

    private boolean isGetKeyTask(RequestTask task){
        return task == getKeyLocal || task == getKeyRemoteHttp || task == getKeyRemoteHttps;
    }

    /**
     * Null entries are skipped; cancel(true) also asks to interrupt a running task.
     */
    private void cancelTask(RequestTask... task) {
        if(task != null) {
            for(RequestTask t : task) {
                if(t != null) {
                    t.cancel(true);
                }
            }
        }
    }

    /**
     * Synchronized so two lookups answering close together cannot run this body at once; the
     * visuPwdRequest and request null checks then start each follow-up request only once.
     */
    protected synchronized void processReachabilityResponse(RequestTask task, Object result) {
        try {
            if (task == getKeyRemoteHttp || task == getKeyRemoteHttps) {
                processApiKeyResult((String) result);
                // The remote answered, so the local lookup and the other remote scheme are no longer needed.
                cancelTask(getKeyLocal, task == getKeyRemoteHttp ? getKeyRemoteHttps : getKeyRemoteHttp);
                // Clearing hasLocal makes later results and errors report the remote address as
                // the original target.
                hasLocal = false;
            } else if(task == getKeyLocal) {
                processApiKeyResult((String) result);
                // If we get the response that local is available, we can cancel the remote request.
                cancelTask(getKeyRemoteHttp, getKeyRemoteHttps);
                hasRemote = false;
            }

            resolvedUrl = task.originalTarget;
            if(task.resolvedTarget != null) {
                resolvedUrl = task.resolvedTarget;
            }

            // With a visu password, a key lookup only starts a second API key request on the
            // winning address and returns; the command is sent when that answer comes back here as
            // visuPwdRequest.
            if (task != visuPwdRequest) {
                if(visuPass != null && !visuPass.equals("")){
                    if (visuPwdRequest != null) {
                        return;
                    }
                    // On EncryptedHttpRequest this takes the encrypted path, where the API key
                    // command is always fully encrypted.
                    visuPwdRequest = prepareRequestTask(resolvedUrl, API_KEY, task.isLocal, GENERAL_TIMEOUT);
                    if (visuPwdRequest == null) {
                        processRequestError(task, 0);
                        return;
                    }
                    visuPwdRequest.execute();
                    return;
                }
            }

            if (task == visuPwdRequest) {
                processApiVisuKeyResult((String)result);
            }

            // Example: cmd "jdev/sps/io/light/on" with visuPwdHash "ab12" becomes
            // "jdev/sps/ios/ab12/light/on"; a cmd without the plain prefix just gets the secure
            // prefix and hash in front.
            if(visuPwdHash != null) {
                String strippedCmd = cmd;
                if(strippedCmd.contains(CMD_PREFIX)) {
                    strippedCmd = cmd.replace(CMD_PREFIX, "");
                }
                cmd = SEC_CMD_PREFIX + visuPwdHash + "/" + strippedCmd;
            }

            // Example: "jdev/sps/io/light/on" with hash "h1" becomes
            // "jdev/sps/io/light/on?auth=h1"; subclasses change the argument through
            // createAuthArgument.
            if(this.hashed != null) {
                authedCmd = cmd + createAuthArgument(this.hashed);
            }else{
                authedCmd = cmd;
            }

            if(request != null) {
                return;
            }
            request = prepareRequestTask(resolvedUrl, authedCmd, task.isLocal, GENERAL_TIMEOUT);
            // A null task means the task could not be built; it is reported as a request error
            // with status 0.
            if (request == null) {
                processRequestError(task, 0);
                return;
            }
            request.execute();

        }catch (DifferentMiniserverException deviceMismatch) {
            processReachabilityError(task, ReachabilityError.DifferentMiniserver, 0, deviceMismatch);
        }catch (JSONException jsonFailure) {
            processReachabilityError(task, ReachabilityError.NotAMiniserver, 0, jsonFailure);
        }
    }

    @Deprecated
    protected RequestTask prepareRequestTask(String resolvedTarget, String fullCommand, boolean isLocal, int timeout){
        return new RequestTask(this, resolvedTarget, fullCommand, isLocal, timeout, httpsStatus);
    }


    /**
     * Example: if the local lookup fails while the remote https lookup is still running, only the
     * error is stored and no callback is made yet.
     */
    protected void processReachabilityError(RequestTask failedTask, ReachabilityError reachabilityError, int statusCode, Exception exception) {
        String targetUrl = failedTask.originalTarget;
        ConnectionType connectionType = getConnectionType(targetUrl);

        ErrorInfoMap errorInfoMap = new ErrorInfoMap();
        errorInfoMap.put(ErrorInfo.Command, failedTask.fullCmd);
        errorInfoMap.put(ErrorInfo.ConnectionType, connectionType);
        errorInfoMap.put(ErrorInfo.Cause, reachabilityError);
        errorInfoMap.put(ErrorInfo.StatusCode, statusCode);
        errorInfoMap.put(ErrorInfo.OriginalTarget, targetUrl);

        if(exception != null) {
            errorInfoMap.put(ErrorInfo.Exception, exception);
        }
        reachErrors.put(connectionType, new ErrorInfoWrapper(errorInfoMap));

        if(connectionType == ConnectionType.Local) {
            hasLocal = false;
        }else if(connectionType == ConnectionType.Remote) {
            hasRemote = false;
        }


        if (! isOtherTaskRunningThan(failedTask))
        {
            dispatchFailed(null);
        }
    }

    /**
     * Null slots and FINISHED tasks do not count; Arrays.asList keeps the nulls, and the predicate
     * filters them out.
     */
    private boolean isOtherTaskRunningThan(RequestTask failedTask) {
        List<RequestTask> allTasks = Arrays.asList(getKeyLocal, getKeyRemoteHttp, getKeyRemoteHttps, visuPwdRequest, request);

        return CollectionsKt.any(allTasks, task -> task != failedTask && task != null && task.getStatus() != AsyncTask.Status.FINISHED);
    }

    private void processRequestError(RequestTask failedTask, int statusCode) {
        ErrorInfoMap errorInfoMap = new ErrorInfoMap();
        errorInfoMap.put(ErrorInfo.StatusCode, statusCode);
        errorInfoMap.put(ErrorInfo.Cause, ReachabilityError.Other);
        errorInfoMap.put(ErrorInfo.Command, cmd);
        String originalUrl = null;
        // The original target is the local address while the local route is still flagged,
        // otherwise the remote one.
        if(hasLocal) {
            originalUrl = localUrl;
        }else{
            originalUrl = remoteUrl;
        }
        errorInfoMap.put(ErrorInfo.ResolvedTarget, failedTask.originalTarget);
        errorInfoMap.put(ErrorInfo.OriginalTarget, originalUrl);
        errorInfoMap.put(ErrorInfo.ConnectionType, getConnectionType(originalUrl));
        dispatchFailed(errorInfoMap);
    }

    private void dispatchFailed(ErrorInfoMap requestError) {
        ErrorInfoWrapper localError = reachErrors.get(ConnectionType.Local);
        ErrorInfoWrapper remoteError = reachErrors.get(ConnectionType.Remote);

        ResultInfoMap failedResult = new ResultInfoMap();

        failedResult.put(ResultInfo.Command, cmd);
        failedResult.put(ResultInfo.ReturnedSerial, serial);

        if(localError != null) {
            failedResult.put(ResultInfo.LocalError, localError.getErrorInfoMap());
        }

        if(remoteError != null) {
            failedResult.put(ResultInfo.RemoteError, remoteError.getErrorInfoMap());
        }

        if(requestError != null) {
            failedResult.put(ResultInfo.RequestError, requestError);
        }

        // The status code is 200 as for success; failure shows only in the false flag and the
        // result map, and resolvedUrl is null if no lookup answered.
        responseHandler.requestCallback(this, false, null, 200, resolvedUrl, new ResultInfoWrapper(failedResult));
    }


    /**
     * The original target follows the same hasLocal rule as processRequestError, so after a remote
     * win it is remoteUrl.
     */
    protected void dispatchResponse(Object result, String mimeType, String resolvedTarget){
        String originalUrl = null;

        ResultInfoMap resultMap = new ResultInfoMap();

        resultMap.put(ResultInfo.Command, cmd);
        resultMap.put(ResultInfo.ReturnedSerial, serial);

        resultMap.put(ResultInfo.MimeType, mimeType);

        if(hasLocal) {
            originalUrl = localUrl;
        }else{
            originalUrl = remoteUrl;
        }

        resultMap.put(ResultInfo.ResolvedTarget, resolvedTarget);
        resultMap.put(ResultInfo.OriginalTarget, originalUrl);
        resultMap.put(ResultInfo.ConnectionType, getConnectionType(originalUrl));
        resultMap.put(ResultInfo.HttpsStatus, httpsStatus);

        responseHandler.requestCallback(this, true, result, 200, resolvedTarget, new ResultInfoWrapper(resultMap));
    }

    /**
     * Any address not equal to remoteUrl, ignoring case, counts as local; if both addresses are
     * equal the result is Remote.
     */
    private ConnectionType getConnectionType(String targetUrl) {
        ConnectionType connectionType = ConnectionType.Local;
        if(targetUrl.equalsIgnoreCase(remoteUrl)) {
            connectionType = ConnectionType.Remote;
        }
        return connectionType;
    }

    /**
     * The response is {"LL":{"value":"..."}}, where value is itself JSON text holding snr, key,
     * version and optionally httpsStatus, so it is parsed twice.
     */
    protected void processApiKeyResult(String result) throws JSONException, DifferentMiniserverException {
        JSONObject json = new JSONObject(result);
        json = json.getJSONObject(RSP_ROOT);
        String value = json.getString(RSP_VALUE);

        String salt;
        json = new JSONObject(value);
        // Colons are removed before comparing, so "AA:BB:CC" matches a configured "aabbcc"; with
        // no configured serial, the parsed one is adopted.
        String parsedSerial = json.getString(VALUE_SERIAL).replace(":", "");

        if(serial != null && !parsedSerial.equalsIgnoreCase(serial))
        {
            throw new DifferentMiniserverException(parsedSerial);
        }

        serial = parsedSerial;
        salt = json.getString(VALUE_KEY);
        hashed = createAuthHash(salt);
        version = json.getString(VALUE_VERSION);

        if(json.has(HTTPS_STATUS)) {
            // The number is used as an ordinal into HttpsStatus.values().
            httpsStatus = HttpsStatus.values()[json.getInt(HTTPS_STATUS)];
        }
    }

    /**
     * Hash built from salt, user and pass; TokenBasedHttpRequest replaces it with a token-based
     * hash.
     */
    protected String createAuthHash(String salt){
        return LxCryptoHelper.hashCredentials(salt, user, pass);
    }

    protected String createAuthArgument(String hash){
        return AUTH_ARG + hash;
    }

    /**
     * serial is already set by the first lookup, so this only checks that the second answer comes
     * from the same controller.
     */
    private void processApiVisuKeyResult(String result) throws JSONException, DifferentMiniserverException {
        JSONObject json = new JSONObject(result);
        json = json.getJSONObject(RSP_ROOT);

        String value = json.getString(RSP_VALUE);

        json = new JSONObject(value);
        String parsedSerial = json.getString(VALUE_SERIAL).replace(":", "");
        if(!serial.equalsIgnoreCase(parsedSerial))
        {
            throw new DifferentMiniserverException(parsedSerial);
        }

        String salt = json.getString(VALUE_KEY);
        // processReachabilityResponse inserts this hash into cmd.
        visuPwdHash = LxCryptoHelper.createHmacSha1(salt, visuPass);
    }

    public HttpsStatus getHttpsStatus() {
        return httpsStatus;
    }

    public void setHttpsStatus(HttpsStatus httpsStatus) {
        this.httpsStatus = httpsStatus;
    }
}
