/*
 * Reports whether a firmware version supports control states, giving false for a null version.
 */
@file:JvmName("ControlStatesKt")

package com.calrovik.miniservercommunicator.model

fun supportsControlStates(firmwareVersion: FirmwareVersion?): Boolean =
    firmwareVersion?.supports(MiniserverFeature.CONTROL_STATES) == true
