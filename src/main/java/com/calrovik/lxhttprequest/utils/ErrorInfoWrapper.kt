package com.calrovik.lxhttprequest.utils

import android.os.Parcel
import android.os.Parcelable
import com.calrovik.lxhttprequest.enums.ConnectionType
import com.calrovik.lxhttprequest.enums.ErrorInfo
import com.calrovik.lxhttprequest.enums.ReachabilityError
import java.io.Serializable

/**
 * Kotlin Wrapper class for null-safe access to values stored in @see [ErrorInfoMap].
 * Due to existing Java interface (@see [LxHttpResponseHandler]) we must support interfacing
 * with [ErrorInfoMap] which is using Map<ErrorInfo, Object> type to store parameters for the result.
 * In Kotlin that results on quite clunky syntax for getting the values due to the fact that
 * map[key] can result in Object. For convenience such cases it is suggested to instead wrap
 * the map in [ErrorInfoWrapper] and access proper value using the property as seen in
 * example below
 * EXAMPLE: ```
 * val errorInfoMap: ErrorInfoMap
 * val errorInfoWrapper: ErrorInfoWrapper = ErrorInfoWrapper(errorInfoMap)
 *
 * // Clunky --->>>
 * val command: String = errorInfoMap[ErrorInfo.Command] as String
 * val statusCode: Int = errorInfoMap[ErrorInfo.StatusCode] as Int
 *
 * // clean ----->>>
 * val command: String = errorInfoWrapper.command
 * val statusCode: Int = errorInfoWrapper.statusCode
 * ```
 */
data class ErrorInfoWrapper(
    @Deprecated(message = "Directly use properties instead of this map.")
    val errorInfoMap: ErrorInfoMap
) : Parcelable {
    /**
     * command, connectionType and statusCode use hard casts, so a missing or mistyped entry throws
     * when the wrapper is built. The as? properties become null instead.
     */
    val command = errorInfoMap[ErrorInfo.Command] as String
    val connectionType = errorInfoMap[ErrorInfo.ConnectionType] as ConnectionType
    val originalTarget = errorInfoMap[ErrorInfo.OriginalTarget] as? String
    val resolvedTarget = errorInfoMap[ErrorInfo.ResolvedTarget] as? String
    val cause = errorInfoMap[ErrorInfo.Cause] as? ReachabilityError
    val statusCode = errorInfoMap[ErrorInfo.StatusCode] as Int
    val exception = errorInfoMap[ErrorInfo.Exception] as? Exception

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The map must be Serializable at runtime. Otherwise this cast throws ClassCastException
        // while parcelling.
        out.writeSerializable(errorInfoMap as Serializable)
    }

    class Creator : Parcelable.Creator<ErrorInfoWrapper> {
        override fun createFromParcel(parcel: Parcel) =
            ErrorInfoWrapper(parcel.readSerializable() as ErrorInfoMap)

        override fun newArray(size: Int) = arrayOfNulls<ErrorInfoWrapper?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ErrorInfoWrapper> = Creator()
    }
}
