/*
 * Runs process-wide set-up once when the application starts, before any activity: it starts the
 * native logger's process logcat capture, initialises the NFC plug-in's Koin, registers three
 * notification channels with their own sounds, removes the channel with id default-New, and
 * installs the app-windows support with the six window activities. Channels are described with
 * NotificationChannelCompat builders, then copied field by field into platform NotificationChannel
 * objects and registered together.
 */
package com.calrovik.kerberos.core.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.media.AudioAttributes;
import android.net.Uri;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calrovik.appwindows.android.AppWindowsAndroid;
import com.calrovik.appwindows.core.AppSettings;
import com.calrovik.kerberos.R;
import com.calrovik.kerberos.WindowActivity1;
import com.calrovik.kerberos.WindowActivity2;
import com.calrovik.kerberos.WindowActivity3;
import com.calrovik.kerberos.WindowActivity4;
import com.calrovik.kerberos.WindowActivity5;
import com.calrovik.kerberos.WindowActivity6;
import com.calrovik.kerberos.additional.NativeLogger;
import com.calrovik.kmpnfcplugin.tools.koin.KoinAndroidKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.cordova.ConfigXmlParser;

public final class CalrovikApplication extends Application {
    /**
     * Shared by the default and doorbell channels; the alarm channel uses alarmAttributes, so its
     * sound plays with alarm usage instead of notification usage.
     */
    public static final AudioAttributes notificationAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
    public static final AudioAttributes alarmAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();

    /**
     * Every channel built here has vibration and lights enabled; only the id, name, importance,
     * sound and sound attributes vary.
     */
    public static NotificationChannelCompat createChannel(String id, String name, int importance, Uri sound, AudioAttributes soundAttributes) {
        return new NotificationChannelCompat.Builder(id, importance)
                .setName(name)
                .setVibrationEnabled(true)
                .setLightsEnabled(true)
                .setSound(sound, soundAttributes)
                .build();
    }

    public final Uri rawResourceUri(int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getPackageName() + "/" + resId);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        final NativeLogger logger = NativeLogger.getInstance(this);
        logger.startProcessLogcat();
        // The NFC plug-in's Koin: the card-emulation service resolves its APDU handler from it. The
        // licence key is read from config.xml only when an NFC manager first needs it.
        KoinAndroidKt.initKoin(this, () -> {
            final ConfigXmlParser config = new ConfigXmlParser();
            config.parse(this);
            // An absent NxpLicenseKey preference yields an empty string rather than null.
            return config.getPreferences().getString("NxpLicenseKey", "");
        });

        final NotificationChannelCompat[] specs = new NotificationChannelCompat[3];
        specs[0] = createChannel("default", this.getString(R.string.notificationChannel_default_title),
                NotificationManager.IMPORTANCE_DEFAULT, this.rawResourceUri(R.raw.notification),
                notificationAttributes);
        specs[1] = createChannel("doorbell", this.getString(R.string.notificationChannel_doorbell_title),
                NotificationManager.IMPORTANCE_HIGH, this.rawResourceUri(R.raw.bell),
                notificationAttributes);
        specs[2] = createChannel("alarm", this.getString(R.string.notificationChannel_alert_title),
                NotificationManager.IMPORTANCE_MAX, this.rawResourceUri(R.raw.alarm),
                alarmAttributes);
        final NotificationManagerCompat helper = NotificationManagerCompat.from(this);
        final List<NotificationChannelCompat> specList = Arrays.asList(specs);
        if (!specList.isEmpty()) {
            final ArrayList<NotificationChannel> channels = new ArrayList<>(specList.size());
            for (NotificationChannelCompat spec : specList) {
                // Copies each compat spec into a platform channel; for an id that already exists
                // Android keeps most user-visible settings such as sound and vibration, so
                // changing a spec here does not alter channels already on the device.
                final NotificationChannel channel = new NotificationChannel(spec.getId(), spec.getName(), spec.getImportance());
                channel.setDescription(null);
                channel.setGroup(null);
                channel.setShowBadge(true);
                channel.setSound(spec.getSound(), spec.getAudioAttributes());
                channel.enableLights(spec.shouldShowLights());
                channel.setLightColor(0);
                channel.setVibrationPattern(null);
                channel.enableVibration(spec.shouldVibrate());
                channels.add(channel);
            }
            helper.createNotificationChannels(channels);
        }
        // Runs on every start; default-New is not among the three ids created above, so this call
        // never removes one of them.
        NotificationManagerCompat.from(this).deleteNotificationChannel("default-New");
        AppWindowsAndroid.install(this, new AppSettings(Arrays.asList(WindowActivity1.class, WindowActivity2.class,
                WindowActivity3.class, WindowActivity4.class, WindowActivity5.class, WindowActivity6.class), "auto"));
    }

}
