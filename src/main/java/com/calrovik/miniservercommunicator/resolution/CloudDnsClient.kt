/*
 * Looks up a Miniserver serial number through one GET to the CloudDNS service and turns the JSON
 * reply into a CloudDnsRecord. The body is parsed leniently, and the outcome code is taken from
 * its "Code" field first, then from any non-200 transport status, and otherwise defaults to 200.
 * Any code other than 200 becomes a ResolutionException whose message reads describeCode's reason.
 * A readable body with code 200 is then mapped field by field, with blank strings turned into
 * null.
 */
package com.calrovik.miniservercommunicator.resolution

import com.calrovik.miniservercommunicator.ResolutionException
import com.calrovik.miniservercommunicator.logging.MiniserverLogger
import com.calrovik.miniservercommunicator.logging.NoopLogger
import com.calrovik.miniservercommunicator.logging.debug
import com.calrovik.miniservercommunicator.pipeline.asBooleanOrNull
import com.calrovik.miniservercommunicator.pipeline.asIntOrNull
import com.calrovik.miniservercommunicator.pipeline.asStringOrNull
import com.calrovik.miniservercommunicator.pipeline.getCaseInsensitive
import com.calrovik.miniservercommunicator.pipeline.lenientJson
import com.calrovik.miniservercommunicator.transport.MiniserverTransport
import kotlinx.serialization.json.JsonObject

/**
 * Resolves serial number to network addresses via the Calrovik CloudDNS service
 * (`GET /getip?snr={serial}&json=true`).
 */
class CloudDnsClient(
    private val transport: MiniserverTransport,
    private val baseUrl: String = DEFAULT_BASE_URL,
    private val logger: MiniserverLogger = NoopLogger,
) {
    /** Resolves a serial number to the Miniserver's network addresses. */
    suspend fun resolve(serial: String): CloudDnsRecord {
        // Trimming and uppercasing make " 504f94a0 " and "504F94A0" the same query, but the format
        // is not checked here, so a malformed serial is left for the service to reject.
        val normalized = serial.trim().uppercase()
        logger.debug("Resolving serial $normalized via $baseUrl")
        // The serial is placed into the query string without URL escaping.
        val response = transport.get("$baseUrl/getip?snr=$normalized&json=true")
        // A non-JSON body, or JSON that is not an object, yields null instead of throwing, so the
        // status-code fallback below can still report the failure.
        val bodyObject =
            runCatching { lenientJson.parseToJsonElement(response.body) }.getOrNull() as? JsonObject
        // Error codes arrive in the JSON body; the transport status code is
        // used only when the body carries no code.
        val code =
            bodyObject?.getCaseInsensitive("Code")?.asIntOrNull()
                ?: response.statusCode.takeIf { it != 200 }
                ?: 200
        // For example, HTTP 200 with body {"Code":403} gives 403, while HTTP 404 with no "Code"
        // field gives 404.
        if (code != 200) {
            throw ResolutionException(
                "CloudDNS rejected serial $normalized: ${describeCode(code)}",
                code,
            )
        }
        // Reached with code 200 but no readable object, for example an HTML page served with
        // status 200.
        val obj =
            bodyObject
                ?: throw ResolutionException(
                    "CloudDNS answered with an unreadable body for serial $normalized",
                )
        return CloudDnsRecord(
            serial = normalized,
            ip = obj.getCaseInsensitive("IP")?.asStringOrNull()?.takeIf { it.isNotBlank() },
            portOpen = obj.getCaseInsensitive("PortOpen")?.asBooleanOrNull(),
            ipHttps = obj.getCaseInsensitive("IPHTTPS")?.asStringOrNull()?.takeIf { it.isNotBlank() },
            portOpenHttps = obj.getCaseInsensitive("PortOpenHTTPS")?.asBooleanOrNull(),
            remoteConnectUrl = obj.getCaseInsensitive("url")?.asStringOrNull()?.takeIf { it.isNotBlank() },
            lastUpdated = obj.getCaseInsensitive("LastUpdated")?.asStringOrNull(),
        )
    }

    /**
     * Each known code maps to a reason that still ends with the number, and any other code is
     * reported as unexpected.
     */
    private fun describeCode(code: Int): String =
        when (code) {
            400 -> "invalid serial format or missing snr parameter (400)"
            403 -> "Miniserver is not registered with Calrovik or CloudDNS is disabled (403)"
            404 -> "serial not found or no working relay available (404)"
            405 -> "Miniserver is not reporting to CloudDNS (405)"
            409 -> "unsecure password in place, external access blocked (409)"
            412 -> "port not opened (412)"
            418 -> "denied (418), see responseJSON for details"
            481 -> "Miniserver could not connect to the Remote Connect service (481)"
            482 -> "Remote Connect connection aborted due to a timeout (482)"
            483 -> "Miniserver performs a scheduled restart (483)"
            500 -> "Remote Connect internal server error (500)"
            504 -> "Miniserver configured but not connected to any relay (504)"
            else -> "unexpected code $code"
        }

    /**
     * DEFAULT_BASE_URL is a getter, so the system property is read on each access, which happens
     * once per client built with the default.
     */
    companion object {
        /** The setting (a system property) that points the CloudDNS base URLs elsewhere, e.g. at a stand-in. */
        const val BASE_URL_PROPERTY = "miniserver.cloudDnsBaseUrl"

        /** Calrovik's public CloudDNS endpoint, unless [BASE_URL_PROPERTY] names another. */
        val DEFAULT_BASE_URL: String
            get() = System.getProperty(BASE_URL_PROPERTY) ?: "https://connect.loxonecloud.com"
    }
}
