/*
 * Checked exception that carries the status code and status text of a failed image request, and
 * getMessage joins the two, so code 404 with text Not Found reads "Image-Request failed: 404 Not
 * Found".
 */
package com.calrovik.kerberos.utility.videoproxy.exceptions;

public class ImageLoaderException extends Exception {

    public int statusCode;
    public String statusText;

    public ImageLoaderException(int code, String statusText) {
        super();
        this.statusCode = code;
        this.statusText = statusText;
    }

    @Override
    public String getMessage() {
        String msg = "Image-Request failed: " + statusCode + " " + statusText;
        return msg;
    }
}
