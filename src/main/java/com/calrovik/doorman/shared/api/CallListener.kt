/*
 * Callback that receives CallStateSnapshot values; being a fun interface, it accepts a lambda.
 */
package com.calrovik.doorman.shared.api

fun interface CallListener {
    fun onState(snapshot: CallStateSnapshot)
}
