/*
 * Handles a command URI: it reads the caller's uuid extra, checks the scheme, parses the query
 * into arguments, resolves credentials and hosts either from WatchMiniserverInfoStore by MAC or
 * from the URL itself, and sends the command through WearCommandSender. Every outcome goes back as
 * a local broadcast tagged with that uuid. Scheme and validation failures go out as MESSAGE_RESULT
 * JSON, and sender results as ShortcutResultReceiver intents. The activity sets no content view
 * and finishes once its result has been broadcast. Before sending, it cancels the pending timeout
 * in ShortcutsListAdapter.
 */
package com.calrovik.kerberos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrovik.kerberos.broadcast.ShortcutResultReceiver;
import com.calrovik.kerberos.enums.ErrorKey;
import com.calrovik.kerberos.enums.StringKeys;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// An activity that handles incoming loxonecmd:// Intents
public class WearCmdActivity extends Activity {

    private static final String TAG = "WearCmdActivity";
    /**
     * Stripped from the URI text to leave only the query; a URI whose scheme and host do not match
     * it exactly keeps its full text.
     */
    private static final String URL_CMD_PREFIX = "loxonecmd://ms?";
    private static final String URL_ARG_HOST = "host";
    private static final String URL_ARG_USR = "usr";
    private static final String URL_ARG_PWD = "pwd";
    private static final String URL_ARG_MAC = "mac";
    private static final String URL_ARG_CMD = "cmd";
    private static final String URL_ARG_CMD_2 = "cmd2";

    /**
     * Set in onCreate and used by every result path.
     */
    private LocalBroadcastManager broadcaster;
    private String uuid;
    private Activity getActivity() {
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcaster = LocalBroadcastManager.getInstance(getActivity());

        // Handle intents for loxonecmd:// scheme
        Uri data = getIntent().getData();
        uuid = getIntent().getStringExtra(StringKeys.BROADCAST_UUID.getValue());
        // Without the extra, results are tagged "-1", so the result JSON always carries a uuid.
        if (uuid == null) {
            uuid = "-1";
        }
        // Any other scheme, or no data at all, is answered at once with a failed result using
        // ErrorKey.Other and no error code.
        if (isCalrovikCmdUri(data)) {
            handleCalrovikUri(data);
        } else {

            // Any other scheme
            JSONObject result = new JSONObject();
            try {
                result.put(StringKeys.BROADCAST_SUCCESS.getValue(), false);
                result.put(StringKeys.BROADCAST_UUID.getValue(), uuid);
                result.put(StringKeys.ERROR_KEY.getValue(), ErrorKey.Other);
                result.put(StringKeys.IS_SHORTCUTFRAGMENT.getValue(), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendResult(result.toString());
            checkActivityFinish(this);
        }
    }

    private boolean isCalrovikCmdUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        Log.i(TAG, "Checking uri with scheme " + scheme);
        // Only the scheme is compared, case-sensitively; the host is checked only indirectly,
        // through the prefix strip.
        if (scheme != null && scheme.equals("loxonecmd")) {
            return true;
        }

        return false;
    }

    private void handleCalrovikUri(Uri uri) {
        String urlStartString = uri.toString();
        handleCmdUrlStart(urlStartString);
    }

    // Interprets the URL args and sends the command
    private void handleCmdUrlStart(String urlStartString) {
        // replace removes every occurrence of the prefix; once it is removed, "cmd=on&mac=AB12"
        // becomes {cmd=on, mac=AB12}. If nothing is removed, the first key still starts with the
        // scheme.
        String paramsString = urlStartString.replace(URL_CMD_PREFIX, "");
        Map<String, String> params = getQueryMap(paramsString);

        String user = null;
        String password = null;
        String mac = null;
        // Without cmd no credentials are looked up, and the check below fails with ErrorOpenApp.
        String cmd = params.get(URL_ARG_CMD);
        String cmd2 = params.get(URL_ARG_CMD_2);

        Context appContext = getApplicationContext();

        String token = null;
        String localHost = null;
        String remoteHost = null;

        if (cmd != null) {
            mac = params.get(URL_ARG_MAC);
            // A MAC selects stored credentials, and host, usr and pwd in the URL are then ignored.
            if (mac != null) {
                JSONObject info = WatchMiniserverInfoStore.get(mac, appContext);
                if (info == null) {
                    // An unknown MAC is reported with its own key and the MAC as additional info.
                    handleError(ErrorKey.MacNotAvailable, -1, mac);
                    return;
                }

                try {
                    // The username is required, and getString throws when it is absent, giving
                    // ErrorOpenApp; the other fields use optString, which yields an empty string
                    // when a key is missing, so the checks below treat missing and blank alike.
                    user = info.getString(WatchMiniserverInfoStore.kMiniserverInfoTypeUsername);

                    password = info.optString(WatchMiniserverInfoStore.kMiniserverInfoTypePassword);

                    token = info.optString(WatchMiniserverInfoStore.kMiniserverInfoTypeToken);

                    localHost = info.optString(WatchMiniserverInfoStore.kMiniserverInfoTypeLocalUrl);

                    remoteHost = info.optString(WatchMiniserverInfoStore.kMiniserverInfoTypeRemoteUrl);
                } catch (Throwable e) {
                    e.printStackTrace();
                    handleError(ErrorKey.ErrorOpenApp, -1, null);
                    return;
                }

            } else {
                // a host given in the URL is used as remote host
                remoteHost = params.get(URL_ARG_HOST);
                // This path never supplies a token or a local host, so it works only with a host
                // and a password in the URL.
                user = params.get(URL_ARG_USR);
                password = params.get(URL_ARG_PWD);
            }
        }

        // Either host is enough, and either a token or a password is enough; a non-empty user is
        // always required.
        boolean hasHostInfo = !TextUtils.isEmpty(localHost) || !TextUtils.isEmpty(remoteHost);
        boolean hasAuthInfo = !TextUtils.isEmpty(token) || !TextUtils.isEmpty(password);

        if (cmd == null || !hasHostInfo || TextUtils.isEmpty(user) || !hasAuthInfo) {
            handleError(ErrorKey.ErrorOpenApp, -1, null);
            return;
        }

        handleCommand(cmd, cmd2, mac, user, token, password, localHost, remoteHost);
    }

    private Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");

        Map<String, String> map = new HashMap<String, String>();
        for (String param: params)
        {
            // The limit of 2 keeps any further '=' inside the value; a name with no '=' maps to an
            // empty string, and a repeated name keeps its last value.
            String[] pair = param.split("=", 2);
            String name = pair[0];
            String value = pair.length > 1 ? pair[1] : "";

            try {
                // Decoding also turns '+' into a space, so "cmd=a+b%2Fc" gives cmd "a b/c".
                String decodedValue = URLDecoder.decode(value, "UTF-8");
                value = decodedValue;
            } catch (UnsupportedEncodingException e) {
                // In this case the value is stored undecoded.
                Log.e(TAG, "Unsupported encoding: UTF-8, could not decode url argument " + name);
            }

            map.put(name, value);
        }
        return map;
    }

