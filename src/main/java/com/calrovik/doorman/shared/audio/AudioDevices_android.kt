package com.calrovik.doorman.shared.audio

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import com.calrovik.doorman.shared.util.SipLog

/**
 * Input types in the order they are preferred; the first one attached is
 * flagged [AudioDevice.isDefault].
 */
private val INPUT_PREFERENCE = listOf(
  AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
  AudioDeviceInfo.TYPE_BLE_HEADSET,
  AudioDeviceInfo.TYPE_WIRED_HEADSET,
  AudioDeviceInfo.TYPE_USB_HEADSET,
  AudioDeviceInfo.TYPE_USB_DEVICE,
  AudioDeviceInfo.TYPE_BUILTIN_MIC,
)

/**
 * Output types in the order they are preferred; the first one attached is
 * flagged [AudioDevice.isDefault].
 */
private val OUTPUT_PREFERENCE = listOf(
  AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
  AudioDeviceInfo.TYPE_BLE_HEADSET,
  AudioDeviceInfo.TYPE_HEARING_AID,
  AudioDeviceInfo.TYPE_WIRED_HEADSET,
  AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
  AudioDeviceInfo.TYPE_USB_HEADSET,
  AudioDeviceInfo.TYPE_USB_DEVICE,
  AudioDeviceInfo.TYPE_BUILTIN_SPEAKER,
)

/**
 * Output types a call can use when the communication devices cannot be read
 * or name none of the outputs.
 */
private val LEGACY_CALL_OUTPUT_TYPES = setOf(
  AudioDeviceInfo.TYPE_BUILTIN_EARPIECE,
  AudioDeviceInfo.TYPE_BUILTIN_SPEAKER,
  AudioDeviceInfo.TYPE_WIRED_HEADSET,
  AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
  AudioDeviceInfo.TYPE_USB_HEADSET,
  AudioDeviceInfo.TYPE_USB_DEVICE,
  AudioDeviceInfo.TYPE_USB_ACCESSORY,
  AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
  AudioDeviceInfo.TYPE_HEARING_AID,
  AudioDeviceInfo.TYPE_BLE_HEADSET,
  AudioDeviceInfo.TYPE_BLE_SPEAKER,
)

/**
 * Inputs that are no use as a call microphone.
 */
private val NON_CALL_INPUT_TYPES = setOf(
  AudioDeviceInfo.TYPE_TELEPHONY,
  AudioDeviceInfo.TYPE_FM_TUNER,
  AudioDeviceInfo.TYPE_TV_TUNER,
)

internal fun AudioManager.callInputs(): List<AudioDeviceInfo> {
  // Every other attached input is kept, including types missing from INPUT_PREFERENCE; those
  // simply never become the default.
  return getDevices(AudioManager.GET_DEVICES_INPUTS)
    .filter { it.type !in NON_CALL_INPUT_TYPES }
}

/**
 * From Android 12 (API 31) the outputs named by
 * [AudioManager.getAvailableCommunicationDevices]; otherwise, or when none of
 * them is an output, those of [LEGACY_CALL_OUTPUT_TYPES].
 */
internal fun AudioManager.callOutputs(): List<AudioDeviceInfo> {
  val outputs = getDevices(AudioManager.GET_DEVICES_OUTPUTS).asList()
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
    // A failure is logged and treated as no list, so the legacy type filter below still yields
    // outputs.
    val routable = runCatching { communicationDeviceIds() }
      .onFailure { SipLog.warn(it) { "availableCommunicationDevices is unreadable" } }
      .getOrNull()

    if (routable != null) {
      // Only ids that are also attached outputs count; if none match, the legacy type filter is
      // used instead.
      val fromTheList = outputs.filter { it.id in routable }
      if (fromTheList.isNotEmpty()) return fromTheList
    }
  }

  // Reached before Android 12, when reading failed, or when no communication device matched an
  // output.
  return outputs.filter { it.type in LEGACY_CALL_OUTPUT_TYPES }
}

/**
 * Ids of the devices a call can be routed to.
 */
private fun AudioManager.communicationDeviceIds(): Set<Int> {
  // A hash set keeps each id test in the filter constant time.
  return availableCommunicationDevices.mapTo(HashSet()) { it.id }
}

internal fun List<AudioDeviceInfo>.toAudioDevices(kind: AudioDeviceKind): List<AudioDevice> {
  // The first preferred type that is attached names the default device.
  val defaultId = (if (kind == AudioDeviceKind.Input) INPUT_PREFERENCE else OUTPUT_PREFERENCE)
    .firstNotNullOfOrNull { type -> firstOrNull { it.type == type }?.id }

  // At most one device is flagged: with a speaker of id 2 and a Bluetooth SCO device of id 7, only
  // 7 is default. Within one type the first in list order wins; if no preferred type is attached,
  // none is flagged.
  return map { info ->
    AudioDevice(
      id = info.id.toString(),
      label = audioDeviceLabel(info.type, info.productName?.toString(), Build.MODEL),
      kind = kind,
      isDefault = defaultId != null && info.id == defaultId,
      transport = audioDeviceTransport(info.type),
    )
  }
}

/**
 * A display name for a device: its type name, with the product name in front
 * when that adds something.
 */
