/*
 * Pairs one watch's page callback with its job and a flag marking whether that callback was
 * settled.
 */
package com.calrovik.miniservercommunicator.cordova

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import org.apache.cordova.CallbackContext

/** One reachability watch of [MiniserverCommunicatorPlugin]: its callback, its job, and whether the callback is settled. */
class WatchRecord(val callback: CallbackContext) {
    /**
     * Assigned after construction; reading it before then throws.
     */
    lateinit var job: Job

    /** Set by whoever sends the final result first. */
    val completed = AtomicBoolean(false)
}
