/*
 * Names the microphone grant outcomes that MicrophonePermission reports.
 */
package com.calrovik.doorman.shared.permission

/**
 * Only request yields Denied, after the prompt reports a refusal.
 */
enum class MicPermissionState { Granted, Denied, Prompt }
