package com.calrovik.kerberos.core.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.media.AudioAttributes;
import android.net.Uri;

import com.calrovik.kerberos.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChannelSpec;
import unnamed.DebugLogger;
import unnamed.NotificationHelper;
import unnamed.Util;

/**
 * Starts the native debug logger and creates the three notification channels each time the process
 * starts.
 */
public final class CalrovikApplication extends Application {
    public static final AudioAttributes notificationAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
    public static final AudioAttributes alarmAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();

    public static ChannelSpec createChannel(String id, String name, int importance, Uri sound, AudioAttributes soundAttributes) {
        final ChannelSpec spec = new ChannelSpec(id, importance);
        spec.name = name;
        spec.vibrate = true;
        spec.lights = true;
        spec.sound = sound;
        spec.soundAttributes = soundAttributes;
        return spec;
    }

    public final Uri rawResourceUri(int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getPackageName() + "/" + resId);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        final DebugLogger logger = DebugLogger.INSTANCE.get(this);
        // Started once per process, before the channels are set up.
        logger.start();

        // Only the alarm channel uses alarm usage attributes and maximum importance. The other two
        // use notification usage.
        final ChannelSpec[] specs = new ChannelSpec[3];
        specs[0] = createChannel("default", this.getString(R.string.notificationChannel_default_title),
                NotificationManager.IMPORTANCE_DEFAULT, this.rawResourceUri(R.raw.notification),
                notificationAttributes);
        specs[1] = createChannel("doorbell", this.getString(R.string.notificationChannel_doorbell_title),
                NotificationManager.IMPORTANCE_HIGH, this.rawResourceUri(R.raw.bell),
                notificationAttributes);
        specs[2] = createChannel("alarm", this.getString(R.string.notificationChannel_alert_title),
                NotificationManager.IMPORTANCE_MAX, this.rawResourceUri(R.raw.alarm),
                alarmAttributes);
        final NotificationHelper helper = new NotificationHelper(this);
        final List<ChannelSpec> specList = Util.asList(specs);
        if (!specList.isEmpty()) {
            final ArrayList<NotificationChannel> channels = new ArrayList<>(specList.size());
            for (ChannelSpec spec : specList) {
                final NotificationChannel channel = new NotificationChannel(spec.id, spec.name, spec.importance);
                channel.setDescription(null);
                channel.setGroup(null);
                channel.setShowBadge(true);
                channel.setSound(spec.sound, spec.soundAttributes);
                channel.enableLights(spec.lights);
                channel.setLightColor(0);
                channel.setVibrationPattern(null);
                channel.enableVibration(spec.vibrate);
                channels.add(channel);
            }
            // For channels that already exist, the system updates only some fields, such as the
            // name. The sound and vibration set here take effect only on first creation.
            helper.manager.createNotificationChannels(channels);
        }
        // This runs on every start, after creation. "default-New" is not one of the channels
        // created above.
        new NotificationHelper(this).manager.deleteNotificationChannel("default-New");
    }

}
