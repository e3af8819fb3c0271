package com.calrovik.doorman.shared.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.calrovik.doorman.shared.util.SipLog
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Microphone permission helper.
 *
 * The application `Context` is bound via [install]; after that, [check] /
 * [request] work without needing a Context parameter. Without an installed
 * [prompt], [request] falls through to `Prompt`.
 */
object MicrophonePermission {
    @Volatile
    private var appContext: Context? = null

    @Volatile
    var prompt: MicPermissionPrompt? = null

    /**
     * Binds the application context that [check] and [request] read for the
     * rest of the process lifetime.
     */
    fun install(context: Context) {
        // Only the application context is kept, so an Activity passed in is not retained for the
        // process lifetime.
        appContext = context.applicationContext
    }

    fun check(): MicPermissionState {
        val ctx =
            appContext ?: run {
                // Without an installed Context the grant state can't be read;
                // callers treat Prompt as "go ask".
                SipLog.warn {
                    "MicrophonePermission.install(context) was never called; assuming Prompt"
                }
                return MicPermissionState.Prompt
            }
        return check(ctx)
    }

    fun check(context: Context): MicPermissionState {
        return if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            MicPermissionState.Granted
        } else {
            // checkSelfPermission can't tell refused from never asked, so any non-grant is Prompt;
            // Denied only comes from request.
            MicPermissionState.Prompt
        }
    }

    suspend fun request(): MicPermissionState {
        return when (check()) {
            MicPermissionState.Granted -> MicPermissionState.Granted
            else -> {
                // Read once, so a concurrent reassignment of prompt can't change the instance used
                // below.
                val ctx = prompt
                if (ctx == null) {
                    // No prompt installed; the host side has to present the
                    // system dialog itself.
                    SipLog.warn {
                        "No MicPermissionPrompt installed — the Kotlin side cannot present " +
                            "the RECORD_AUDIO dialog, the host Activity must"
                    }
                    MicPermissionState.Prompt
                } else {
                    suspendCancellableCoroutine<MicPermissionState> { cont ->
                        // Only the first answer resumes the coroutine.
                        var resumed = false
                        ctx.requestMicrophonePermission(onResult = { granted ->
                            if (!resumed) {
                                // Resuming a continuation twice throws, so later callbacks are
                                // ignored.
                                resumed = true
                                // If the caller was cancelled while the dialog was open, the
                                // answer is dropped.
                                if (cont.isActive) {
                                    cont.resume(
                                        if (granted) {
                                            MicPermissionState.Granted
                                        } else {
                                            MicPermissionState.Denied
                                        },
                                    )
                                }
                            }
                        },)
                    }
                }
            }
        }
    }
}
