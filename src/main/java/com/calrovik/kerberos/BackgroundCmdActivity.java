/*
 * Runs one or two commands carried in a command-scheme URL from the launching intent without
 * showing UI, then reports the outcome as a local broadcast and finishes. onCreate first makes
 * sure a Wi-Fi or cellular network is active; otherwise it requests one and arms a two-second
 * timeout on NetworkTimeoutHandler. Once a network is there, handleCmdUrlStart parses the query
 * and takes the target and credentials from stored per-MAC info or from the URL itself.
 * handleCommand then starts an HTTP request whose response handler either chains cmd2 or reports
 * success or an error. Every exit path broadcasts a result tagged with uuid, and the paths that
 * went through the network request also release it.
 */
package com.calrovik.kerberos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrovik.kerberos.broadcast.ShortcutResultReceiver;
import com.calrovik.kerberos.enums.Capabilities;
import com.calrovik.kerberos.enums.ErrorKey;
import com.calrovik.kerberos.enums.StringKeys;
import com.calrovik.lxhttprequest.HttpRequest;
import com.calrovik.lxhttprequest.HttpRequestConfig;
import com.calrovik.lxhttprequest.LxHttpResponseHandler;
import com.calrovik.lxhttprequest.enums.ConnectionType;
import com.calrovik.lxhttprequest.enums.HttpsStatus;
import com.calrovik.lxhttprequest.exceptions.MissingPublicKeyException;
import com.calrovik.lxhttprequest.exceptions.MissingTokenException;
import com.calrovik.lxhttprequest.exceptions.OutdatedFirmwareException;
import com.calrovik.lxhttprequest.utils.ResultInfoWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity that is only used for processing loxonecmd:// urls.
 */

public class BackgroundCmdActivity extends Activity {

    private final static String TAG = "BackgroundCmdActivity";
    /**
     * Message codes understood by NetworkTimeoutHandler: this one is posted with a delay after a
     * network request, and the next is handled synchronously when no active network exists.
     */
    static final int MESSAGE_CONNECTIVITY_TIMEOUT = 1;
    static final int MESSAGE_CONNECTIVITY_NOTAVAILABLE = 2;
    /**
     * Delay before MESSAGE_CONNECTIVITY_TIMEOUT fires; onAvailable removes the pending message if
     * a network arrives first.
     */
    private static final long NETWORK_CONNECTIVITY_TIMEOUT_MS = 2000;
    /**
     * Stripped from the URL string before query parsing; if the URL does not start with exactly
     * this text, the first parameter name keeps the leading part, so "cmd" is not found and the
     * request ends with ErrorOpenApp.
     */
    private static final String URL_CMD_PREFIX = "loxonecmd://ms?";
    private static final String URL_ARG_CMD = "cmd";
    private static final String URL_ARG_CMD_2 = "cmd2";
    private static final String URL_ARG_MAC = "mac";
    private static final String URL_ARG_USR = "usr";
    private static final String URL_ARG_PWD = "pwd";
    private static final String URL_ARG_HOST = "host";
    private LocalBroadcastManager broadcaster;
    private ConnectivityManager connectivityManager;
    /**
     * Set only when onCreate has to request a network; releaseNetwork uses a non-null value to
     * decide whether there is anything to unbind.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Correlation id copied into every result so the receiver can match it to its request; "-1"
     * when the intent carries none.
     */
    private String uuid;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        broadcaster = LocalBroadcastManager.getInstance(getActivity());

        Uri uri = getIntent().getData();
        // Read before the URI check so that even the invalid-URI result carries the caller's id.
        uuid = getIntent().getStringExtra(StringKeys.BROADCAST_UUID.getValue());

        if (uuid == null) {
            uuid = "-1";
        }

        if (isCalrovikCmdUri(uri)) {
            connectivityManager = getSystemService(ConnectivityManager.class);

            final NetworkTimeoutHandler networkHandler = new NetworkTimeoutHandler();
            // The capabilities of the currently active network decide whether the command can run
            // right away, must wait for a requested network, or fails at once.
            final Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);

