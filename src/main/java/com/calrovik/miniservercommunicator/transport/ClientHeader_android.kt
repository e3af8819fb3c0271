package com.calrovik.miniservercommunicator.transport

import android.os.Build

/**
 * Android always sends the header, so miniserverClientHeader is never null here.
 */
internal val platformSendsClientHeader: Boolean = true

// "Android" followed by the OS release, when one is known.
internal fun platformClientComment(): String =
    listOfNotNull("Android", Build.VERSION.RELEASE?.takeUnless { it.isBlank() }).joinToString(" ")
