package com.calrovik.kerberos.additional;

import androidx.core.content.FileProvider;

/**
 * Marker subclass of {@link androidx.core.content.FileProvider} used for sharing debug log files.
 */
public final class DebugLogFileProvider extends FileProvider {
}
