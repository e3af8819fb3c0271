package com.calrovik.kerberos.pushnotification

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.calrovik.kerberos.R
import com.calrovik.kerberos.pushnotification.miniserver.Miniserver
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

/**
 * A NotificationDetails is a wrapper that describes the relevant fields for a notification being
 * processed by our app.
 */
data class NotificationDetails(
    // Alarm / Notification / ...
    @Suppress("MemberVisibilityCanBePrivate")
    val type: Int,

    // The epoch value the notification has been sent, in milliseconds.
    @Suppress("MemberVisibilityCanBePrivate")
    val timeSent: Long,

    // A string uniquely identifying this notification.
    @Suppress("MemberVisibilityCanBePrivate")
    val uid: String,

    // True, if this notification is from a foreground context; otherwise false.
    @Suppress("MemberVisibilityCanBePrivate")
    val foreground: Boolean,

    // True, if this notification has not been received in the foreground; otherwise false.
    @Suppress("MemberVisibilityCanBePrivate")
    val coldStart: Boolean,

    // The title of the notification.
    @Suppress("MemberVisibilityCanBePrivate")
    val title: String?,

    // The message of the notification.
    @Suppress("MemberVisibilityCanBePrivate")
    val message: String?,

    // The original data enclosed in the extras of the notification, if any.
    // Note: In most cases you should prefer accessing the parsed properties instead.
    @Suppress("MemberVisibilityCanBePrivate")
    val data: JSONObject?,

    // The name of the miniserver the notification was generated for.
    @Suppress("MemberVisibilityCanBePrivate")
    val miniserverName: String?,

    // The sound intended to be used for the notification as well as URI of the device sound file.
    @Suppress("MemberVisibilityCanBePrivate")
    val sound: String,
    val soundFile: Uri,

    // Prefer direct accessors instead of the original extras.
    @Suppress("MemberVisibilityCanBePrivate")
    @Deprecated("Directly access individual properties instead.")
    val extras: Bundle,

    // The value of the optional "data.deviceUuid" field of the notification.
    @Suppress("MemberVisibilityCanBePrivate")
    val deviceUuid: String?,

    // The value of the optional "data.address" field of the notification.
    @Suppress("MemberVisibilityCanBePrivate")
    val address: String?,

    // The notification channel identifier to use for this notification.
    @Suppress("MemberVisibilityCanBePrivate")
    val notificationChannelId: String
) {

    /**
     * The value of the optional "data.mac" field of the notification.
     */
    @Suppress("MemberVisibilityCanBePrivate", "unused")
    val mac: String? = data?.getStringOrNull("mac")

    /**
     * The value of the optional "data.uuid" field of the notification.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val uuid: String? = data?.getStringOrNull("uuid")

    /**
     * The value of the optional "data.token" field of the notification.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val imageToken: String? = data?.getStringOrNull("token")

    /**
     * The ticker to use for Android accessibility.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val ticker: String

    /**
     * A unique tag for each notification we generate.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    @Deprecated("Use 'uid' instead.", ReplaceWith("uid"))
    val uniqueMessageTag: String = uid

    /**
     * A unique identifier per notification we generate.
     */
    val uniqueMessageID: Int = uid.hashCode()

    /**
     * True, if the notification uses the alarm notification channel.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val isAlarm: Boolean = (notificationChannelId == ALARM_CHANNEL_ID)

    /**
     * The separator is added only when both parts are present. Title "Door" and message "Open"
     * give "Door • Open", a message alone gives "Open", and neither gives "".
     */
    init {
        val sb = StringBuilder()
        if (!title.isNullOrEmpty()) {
            sb.append(title)
        }
        if (sb.isNotEmpty() && !message.isNullOrEmpty()) {
            sb.append(" \u2022 ")
        }
        if (!message.isNullOrEmpty()) {
            sb.append(message)
        }
        ticker = sb.toString()
    }

    /**
     * The list of image urls that can be used to display an image for the notification.
     */
    fun getImageUrls(miniserver: Miniserver): List<String> {
        // Without a device uuid no proxy path can be built, so no URLs are returned even when
        // addresses exist.
        if (deviceUuid.isNullOrEmpty()) {
            return emptyList()
        }

        return listOfNotNull(
            address,
            miniserver.remoteUrl,
            miniserver.localUrl
        ).filter {
            it.isNotEmpty()
        }.map {
            "http://$it/proxy/$deviceUuid/jpg/image.jpg"
        }
    }

    /**
     * Converts the details of the notification to JSON.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        // org.json drops a key whose put value is null, so a null ms_name, title or message is
        // left out rather than written as null.
        return JSONObject().apply {
            put("coldstart", coldStart)
            put("foreground", foreground)
            put("uid", uid)
            put("ts", timeSent)
            put("ms_name", miniserverName)
            put("type", type)
            put("sound", sound)
            put("title", title)
            put("message", message)
            data?.let {
                put("data", it)
            }
        }
    }

    @Suppress("ArrayInDataClass")
    companion object {

        /**
         * isAlarm compares against this id, so an "android_channel_id" extra of "alarm" also makes
         * a notification an alarm.
         */
        const val ALARM_CHANNEL_ID = "alarm"

        /**
         * The notification channel id used by intercom notifications.
         */
        const val DOORBELL_CHANNEL_ID = "doorbell"

        private const val TAG = "NotificationDetails"

        /**
         * Creates a new NotificationDetails object from the given notification extras.
         * @param context The context to use.
         * @param bundle The extras of a remote / local notification.
         * @param timeSent The timestamp, in milliseconds, the message has been sent / triggered.
         * @param isInForeground True, if the message has been received / created while in the
         * foreground; otherwise false.
         */
        @JvmStatic
        fun fromNotificationExtras(
            context: Context,
            bundle: Bundle,
            timeSent: Long,
            isInForeground: Boolean
        ): NotificationDetails {
            // A missing type reads as -1, which matches none of the known types, so the sound name
            // alone decides the alert class.
            val type = bundle.getInt("type", -1)
            val title = bundle.getString("title")
            val message = bundle.getString("message")
            val msName = bundle.getString("ms_name")
            // Without a "uid" extra the current time in milliseconds becomes the uid, so two such
            // notifications built in the same millisecond share a uid and uniqueMessageID.
            val uniqueMessageTag = bundle.getString("uid", System.currentTimeMillis().toString())
            // The "default" fallback applies only when the key is missing or its value is null.
            val sound = bundle.getString("sound", "default")
            val data = parseDataOrNull(bundle)
            val address = data?.getStringOrNull("address")
            val deviceUuid = data?.getStringOrNull("deviceUuid")

            // We first determine the 'alert class' of the notification.
            // This is an abstraction layer over the type, level and sound of the notification.
            val alertClass = getAlertClass(type, data?.optInt("lvl", -1) ?: -1, sound)

            // Given the alert class, we determine the sound file to use.
            val soundFile = getSoundFile(context, alertClass)

            // Detect the channel id from the alert class.
            // Note: We allow for an override through the extras.
            val notificationChannelId = bundle.getString(
                "android_channel_id",
                alertClass.channelId
            )

            // coldStart is always the inverse of foreground here.
            return NotificationDetails(
                type = type,
                timeSent = timeSent,

                uid = uniqueMessageTag,
                foreground = isInForeground,
                coldStart = !isInForeground,

                title = title,
                message = message,
                data = data,
                miniserverName = msName,
                sound = sound,
                soundFile = soundFile,

                extras = bundle,

                deviceUuid = deviceUuid,
                address = address,

                notificationChannelId = notificationChannelId
            )
        }

        /**
         * Malformed "data" JSON is logged and treated like absent data, so building the details
         * never fails on it.
         */
        private fun parseDataOrNull(extras: Bundle): JSONObject? {
            return extras.getString("data")?.let {
                try {
                    JSONObject(it)
                } catch (ex: Exception) {
                    Log.e(TAG, "Could not parse data.", ex)
                    null
                }
            }
        }

        /**
         * Type and level rules are checked before the sound name, and alarm before doorbell. Type
         * 10 with lvl 3 is ALARM even with "bell.wav"; type 10 with lvl 2 and "bell.wav" is
         * DOORBELL.
         */
        private fun getAlertClass(type: Int, lvl: Int, sound: String?): AlertClass {
            val isAlarm =
                type == PushNotificationType.NORMAL && lvl >= PushNotificationLevel.SYSTEM_ERROR

            val isDoorbell = type == PushNotificationType.INTERCOM_RICH ||
                    type == PushNotificationType.INTERCOM_RICH_PAST

            return when {
                isAlarm -> AlertClass.ALARM
                isDoorbell -> AlertClass.DOORBELL
                sound == "alarm.wav" -> AlertClass.ALARM
                sound == "bell.wav" -> AlertClass.DOORBELL
                else -> AlertClass.DEFAULT
            }
        }

        /**
         * The URI carries the numeric raw resource id after the package name, not a file name.
         */
        private fun getSoundFile(context: Context, alertClass: AlertClass): Uri {
            return Uri.parse(
                "android.resource://" + context.packageName + "/" +
                        alertClass.rawResource
            )
        }

        /**
         * optString yields "" for a missing key, so missing and empty values both become null
         * here.
         */
        private fun JSONObject?.getStringOrNull(key: String): String? {
            return when {
                this == null -> null
                else -> this
                    .optString(key)
                    .takeIf { it.isNotEmpty() }
            }
        }

        private enum class AlertClass(
            val rawResource: Int,
            val channelId: String
        ) {
            ALARM(R.raw.alarm, ALARM_CHANNEL_ID),
            DOORBELL(R.raw.bell, DOORBELL_CHANNEL_ID),
            DEFAULT(R.raw.notification, "default")
        }

        /**
         * Levels of notifications.
         */
        private object PushNotificationLevel {
            const val SYSTEM_ERROR = 3
        }

        /**
         * Types of notifications.
         */
        private object PushNotificationType {
            const val NORMAL = 10
            const val INTERCOM_RICH = 13
            const val INTERCOM_RICH_PAST = 14
        }
    }
}
