package com.calrovik.doorman.shared.audio

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi
import com.calrovik.doorman.shared.api.AudioOutput
import com.calrovik.doorman.shared.util.SipLog

/**
 * Routes call audio to the phone's **internal earpiece**, **built-in loudspeaker**, or whatever the
 * **system already routes** when an external output (wired, USB, Bluetooth or hearing aid) is
 * connected. On Android 12+ a specific output device can also be pinned by its id.
 *
 * While active, `audioManager.mode` is set to `IN_COMMUNICATION`; [stop] restores the previous mode
 * (and, before Android 12, the previous speakerphone state). Device changes are observed through an
 * [AudioDeviceCallback] on the main looper so the route can be re-applied.
 */
internal class AndroidAudioRouting(private val audioManager: AudioManager) {
  private var requested: AudioOutput = AudioOutput.Auto
  private var active = false
  private var previousMode = AudioManager.MODE_NORMAL
  private var previousSpeakerphone = false
  @Volatile
  private var requestedDeviceId: String? = null
  private val handler = Handler(Looper.getMainLooper())
  private var deviceCallback: AudioDeviceCallback? = null

  private enum class Target { SPEAKER, EARPIECE, SYSTEM }

  fun start(output: AudioOutput, outputDeviceId: String? = null) {
    // Captured before switching to IN_COMMUNICATION so stop() can restore it; start() twice
    // without stop() would capture the communication mode itself.
    previousMode = audioManager.mode
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      @Suppress("DEPRECATION")
      previousSpeakerphone = audioManager.isSpeakerphoneOn
    }
    audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    requested = output
    // Runs while active is still false, so the route is not applied yet; the single apply() below
    // does that.
    setOutputDevice(outputDeviceId)
    active = true
    apply()
    registerDeviceCallback()
  }

  fun setAudioOutput(output: AudioOutput) {
    requested = output
    if (active) apply()
  }

  fun setOutputDevice(deviceId: String?) {
    // Before Android 12 the id is dropped and requestedDeviceId keeps its previous value.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      if (deviceId != null) {
        SipLog.warn {
          "Choosing an output device needs Android 12; ignoring '$deviceId' and keeping the earpiece/loudspeaker route"
        }
      }
      return
    }
    requestedDeviceId = deviceId
    if (active) apply()
  }

  fun stop() {
    if (!active) return
    active = false

    // Unregistered first, so a device change during teardown cannot re-apply a route after the
    // mode is restored.
    deviceCallback?.let { cb -> runCatching { audioManager.unregisterAudioDeviceCallback(cb) } }
    deviceCallback = null

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      runCatching { clearCommunicationDevice() }
    } else {
      @Suppress("DEPRECATION")
      audioManager.isSpeakerphoneOn = previousSpeakerphone
    }
    audioManager.mode = previousMode
  }

  private fun apply() {
    // A pinned device wins over the requested route when it can be selected.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && applyPinnedDevice()) return

    val target = when (requested) {
      AudioOutput.Auto ->
        // A connected external output is left to the system; otherwise use the loudspeaker.
        if (hasExternalHeadset()) Target.SYSTEM else Target.SPEAKER
      AudioOutput.Speaker -> Target.SPEAKER
      AudioOutput.Earpiece -> Target.EARPIECE
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) applyModern(target)
    else applyLegacy(target)
  }

  @RequiresApi(Build.VERSION_CODES.S)
  private fun applyPinnedDevice(): Boolean {
    val deviceId = requestedDeviceId ?: return false
    // Ids are compared as strings; an unplugged or stale id falls back to the requested route
    // instead of failing.
    val device = audioManager.availableCommunicationDevices.firstOrNull { it.id.toString() == deviceId }
    if (device == null) {
      SipLog.warn { "Output device $deviceId is not available for calls; falling back to $requested" }
      return false
    }
    if (!audioManager.setCommunicationDevice(device)) {
      SipLog.warn { "setCommunicationDevice(${device.type}) was refused; falling back to $requested" }
      return false
    }
    return true
  }

  @RequiresApi(Build.VERSION_CODES.S)
  private fun applyModern(target: Target) {
    val type = when (target) {
      Target.SPEAKER -> AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
      Target.EARPIECE -> AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
      // Clearing removes any pinned or earlier device so the platform routes to the connected
      // external output.
      Target.SYSTEM -> {
        clearCommunicationDevice()
        return
      }
    }
    val device = audioManager.availableCommunicationDevices.firstOrNull { it.type == type }
    // On a device without a built-in earpiece or speaker, routing is left to the system rather
    // than keeping a stale device.
    if (device == null) {
      SipLog.warn { "No communication device of type $type; leaving routing to the system" }
      clearCommunicationDevice()
      return
    }
    if (!audioManager.setCommunicationDevice(device)) {
      SipLog.warn { "setCommunicationDevice(${device.type}) was refused" }
    }
  }

  private fun applyLegacy(target: Target) {
    @Suppress("DEPRECATION")
    audioManager.isSpeakerphoneOn = (target == Target.SPEAKER)
  }

  @RequiresApi(Build.VERSION_CODES.S)
  private fun clearCommunicationDevice() {
    audioManager.clearCommunicationDevice()
  }

  /** Whether an external output (wired, USB, Bluetooth or hearing aid) is connected. */
  private fun hasExternalHeadset(): Boolean =
    audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any { it.type in EXTERNAL_OUTPUT_TYPES }

  private fun registerDeviceCallback() {
    val cb = object : AudioDeviceCallback() {
      override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) = onDevicesChanged()
      override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) = onDevicesChanged()
    }
    // On failure deviceCallback stays null, so stop() skips unregistering and plug events no
    // longer re-apply the route.
    runCatching { audioManager.registerAudioDeviceCallback(cb, handler) }
      .onSuccess { deviceCallback = cb }
      .onFailure { SipLog.warn(it) { "Could not observe audio device changes" } }
  }

  private fun onDevicesChanged() {
    // Reads as !active || (requested != Auto && requestedDeviceId == null): fixed Speaker or
    // Earpiece routes without a pinned device ignore plug events.
    if (!active || requested != AudioOutput.Auto && requestedDeviceId == null) return
    apply()
  }

  private companion object {
    /** Output types that should win over the built-in routing: wired, USB, Bluetooth and hearing-aid outputs. */
    val EXTERNAL_OUTPUT_TYPES = setOf(
      AudioDeviceInfo.TYPE_WIRED_HEADSET,
      AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
      AudioDeviceInfo.TYPE_USB_HEADSET,
      AudioDeviceInfo.TYPE_USB_DEVICE,
      AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
      AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
      AudioDeviceInfo.TYPE_HEARING_AID,
      AudioDeviceInfo.TYPE_BLE_HEADSET,
    )
  }
}
