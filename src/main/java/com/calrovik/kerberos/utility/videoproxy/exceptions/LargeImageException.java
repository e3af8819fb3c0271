/*
 * Checked exception that records a byte size limit, and getMessage reports it in megabytes, so a
 * limit of 1048576 reads as 1.0 MB.
 */
package com.calrovik.kerberos.utility.videoproxy.exceptions;

public class LargeImageException extends Exception {

    public int maxSize;

    public LargeImageException(int maxSize) {
        super();
        this.maxSize = maxSize;
    }

    @Override
    public String getMessage() {
        double mb = maxSize / 1024.0 / 1024.0;
        String msg = "Image exceeds max handable size of " + mb + " MB";
        return msg;
    }
}
