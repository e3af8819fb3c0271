package com.calrovik.doorman.shared.audio

data class AudioDeviceCapabilities(
  val inputSelection: Selection,
  val outputSelection: Selection,
) {
  /**
   * Only ByDevice counts; RouteOnly can switch routes but cannot take a device id.
   */
  val canChooseInput: Boolean
    get() = inputSelection == Selection.ByDevice

  val canChooseOutput: Boolean
    get() = outputSelection == Selection.ByDevice

  enum class Selection {
    /** Choose one concrete input or output device for the active audio session. */
    ByDevice,

    /** The platform can route between predefined endpoints but cannot accept a device id. */
    RouteOnly,

    /** No app-controlled route or device selection is available. */
    None,
  }
}
