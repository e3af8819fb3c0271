/*
 * Tracks whether the car is at a standstill by subscribing to the car's speed feed and reporting
 * changes through a callback. start registers a listener on the main executor that recomputes the
 * parked flag on each speed sample. stop removes that same listener. isParked starts false and
 * turns true only after a successful reading below the threshold.
 */
package com.calrovik.kerberos.utility

import androidx.car.app.CarContext
import androidx.car.app.hardware.CarHardwareManager
import androidx.car.app.hardware.common.CarValue
import androidx.car.app.hardware.common.OnCarDataAvailableListener
import androidx.car.app.hardware.info.Speed
import androidx.core.content.ContextCompat
import kotlin.math.abs

/**
 * Observes driving state using CarHardwareManager.addSpeedListener.
 */
class AndroidAutoDrivingState(private val carContext: CarContext) {

    private var speedListener: OnCarDataAvailableListener<Speed>? = null

    var isParked: Boolean = false
        private set

    fun start(onChanged: () -> Unit) {
        val listener = OnCarDataAvailableListener<Speed> { speed ->
            val parked = isStandstill(speed)
            // Comparing with the stored value makes onChanged fire only on a transition, not on
            // every speed sample.
            if (parked != isParked) {
                isParked = parked
                onChanged()
            }
        }
        try {
            carContext.getCarService(CarHardwareManager::class.java).carInfo
                .addSpeedListener(ContextCompat.getMainExecutor(carContext), listener)
            // The listener is kept only once registration succeeds, so after a failed start, stop
            // returns early.
            speedListener = listener
        } catch (e: Exception) {
            print(e)
        }
    }

    fun stop() {
        val listener = speedListener ?: return
        // Clearing the field before removal makes a repeated stop call a no-op.
        speedListener = null
        try {
            carContext.getCarService(CarHardwareManager::class.java).carInfo
                .removeSpeedListener(listener)
        } catch (e: Exception) {
            print(e)
        }
    }

    private fun isStandstill(speed: Speed): Boolean {
        val raw = speed.rawSpeedMetersPerSecond
        if (raw.status == CarValue.STATUS_SUCCESS) {
            val mps = raw.value ?: return false
            // abs compares by magnitude, so a negative reading counts too: 0.1 m/s is parked, 0.2
            // m/s is moving.
            return abs(mps) < STANDSTILL_METERS_PER_SECOND
        }
        // Failed or unavailable readings count as moving, not parked.
        return false
    }

    companion object {
        private const val STANDSTILL_METERS_PER_SECOND = 0.14f // ~0.5 km/h
    }
}