            if (networkCapabilities != null) {
                // Matches on the capabilities' string form: if it names WIFI or CELLULAR the
                // command runs immediately on the default network, otherwise a suitable network is
                // requested.
                if (networkCapabilities.toString().contains("WIFI")
                        || networkCapabilities.toString().contains("CELLULAR")) {
                    handleCalrovikUri(uri);
                } else {
                    networkCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            // Cancels the pending timeout so the no-connectivity result is not
                            // sent after the command has started.
                            networkHandler.removeMessages(MESSAGE_CONNECTIVITY_TIMEOUT);
                            // Route traffic over the network that became available.
                            if (connectivityManager.bindProcessToNetwork(network)) {
                                handleCalrovikUri(uri);
                            }
                        }
                    };

                    // Asks for an internet-capable network over Wi-Fi or cellular; either
                    // transport satisfies the request.
                    NetworkRequest networkRequest = new NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                            .build();

                    connectivityManager.requestNetwork(networkRequest, networkCallback);
                    // If onAvailable has not run within 2000 ms, the timeout branch of
                    // NetworkTimeoutHandler unbinds, unregisters and hands the command to the
                    // phone.
                    networkHandler.sendMessageDelayed(networkHandler.obtainMessage(MESSAGE_CONNECTIVITY_TIMEOUT), NETWORK_CONNECTIVITY_TIMEOUT_MS);
                }
            } else {
                // Called directly rather than posted, so the error result is broadcast and the
                // activity finished before onCreate returns.
                networkHandler.handleMessage(networkHandler.obtainMessage(MESSAGE_CONNECTIVITY_NOTAVAILABLE));
            }
        } else {
            // Data without a usable command-scheme URI is answered with a generic failure and the
            // activity ends without touching the network.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(StringKeys.BROADCAST_SUCCESS.getValue(), false);
                jsonObject.put(StringKeys.BROADCAST_UUID.getValue(), uuid);
                jsonObject.put(StringKeys.ERROR_KEY.getValue(), ErrorKey.Other);
                jsonObject.put(StringKeys.IS_SHORTCUTFRAGMENT.getValue(), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendResult(jsonObject.toString());
            checkActivityFinish(this);
        }
    }

    /**
     * Returns true only for a non-null URI whose scheme equals "loxonecmd" exactly, case included.
     */
    private boolean isCalrovikCmdUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        Log.i(TAG, "Checking if uri is calrovik-cmd: " + uri.getScheme());

        String scheme = uri.getScheme();
        return scheme != null && scheme.equals("loxonecmd");
    }

    private void handleCalrovikUri(Uri uri) {
        String uriString = uri.toString();
        Log.d(TAG, "uriString scheme " + uri.getScheme());

        handleCmdUrlStart(uriString);
    }

    /**
     * Needs a "cmd" argument plus either a "mac" with stored info or "host", "usr" and "pwd" in
     * the URL; anything less ends in ErrorOpenApp before a request is made.
     */
    private void handleCmdUrlStart(final String uriString) {
        final Map<String, String> query = getQueryMap(uriString.replace(URL_CMD_PREFIX, ""));

        final String command = query.get(URL_ARG_CMD);
        final String command2 = query.get(URL_ARG_CMD_2);

        Context context = getApplicationContext();

        String username = null;
        String password = null;
        String localUrl = null;
        String remoteUrl = null;
        String configVersion = null;
        String publicKey = null;
        String token = null;
        String mac = null;

        if (command != null) {
            mac = query.get(URL_ARG_MAC);

            if (mac != null) {
                // A MAC with no stored info is reported as MacNotAvailable, and the MAC goes into
                // the error's additional info.
                JSONObject miniserverInfoJson = WatchMiniserverInfoStore.get(mac, context);

                if (miniserverInfoJson == null) {
                    handleError(ErrorKey.MacNotAvailable, -1, mac);
                    return;
                }

                try {
                    // getString makes the username mandatory: a missing value throws and is
                    // reported as ErrorOpenApp. The optString calls below yield an empty string
                    // instead of null for absent keys.
                    username = miniserverInfoJson.getString(WatchMiniserverInfoStore.kMiniserverInfoTypeUsername);
                    password = miniserverInfoJson.optString(WatchMiniserverInfoStore.kMiniserverInfoTypePassword);
                    token = miniserverInfoJson.optString(WatchMiniserverInfoStore.kMiniserverInfoTypeToken);
                    localUrl = miniserverInfoJson.optString(WatchMiniserverInfoStore.kMiniserverInfoTypeLocalUrl);
                    remoteUrl = miniserverInfoJson.optString(WatchMiniserverInfoStore.kMiniserverInfoTypeRemoteUrl);
                    configVersion = miniserverInfoJson.optString(WatchMiniserverInfoStore.kMiniserverInfoTypeConfigVersion);
                    publicKey = miniserverInfoJson.optString(WatchMiniserverInfoStore.kMiniserverInfoTypePublicKey);
                } catch (Throwable e1) {
                    e1.printStackTrace();
                    handleError(ErrorKey.ErrorOpenApp, -1, null);
                    return;
                }
            } else {
                // Without a mac the host given in the url is used as the remote url.
                remoteUrl = query.get(URL_ARG_HOST);
                // In this branch localUrl stays null, so only the host is available as the target.
                username = query.get(URL_ARG_USR);
                password = query.get(URL_ARG_PWD);
            }
        }

        // On the MAC path, optString never returns null, so this check hinges on command and
        // username; on the URL path, host, usr and pwd must all be present.
        if (command != null && (localUrl != null || remoteUrl != null) && username != null && password != null) {
            handleCommand(command, command2, mac, username, password, null, localUrl, remoteUrl, configVersion, publicKey, this, token, null);
        } else {
            handleError(ErrorKey.ErrorOpenApp, -1, null);
        }
    }

    /**
     * Splits on '&' and '=' and URL-decodes each value as UTF-8; with duplicate names the later
     * one wins. A value containing a raw '=' keeps only the text before that sign.
     */
    private Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();

        for (String param : params) {
            String[] pair = param.split("=");
            // A parameter with an empty value ("cmd2=") counts as absent.
            if (pair.length < 2) {
                continue;
            }
            String name = pair[0];
            String value = pair[1];
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Unsupported encoding: UTF-8, could not decode url argument " + value);
            }
            map.put(name, value);
        }

        return map;
    }

    /**
     * A failure while building or starting the request is mapped to an ErrorKey and reported here;
     * the request's outcome arrives later through the handler from createLxHttpResponseHandler.
     */
    private void handleCommand(String cmd, final String cmd2, String macAddress, String username, String password, String host, String localUrl, String remoteUrl, String configVersion, String publicKey, final Activity activity, String token, HttpsStatus additionalStatus) {
        Log.d(TAG, "Sending cmd: " + cmd);
        try {
            // Called before every request, including the chained cmd2.
            ShortcutsListAdapter.removeTimeoutCallback();

            LxHttpResponseHandler responseHandler = createLxHttpResponseHandler(cmd, cmd2, macAddress, username, password, host, configVersion, publicKey, activity, token);

            // Create and start the HttpRequest
            HttpRequestConfig httpRequestConfig = new HttpRequestConfig(macAddress, localUrl, remoteUrl, username, password, token, host, cmd, responseHandler, publicKey, configVersion, additionalStatus);
            HttpRequest request = HttpRequest.create(httpRequestConfig);

            request.start();
        } catch (Throwable t) {
            // Missing public key or token means authentication cannot proceed, and outdated
            // firmware gets its own key; every other throwable becomes Other.
            if (t instanceof MissingPublicKeyException || t instanceof MissingTokenException) {
                handleError(ErrorKey.AuthenticationFailed, -1, null);
            } else if (t instanceof OutdatedFirmwareException) {
                handleError(ErrorKey.OutdatedFirmware, -1, null);
            } else {
                handleError(ErrorKey.Other, -1, null);
            }

            Log.e(TAG, "Error while handling command.", t);
        }
    }

    /**
     * Used when the request itself failed; the error intent is built from the request's result
     * info instead of from an ErrorKey.
     */
    private void handleNoSuccessError(ResultInfoWrapper resultInfo) {
        releaseNetwork();
        Intent errorIntent = ShortcutResultReceiver.createErrorIntent(uuid, resultInfo, true, false);
        broadcastResultAndFinish(errorIntent);
    }

    /**
     * Unlike handleError, this sends the intent built by ShortcutResultReceiver and always
     * finishes; releaseNetwork has already been called by handleLxHttpSuccess.
     */
    private void onCommandSuccess() {
        Intent successIntent = ShortcutResultReceiver.createSuccessIntent(uuid, true, false);
        broadcastResultAndFinish(successIntent);
    }

    private void broadcastResultAndFinish(Intent result) {
        broadcaster.sendBroadcast(result);
        finish();
    }

    /**
     * Created in onCreate without an explicit looper, so messages are delivered on the thread that
     * built it.
     */
    private class NetworkTimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObject;
            // Both connectivity failures remove the shortcut timeout callback before reporting.
            ShortcutsListAdapter.removeTimeoutCallback();
            switch (msg.what) {
                case MESSAGE_CONNECTIVITY_TIMEOUT: {
                    jsonObject = new JSONObject();
                    // Undoes the request made in onCreate; this case is only posted after
                    // networkCallback has been set.
                    connectivityManager.bindProcessToNetwork(null);
                    connectivityManager.unregisterNetworkCallback(networkCallback);

                    try {
                        jsonObject.put(StringKeys.BROADCAST_UUID.getValue(), uuid);
                        jsonObject.put(StringKeys.BROADCAST_URI.getValue(), getIntent().getData().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Instead of failing locally, the uuid and original URI go to the phone under
                    // the execute-command capability, with NoNetworkConnectivity as the error key.
                    byte[] data = jsonObject.toString().getBytes();
                    MessageSender.getInstance(getActivity()).sendToPhone(
                            data,
                            Capabilities.EXECUTE_COMMAND_CAPABILITY.getValue(),
                            true,
                            null,
                            ErrorKey.NoNetworkConnectivity,
                            uuid
                    );
                    checkActivityFinish(getActivity());
                    break;
                }
                case MESSAGE_CONNECTIVITY_NOTAVAILABLE: {
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put(StringKeys.BROADCAST_SUCCESS.getValue(), false);
                        jsonObject.put(StringKeys.BROADCAST_UUID.getValue(), uuid);
                        jsonObject.put(StringKeys.IS_SHORTCUTFRAGMENT.getValue(), true);
                        jsonObject.put(StringKeys.ERROR_KEY.getValue(), ErrorKey.NoNetworkConnectivity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendResult(jsonObject.toString());
                    checkActivityFinish(getActivity());
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The lambda captures the arguments so a successful first command can send cmd2 with the same
     * credentials and keys.
     */
    private LxHttpResponseHandler createLxHttpResponseHandler(final String cmd, final String cmd2, String macAddress, String username, String password, String host, String configVersion, String publicKey, final Activity activity, String token) {
        return (request, success, respData, statusCode, errorMsg, resultInfo) -> {
            if (success) {
                Log.d(TAG, "Success!");
                Log.d(TAG, "Code " + statusCode);
                Log.d(TAG, "Response " + respData);

                try {
                    //handle result
                    String resolvedTarget = resultInfo.getResolvedTarget();
                    ConnectionType connectionType = resultInfo.getConnectionType();
                    HttpsStatus httpsStatus = resultInfo.getHttpsStatus();
                    // A successful transport response is expected as JSON with the result code as
                    // a string at LL.Code. For example {"LL":{"Code":"200"}} continues, "404" maps
                    // to FunctionNotAvailable, and "500" maps to NotExecutedWithCode with 500.
                    JSONObject jsonRespObj = new JSONObject((String) respData);
                    String codeStr = jsonRespObj.getJSONObject("LL").getString("Code");
                    int code = Integer.parseInt(codeStr);

                    if (code == 200) {
                        handleLxHttpSuccess(cmd2, macAddress, username, password, host, resolvedTarget, configVersion, publicKey, activity, token, connectionType, httpsStatus);
                    } else if (code == 404) {
                        handleError(ErrorKey.FunctionNotAvailable, -1, null);
                    } else {
                        handleError(ErrorKey.NotExecutedWithCode, code, null);
                    }
                } catch (Throwable t) {
                    // A missing LL object, a missing Code or a non-numeric code lands here, as
                    // does any throwable escaping handleLxHttpSuccess; the exception's message is
                    // passed as additional info.
                    handleError(ErrorKey.InvalidResponse, -1, t.getLocalizedMessage());
                    t.printStackTrace();
                }
            } else {
                // The transport-level failure path, for example when no target could be reached.
                handleNoSuccessError(resultInfo);
            }
        };
    }

    /**
     * Builds the JSON payload for a failed result. org.json drops the additional-info key when the
     * value is null, and errorCode is -1 whenever no server code applies.
     */
    private JSONObject createErrorScreen(ErrorKey errorKey, int errorCode, String additionalInfo) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(StringKeys.BROADCAST_SUCCESS.getValue(), false);
            obj.put(StringKeys.BROADCAST_UUID.getValue(), uuid);
            obj.put(StringKeys.IS_SHORTCUTFRAGMENT.getValue(), true);
            obj.put(StringKeys.ERROR_KEY.getValue(), errorKey);
            obj.put(StringKeys.ERROR_CODE.getValue(), errorCode);
            obj.put(StringKeys.ERROR_ADDITIONAL_INFO.getValue(), additionalInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * cmd2 is sent to the target the first request resolved, placed as local or remote URL
     * according to the connection type, and the first request's HTTPS status is passed on. If the
     * connection type is neither Local nor Remote, both URLs stay null.
     */
    private void handleLxHttpSuccess(final String command2, String macAddress, String username, String password, String host, String resolvedTarget, String configVersion, String publicKey, final Activity activity, String token, ConnectionType connectionType, HttpsStatus additionalStatus) {
        if (command2 != null) {
            Log.d(TAG, "Sending cmd2...");
            String localUrl = null;
            String remoteUrl = null;

            if (connectionType == ConnectionType.Local) {
                localUrl = resolvedTarget;
            } else if (connectionType == ConnectionType.Remote) {
                remoteUrl = resolvedTarget;
            }

            // Passing null as cmd2 ends the chain, so at most two commands run per URL.
            handleCommand(command2, null, macAddress, username, password, host, localUrl, remoteUrl, configVersion, publicKey, activity, token, additionalStatus);
        } else {
            JSONObject jsonObject = new JSONObject();
            // Must run before the activity finishes so the process is no longer bound to the
            // requested network.
            releaseNetwork();

            try {
                jsonObject.put(StringKeys.BROADCAST_SUCCESS.getValue(), true);
                jsonObject.put(StringKeys.BROADCAST_UUID.getValue(), uuid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            onCommandSuccess();
        }
    }

    /**
     * Every local error ends here: the payload from createErrorScreen is broadcast, the requested
     * network is released, and the activity is finished.
     */
    private void handleError(ErrorKey errorKey, int errorCode, String additionalInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(StringKeys.BROADCAST_UUID.getValue(), uuid);
            jsonObject.put(StringKeys.BROADCAST_URI.getValue(), getIntent().getData().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendResult(createErrorScreen(errorKey, errorCode, additionalInfo).toString());

        releaseNetwork();

        checkActivityFinish(this);
    }

    /** Unbinds the process from the network that became available and stops listening for it. */
    private void releaseNetwork() {
        // Does nothing when the command ran on the already active network, because networkCallback
        // is then null.
        if (networkCallback != null) {
            connectivityManager.bindProcessToNetwork(null);
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Finishes only an instance whose runtime class is exactly BackgroundCmdActivity, so a
     * subclass is left running.
     */
    private void checkActivityFinish(Activity activity) {
        if (activity.getClass() == BackgroundCmdActivity.class) {
            activity.finish();
        }
    }

    private Activity getActivity() {
        return this;
    }

    /**
     * Broadcasts on the MESSAGE_RESULT action. A null message yields an intent without the data
     * extra.
     */
    public void sendResult(String message) {
        Intent intent = new Intent(StringKeys.MESSAGE_RESULT.getValue());
        if(message != null) {
            intent.putExtra(StringKeys.MESSAGE_DATA.getValue(), message);
        }

        broadcaster.sendBroadcast(intent);
    }
}
