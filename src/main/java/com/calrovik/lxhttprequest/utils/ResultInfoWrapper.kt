package com.calrovik.lxhttprequest.utils

import android.os.Parcel
import android.os.Parcelable
import com.calrovik.lxhttprequest.enums.ConnectionType
import com.calrovik.lxhttprequest.enums.HttpsStatus
import com.calrovik.lxhttprequest.enums.ResultInfo
import java.io.Serializable

/**
 * Kotlin Wrapper class for null-safe access to values stored in @see [ResultInfoMap].
 * Due to existing Java interface (@see [LxHttpResponseHandler]) we must support interfacing
 * with [ResultInfoMap] which is using Map<ResultInfo, Object> type to store parameters for the result.
 * In Kotlin that results on quite clunky syntax for getting the values due to the fact that
 * map[key] can result in Object. For convenience such cases it is suggested to instead wrap
 * the map in [ResultInfoWrapper] and access proper value using the property as seen in
 * example below
 *
 * EXAMPLE: ```
 * val resultInfoMap: ResultInfoMap
 * val resultInfoWrapper: ResultInfoWrapper = ResultInfoWrapper(resultInfoMap)
 *
 * // Clunky --->>>
 * val command: String = resultInfoMap[ResultInfo.Command] as String
 * val returnedSerial: String = resultInfoMap[ResultInfo.ReturnedSerial] as String
 *
 * // clean ----->>>
 * val command: String = resultInfoWrapper.command
 * val returnedSerial: String = resultInfoWrapper.returnedSerial
 * ```
 */
data class ResultInfoWrapper(
    @Deprecated(message = "Directly use properties instead of this map.")
    val resultInfoMap: ResultInfoMap
) : Parcelable {
    /**
     * Only command and returnedSerial are hard casts, so a missing or mistyped entry throws on
     * construction. The other entries are optional.
     */
    val command = resultInfoMap[ResultInfo.Command] as String
    val returnedSerial = resultInfoMap[ResultInfo.ReturnedSerial] as String
    val mimeType = resultInfoMap[ResultInfo.MimeType] as? String
    val resolvedTarget = resultInfoMap[ResultInfo.ResolvedTarget] as? String
    val originalTarget = resultInfoMap[ResultInfo.OriginalTarget] as? String
    /**
     * This value is nullable here, while ErrorInfoWrapper requires its ConnectionType.
     */
    val connectionType = resultInfoMap[ResultInfo.ConnectionType] as? ConnectionType
    val httpsStatus = resultInfoMap[ResultInfo.HttpsStatus] as? HttpsStatus
    /**
     * Nested error maps are wrapped eagerly. A nested map lacking its required entries makes this
     * constructor throw.
     */
    val localError = getErrorInfoWrapperOrNull(ResultInfo.LocalError)
    val remoteError = getErrorInfoWrapperOrNull(ResultInfo.RemoteError)
    val requestError = getErrorInfoWrapperOrNull(ResultInfo.RequestError)

    private fun getErrorInfoWrapperOrNull(resultInfoKey: ResultInfo): ErrorInfoWrapper? {
        // A missing key or a value that is not an ErrorInfoMap yields null rather than throwing.
        return resultInfoMap[resultInfoKey]?.let { it as? ErrorInfoMap }?.let {
            ErrorInfoWrapper(it)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The map must be Serializable at runtime. Otherwise this cast throws ClassCastException
        // while parcelling.
        out.writeSerializable(resultInfoMap as Serializable)
    }

    class Creator : Parcelable.Creator<ResultInfoWrapper> {
        override fun createFromParcel(parcel: Parcel) =
            ResultInfoWrapper(parcel.readSerializable() as ResultInfoMap)

        override fun newArray(size: Int) = arrayOfNulls<ResultInfoWrapper?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResultInfoWrapper> = Creator()
    }
}
