/*
 * Fetches one command from a server on a background thread and reports back through
 * RequestTaskDelegate. doInBackground loops over redirects, reading the status and Location of
 * each hop, and on a 200 hands the body to processResponse, which subclasses override to transform
 * it. Any exception, including one from processResponse, is stored instead of thrown, and
 * onPostExecute picks requestFailed or requestFinished by whether one was stored. The public
 * fields code, mimeType and resolvedTarget are filled in by the background run, so they hold their
 * final values once the delegate is called.
 */
package com.calrovik.lxhttprequest.utils;

import android.os.AsyncTask;

import com.calrovik.lxhttprequest.enums.HttpsStatus;
import com.calrovik.lxhttprequest.exceptions.RedirectException;
import com.calrovik.lxhttprequest.exceptions.RequestFailedException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One GET of scheme://target/cmd in the background. Redirects are followed by hand, and the
 * address they lead to becomes resolvedTarget. Any answer but 200 fails with
 * RequestFailedException; the delegate hears of the body or of the failure on the main thread.
 */
public class RequestTask extends AsyncTask<Void, Void, Object> {

    public interface RequestTaskDelegate {
        void requestFinished(RequestTask task, Object result);

        void requestFailed(RequestTask task);
    }

    /**
     * Up to five redirects are followed; a sixth redirect answer throws RedirectException with its
     * Location and status.
     */
    private static final int MAX_REDIRECTS = 5;

    private final RequestTaskDelegate delegate;
    private final int timeout;
    private String scheme;
    /**
     * Set only by doInBackground; a non-null value is what marks the task as failed.
     */
    private Exception exception;

    public final String originalTarget;
    /**
     * Stays null unless at least one redirect was followed.
     */
    public String resolvedTarget;
    public String mimeType;
    public final boolean isLocal;
    public int code;
    public final String fullCmd;

    /** HTTPS is used on the remote address of a server that supports it, otherwise HTTP. */
    public RequestTask(RequestTaskDelegate delegate, String target, String cmd, boolean isLocal, int timeout, HttpsStatus httpsStatus) {
        // A local address always gets http, whatever httpsStatus says.
        this(delegate, target, cmd, isLocal, timeout, !isLocal && httpsStatus == HttpsStatus.Supported ? "https" : "http");
    }

    public RequestTask(RequestTaskDelegate delegate, String target, String cmd, boolean isLocal, int timeout, String scheme) {
        this.delegate = delegate;
        this.originalTarget = target;
        this.fullCmd = cmd;
        this.isLocal = isLocal;
        this.timeout = timeout;
        this.scheme = scheme;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    protected Object doInBackground(Void... params) {
        String target = originalTarget;
        try {
            for (int redirects = 0; ; redirects++) {
                URL url = new URL(scheme + "://" + target + "/" + fullCmd);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // The loop below handles redirects itself, so each hop can change scheme and
                // target and is counted.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                try {
                    code = connection.getResponseCode();
                    String location = connection.getHeaderField("Location");
                    // A 3xx without Location falls through and fails as a non-200 code: 304
                    // becomes RequestFailedException(304).
                    if (code / 100 == 3 && location != null) {
                        if (redirects == MAX_REDIRECTS) {
                            throw new RedirectException(location, code);
                        }
                        // Resolving against the current URL makes a relative Location such as "/x"
                        // work; only its scheme and authority are kept, and the command path is
                        // appended again on the next pass.
                        URL next = new URL(url, location);
                        scheme = next.getProtocol();
                        target = next.getAuthority();
                        resolvedTarget = target;
                        continue;
                    }
                    // Only exactly 200 succeeds; 201 or 204 fail as well.
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new RequestFailedException(code);
                    }
                    mimeType = connection.getContentType();
                    return processResponse(read(connection.getInputStream()));
                } finally {
                    // Runs on every exit, including the continue of a redirect, so each hop's
                    // connection is released.
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            // Errors of any kind end here and reach the delegate through getException, not thrown
            // across threads.
            exception = e;
            return null;
        }
    }

    /** The result handed to the delegate; the body as it came. */
    protected Object processResponse(String body) throws Exception {
        return body;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Decided by the stored exception, not by result, so a null result from processResponse
        // still counts as finished.
        if (exception != null) {
            delegate.requestFailed(this);
        } else {
            delegate.requestFinished(this, result);
        }
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Bytes are collected first and decoded once as UTF-8, so a multibyte character split
            // across two reads stays intact.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
