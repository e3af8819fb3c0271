/*
 * Connects a Cordova JavaScript caller to an image loader task. startStream stores the URL and
 * credentials and launches one loader, whose delegate callbacks report results back here. Loaded
 * images go to the saved callback as OK results that keep it open. Failures are classified into a
 * JSON error object and retried with longer timeouts, and a third consecutive failure sends an
 * ERROR result that closes the callback. A dispatch limiter counts images sent but not yet
 * acknowledged through the imageProcessed action and drops new images while two are pending.
 */
package com.calrovik.kerberos.videoproxy;

import android.util.Log;

import com.calrovik.kerberos.utility.videoproxy.ImageLoaderDelegate;
import com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask;
import com.calrovik.kerberos.utility.videoproxy.exceptions.ImageLoaderException;
import com.calrovik.kerberos.utility.videoproxy.exceptions.LargeImageException;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoProxy extends CordovaPlugin implements ImageLoaderDelegate {

    private static final String LOG_TAG = "VideoProxy";

    private static final String ACTION_START_STREAM = "startStream";
    private static final String ACTION_STOP_STREAM = "stopStream";
    private static final String ACTION_IMAGE_PROCESSED = "imageProcessed";

    /**
     * Callback of the startStream call; it stays open for repeated image results until an error
     * result or the stop action closes it.
     */
    private CallbackContext videoContext;

    private String url;
    private String user;
    private String pass;
    private String originalUrl;
    private int errorCount;
    private Date startTime;

    private ImageLoaderTask imageLoader;
    private int timeout;
    private DispatchLimit limiter;


//region plugin interface

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        switch (action) {
            case ACTION_START_STREAM:
                videoContext = callbackContext;
                url = args.getString(0);
                // Arguments are positional: 0 is the URL, 1 the user, 2 the password and 4
                // originalUrl, while index 3 is not read here.
                user = (args.length() > 1) ? args.getString(1) : null;
                pass = (args.length() > 2) ? args.getString(2) : null;
                originalUrl = (args.length() > 4) ? args.getString(4) : "";

                // An empty user name becomes null; the password is kept as given.
                user = (user != null && !user.equalsIgnoreCase("")) ? user : null;

                startStream();
                break;

            case ACTION_STOP_STREAM:
                stopStream();
                // The stream's callback is closed and the stop call answered.
                if (videoContext != null) {
                    PluginResult closed = new PluginResult(PluginResult.Status.NO_RESULT);
                    closed.setKeepCallback(false);
                    videoContext.sendPluginResult(closed);
                }
                callbackContext.success();
                break;

            case ACTION_IMAGE_PROCESSED:
                // Each acknowledgement from the caller frees one dispatch slot; it is ignored
                // until the first image of a stream has been loaded and the limiter exists.
                if (limiter != null)
                    limiter.payloadProcessed();
                break;

            default:
                return false;
        }

        return true;
    }

//endregion



//region Stream Control


    private boolean startStream() {
        // A new stream starts with no errors, a dispatch count that is created anew on the first
        // loaded image, and a timeout of 1000 for the first request.
        errorCount = 0;
        limiter = null;
        timeout = 1000;
        fetchImage();
        return true;
    }


    private boolean stopStream() {
        if (imageLoader != null) {
            // Cancels the running loader and clears the reference so that later fetches start a
            // new one.
            imageLoader.cancel(true);
            imageLoader = null;
        }
        return true;
    }


    private void fetchImage() {
        // Keeps at most one loader alive by cancelling any leftover loader before starting
        // another.
        if (imageLoader != null) {
            Log.e(LOG_TAG, "Another image loader is still around!");
            stopStream();
        }

        try {
            // Start time of this request; createErrorObject uses it to tell a quick
            // unreachable-host failure from a slow one.
            startTime = new Date();

            imageLoader = new ImageLoaderTask(this, url, user, pass, timeout, originalUrl);
            imageLoader.execute();

        } catch (MalformedURLException e) {
            // A bad URL takes the normal failure path with no task, so it is retried twice like
            // any other error before the ERROR result is sent.
            imageLoadFailed(null, e);
        }
    }

//endregion