    private void handleCommand(String cmd, String cmd2, String mac, String user, String token, String password, String localUrl, String remoteUrl) {

        // Cancels the adapter's pending timeout before sending, so only the sender's result
        // reaches the list.
        ShortcutsListAdapter.removeTimeoutCallback();
        Context appContext = getApplicationContext();

        WearCommandSender.send(
                appContext,
                mac == null ? "" : mac,
                user,
                token,
                password,
                localUrl,
                remoteUrl,
                cmd,
                cmd2,
                failure -> {
                    // The callback passes null on success; both branches broadcast and then
                    // finish.
                    if (failure == null) {
                        onCommandSuccess();
                    } else {
                        onCommandFailure(failure);
                    }
                });
    }

    private void onCommandFailure(WearCommandFailure failure) {
        // Carries the failure's key, status code and additional info under this activity's uuid.
        Intent intent = ShortcutResultReceiver.createErrorIntent(
                uuid,
                failure.getErrorKey(),
                true,
                false,
                failure.getStatusCode(),
                failure.getAdditionalInfo());

        broadcastResultAndFinish(intent);
    }

    private void onCommandSuccess() {
        Intent intent = ShortcutResultReceiver.createSuccessIntent(
                uuid,
                true,
                false);

        broadcastResultAndFinish(intent);
    }

    private void broadcastResultAndFinish(Intent intent) {
        broadcaster.sendBroadcast(intent);
        // The activity ends once its single result has been sent.
        finish();
    }

    /**
     * Builds the MESSAGE_DATA payload for errors found in this class, which always pass -1 as
     * errorCode; a null additionalInfo leaves that key out, because Android's JSONObject.put
     * removes a mapping whose value is null.
     */
    private JSONObject createErrorScreen(ErrorKey errorKey, int errorCode, String additionalInfo) {
        JSONObject resultScreen = new JSONObject();
        try {
            resultScreen.put(StringKeys.BROADCAST_SUCCESS.getValue(), false);
            resultScreen.put(StringKeys.BROADCAST_UUID.getValue(), uuid);
            resultScreen.put(StringKeys.IS_SHORTCUTFRAGMENT.getValue(), true);
            resultScreen.put(StringKeys.ERROR_KEY.getValue(), errorKey);
            resultScreen.put(StringKeys.ERROR_CODE.getValue(), errorCode);
            resultScreen.put(StringKeys.ERROR_ADDITIONAL_INFO.getValue(), additionalInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultScreen;
    }

    @SuppressWarnings("deprecation")
    private void handleError(ErrorKey errorKey, int errorCode, String additionalInfo) {
        JSONObject result = new JSONObject();

        try {
            result.put(StringKeys.BROADCAST_UUID.getValue(), uuid);
            result.put(StringKeys.BROADCAST_URI.getValue(), getIntent().getData().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only this error screen JSON is broadcast, tagged with the uuid inside createErrorScreen.
        JSONObject err = createErrorScreen(errorKey, errorCode, additionalInfo);
        sendResult(err.toString());
        checkActivityFinish(this);
    }

    private void checkActivityFinish(Activity activity) {

        // Compares the exact runtime class, so an instance of a subclass would not be finished
        // here.
        if (activity.getClass() == WearCmdActivity.class) {
            // only close in case of the WearCmdActivity
            activity.finish();
        }

    }

    @SuppressWarnings("deprecation")
    public void sendResult(String message) {
        // Uses the same action and extra as the adapter's timeout broadcast, so receivers read
        // both the same way; a null message sends the action with no data.
        Intent intent = new Intent(StringKeys.MESSAGE_RESULT.getValue());
        if (message != null)
            intent.putExtra(StringKeys.MESSAGE_DATA.getValue(), message);
        broadcaster.sendBroadcast(intent);
    }
}
