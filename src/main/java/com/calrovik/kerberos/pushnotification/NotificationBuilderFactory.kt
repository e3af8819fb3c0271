/*
 * Builds NotificationCompat builders for incoming push messages in three forms: a plain big-text
 * notification, the type 13 intercom notification with custom layouts and call buttons, and the
 * type 14 image notification. Every builder starts from getDefaultManager, and each public builder
 * then adds a delete intent from LxFcmMessagingService. Intercom images are fetched through
 * GetIntercomImageUseCase, using the URLs from NotificationDetails.getImageUrls and the message's
 * image token. For type 13, a failed fetch becomes a localized error text in the expanded view.
 * Type 13 also reads per-Miniserver JSON config files from app storage to wire a function button
 * to the first sub-control of the calling control.
 */
package com.calrovik.kerberos.pushnotification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.calrovik.kerberos.R
import com.calrovik.kerberos.pushnotification.intercom.IntercomHttpException
import com.calrovik.kerberos.pushnotification.intercom.IntercomImageDecodingException
import com.calrovik.kerberos.pushnotification.intercom.NoIntercomImageTokenException
import com.calrovik.kerberos.pushnotification.intercom.NoIntercomImageUrlException
import com.calrovik.kerberos.pushnotification.intercom.TooManyRedirectsException
import com.calrovik.kerberos.pushnotification.miniserver.Miniserver
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONException
import org.json.JSONObject

object NotificationBuilderFactory {

  private const val TAG = "NotificationBuilderFactory"
  private const val IMAGE_LOG_TAG = "IntercomImage"
  private const val REACHMODE_LOCAL = "local"
  private const val REACHMODE_REMOTE = "remote"
  /**
   * Only vibration and lights come from the system defaults; sound is set explicitly per message
   * through setSound, so the default sound flag is left out.
   */
  private const val notificationDefaults = Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS
  /**
   * Invoked like a function with the URL list and the token, and it can throw, so every call site
   * wraps it in a try block.
   */
  private val getIntercomImage = GetIntercomImageUseCase

  @JvmStatic
  fun logRemoteMessage(remoteMessage: RemoteMessage) {
    // The channel id is read from the notification payload, so for a data-only message it is null
    // and is logged as "null".
    val ch = remoteMessage.notification?.channelId
    Log.d(TAG, "Received remote message with channel-id: $ch")
  }

  /**
   * Shared base for all three public builders: channel, priority, timestamp, lights, small icon,
   * ticker, sound and tap intent. Callers still have to add content, style and the delete intent
   * themselves.
   */
  private fun getDefaultManager(
    ctx: Context,
    data: NotificationDetails,
    contentIntent: PendingIntent,
  ): NotificationCompat.Builder =
      NotificationCompat.Builder(ctx, data.notificationChannelId)
          .setPriority(NotificationCompat.PRIORITY_DEFAULT)
          .setDefaults(notificationDefaults)
          .setWhen(data.timeSent)
          .setShowWhen(true)
          .setLights(Color.argb(1, 105, 195, 80), 1000, 1000)
          .setSmallIcon(R.drawable.ic_notify)
          .setTicker(data.ticker)
          .setSound(data.soundFile)
          .setContentIntent(contentIntent)

