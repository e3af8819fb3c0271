package com.calrovik.kerberos.pushnotification.fullscreen;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovik.kerberos.R;
import com.calrovik.kerberos.pushnotification.LxFcmMessagingService;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.List;

import com.calrovik.kerberos.pushnotification.NotificationDetails;
import com.calrovik.kerberos.pushnotification.miniserver.Miniserver;

/**
 * Full-screen alert UI, shown over the lock screen and with the screen turned on.
 *
 * <p>Depending on the {@link AlertKind} it shows either the alarm section (pulsing icon with
 * dismiss/open controls) or the intercom section (answer/decline controls and, when the kind
 * allows it, an image). The section that does not apply to the current kind is hidden. While the
 * alert is active the kind's sound loops, and a timeout is posted once the alert is shown.
 *
 * <p>A full-screen intent fired more than {@link #MAX_AGE_MS} after it was posted is stale and is
 * not alerted.
 */
public final class FullScreenAlertActivity extends Activity {

    private static final String TAG = "FullScreenAlertActivity";

    /** A fired full-screen intent older than this is stale -- don't alert. */
    private static final long MAX_AGE_MS = 30_000L;

    /**
     * The alarm alert currently shown, if any. Cleared in {@link #onDestroy} when it still points
     * to the destroyed activity; a new alarm alert simply overwrites it. Read and written from
     * different paths, hence {@code volatile}.
     */
    public static volatile WeakReference<FullScreenAlertActivity> activeInstance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted 60 s after the alert is shown and removed in dismissAlert; each instance owns its own
     * task.
     */
    public final TimeoutTask timeoutTask = new TimeoutTask(this);
    public AlertKind alertKind;
    public NotificationDetails details;
    public Bundle pushBundle;
    public boolean alerting;
    // Uids of the pushes shown by this activity.
    public final LinkedHashSet<String> handledUids = new LinkedHashSet<>();
    public ObjectAnimator pulseAnimator;
    public MediaPlayer mediaPlayer;

    /** Sends an alert action's pending intent, logging a failure. */
    public static void fireAction(PendingIntent intent) {
        try {
            intent.send();
        } catch (Throwable e) {
            Log.e(TAG, "Could not fire alert action.", e);
        }
    }

    /** Fills the title/message from the details parsed in {@link #onCreate}. */
    public final void showDetails() {
        ((TextView) findViewById(R.id.fullscreen_alert_title)).setText(details.getTitle());
        ((TextView) findViewById(R.id.fullscreen_alert_message)).setText(details.getMessage());
    }

    /**
     * Folds this alert away: cancels the timeout and the pulse, stops the sound, removes the
     * alert's notification and closes this activity.
     */
    public final void dismissAlert() {
        handler.removeCallbacks(timeoutTask);
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        pulseAnimator = null;
        alerting = false;
        stopSound();
        // pushBundle is set only after onCreate's validation, so this must not run before onCreate
        // reaches the alert sections.
        String uid = pushBundle.getString("uid");
        if (uid != null) {
            // The notification is cancelled by tag uid and id uid.hashCode(), so both must match
            // what it was posted with or it stays visible.
            int notificationId = uid.hashCode();
            LxFcmMessagingService.removeGroupedNotification(notificationId, uid);
            Object systemService = getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationManager notificationManager =
                systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
            if (notificationManager != null) {
                notificationManager.cancel(uid, notificationId);
            }
        }
        finish();
    }

