/*
 * Callbacks through which ImageLoaderTask delivers Base64 frames and its final result.
 */
package com.calrovik.kerberos.utility.videoproxy;

public interface ImageLoaderDelegate {
    void imageLoaded(ImageLoaderTask task, String imgBase64);
    void imageLoadFailed(ImageLoaderTask task, Exception exception);
}