  @JvmStatic
  fun createDefault(
    ctx: Context,
    largeIcon: Bitmap?,
    data: NotificationDetails,
    contentIntent: PendingIntent,
  ): NotificationCompat.Builder = getDefaultManager(ctx, data, contentIntent)
      .setLargeIcon(largeIcon)
      .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(data.title).bigText(data.message))
      .setContentTitle(data.title)
      .setContentText(data.message)
      .setDeleteIntent(LxFcmMessagingService.getDeleteIntent(ctx, data.uniqueMessageID, data.uniqueMessageTag))

  @JvmStatic
  fun createForType13(
    ctx: Context,
    contentIntent: PendingIntent,
    data: NotificationDetails,
    miniserver: Miniserver,
  ): NotificationCompat.Builder {
    // Index 0 is the collapsed layout and index 1 the expanded one; the order is fixed by the
    // arrayOf call at the end of getIntercomNotificationViews.
    val views = getIntercomNotificationViews(ctx, data, miniserver)

    return getDefaultManager(ctx, data, contentIntent)
        .setCustomContentView(views[0])
        .setCustomBigContentView(views[1])
        .setStyle(NotificationCompat.DecoratedCustomViewStyle())
        .setDeleteIntent(LxFcmMessagingService.getDeleteIntent(ctx, data.uniqueMessageID, data.uniqueMessageTag))
  }

  @JvmStatic
  fun createForType14(
    ctx: Context,
    contentIntent: PendingIntent,
    data: NotificationDetails,
    miniserver: Miniserver,
  ): NotificationCompat.Builder {
    val baseUrls = data.getImageUrls(miniserver)
    // There are three outcomes: the downloaded bitmap, null when the download throws, or the
    // bundled app icon when no fetch is attempted. For example, one URL with a null token yields
    // the bundled icon without any network call.
    val icon =
        if (baseUrls.isNotEmpty() && data.imageToken != null) {
          try {
            getIntercomImage(baseUrls, data.imageToken)
          } catch (exception: Throwable) {
            Log.e(IMAGE_LOG_TAG, "Image loading failed for type 14 notification. Falling back without intercom image.", exception)
            null
          }
        } else {
          Log.w(
            IMAGE_LOG_TAG,
            "Skipping type 14 intercom image download. Image URLs available: ${baseUrls.size}, image token available: ${data.imageToken != null}",
          )
          BitmapFactory.decodeResource(ctx.resources, R.drawable.icon)
        }

    val builder =
        getDefaultManager(ctx, data, contentIntent)
            .setDeleteIntent(LxFcmMessagingService.getDeleteIntent(ctx, data.uniqueMessageID, data.uniqueMessageTag))

    // Tablets get custom RemoteViews carrying the bitmap in both the collapsed and expanded
    // layouts, while phones use the system BigPictureStyle with the same bitmap as the large icon.
    // In both cases the icon may be null.
    return if (LxFcmMessagingService.isTablet(ctx)) {
      val smallView = getSmallView(ctx, icon, data.title, data.message)
      val expandedView = getExpandedView(ctx, icon, data.title, data.message)
      builder
          .setCustomContentView(smallView)
          .setCustomBigContentView(expandedView)
          .setStyle(NotificationCompat.DecoratedCustomViewStyle())
    } else {
      builder
          .setLargeIcon(icon)
          .setStyle(NotificationCompat.BigPictureStyle().bigPicture(icon))
          .setContentTitle(data.title)
          .setContentText(data.message)
    }
  }

  /**
   * The collapsed layout is shared by type 13 and by type 14 on tablets; a null icon simply leaves
   * the image view without a bitmap.
   */
  private fun getSmallView(ctx: Context, icon: Bitmap?, title: String?, message: String?): RemoteViews =
      RemoteViews(ctx.packageName, R.layout.intercom_notification_layout_small).apply {
        setImageViewBitmap(R.id.intercom_small_image_view, icon)
        setTextViewText(R.id.intercom_small_notification_title, title)
        setTextViewText(R.id.intercom_small_notification_info, message)
      }

  /**
   * The same bitmap fills two image views in this layout, a large one and a small one.
   */
  private fun getExpandedView(ctx: Context, icon: Bitmap?, title: String?, message: String?): RemoteViews =
      RemoteViews(ctx.packageName, R.layout.intercom_notification_layout_expand_tablet_typ14).apply {
        setImageViewBitmap(R.id.intercom_expand_notification_image_view_large_type14, icon)
        setImageViewBitmap(R.id.intercom_expand_image_view_typ14, icon)
        setTextViewText(R.id.intercom_expand_notification_info_typ14, message)
        setTextViewText(R.id.intercom_expand_notification_title_typ14, title)
      }

  private fun getIntercomNotificationViews(
    ctx: Context,
    data: NotificationDetails,
    miniserver: Miniserver,
  ): Array<RemoteViews> {
    val packageName = ctx.packageName
    val views = RemoteViews(packageName, R.layout.intercom_notification_layout_small)
    // Only the expanded layout depends on the device class; the collapsed layout is the same
    // everywhere.
    val viewsLarge =
        if (LxFcmMessagingService.isTablet(ctx)) {
          RemoteViews(packageName, R.layout.intercom_notification_layout_expand_tablet)
        } else {
          RemoteViews(packageName, R.layout.intercom_notification_layout_expand)
        }

    val mServerUsername = miniserver.username
    val baseUrls = data.getImageUrls(miniserver)
    val imageToken = data.imageToken
    // Holds the reason the image is missing. It stays null only when the download succeeds, and it
    // decides whether the error text is shown.
    var imageLoadException: Throwable? = null
    val icon: Bitmap? =
        if (baseUrls.isEmpty()) {
          Log.w(IMAGE_LOG_TAG, "Skipping intercom image download: no image URL available.")
          imageLoadException = NoIntercomImageUrlException()
          null
        } else if (imageToken == null) {
          Log.w(IMAGE_LOG_TAG, "Skipping intercom image download: no image token available.")
          imageLoadException = NoIntercomImageTokenException()
          null
        } else {
          try {
            getIntercomImage(baseUrls, imageToken)
          } catch (exception: Exception) {
            imageLoadException = exception
            Log.e(TAG, "Error while loading image from URL.", exception)
            Log.e(IMAGE_LOG_TAG, "Image loading failed for intercom notification.", exception)
            null
          }
        }

    // When no exception was recorded, the error view is hidden and its text is set to null.
    updateImageErrorTextView(ctx, imageLoadException, viewsLarge)
    views.setImageViewBitmap(R.id.intercom_small_image_view, icon)
    viewsLarge.setImageViewBitmap(R.id.intercom_expand_image_view, icon)
    views.setTextViewText(R.id.intercom_small_notification_title, data.title)
    views.setTextViewText(R.id.intercom_small_notification_info, data.message)

    // Each of the three fixed call buttons gets its own action string, and every one carries the
    // message extras.
    viewsLarge.setOnClickPendingIntent(
        R.id.intercom_expand_button_pick_up,
        LxFcmMessagingService.getPendingIntentForAction("ACCEPT_CALL", data.extras, ctx),
    )
    viewsLarge.setOnClickPendingIntent(
        R.id.intercom_expand_button_alarm_slient,
        LxFcmMessagingService.getPendingIntentForAction("DECLINE_CALL", data.extras, ctx),
    )
    viewsLarge.setOnClickPendingIntent(
        R.id.intercom_expand_button_answer,
        LxFcmMessagingService.getPendingIntentForAction("CLICK_ANSWER", data.extras, ctx),
    )

    // uiMode is masked down to its night bits. Only in night mode are the two button labels forced
    // to white; otherwise the layout's own colors apply.
    val currentNightMode = ctx.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
      viewsLarge.setTextColor(R.id.intercom_expand_button_answer_text, Color.parseColor("#FFFFFF"))
      viewsLarge.setTextColor(R.id.intercom_expand_button_function_text, Color.parseColor("#FFFFFF"))
    }

    // Both config files are looked up only when the message carries a MAC. The name follows
    // mac_username_type.json, so MAC "M" with user "u" reads "M_u_local.json" and then
    // "M_u_remote.json".
    val localCfg = data.mac?.let { loadConfigFile(it, mServerUsername, ctx, REACHMODE_LOCAL) }
    val remoteCfg = data.mac?.let { loadConfigFile(it, mServerUsername, ctx, REACHMODE_REMOTE) }
    val controlsLocal = if (localCfg != null && data.data != null) getSubControls(localCfg, data.data) else emptyList()
    val controlsRemote = if (remoteCfg != null && data.data != null) getSubControls(remoteCfg, data.data) else emptyList()
    // The local config wins. The remote one is used only when the local lookup yields no
    // sub-controls, whether because the file is missing, unreadable or has no matching control.
    val controls = controlsLocal.ifEmpty { controlsRemote }

    if (controls.isNotEmpty()) {
      // Only the first sub-control is used, in whatever order the config's subControls keys are
      // returned.
      val firstAction = controls[0]
      try {
        viewsLarge.setOnClickPendingIntent(
            R.id.intercom_expand_button_function,
            LxFcmMessagingService.getPendingIntentForAction(
                "CLICK_FIRST_ACTION",
                data.extras,
                ctx,
                firstAction.getString("uuidAction"),
            ),
        )
        viewsLarge.setTextViewText(R.id.intercom_expand_button_function_text, firstAction.getString("name"))
      } catch (jsonException: JSONException) {
        jsonException.printStackTrace()
        viewsLarge.setViewVisibility(R.id.intercom_expand_button_function, View.GONE)
      }
    } else {
      viewsLarge.setViewVisibility(R.id.intercom_expand_button_function, View.GONE)
    }

    // Tapping the image itself sends the CLICK_ON_VIEW action.
    viewsLarge.setOnClickPendingIntent(
        R.id.intercom_expand_image_view,
        LxFcmMessagingService.getPendingIntentForAction("CLICK_ON_VIEW", data.extras, ctx),
    )

    return arrayOf(views, viewsLarge)
  }

  private fun updateImageErrorTextView(
    context: Context,
    imageLoadException: Throwable?,
    viewsLarge: RemoteViews,
  ) {
    val visibility = if (imageLoadException == null) View.GONE else View.VISIBLE
    val text = imageLoadException?.let { getImageErrorDisplayText(context, it) }
    viewsLarge.setViewVisibility(R.id.intercom_image_error, visibility)
    viewsLarge.setTextViewText(R.id.intercom_image_error, text)
  }

  /**
   * Maps the exception class to one of four strings. A missing token is grouped with connection
   * errors, while a missing URL, like any unlisted exception, gets the generic text.
   */
  private fun getImageErrorDisplayText(context: Context, exception: Throwable): String = when (exception) {
    is IntercomImageDecodingException ->
        context.getString(R.string.notification_intercom_image_error_image_decoding)
    is SocketTimeoutException ->
        context.getString(R.string.notification_intercom_image_error_timeout)
    is IntercomHttpException,
    is ConnectException,
    is UnknownHostException,
    is NoIntercomImageTokenException,
    is TooManyRedirectsException ->
        context.getString(R.string.notification_intercom_image_error_connection)
    else -> context.getString(R.string.notification_intercom_image_error_other)
  }

  /**
   * Returns null on any failure. A missing file prints its stack trace, while other errors,
   * including malformed JSON, are swallowed silently.
   */
  private fun loadConfigFile(mac: String, username: String, ctx: Context, type: String): JSONObject? {
    var input: JSONObject? = null
    try {
      val cfgfileName = "${mac}_${username}_$type.json"
      val fileContents = StringBuilder()
      val reader = BufferedReader(
          FileReader(
              File("${ctx.filesDir.absolutePath}/files/", cfgfileName),
          ),
      )
      var line: String?
      while (reader.readLine().also { line = it } != null) {
        fileContents.append(line)
      }
      input = JSONObject(fileContents.toString())
    } catch (exception: FileNotFoundException) {
      exception.printStackTrace()
    } catch (_: Throwable) {
    }
    return input
  }

  /**
   * Walks configFile.controls, then the entry keyed by data's "uuid", then its subControls, and
   * collects each value. For example, data {"uuid":"A"} needs controls.A.subControls to be
   * present. Any missing key or non-object value makes the result an empty list.
   */
  private fun getSubControls(configFile: JSONObject, data: JSONObject): List<JSONObject> {
    val result = mutableListOf<JSONObject>()
    try {
      val subControls = configFile
          .getJSONObject("controls")
          .getJSONObject(data.getString("uuid"))
          .getJSONObject("subControls")
      subControls.keys().forEach { subControlKey ->
        result.add(subControls.getJSONObject(subControlKey))
      }
      if (result.isEmpty()) {
        return emptyList()
      }
    } catch (exception: JSONException) {
      Log.e(TAG, "Could not parse sub-controls.", exception)
      return emptyList()
    }
    return result
  }
}
