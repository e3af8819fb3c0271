/*
 * Downloads an image as a Bitmap by trying each candidate URL in order and returning the first one
 * that decodes. Each attempt issues a GET with an optional bearer token and follows up to five
 * redirects by recursing, passing the token on only when the redirect target keeps the same
 * scheme, host and port. A failing candidate is logged and the next one is tried; when all fail,
 * the last error is rethrown.
 */
package com.calrovik.kerberos.pushnotification

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.calrovik.kerberos.pushnotification.intercom.IntercomHttpException
import com.calrovik.kerberos.pushnotification.intercom.IntercomImageDecodingException
import com.calrovik.kerberos.pushnotification.intercom.TooManyRedirectsException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

object GetIntercomImageUseCase {
    private const val TAG = "GetIntercomImageUseCase"
    private const val IMAGE_LOG_TAG = "IntercomImage"

    operator fun invoke(imageUrls: List<String>, imageToken: String): Bitmap {
        // An empty list would leave lastError null at the final throw, so it is rejected up front.
        require(imageUrls.isNotEmpty()) { "imageUrls must not be empty" }

        var lastError: Exception? = null

        imageUrls.forEachIndexed { index, imageUrl ->
            Log.i(
                IMAGE_LOG_TAG,
                "Loading intercom image from URL: $imageUrl (candidate ${index + 1}/${imageUrls.size})"
            )
            try {
                // The return leaves invoke itself from forEachIndexed's inline lambda, ending the
                // loop at the first decoded bitmap.
                return getIntercomBitmapFromURL(imgUrl = imageUrl, imgToken = imageToken)
            } catch (exception: Exception) {
                lastError = exception
                Log.e(
                    IMAGE_LOG_TAG,
                    "Image download failed for candidate ${index + 1}/${imageUrls.size}. ${if (index < imageUrls.size - 1) "Trying next." else "No more candidates."}",
                    exception
                )
            }
        }

        // Reached only when every candidate threw, so lastError is set; the final candidate's
        // exception propagates while earlier ones are only logged.
        throw lastError!!
    }

    private fun getIntercomBitmapFromURL(imgUrl: String, imgToken: String, redirectCnt: Int = 0): Bitmap {
        val urlConnection: HttpURLConnection
        // redirectCnt counts hops already followed, starting at 0, so five redirects are followed
        // and a sixth makes the next call throw.
        if (redirectCnt > 5) {
            Log.i(TAG, "Too many redirects!")
            Log.e(IMAGE_LOG_TAG, "Image loading failed: too many redirects for URL $imgUrl")
            throw TooManyRedirectsException()
        }
        try {
            Log.d(IMAGE_LOG_TAG, "Opening intercom image connection. URL: $imgUrl, redirect count: $redirectCnt")
            val url = URL(imgUrl)
            urlConnection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 20 * 1000
                // Cross-origin redirects pass an empty token, so no Authorization header is sent
                // to the new host.
                if (imgToken.isNotEmpty()) {
                    setRequestProperty("Authorization", "Bearer $imgToken")
                }
                doInput = true
                // Redirects are handled by hand so each hop can be counted and the token dropped
                // on cross-origin hops.
                instanceFollowRedirects = false
            }
            urlConnection.connect()

            val status = urlConnection.responseCode
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_MOVED_PERM
                    || status == 307 || status == 308
                ) {
                    val newUrl: String? = urlConnection.getHeaderField("Location")
                    Log.i(IMAGE_LOG_TAG, "Intercom image request redirected. Status: $status, new URL: $newUrl")
                    if (newUrl == null) {
                        Log.e(IMAGE_LOG_TAG, "Image loading failed: redirect response did not include a Location header for URL $imgUrl")
                        throw IOException("Redirect response did not include a Location header.")
                    }
                    val nextToken = if (isSameOrigin(url, newUrl)) imgToken else ""
                    return getIntercomBitmapFromURL(URL(url, newUrl).toString(), nextToken, redirectCnt + 1)
                } else {
                    Log.e(
                        IMAGE_LOG_TAG,
                        "Image loading failed: HTTP status $status for URL $imgUrl. Message: ${urlConnection.responseMessage}"
                    )
                    throw IntercomHttpException(
                        imageUrl = imgUrl,
                        statusCode = status,
                        responseMessage = urlConnection.responseMessage,
                    )
                }
            } else {
                // decodeStream returns null when the body is not a decodable image.
                val bitmap = BitmapFactory.decodeStream(urlConnection.inputStream)
                if (bitmap == null) {
                    Log.e(IMAGE_LOG_TAG, "Image loading failed: could not decode response stream from URL $imgUrl")
                    throw IntercomImageDecodingException()
                }
                Log.i(IMAGE_LOG_TAG, "Got intercom image. Width: ${bitmap.width}, height: ${bitmap.height}")
                return bitmap
            }
        } catch (e: IOException) {
            Log.e(TAG, "Couldn't download intercom image.", e)
            Log.e(IMAGE_LOG_TAG, "Image loading failed: couldn't download image from URL $imgUrl", e)
            // Rethrown so invoke moves on to the next candidate.
            throw e
        }
    }

    private fun isSameOrigin(base: URL, location: String): Boolean {
        val target = try {
            URL(base, location)
        } catch (e: MalformedURLException) {
            // An unparsable Location counts as cross-origin, so the token is dropped.
            return false
        }
        val basePort = if (base.port == -1) base.defaultPort else base.port
        val targetPort = if (target.port == -1) target.defaultPort else target.port
        return base.protocol.equals(target.protocol, ignoreCase = true) &&
            base.host.equals(target.host, ignoreCase = true) &&
            basePort == targetPort
    }
}
