/*
 * Session whose only screen is a new AndroidAutoScreen built from the session's car context; the
 * intent is not read.
 */
package com.calrovik.kerberos.utility

import android.content.Intent

import androidx.car.app.Screen
import androidx.car.app.Session

/**
 * The car session of [AndroidAuto]: one screen listing the shortcut actions.
 */
class CarSession : Session() {
    override fun onCreateScreen(intent: Intent): Screen = AndroidAutoScreen(carContext)
}