fun audioDeviceLabel(type: Int, productName: String?, deviceModel: String?): String {
  val descriptor = audioDeviceTypeName(type)
  // A null and a blank product name both end up empty here.
  val providedName = productName?.trim().orEmpty()

  // For a Bluetooth SCO device: product "Studio 2" gives "Studio 2 (Bluetooth headset)", while "My
  // bluetooth headset" is kept as is, since matching ignores case.
  return when {
    /**
     * No product name: the type alone.
     */
    providedName.isEmpty() -> descriptor

    /**
     * The product name is only the model of the phone itself.
     */
    providedName.equals(deviceModel, true) -> descriptor
    providedName.contains(descriptor, true) -> providedName
    else -> "$providedName ($descriptor)"
  }
}

/**
 * A readable name for an Android [AudioDeviceInfo] type.
 */
fun audioDeviceTypeName(type: Int): String = when (type) {
  AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "Earpiece"
  AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE -> "Speaker"
  AudioDeviceInfo.TYPE_BUILTIN_MIC -> "Built-in microphone"
  AudioDeviceInfo.TYPE_WIRED_HEADSET -> "Wired headset"
  AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> "Wired headphones"
  // Several line devices share one label and can show the same name; their ids keep them apart.
  AudioDeviceInfo.TYPE_LINE_ANALOG, AudioDeviceInfo.TYPE_LINE_DIGITAL, AudioDeviceInfo.TYPE_AUX_LINE -> "Line"
  AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> "Bluetooth headset"
  AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> "Bluetooth audio"
  AudioDeviceInfo.TYPE_BLE_HEADSET -> "Bluetooth LE headset"
  AudioDeviceInfo.TYPE_BLE_SPEAKER -> "Bluetooth LE speaker"
  AudioDeviceInfo.TYPE_BLE_BROADCAST -> "Bluetooth LE broadcast"
  AudioDeviceInfo.TYPE_HEARING_AID -> "Hearing aid"
  AudioDeviceInfo.TYPE_USB_DEVICE -> "USB audio"
  AudioDeviceInfo.TYPE_USB_HEADSET -> "USB headset"
  AudioDeviceInfo.TYPE_USB_ACCESSORY -> "USB accessory"
  AudioDeviceInfo.TYPE_DOCK -> "Dock"
  AudioDeviceInfo.TYPE_TELEPHONY -> "Telephony"
  AudioDeviceInfo.TYPE_HDMI, AudioDeviceInfo.TYPE_HDMI_ARC -> "HDMI"
  AudioDeviceInfo.TYPE_IP -> "Network audio"
  AudioDeviceInfo.TYPE_BUS -> "Audio bus"
  AudioDeviceInfo.TYPE_REMOTE_SUBMIX -> "Virtual output"
  else -> "Audio device"
}

/**
 * The attached device of [kind] that [id] names, or null to use the default:
 * when there is no id, when it is not an Android device id, or when that
 * device is no longer attached.
 */
fun AudioManager.resolveDevice(id: String?, kind: AudioDeviceKind): AudioDeviceInfo? {
  if (id == null) return null

  // toAudioDevices writes ids as the decimal AudioDeviceInfo id; any other string falls back to
  // the default.
  val androidId = id.toIntOrNull()
  if (androidId == null) {
    SipLog.warn {
      "Audio device id '$id' is not an Android device id; using the default $kind"
    }
    return null
  }

  val flag = if (kind == AudioDeviceKind.Input) {
    AudioManager.GET_DEVICES_INPUTS
  } else {
    AudioManager.GET_DEVICES_OUTPUTS
  }

  // The search covers every attached device of the kind, not only those callInputs or callOutputs
  // would list.
  return getDevices(flag).firstOrNull { it.id == androidId }
    .also { if (it == null) {
      SipLog.warn { "Audio device $id is no longer attached; using the default $kind" }
    } }
}

/**
 * How audio could physically reach a device of this Android device type.
 * Types not mapped here are [AudioDeviceTransport.Unknown].
 */
fun audioDeviceTransport(type: Int) = when (type) {
  AudioDeviceInfo.TYPE_BUILTIN_EARPIECE,
  AudioDeviceInfo.TYPE_BUILTIN_MIC,
  -> AudioDeviceTransport.Builtin

  AudioDeviceInfo.TYPE_BUILTIN_SPEAKER,
  AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE,
  -> AudioDeviceTransport.Speaker

  AudioDeviceInfo.TYPE_WIRED_HEADSET,
  AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
  AudioDeviceInfo.TYPE_LINE_ANALOG,
  AudioDeviceInfo.TYPE_LINE_DIGITAL,
  AudioDeviceInfo.TYPE_AUX_LINE,
  -> AudioDeviceTransport.Wired

  AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
  AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
  AudioDeviceInfo.TYPE_BLE_HEADSET,
  AudioDeviceInfo.TYPE_BLE_SPEAKER,
  AudioDeviceInfo.TYPE_BLE_BROADCAST,
  -> AudioDeviceTransport.Bluetooth

  /**
   * Hearing aids connect over Bluetooth.
   */
  AudioDeviceInfo.TYPE_HEARING_AID,
  -> AudioDeviceTransport.Bluetooth

  AudioDeviceInfo.TYPE_USB_DEVICE,
  AudioDeviceInfo.TYPE_USB_HEADSET,
  AudioDeviceInfo.TYPE_USB_ACCESSORY,
  -> AudioDeviceTransport.Usb

  AudioDeviceInfo.TYPE_IP,
  AudioDeviceInfo.TYPE_BUS,
  AudioDeviceInfo.TYPE_REMOTE_SUBMIX,
  -> AudioDeviceTransport.Virtual

  else -> AudioDeviceTransport.Unknown
}
