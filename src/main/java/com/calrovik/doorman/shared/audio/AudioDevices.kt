package com.calrovik.doorman.shared.audio

import android.content.Context
import android.media.AudioManager
import android.os.Build
import com.calrovik.doorman.shared.util.SipLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The audio devices a call can capture from or play to.
 */
object AudioDevices {
  /**
   * install and list may run on different threads, and list's work runs on Dispatchers.IO;
   * volatile makes the stored context visible there.
   */
  @Volatile
  private var appContext: Context? = null

  /**
   * What this backend can distinguish: inputs by device, outputs by device
   * from Android 12 (API 31) on and by route only before that.
   */
  val capabilities: AudioDeviceCapabilities = AudioDeviceCapabilities(
    AudioDeviceCapabilities.Selection.ByDevice,
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) AudioDeviceCapabilities.Selection.ByDevice
    else AudioDeviceCapabilities.Selection.RouteOnly,
  )

  /**
   * Run on the host before its first [list].
   */
  fun install(context: Context) {
    // The application context outlives any Activity passed in, so this object never holds on to a
    // screen.
    appContext = context.applicationContext
  }

  suspend fun list(): List<AudioDevice> {
    // A local copy lets the null check and the call below see the same value.
    val appContext = appContext
    if (appContext == null) {
      SipLog.warn { "AudioDevices.install(context) was never called; no devices can be listed" }
      return emptyList()
    }
    return withContext(Dispatchers.IO) { list(appContext) }
  }

  fun list(context: Context): List<AudioDevice> {
    val manager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    if (manager == null) {
      SipLog.warn { "This device has no AUDIO_SERVICE" }
      return emptyList()
    }
    return manager.callInputs().toAudioDevices(AudioDeviceKind.Input) +
      manager.callOutputs().toAudioDevices(AudioDeviceKind.Output)
  }
}