//region ImageLoaderDelegate


    @Override
    public void imageLoaded(ImageLoaderTask task, String imageJson) {
        errorCount = 0;

        // Adopts the successful task's timeout for later fetchImage calls.
        timeout = task.timeout;

        if (limiter == null)
            limiter = new DispatchLimit();

        // Images beyond the limiter's allowance are dropped, not queued; images that are sent keep
        // the callback open for more.
        if (limiter.doDispatch()) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, imageJson);
            result.setKeepCallback(true);
            videoContext.sendPluginResult(result);
        }
    }



    @Override
    public void imageLoadFailed(ImageLoaderTask task, Exception exception) {
        String strError = createErrorObject(exception).toString();
        errorCount++;

        // Trace: the first failure sets errorCount to 1 and retries with timeout 5000, the second
        // retries with 10000, and the third sends an ERROR result that closes the callback; a
        // success in between resets the count.
        if (errorCount < 3) {

            Log.e(LOG_TAG, "imageLoadFailed: " + strError + " - retry (" + errorCount + " errors so far)");

            // Cleared before fetchImage so the retry is not logged and cancelled as a leftover
            // loader.
            imageLoader = null;

            if(errorCount == 1) {
                timeout = 5000;
            } else {
                timeout = 10000;
            }

            fetchImage();

        } else {

            Log.e(LOG_TAG, "imageLoadFailed: " + strError);

            PluginResult result = new PluginResult(PluginResult.Status.ERROR, strError);
            result.setKeepCallback(false);
            videoContext.sendPluginResult(result);
        }
    }



    /**
     * Builds the error payload, which always has errorId and, depending on the exception,
     * errorCode or errorText. Matching compares exact classes, so a subclass of any listed
     * exception falls through to Other.
     */
    private JSONObject createErrorObject(Exception exception)
    {
        JSONObject data = new JSONObject();

        try {

            if (exception == null) {
                data.put(JSON_ERROR_ID, VideoErrorId.Unknown);

            } else if (exception.getClass() == ImageLoaderException.class) {
                ImageLoaderException ex = (ImageLoaderException) exception;

                // Status 500 is reported as a stream error without code or text; other statuses
                // carry both.
                if (ex.statusCode == 500) {
                    data.put(JSON_ERROR_ID, VideoErrorId.StreamError);
                } else {
                    data.put(JSON_ERROR_ID, VideoErrorId.HttpError);
                    data.put(JSON_ERROR_CODE, ex.statusCode);
                    data.put(JSON_ERROR_TEXT, ex.statusText);
                }

            } else if (exception.getClass() == LargeImageException.class) {

                LargeImageException ex = (LargeImageException) exception;
                data.put(JSON_ERROR_ID, VideoErrorId.LargeImage);
                data.put(JSON_ERROR_CODE, ex.maxSize);
                data.put(JSON_ERROR_TEXT, ex.getMessage());

            } else if (exception.getClass() == ConnectException.class) {
                long diff = (new Date()).getTime() - startTime.getTime();
                String message = exception.getMessage();

                // EHOSTUNREACH counts as refused only within 1300 ms of the request start, so it
                // maps to Refused at 800 ms and to NoResponse at 2000 ms, while ECONNREFUSED
                // always maps to Refused.
                if ((message.contains("EHOSTUNREACH") && diff < 1300) || message.contains("ECONNREFUSED")) {
                    data.put(JSON_ERROR_ID, VideoErrorId.Refused);
                } else {
                    data.put(JSON_ERROR_ID, VideoErrorId.NoResponse);
                }

                data.put(JSON_ERROR_TEXT, exception.getMessage());

            } else if (exception.getClass() == SocketTimeoutException.class) {
                data.put(JSON_ERROR_ID, VideoErrorId.NoResponse);
                data.put(JSON_ERROR_TEXT, exception.getMessage());

            } else if (exception.getClass() == UnknownHostException.class) {
                data.put(JSON_ERROR_ID, VideoErrorId.UnknownHost);
                data.put(JSON_ERROR_TEXT, exception.getMessage());

            } else if (exception.getClass() == MalformedURLException.class) {
                data.put(JSON_ERROR_ID, VideoErrorId.UrlError);
                // For a malformed URL the configured URL, not the exception text, is reported.
                data.put(JSON_ERROR_TEXT, url);
            } else {
                Log.e(LOG_TAG, "Unhandled exception in VideoProxy: " + exception.getMessage());
                data.put(JSON_ERROR_ID, VideoErrorId.Other);
                data.put(JSON_ERROR_TEXT, exception.getMessage());
            }

        } catch (JSONException e) {
            // On a JSON failure the object is returned with whatever fields were set before it.
            Log.e(LOG_TAG, "Couldn't set up error result for VideoProxy! " + e.getMessage());
        }

        return data;
    }

//endregion



//region dispatch limiter


    private class DispatchLimit {

        static final String DISPATCH_TAG = "DispatchLimit";

        int unprocessedCount = 0;

        public DispatchLimit() {
        }

        public boolean doDispatch()
        {
            // At most two images may be outstanding: with two sent and unacknowledged, a third is
            // dropped; one imageProcessed brings the count to 1 and the next image goes out.
            if (unprocessedCount >= 2) {
                Log.i(DISPATCH_TAG, "Previous image not processed, don't bother UI with new one. (" + unprocessedCount + ")");
                return false;
            }

            unprocessedCount++;
            return true;
        }


        public void payloadProcessed()
        {
            unprocessedCount--;
        }
    }

//endregion



//region Constants


    public enum VideoErrorId {
        HttpError,
        UrlError,
        NoResponse,
        Refused,
        UnknownHost,
        LargeImage,
        Other,
        StreamError,
        Unknown;
    }

    /**
     * Keys of the JSON error object, whose text is logged on each failure and sent as the ERROR
     * result.
     */
    private static final String JSON_ERROR_ID = "errorId";
    private static final String JSON_ERROR_CODE = "errorCode";
    private static final String JSON_ERROR_TEXT = "errorText";

//endregion
}
