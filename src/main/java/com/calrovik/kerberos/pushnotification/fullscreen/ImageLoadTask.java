/*
 * Runnable meant for a background thread. It fetches the bitmap through GetIntercomImageUseCase on
 * the calling thread, then posts the result to the UI thread, because views may only be touched
 * there.
 */
package com.calrovik.kerberos.pushnotification.fullscreen;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.calrovik.kerberos.pushnotification.GetIntercomImageUseCase;

import java.util.List;

/**
 * Loads the intercom image off the UI thread (each URL in turn, with the push's token) and shows
 * it, unless the alert was closed meanwhile. A failure leaves the image empty.
 */
public final class ImageLoadTask implements Runnable {
    private final FullScreenAlertActivity activity;
    private final List<String> imageUrls;
    private final String imageToken;
    private final ImageView imageView;

    public ImageLoadTask(FullScreenAlertActivity activity, List<String> imageUrls, String imageToken, ImageView imageView) {
        this.activity = activity;
        this.imageUrls = imageUrls;
        this.imageToken = imageToken;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        try {
            // The call runs synchronously on this thread. Any exception is logged, and the view
            // keeps whatever it showed before.
            Bitmap image = GetIntercomImageUseCase.INSTANCE.invoke(imageUrls, imageToken);
            activity.runOnUiThread(() -> {
                // Checked on the UI thread when the post runs, because the alert may have closed
                // while the image loaded.
                if (!activity.isFinishing()) {
                    imageView.setImageBitmap(image);
                }
            });
        } catch (Exception e) {
            Log.e("FullScreenAlertActivity", "Could not load the alert image.", e);
        }
    }
}