    /**
     * Pulses the alert-kind icon, growing and shrinking repeatedly. Cancelled in
     * {@link #dismissAlert} and {@link #onDestroy}.
     */
    public final void startPulse(View view) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.08f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.08f));
        // 700 ms per direction with REVERSE, so one grow-and-shrink cycle lasts 1400 ms at up to
        // 8% larger.
        animator.setDuration(700);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        pulseAnimator = animator;
    }

    /** Starts looping the kind's alert sound via a {@link MediaPlayer} using its audio attributes. */
    public final void startSound() {
        try {
            MediaPlayer player = new MediaPlayer();
            player.setAudioAttributes(alertKind.getAudioAttributes());
            player.setLooping(true);
            String packageName = getPackageName();
            player.setDataSource(
                this, Uri.parse("android.resource://" + packageName + "/" + alertKind.getSoundResource()));
            player.setOnPreparedListener(new AlertPreparedListener(this));
            // The player is stored before preparation finishes, so stopSound can release one that
            // is still preparing.
            player.prepareAsync();
            mediaPlayer = player;
        } catch (Throwable e) {
            Log.e(TAG, "Could not start alert sound.", e);
        }
    }

    /**
     * Safe to call repeatedly: it only stops a playing player, always releases, and clears the
     * field so onResume can restart the sound.
     */
    public final void stopSound() {
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            try {
                if (player.isPlaying()) player.stop();
            } catch (Throwable e) {
                Log.e(TAG, "stop() failed.", e);
            }
            try {
                player.release();
            } catch (Throwable e) {
                Log.e(TAG, "release() failed.", e);
            }
        }
        mediaPlayer = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the alert appear over the keyguard and wake the display without relying on window
        // flags.
        setShowWhenLocked(true);
        setTurnScreenOn(true);

        long fullScreenAlertPostedAt =
            getIntent().getLongExtra("fullScreenAlertPostedAt", -1L);
        // A missing extra (-1) skips the age check. The value is compared with elapsedRealtime, so
        // it must come from the same clock. Example: posted at 100000 and now 131000 gives 31000
        // ms > 30000, so it is logged as "31s late" and not shown.
        if (fullScreenAlertPostedAt > 0
            && SystemClock.elapsedRealtime() - fullScreenAlertPostedAt > MAX_AGE_MS) {
            Log.i(
                TAG,
                "Full-screen intent fired " + (SystemClock.elapsedRealtime() - fullScreenAlertPostedAt) / 1000
                    + "s late \u2014 stale, not alerting.");
            finish();
            return;
        }

        String kindName = getIntent().getStringExtra("fullScreenAlertKind");
        Bundle bundle = getIntent().getBundleExtra("pushBundle");
        if (kindName == null || bundle == null) {
            Log.e(TAG, "Missing alert kind or push bundle; nothing to show.");
            finish();
            return;
        }
        AlertKind parsedKind;
        try {
            parsedKind = AlertKind.valueOf(kindName);
        } catch (Throwable e) {
            Log.e(TAG, "Unknown alert kind: " + kindName);
            finish();
            return;
        }
        alertKind = parsedKind;
        pushBundle = bundle;
        details = NotificationDetails.fromNotificationExtras(this, bundle, System.currentTimeMillis(), false);
        // Remembered so later pushes for the same uid can be told apart. A push without a uid adds
        // nothing.
        String uidAtStart = pushBundle.getString("uid");
        if (uidAtStart != null) {
            handledUids.add(uidAtStart);
        }

        setContentView(R.layout.fullscreen_alert);
        showDetails();

        // Branches on declaration order of AlertKind: 0 is the alarm section and 1 the intercom
        // section. Reordering the constants swaps the UI.
        switch (alertKind.ordinal()) {
            case 0: {
                // Alarm section: pulsing icon with dismiss/open controls.
                activeInstance = new WeakReference<>(this);
                findViewById(R.id.fullscreen_alert_intercom_actions).setVisibility(View.GONE);
                findViewById(R.id.fullscreen_alert_image).setVisibility(View.GONE);
                findViewById(R.id.fullscreen_alert_icon_container).setVisibility(View.VISIBLE);
                findViewById(R.id.fullscreen_alert_alarm_actions).setVisibility(View.VISIBLE);
                startPulse(findViewById(R.id.fullscreen_alert_icon_container));
                findViewById(R.id.fullscreen_alert_dismiss).setOnClickListener(new ActionClickListener(this, 0));
                findViewById(R.id.fullscreen_alert_open).setOnClickListener(new ActionClickListener(this, 1));
                break;
            }
            case 1: {
                // Intercom section: answer/decline controls and an optional image.
                findViewById(R.id.fullscreen_alert_alarm_actions).setVisibility(View.GONE);
                findViewById(R.id.fullscreen_alert_icon_container).setVisibility(View.GONE);
                findViewById(R.id.fullscreen_alert_intercom_actions).setVisibility(View.VISIBLE);
                findViewById(R.id.fullscreen_alert_answer).setOnClickListener(new ActionClickListener(this, 2));
                findViewById(R.id.fullscreen_alert_decline).setOnClickListener(new ActionClickListener(this, 3));
                if (alertKind.getShowsCameraImage()) {
                    ImageView imageView =
                        (ImageView) findViewById(R.id.fullscreen_alert_image);
                    imageView.setVisibility(View.VISIBLE);
                    String imageUri = details.getMac();
                    if (imageUri != null) {
                        Miniserver fromUri = Miniserver.get(this, imageUri);
                        if (fromUri != null) {
                            List<String> sourcesToTry = details.getImageUrls(fromUri);
                            String imageKeyAtStart = details.getImageToken();
                            // The loader thread starts only with at least one source and a
                            // non-null image key; otherwise the image view stays visible but
                            // empty.
                            if (!sourcesToTry.isEmpty() && imageKeyAtStart != null) {
                                new Thread(new ImageLoadTask(this, sourcesToTry, imageKeyAtStart, imageView))
                                    .start();
                            }
                        }
                    }
                }
                break;
            }
            default: {
                throw new IllegalStateException("Unknown alert kind: " + alertKind);
            }
        }
        // Set before starting the sound; onResume uses it to decide whether to restart playback.
        alerting = true;
        startSound();
        handler.postDelayed(timeoutTask, 60_000L);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The sound never plays while the activity is not in the foreground; onResume starts a new
        // player.
        stopSound();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restarts the sound released in onPause while the alert is still active.
        if (alerting && mediaPlayer == null) {
            startSound();
        }
    }

    @Override
    public final void onDestroy() {
        alerting = false;
        WeakReference<FullScreenAlertActivity> activeInstanceAtStop = activeInstance;
        // Cleared only if it still refers to this instance, so destroying an older alert does not
        // drop a newer alarm's reference.
        if ((activeInstanceAtStop != null ? activeInstanceAtStop.get() : null) == this) {
            activeInstance = null;
        }
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        pulseAnimator = null;
        stopSound();
        super.onDestroy();
    }
}
