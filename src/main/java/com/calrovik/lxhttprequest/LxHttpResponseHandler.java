/*
 * Receives a request's outcome: the success flag, the response body and a wrapper of result or
 * error details.
 */
package com.calrovik.lxhttprequest;

import com.calrovik.lxhttprequest.utils.ResultInfoWrapper;

public interface LxHttpResponseHandler {

    void requestCallback(LxHttpRequestBase request, boolean success, Object response, int  statusCode, String url, ResultInfoWrapper resultInfoWrapper);

}
